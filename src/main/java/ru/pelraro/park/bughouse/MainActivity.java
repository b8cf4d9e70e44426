/*
 * Hosts the main screen and decides at creation what to show. A fresh start or a launch from a
 * notification shows the default screen. A re-created activity reads the saved fragment state and
 * restores the offline board, the online board, the lobby or a game result dialog, depending on
 * what GameContainer still holds. onSaveInstanceState writes that state only while a game object
 * exists, so any other case falls back to the default screen. A SoundManager is created in
 * onCreate and released in onDestroy, and each onResume clears all notifications.
 */
package ru.pelraro.park.bughouse;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ru.pelraro.park.bughouse.board.fragments.offline_fragments.PagerBoardOfflineFragment;
import ru.pelraro.park.bughouse.board.fragments.online_fragments.PagerBoardOnlineFragment;
import ru.pelraro.park.bughouse.lobby.LobbyFragment;
import ru.pelraro.park.bughouse.main.BaseMainActivity;
import ru.pelraro.park.bughouse.ui.navigation.NavigationDrawer;
import ru.pelraro.park.bughouse.utils.SoundManager;
import ru.pelraro.park.bughouse.utils.dialogs.DialogManager;
import ru.pelraro.park.bughouse.utils.notifications.BaseNotification;
import ru.pelraro.park.bughouse.utils.notifications.NotificationManager;
import ru.pelraro.park.bughouse.utils.receiver.ReceiverManager;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public class MainActivity extends BaseMainActivity {
    private static final String LOG_TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(LOG_TAG, "onCreate");
        initVersionCode();
        setContentView(R.layout.main_window);
        setTheme(R.style.MyAppTheme);
        // With permitAll, StrictMode raises no penalties for thread-policy violations, such as
        // network or disk access on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Runs before any fragment is chosen, because the restore branches below read
        // GameContainer state.
        GameContainer.initLobby(getBaseContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        sideNavigation = new NavigationDrawer(this, toolbar);

        dialogManager = new DialogManager(this);
        receiverManager = new ReceiverManager(this);

        Intent notificationIntent = getIntent();
        boolean isNotificationFlag = notificationIntent.getBooleanExtra(BaseNotification.IS_NOTIFICATION_FLAG, false);
        // A notification launch shows the default screen even when saved state exists.
        if (isNotificationFlag) {
            Log.i(LOG_TAG, "onCreate createDefault because of notificationIntent");
            createDefault();
        }

        else if (savedInstanceState == null) {
            Log.i(LOG_TAG, "onCreate createDefault because of savedInstanceState");
            createDefault();
        }

        else {
            try {
                // When nothing was saved, getString returns null and Enum.valueOf throws, so the
                // catch below calls createDefault.
                switch (FragmentState.valueOf(savedInstanceState.getString(SaveParam.FRAG_STATE.toString()))) {

                    case OFFLINE_GAME: {
                        if (GameContainer.getGame() != null) {
                            // The action bar is hidden while the offline board fills the screen.
                            getSupportActionBar().hide();
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.mainLayout, PagerBoardOfflineFragment.newInstance()).commit();
                        } else {
                            // The game object is gone, so a stored offline result is shown as a
                            // dialog, and with none the default screen is used.
                            if (GameContainer.getOfflineGameResult() != null)
                                getDialogManager().showResultOfflineGameDialog(GameContainer.getOfflineGameResult());
                            else
                                createDefault();
                        }
                        break;
                    }

                    case ONLINE_GAME: {
                        if (GameContainer.getGame() != null)
                            addPagerBoardOnlineFragment();
                        else {
                            if (GameContainer.getOnlineGameResult() != null) {
                                getDialogManager().showResultOnlineGameDialog(
                                        GameContainer.getOnlineGameResult().getStatus(),
                                        GameContainer.getOnlineGameResult().getReason(),
                                        GameContainer.getOnlineGameResult().getNewScore());

                                // The drawer's score view is refreshed so it matches the new score
                                // in the dialog.
                                getSideNavigation().refreshScoreView();
                            } else
                                createDefault();
                        }
                        break;
                    }

                    case LOBBY: {
                        // After createDefault, the fragment in mainLayout is checked. If it is a
                        // LobbyFragment it is told the connection is up and repainted; otherwise
                        // createDefault runs again.
                        if (GameContainer.getGame() != null) {
                            createDefault();
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
                            if (fragment instanceof LobbyFragment) {
                                ((LobbyFragment) fragment).acceptConnectionEstablished();
                                ((LobbyFragment) fragment).paintLobby();
                            } else createDefault();
                        } else {
                            // No game object but a started game means an online match has begun
                            // since the state was saved, so its board is shown.
                            if (GameContainer.isGameStart())
                                addPagerBoardOnlineFragment();
                            else{
                                // Сбрасываем результат онлайн-игры, оставшийся с прошлого раза
                                if (GameContainer.getOnlineGameResult() != null) {
                                    // Cleared so an old result is not shown later as if it were
                                    // the latest match's result.
                                    GameContainer.setOnlineGameResult(null);
                                    Log.e(LOG_TAG, "Приложение было свёрнуто в лобби на долго!!!");
                                }
                                createDefault();
                            }
                        }
                        break;
                    }
                }
            }

            catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
                createDefault();
            }
        }

        // Created on every path after the screen is chosen; the activity itself listens for sound
        // loading to finish.
        soundManager = new SoundManager(getBaseContext());
        soundManager.setOnLoadCompletedListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        // A state is saved only with a live game. Without one the key is absent, and onCreate
        // later falls back to the default screen.
        if (fragment instanceof LobbyFragment && GameContainer.getGame() != null)
            bundle.putString(SaveParam.FRAG_STATE.toString(), FragmentState.LOBBY.toString());

        if (fragment instanceof PagerBoardOfflineFragment && GameContainer.getGame() != null)
            bundle.putString(SaveParam.FRAG_STATE.toString(), FragmentState.OFFLINE_GAME.toString());

        if (fragment instanceof PagerBoardOnlineFragment && GameContainer.getGame() != null) {
            bundle.putString(SaveParam.FRAG_STATE.toString(), FragmentState.ONLINE_GAME.toString());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        //при возвращении в приложение все нотификации сбрасываем.
        new NotificationManager(getBaseContext()).cancelAllNotifications();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundManager.release();
    }

    /**
     * Its constant name is used as the bundle key for the saved screen.
     */
    private enum SaveParam {
        FRAG_STATE
    }

    /**
     * Names are saved as strings and read back with valueOf, so renaming a constant breaks
     * restoring a state saved under the old name.
     */
    private enum FragmentState {
        LOBBY,
        ONLINE_GAME,
        OFFLINE_GAME
    }
}
