/*
 * Turns each server message handed over by the game service into work. The JSON type field picks
 * one task, which is built from the service and the parsed object and started with execute().
 * While the shared isRestartGame flag is set, every message is dropped; the same flag is given to
 * the continue-game task and read by the socket service when the link closes. Events only the
 * screen needs, an app update and an offline game end, go out as broadcasts tagged with
 * broadcastFilter, and only while GameService reports an active activity.
 */
package ru.pelraro.park.bughouse.websocket;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.websocket.additional_tasks.CloseGameTask;
import ru.pelraro.park.bughouse.websocket.additional_tasks.ContinueGameTask;
import ru.pelraro.park.bughouse.websocket.additional_tasks.InternetDisableTask;
import ru.pelraro.park.bughouse.websocket.additional_tasks.NewGameTask;
import ru.pelraro.park.bughouse.websocket.socket_tasks.AddPlayerTask;
import ru.pelraro.park.bughouse.websocket.socket_tasks.ExitLobbyUserTask;
import ru.pelraro.park.bughouse.websocket.socket_tasks.FinishGameTask;
import ru.pelraro.park.bughouse.websocket.socket_tasks.GameBoardTask;
import ru.pelraro.park.bughouse.websocket.socket_tasks.GameMoveTask;
import ru.pelraro.park.bughouse.websocket.socket_tasks.InitGameTask;
import ru.pelraro.park.bughouse.websocket.socket_tasks.PartnerChatTask;
import ru.pelraro.park.bughouse.websocket.socket_tasks.StartGameTask;

public class WebSocketReceiver {
    private static final String LOG_TAG = WebSocketReceiver.class.getSimpleName();

    /**
     * Action string of every broadcast this class sends; a receiver must filter on it to get
     * UPDATE_APP or SHOW_OFFLINE_END_GAME.
     */
    public static final String broadcastFilter = "WebSocketReceiver";

    /**
     * Static and shared across threads: set while the client waits to reconnect and start a new
     * game, and inboxMessage drops all input while it is true; WebSocketService clears it on a
     * deliberate close or once it has asked for the restart.
     */
    public static AtomicBoolean isRestartGame = new AtomicBoolean(false);

    /**
     * Id for the next notification; it starts at 1 and rises after each notify, so each
     * notification gets its own id and does not replace the previous one.
     */
    private int mId = 1;

    private final GameService mService;

    public WebSocketReceiver(GameService gameService) {
        mService = gameService;
    }

    /**
     * The message arrives as a JSON string in the MESSAGE extra; the type field alone chooses the
     * handler.
     */
    public void inboxMessage(Intent intent) {
        Log.i(LOG_TAG, "inboxMessage");
        if (isRestartGame.get()) {
            Log.d(LOG_TAG, "Ignore messages, waiting for reconnect to server!");
            return;
        }

        @SuppressWarnings("ConstantConditions")
        final String message = intent.getStringExtra(ServiceEnums.ExtraType.MESSAGE.toString());
        // A parse failure, a wrong value type or a null along the way is only logged with the raw
        // text, and the message is dropped.
        try {
            final JSONObject jsonData = new JSONObject(message);
            // The type text must match a Message.Type constant name exactly, case included.
            final Message.Type type = Message.Type.valueOf(jsonData.getString(Message.Param.TYPE.toString()));

            switch (type) {
                case PLAYER_COLOR:
                    initGame(jsonData);
                    break;
                case GAME_OPTIONS:
                    // GAME_OPTIONS carries a STATUS: NEW_GAME starts a fresh game from the whole
                    // intent, and any other status resumes the current game.
                    if (Message.CreateGameStatus.valueOf(jsonData.getString(Message.Param.STATUS.toString())) == Message.CreateGameStatus.NEW_GAME) {
                        newGame(intent);
                    } else {
                        continueGame();
                    }
                    break;
                case PLAYER_COME:
                    addPlayer(jsonData);
                    break;
                case GAME_START:
                    startGame();
                    break;
                case GAME_STATUS:
                    finishGame(jsonData);
                    break;
                case GAME_MOVE:
                    gameMove(jsonData);
                    break;
                // Presence changes are accepted but need no action here.
                case USER_OFFLINE:
                case USER_ONLINE:
                    break;
                case USER_EXIT:
                    waitingUserExit(jsonData);
                    break;
                case USER_SCORE:
                    closeGame(jsonData);
                    break;
                case GAME_BOARD:
                    gameBoard(jsonData);
                    break;
                case UPDATE_APP:
                    updateApp();
                    break;
                case PARTNER_CHAT:
                    partnerChat(jsonData);
                    break;
                default:
                    // Unhandled types are shown only while a screen is up; the toast is posted to
                    // the service's main looper so it runs on the main thread, whatever thread
                    // inboxMessage was called on.
                    if (GameService.isActivityActive.get()) {
                        new Handler(mService.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mService.getApplicationContext(), "Can't parse: " +
                                        jsonData.toString(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
            }
        } catch (JSONException | ClassCastException | NullPointerException e) {
            Log.e(LOG_TAG, "Can't parse message: " + message, e);
        }
    }

    private void startGame() {
        new StartGameTask(mService).execute();
    }

    private void gameBoard(JSONObject message) throws JSONException {
        new GameBoardTask(mService, message).execute();
    }

    private void closeGame(JSONObject message) {
        new CloseGameTask(mService, message).execute();
    }

    private void addPlayer(JSONObject message) {
        new AddPlayerTask(mService, message).execute();
    }

    private void initGame(JSONObject message) {
        new InitGameTask(mService, message).execute();
    }

    private void gameMove(JSONObject message) throws JSONException {
        new GameMoveTask(mService, message).execute();
    }

    private void partnerChat(JSONObject message) throws JSONException {
        new PartnerChatTask(mService, message).execute();
    }

    private void waitingUserExit(JSONObject message) {
        new ExitLobbyUserTask(mService, message).execute();
    }

    private void finishGame(JSONObject message) throws JSONException {
        new FinishGameTask(mService, message).execute();
    }

    /**
     * Gets the whole intent rather than the parsed JSON, so the task sees every extra the service
     * attached.
     */
    private void newGame(Intent intent) {
        new NewGameTask(mService, intent).execute();
    }

    private void continueGame() {
        // Passes the shared flag itself, so the task can read or change the restart state that
        // gates inboxMessage.
        new ContinueGameTask(mService, isRestartGame).execute();
    }

    private void updateApp() {
        // Dropped, not kept, when no activity is active, so a screen opened later will not see
        // this update notice.
        if (GameService.isActivityActive.get()) {
            final Intent intent = new Intent();
            intent.setAction(broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.UPDATE_APP.toString());
            mService.sendBroadcast(intent);
        }
    }

    /**
     * Public entry for the service; both flags go to the task unchanged.
     */
    public void sendInternetDisable(boolean isRePaintBoard, boolean isLobbyActive) {
        new InternetDisableTask(mService, isRePaintBoard, isLobbyActive).execute();
    }

    public void sendOfflineGameFinish() {
        // Same rule as updateApp: without an active activity the offline end-of-game event is
        // lost.
        if (GameService.isActivityActive.get()) {
            final Intent intent = new Intent();
            intent.setAction(broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.SHOW_OFFLINE_END_GAME.toString());
            mService.sendBroadcast(intent);
        }
    }

    /**
     * The notification opens MainActivity with its parent stack rebuilt, so Back moves up the
     * declared activity hierarchy.
     */
    private void sendNotification(String messageBody) {
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mService)
                .setSmallIcon(mService.getNotificationIcon())
                .setContentTitle("TeamChess")
                .setContentText(messageBody);

        final Intent resultIntent = new Intent(mService, MainActivity.class);
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(mService);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
        // PendingIntent, updating its extras instead of creating another.
        final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);

        ((NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE)).notify(mId++, notificationBuilder.build());
    }

}
