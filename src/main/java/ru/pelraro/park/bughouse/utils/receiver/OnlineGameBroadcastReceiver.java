/*
 * Routes UI events from the online-game layer to the main activity. Each broadcast carries a TYPE
 * string naming a ServiceEnums.BroadcastType. The matching case refreshes the fragment shown in
 * mainLayout, plays a sound through the activity's sound manager, shows a result dialog, or asks
 * the activity to switch screens. Fragment-specific events act only when the shown fragment has
 * the expected class, so events that arrive while another screen is up are dropped. Game results
 * are not carried in the intent; they are read from GameContainer's static state, which must be
 * filled before the end-game broadcasts are sent.
 */
package ru.pelraro.park.bughouse.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.board.fragments.online_fragments.PagerBoardOnlineFragment;
import ru.pelraro.park.bughouse.lobby.LobbyFragment;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.OnlineGameResult;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;

public class OnlineGameBroadcastReceiver extends BroadcastReceiver {
    /**
     * Every case acts on this activity, through its fragment manager, sound manager, dialog
     * manager or side navigation. It is held for the receiver's whole lifetime.
     */
    private MainActivity activity;
    private static final String LOG_TAG = "OnlineGameReceiver";

    public OnlineGameBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing TYPE extra makes valueOf throw NullPointerException, which the catch below
            // logs instead of letting the receiver crash.
            switch (ServiceEnums.BroadcastType.valueOf(intent.getStringExtra(ServiceEnums.BroadcastParam.TYPE.toString()))) {
                case SHOW_TRY_CONNECT:
                    // The variable fragment is declared here and reused by the later cases,
                    // because all cases share the scope of the switch block.
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
                    // Lobby status events repaint the lobby right after changing its state. If the
                    // lobby is not the fragment being shown, the update is lost rather than
                    // queued.
                    if (fragment instanceof LobbyFragment) {
                        ((LobbyFragment) fragment).showTryConnect();
                        ((LobbyFragment) fragment).paintLobby();
                    }
                    break;
                case ESTABLISH_CONNECTION:
                    fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
                    if (fragment instanceof LobbyFragment) {
                        ((LobbyFragment) fragment).showEstablishConnection();
                        ((LobbyFragment) fragment).paintLobby();
                    }
                    break;
                case CONNECTION_FAILED:
                    fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
                    if (fragment instanceof LobbyFragment) {
                        ((LobbyFragment) fragment).showConnectionFailed();
                        ((LobbyFragment) fragment).paintLobby();
                    }
                    break;
                case UPDATE_APP:
                    fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
                    if (fragment instanceof LobbyFragment) {
                        ((LobbyFragment) fragment).updateAppShow();
                    }
                    break;
                case CHOOSE_PROMOTION_PIECE:
                    fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
                    // A promotion choice repaints only the player's own board, which is reached
                    // through the pager fragment.
                    if (fragment instanceof PagerBoardOnlineFragment) {
                        ((PagerBoardOnlineFragment) fragment).getMyBoardOnlineFragment().paintBoard();
                    }
                    break;
                case START_LOBBY:
                    fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
                    if (fragment instanceof LobbyFragment) {
                        ((LobbyFragment) fragment).acceptConnectionEstablished();
                        ((LobbyFragment) fragment).paintLobby();
                    }
                    break;
                case START_GAME:
                    // Starting a game needs no fragment check, because the activity itself adds
                    // the online board pager.
                    activity.addPagerBoardOnlineFragment();
                    break;
                case PLAY_START_SOUND:
                    activity.getSoundManager().playStartSound();
                    break;
                case REPAINT_PLAYERS:
                    fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
                    if (fragment instanceof LobbyFragment) {
                        ((LobbyFragment) fragment).paintLobby();
                    }
                    break;
                case PAINT_BOARD:
                    fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
                    if (fragment instanceof PagerBoardOnlineFragment) {
                        ((PagerBoardOnlineFragment) fragment).paintBoard();
                    }
                    break;
                case PARTNER_CHAT:
                    fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
                    // The message list is notified first and the board is repainted second, both
                    // only while the game pager is shown.
                    if (fragment instanceof PagerBoardOnlineFragment) {
                        ((PagerBoardOnlineFragment) fragment).messageDataChanged();
                        ((PagerBoardOnlineFragment) fragment).paintBoard();
                    }
                    break;
                case PLAY_STEP_SOUND:
                    activity.getSoundManager().playStepSound();
                    break;
                case PLAY_CHAT_SOUND:
                    activity.getSoundManager().playChatSound();
                    break;
                case END_ONLINE_GAME:
                    // A null result skips the dialog, but the score view in the side navigation is
                    // still refreshed.
                    OnlineGameResult onlineGameResult = GameContainer.getOnlineGameResult();
                    if (onlineGameResult != null) {
                        activity.getDialogManager().showResultOnlineGameDialog(onlineGameResult.getStatus(), onlineGameResult.getReason(), onlineGameResult.getNewScore());

                    }
                    activity.getSideNavigation().refreshScoreView();
                    break;
                case SHOW_OFFLINE_END_GAME:
                    activity.getDialogManager().showResultOfflineGameDialog(GameContainer.getOfflineGameResult());
                    break;
                case DEFAULT_LOBBY:
                    activity.createDefault();
                    break;
                // Broadcast types without a case are ignored.
                default:
                    break;
            }
        } catch (ClassCastException | NullPointerException e) {
            // A ClassCastException or NullPointerException from any case ends up here; the event
            // is logged and otherwise ignored.
            Log.e(LOG_TAG, e.toString());
        }
    }
}
