/*
 * Reacts to the game-start message, which carries no JSON payload. It marks the lobby inactive and
 * names the chat partner, prepares the engine through SocketOnlineGameStarter, and starts the game
 * timers on the main thread. It then tells the UI by broadcast or, when no activity is active, by
 * notification. Starting the timers needs GameContainer to already hold a Game; if there is none,
 * an error is logged.
 */
package ru.pelraro.park.bughouse.websocket.socket_tasks;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import org.json.JSONException;

import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.ui.navigation.tasks.game_tasks.SocketOnlineGameStarter;
import ru.pelraro.park.bughouse.utils.notifications.NotificationManager;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;
import ru.pelraro.park.bughouse.websocket.WebSocketReceiver;

public class StartGameTask extends BaseSocketTask {
    private static final String LOG_TAG = "StartGameTask";

    /**
     * Built with two null arguments; prepareEngine is the only method called on it here.
     */
    private SocketOnlineGameStarter mSocketOnlineGameStarter = new SocketOnlineGameStarter(null, null);

    public StartGameTask(GameService service) {
        super(service);
    }

    @Override
    protected void parseJson() throws JSONException {
    }

    @Override
    protected void lobbyAction() {
        GameContainer.setIsLobbyActive(false);

        // Assumes GameContainer already holds both a private chat and a lobby with a friend; if
        // either is missing, a NullPointerException is thrown here.
        GameContainer.getPrivateChat().setPartnerName(GameContainer.getLobby().getMyFriend().getName());
    }

    @Override
    protected void engineAction() {
        mSocketOnlineGameStarter.prepareEngine();
    }

    @Override
    protected void soundAction() {
        // No sound is requested when no activity is active; only UiAction has a notification
        // fallback.
        if (GameService.isActivityActive.get()) {
            Intent intent = new Intent();
            intent.setAction(WebSocketReceiver.broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.PLAY_START_SOUND.toString());
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    protected void timerAction() {
        // The game is read once on the calling thread and captured as final so the posted runnable
        // can use it.
        final Game game = GameContainer.getGame();
        if (game != null) {
            // Timers must be started on the main thread
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    game.getGameTimersManager().startTimers();
                }
            });
        } else {
            Log.e(LOG_TAG, "game == null");
        }

    }

    @Override
    protected void UiAction() {
        if (GameService.isActivityActive.get()) {
            Intent intent = new Intent();
            intent.setAction(WebSocketReceiver.broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.START_GAME.toString());
            mContext.sendBroadcast(intent);
        } else {
            NotificationManager notificationManager = new NotificationManager(mContext);
            notificationManager.showStartGameNotification();
        }
    }
}
