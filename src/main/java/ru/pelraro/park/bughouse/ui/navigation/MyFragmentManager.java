/*
 * Switches the main screen area of MainActivity between the game boards, lobby, help and chat, and
 * opens settings, the community link and the store page through intents. Every navigation method
 * except addPagerBoardOnlineFragment first goes through canGo. startLobbyFragment reaches it
 * through addLobbyFragment, and only when the lobby is not already shown. canGo looks at the
 * fragment currently in R.id.mainLayout together with the game held by GameContainer, and it may
 * show a FinishGameDialog or defer to the lobby instead of navigating. Board screens hide the
 * action bar and the other screens show it again, using the toolbar that the constructor installs
 * as the support action bar.
 */
package ru.pelraro.park.bughouse.ui.navigation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.board.fragments.offline_fragments.PagerBoardOfflineFragment;
import ru.pelraro.park.bughouse.board.fragments.online_fragments.PagerBoardOnlineFragment;
import ru.pelraro.park.bughouse.chat.group_chat.GroupChatFragment;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.lobby.LobbyFragment;
import ru.pelraro.park.bughouse.other_fragments.about_fragment.HelpFragment;
import ru.pelraro.park.bughouse.other_fragments.settings.SettingsActivity;
import ru.pelraro.park.bughouse.utils.dialogs.FinishGameDialog;
import ru.pelraro.park.bughouse.utils.dialogs.LogOutDialog;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.NetworkHelper;

public class MyFragmentManager {
    /**
     * Host activity; it supplies the support fragment manager, the views and the context for every
     * transaction and intent.
     */
    private MainActivity activity;
    private Toolbar toolbar = null;

    /**
     * Sets up the toolbar at once, so the activity's content view containing R.id.toolbar must
     * already be set when this object is constructed.
     */
    public MyFragmentManager(MainActivity activity) {
        this.activity = activity;
        initializeToolbar();
    }

    private void initializeToolbar() {
        // findViewById returns null when the current layout has no R.id.toolbar, and the next line
        // would then throw a NullPointerException.
        toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.toolbar_color_background));
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.toolbar_color_text));
        // Installing the toolbar as the support action bar is what gives showActionBar,
        // hideActionBar and the lobby title an action bar to work on; they still null-check it.
        activity.setSupportActionBar(toolbar);
        if(activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void addPagerBoardOfflineFragment() {
        // canGo can return false after showing a FinishGameDialog, or when the shown lobby asks
        // for it; in both cases the board is not opened.
        if (!canGo(NavigationDrawer.OFFLINE_GAME_POSITION)) return;
        // Boards use the screen without the action bar; showActionBar restores it when one of the
        // other screens is chosen.
        hideActionBar();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // The transaction is not added to the back stack, so Back cannot pop it.
        ft.replace(R.id.mainLayout, PagerBoardOfflineFragment.newInstance());
        ft.commit();
    }

    /**
     * Returns true only when a game exists, has an engine, is in progress, and the offline board
     * is the current fragment. In that case it first shows a FinishGameDialog with the online flag
     * false and the requested destination.
     */
    private boolean isOfflineGame(int targetPosition) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        Game game = GameContainer.getGame();
        if (game != null && game.getEngine() != null && game.getEngine().isGameInProcess()
                && fragment instanceof PagerBoardOfflineFragment) {
            new FinishGameDialog(activity, targetPosition, false).show();
            return true;
        }
        return false;
    }

    /**
     * Same check for the online board, with the online flag true. If no online game blocks, a
     * shown LobbyFragment decides: needShowAlertDialog(targetPosition) returning true blocks
     * navigation. Any other current fragment lets it through.
     */
    private boolean isOnlineGame(int targetPosition) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        Game game = GameContainer.getGame();
        if (game != null && game.getEngine() != null && game.getEngine().isGameInProcess() &&
                fragment instanceof PagerBoardOnlineFragment) {
            new FinishGameDialog(activity, targetPosition, true).show();
            return true;
        }
        if (!(fragment instanceof LobbyFragment)) return false;
        if (!((LobbyFragment) fragment).needShowAlertDialog(targetPosition)) return false;
        return true;
    }

    /**
     * Not a pure check, because the helpers show dialogs as a side effect. The online check runs
     * first, and the short-circuit && runs the offline check only when it returned false, so one
     * call shows at most one FinishGameDialog.
     */
    private boolean canGo(int targetPosition) {
        return !isOnlineGame(targetPosition) && !isOfflineGame(targetPosition);
    }

    /**
     * Checks only connectivity, not canGo. Without internet it shows a Snackbar if R.id.root_view
     * exists in the current layout, always shows a long Toast, and then returns without changing
     * the screen.
     */
    public void addPagerBoardOnlineFragment() {
        if (!NetworkHelper.isInternet(activity)) {
            if (activity.findViewById(R.id.root_view) != null)
                Snackbar.make(activity.findViewById(R.id.root_view),
                        R.string.no_connection, Snackbar.LENGTH_SHORT).show();
            Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_LONG).show();
            return;
        }

        hideActionBar();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.mainLayout, PagerBoardOnlineFragment.newInstance());
        ft.commit();
    }

    public void signOut() {
        if (!canGo(NavigationDrawer.SIGN_OUT_POSITION)) return;
        new LogOutDialog(activity).show();
    }

    /**
     * Unlike the other screens, this replacement is added to the back stack, so Back can undo it.
     * The title is set on both the toolbar and the support action bar.
     */
    public void addLobbyFragment() {
        if (!canGo(NavigationDrawer.LOBBY_POSITION)) return;

        showActionBar();
        toolbar.setTitle(R.string.action_lobby);
        if(activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.action_lobby);
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.mainLayout, LobbyFragment.newInstance()).addToBackStack(null).commit();
    }

    public void addHelpFragment() {
        if (!canGo(NavigationDrawer.ABOUT_POSITION)) return;
        // Returns early when help is already shown, so the same screen is not recreated.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof HelpFragment) return;

        showActionBar();
        toolbar.setTitle(R.string.action_about);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.mainLayout, new HelpFragment());
        ft.commit();
    }

    public void addSettingsFragment() {
        // Settings is a separate activity, not a fragment, so mainLayout keeps its fragment
        // underneath.
        if (!canGo(NavigationDrawer.SETTINGS_POSITION)) return;
        showActionBar();
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    public void addChatFragment() {
        if (!canGo(NavigationDrawer.CHAT_POSITION)) return;
        // Same early return as for help: an already shown chat is not replaced.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof GroupChatFragment)
            return;
        showActionBar();
        toolbar.setTitle(R.string.action_chat);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.mainLayout, GroupChatFragment.newInstance());
        ft.commit();
    }

    /**
     * Keeps an already shown lobby in place; otherwise it goes through addLobbyFragment and its
     * canGo check.
     */
    public void startLobbyFragment() {
        if (activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof LobbyFragment) {
            Log.d("MyFragmentManager", "Lobby is already displayed!");
        } else addLobbyFragment();
    }

    public void addCommunityLink() {
        if (!canGo(NavigationDrawer.COMMUNITY_POSITION)) return;
        // The Flurry event is logged only after canGo passes, so blocked clicks are not counted.
        FlurryAgent.logEvent("Press_Community");
        String url = activity.getString(R.string.chat_telegram_link);
        Intent intentQuestion = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intentQuestion);
    }

    public void addWebViewFeedbackLink() {
        if (!canGo(NavigationDrawer.FEEDBACK_POSITION)) return;
        FlurryAgent.logEvent("Press_Feedback");
        // The first link is tried; if no installed app can handle it, startActivity throws
        // ActivityNotFoundException and the second link is opened instead. An exception from that
        // second attempt is not caught here.
        try {
            String url = activity.getString(R.string.google_play_market_link);
            Intent intentQuestion = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intentQuestion);
        } catch (ActivityNotFoundException anfe) {
            String url = activity.getString(R.string.google_play_direct_link);
            Intent intentQuestion = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intentQuestion);
        }

    }

    /**
     * Both methods check isShowing, so repeated calls do nothing, and they do nothing when there
     * is no support action bar.
     */
    public void showActionBar() {
        if (activity.getSupportActionBar() != null && !activity.getSupportActionBar().isShowing())
            activity.getSupportActionBar().show();
    }

    public void hideActionBar() {
        if (activity.getSupportActionBar() != null && activity.getSupportActionBar().isShowing())
            activity.getSupportActionBar().hide();
    }
}
