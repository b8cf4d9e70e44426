/*
 * Lobby screen fragment that drives one start/quit button through the connection cycle and paints
 * the lobby, the toolbar icons and the chat. A press while idle checks for internet, asks the
 * hosting BaseMainActivity to connect and disables the button. The button is enabled again by
 * acceptConnectionEstablished, showConnectionFailed or updateAppShow. showTryConnect must run
 * before showEstablishConnection or showConnectionFailed, because it creates the handler whose
 * delayed snackbar they cancel. Quitting resets the shared GameContainer lobby, repaints and
 * clears the chat.
 */
package ru.pelraro.park.bughouse.lobby;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.SplashScreenActivity;
import ru.pelraro.park.bughouse.lobby.base.BaseLobbyFragment;
import ru.pelraro.park.bughouse.lobby.dialogs.NotificationDialog;
import ru.pelraro.park.bughouse.lobby.dialogs.TelegramChatDialog;
import ru.pelraro.park.bughouse.lobby.dialogs.UpdateAppDialog;
import ru.pelraro.park.bughouse.lobby.icons.BaseIcon;
import ru.pelraro.park.bughouse.lobby.icons.ChatIcon;
import ru.pelraro.park.bughouse.lobby.icons.GamesIcon;
import ru.pelraro.park.bughouse.lobby.icons.PlayersIcon;
import ru.pelraro.park.bughouse.main.BaseMainActivity;
import ru.pelraro.park.bughouse.utils.dialogs.greeting_dialog.GreetingManager;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.NetworkHelper;

public class LobbyFragment extends BaseLobbyFragment {
    private static final String LOG_TAG = "LobbyFragment";
    /**
     * Created afresh by each showTryConnect call; it posts message 1 after a delay, and the
     * connection results remove it.
     */
    Handler showTryConnectHandler;
    Snackbar showTryConnectSnackbar;
    private final static String broadcastMessageTag = "LobbyFragment";
    /**
     * Set by needShowAlertDialog only when the quit dialog is about to be shown.
     */
    private int fragmentPosition = 0;
    private BaseIcon playersIcon;
    private BaseIcon chatIcon;
    private BaseIcon gamesIcon;


    public LobbyFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty; it is attached so the fragment is always built through this
     * factory with a Bundle present.
     */
    public static LobbyFragment newInstance() {
        LobbyFragment fragment = new LobbyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container is not used for layout parameters.
        View layoutView = inflater.inflate(R.layout.lobby, null);
        initChat(layoutView);
        slidingLayout = layoutView.findViewById(R.id.sliding_layout_1);
        slidingLayout.addPanelSlideListener(onSlideListener());
        hideSlidingLayout();
        initializePlayerItems(layoutView);
        initializeButton(layoutView);
        paintLobby();
        return layoutView;
    }

    @Override
    protected void handleOnButtonClick() {
        if (lobbyInProcessStatus()) {
            // We are in initLobby, so need to abort it.
            quitDialog.show();

        } else if (readyToStart()) {
            // We are out, try to initLobby
            createConnection();
        }
    }

    private void createConnection() {
        // With no connection, nothing is sent and the button stays enabled. The snackbar is
        // skipped when the view is already gone.
        if (NetworkHelper.isInternet(getContext())) {
            Log.d(LOG_TAG, "click initLobby Connection");

            ((BaseMainActivity) getActivity()).createConnection();
            FlurryAgent.logEvent("Press_Start_Game");
            // Disabled so repeated presses cannot start a second connection while the first is
            // pending.
            button.setEnabled(false);
        } else {
            if (getView() != null) {
                Snackbar.make(getView(), getString(R.string.no_connection), Snackbar.LENGTH_LONG).show();
            }
        }
    }

      /**
       * Returns the button to its start state, then shows the update dialog in place of joining.
       */
      public void updateAppShow() {
        button.setEnabled(true);
        setButtonToStartGameStart();
        ShowUpdateAppDialog();
    }

    @Override
    protected void clickQuitLobby() {
        setButtonToStartGameStart();
        FlurryAgent.logEvent("Press_Quit");
    }

    /**
     * Order matters: the activity is told the user left before the shared lobby players are reset
     * and the lobby is repainted empty. hideIcons expects the menu icons to already exist.
     */
    private void setButtonToStartGameStart() {
        ((BaseMainActivity)getActivity()).lobbyExitUserMessage();

        GameContainer.getLobby().resetPlayers();
        button.setText(button_start);
        paintLobby();
        hideIcons();
        clearChat();
    }

    /**
     * The button turns into quit only here, once the activity reports the connection is up.
     */
    public void acceptConnectionEstablished(){
        Log.d(LOG_TAG, "acceptConnectionEstablished");
        button.setText(button_quit);
        button.setEnabled(true);
        paintToolbar();
        initFireBase();
    }

    private void showIcons() {
        gamesIcon.showIcon();
        playersIcon.showIcon();
        chatIcon.showIcon();
        chatIcon.hideBadge();
    }

    private void hideIcons() {
        gamesIcon.hideIcon();
        playersIcon.hideIcon();
        chatIcon.hideIcon();
    }

    private void paintToolbar() {
        MySharedPreferences preference = new MySharedPreferences(getContext());
        int usersOnline = preference.getUsersOnline();
        // The icons are created in onCreateOptionsMenu, which can run after onCreateView first
        // paints, so painting is skipped until they exist.
        if (playersIcon != null && gamesIcon != null) {
            playersIcon.setBadgeValue(usersOnline);
            gamesIcon.setBadgeValue(usersOnline);
            // Players and games share the online count; with zero or fewer users online, all three
            // icons are hidden.
            if (usersOnline > 0) {
                showIcons();
            } else {
                hideIcons();
            }
        }
    }

    /**
     * Paints the toolbar from the saved online count, then the lobby from the shared GameContainer
     * state.
     */
    public void paintLobby() {
        paintToolbar();
        paintLobby(GameContainer.getLobby());
    }

    @Override
    public void addChatBadge() {
        chatIcon.showBadge();
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent("Show_Lobbi", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused to receive the back key through the listener set
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(LOG_TAG, "backPressed: onKey");
                // Only the key-up of back is consumed, so one press acts once. The sliding panel
                // collapses first. Otherwise, during a lobby the quit dialog appears, and outside
                // a lobby the activity finishes and SplashScreenActivity.handler is sent message 0.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    Log.d(LOG_TAG, "backPressed: onKey return true");
                    if (slidingUpBackAction()) {
                        return true;
                    }
                    if (!needShowAlertDialog(0)) {
                        getActivity().finish();
                        SplashScreenActivity.handler.sendEmptyMessage(0);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns true only while a lobby is in process; the position is stored and the quit dialog is
     * shown. Otherwise nothing changes and false lets the caller carry on.
     */
    public boolean needShowAlertDialog(int fragmentPosition) {
        Log.e("sjds", "needShowDialog");
        if (lobbyInProcessStatus()) {
            this.fragmentPosition = fragmentPosition;
            quitDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Actions a host activity offers the lobby. This fragment reaches lobbyExitUserMessage and
     * createConnection through a cast to BaseMainActivity.
     */
    public interface Listener {
        void lobbyExitUserMessage();
        void createConnection();
        void addPagerBoardOnlineFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment would never receive onCreateOptionsMenu, so the icons would
        // stay null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lobby_menu, menu);
        // Each menu inflation replaces the three icons with fresh ones bound to the new menu.
        playersIcon = new PlayersIcon(getActivity());
        gamesIcon = new GamesIcon(getActivity());
        chatIcon = new ChatIcon(getActivity());
        playersIcon.init(menu);
        gamesIcon.init(menu);
        chatIcon.init(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FlurryAgent.logEvent("Press_Lobby_Hide_Menu");
        int id = item.getItemId();

        switch (id) {
            case R.id.action_schedule:
                FlurryAgent.logEvent("Press_Show_Schedule_Dialog");
                ShowScheduleDialog();
                break;
            case R.id.action_telegram_notification:
                FlurryAgent.logEvent("Press_Show_Telegram_Notification");
                ShowNotificationDialog();
                break;
            case R.id.action_telegram_chat:
                FlurryAgent.logEvent("Press_Show_Telegram_Chat");
                ShowTelegramChatDialog();
                break;
        }
        // Every item, including unlisted ones, is reported as handled after the menu-press event
        // is logged.
        return true;
    }

    private void ShowScheduleDialog() {
        GreetingManager greetingManager = new GreetingManager((MainActivity)getActivity());
        greetingManager.showScheduleDialog();
    }

    private void ShowTelegramChatDialog() {
        new TelegramChatDialog(getActivity()).show();
    }

    private void ShowNotificationDialog() {
        new NotificationDialog(getActivity()).show();
    }

    private void ShowUpdateAppDialog() {
        new UpdateAppDialog(getActivity()).show();
    }


    public void showTryConnect() {
        Handler.Callback showTryConnectCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (getView() != null) {
                    showTryConnectSnackbar = Snackbar.make(getView(), R.string.trying_to_connect, Snackbar.LENGTH_LONG);
                    showTryConnectSnackbar.show();
                }
                return false;
            }
        };
        showTryConnectHandler = new Handler(showTryConnectCallback);
        // The "trying to connect" snackbar appears only if no result removes message 1 within 500
        // ms. A fast connection therefore shows only its outcome.
        showTryConnectHandler.sendEmptyMessageDelayed(1, 500);
    }

    public void showEstablishConnection() {
        // Removing message 1 cancels the pending "trying" snackbar; the handler exists only if
        // showTryConnect ran first.
        showTryConnectHandler.removeMessages(1);
        if (getView() != null) {
            Snackbar.make(getView(), R.string.connection_established, Snackbar.LENGTH_LONG).show();
        }
    }
    public void showConnectionFailed(){
        showTryConnectHandler.removeMessages(1);
        if (getView() != null) {
            Snackbar.make(getView(), R.string.connection_failed, Snackbar.LENGTH_LONG).show();
        }
        // Re-enabled so the user can try again after the failure.
        button.setEnabled(true);
    }

}
