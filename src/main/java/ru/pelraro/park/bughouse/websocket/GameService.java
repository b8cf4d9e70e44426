/*
 * Runs each request for the online game on the IntentService worker thread, one at a time,
 * choosing the handler from the intent's action name read as an ActionType. Moves, exit, partner
 * chat and lobby deletion become Message JSON that is passed to WebSocketService through
 * startService. Connection-state actions start UI tasks, while incoming socket messages and the
 * no-internet outcomes go through the shared WebSocketReceiver. State is read from and written to
 * GameContainer, so a game must exist before move and undo handling. An exception from any handler
 * is logged and the request is dropped.
 */
package ru.pelraro.park.bughouse.websocket;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.main.BaseMainActivity;
import ru.pelraro.park.bughouse.websocket.ServiceEnums.ActionType;
import ru.pelraro.park.bughouse.websocket.ServiceEnums.ExtraType;
import ru.pelraro.park.bughouse.websocket.ServiceEnums.GameMoveParam;
import ru.pelraro.park.bughouse.websocket.socket_tasks.ui_tasks.ConnectionFailedTask;
import ru.pelraro.park.bughouse.websocket.socket_tasks.ui_tasks.EstablishConnectTask;
import ru.pelraro.park.bughouse.websocket.socket_tasks.ui_tasks.ShowTryConnectTask;

public class GameService extends IntentService {

    /**
     * There is one receiver per service instance, built with the service itself; inbox messages
     * and the internet-disable and offline-finish notices all pass through it.
     */
    private final WebSocketReceiver receiver = new WebSocketReceiver(this);

    private final static String LOG_TAG = GameService.class.getSimpleName();

    /**
     * This flag is static, so every instance shares it. It starts true, and here only
     * ACTIVITY_SHOW and ACTIVITY_HIDE change it. It is atomic so that writes from the worker
     * thread are seen by other threads.
     */
    public static AtomicBoolean isActivityActive = new AtomicBoolean(true);

    public GameService() {
        super(GameService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // valueOf throws for a null or unknown action; the catch below logs the error and the
        // intent is dropped.
        try {
            Log.d(LOG_TAG, "onHandleIntent, ActionType=" + ActionType.valueOf(intent.getAction()));
            switch (ActionType.valueOf(intent.getAction())) {
                case INBOX_MESSAGE:
                    receiver.inboxMessage(intent);
                    break;
                case INTERNET_DISABLE:
                    internetDisable(intent);
                    break;
                case SHOW_TRY_CONNECT:
                    showTryConnect();
                    break;
                case ESTABLISH_CONNECT:
                    establishConnect();
                    break;
                case CONNECTION_FAILED:
                    connectionFailed();
                    break;
                case ACTIVITY_SHOW:
                    isActivityActive.set(true);
                    break;
                case ACTIVITY_HIDE:
                    isActivityActive.set(false);
                    break;
                case GAME_MOVE:
                    handleOnlineStep(intent, false);
                    break;
                case GAME_MOVE_PROMOTION:
                    handleOnlineStep(intent, true);
                    break;
                case START_ONLINE_GAME:
                    startOnlineGame(intent);
                    break;
                case EXIT_ONLINE_GAME:
                    exitOnlineGame();
                    break;
                case DELETE_LOBBY_GAME:
                    deleteLobbyGame();
                    break;
                case SHOW_OFFLINE_GAME_FINISH:
                    // The stored game is cleared before the finish notice is sent, so getGame
                    // already returns null by then.
                    GameContainer.clearGame();
                    receiver.sendOfflineGameFinish();
                    break;
                case PARTNER_CHAT:
                    sendMessageToPartner(intent);
                    break;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "onHandleIntent", e);
        }
    }

    // Small icon of the service's own notifications: the knight of the game notifications
    public int getNotificationIcon() {
        return R.drawable.small_icon_knight;
    }

    private void showTryConnect() {
        new ShowTryConnectTask(getBaseContext()).execute();
    }

    private void establishConnect() {
        new EstablishConnectTask(getBaseContext()).execute();
    }

    private void connectionFailed() {
        new ConnectionFailedTask(getBaseContext()).execute();
    }

    /**
     * Picks one of three outcomes. A MESSAGE extra means a move could not be sent, so it is undone
     * and the first flag is true. Otherwise an active lobby with no restart in progress is cleared
     * and the second flag is true. Every other case sends both flags false. The first path needs a
     * game in GameContainer.
     */
    private void internetDisable(Intent intent) throws JSONException {
        Log.d(LOG_TAG, "Internet disable calling!");
        // Нужно вызывать Undo, если в интенте есть сообщение
        if (intent.getStringExtra(ExtraType.MESSAGE.toString()) != null) {
            Log.d(LOG_TAG, "Undo move must call!");
            GameContainer.getGame().getEngine().getUndoMover().undoMove();
            receiver.sendInternetDisable(true, false);
        } else {
            // очищаем лобби, если оно активно и игра не перезапускается
            if (GameContainer.isLobbyActive() && !WebSocketReceiver.isRestartGame.get()) {
                Log.d(LOG_TAG, "Make default lobby!");
                GameContainer.setIsLobbyActive(false);
                GameContainer.clearGame();
                receiver.sendInternetDisable(false, true);
            } else {
                // показываем Нет интернета. Undo вызывать не нужно
                if (WebSocketReceiver.isRestartGame.get()) {
                    Log.d(LOG_TAG, "Restart game, just toast call!");
                }
                Log.d(LOG_TAG, "Empty call, just toast call!");
                receiver.sendInternetDisable(false, false);
            }
        }
    }

    // Удаляем игру из лобби, она больше неактуальна
    private void deleteLobbyGame(){
        GameContainer.setIsLobbyActive(false);

        // CLOSE_CONNECT is sent even when there is no game link; it just goes without the
        // LINK_USER_EXIT message.
        Intent intent = new Intent(this, WebSocketService.class);
        intent.setAction(WebSocketService.Action.CLOSE_CONNECT.toString());
        // Read before clearGame, which drops the game link.
        if(GameContainer.getGameLink() != null) {
            intent.putExtra(WebSocketService.Param.MESSAGE.toString(),
                    new Message(Message.Type.LINK_USER_EXIT).toString());
        }
        GameContainer.clearGame();
        startService(intent);
    }

    // При выходе из игры отправляем сообщение USER_EXIT
    private void exitOnlineGame() {
        // This only sends USER_EXIT to the socket service; GameContainer is not cleared here.
        Message message = new Message(Message.Type.USER_EXIT);
        Intent intent = new Intent(this, WebSocketService.class);
        intent.setAction(WebSocketService.Action.MESSAGE.toString());
        intent.putExtra(WebSocketService.Param.MESSAGE.toString(), message.toString());
        startService(intent);
    }

    /**
     * The text is placed under "text" inside a JSON object, which is stored as DATA. With no DATA
     * extra, org.json removes the key on a null put, so an empty object is sent.
     */
    private void sendMessageToPartner(Intent intent) {
        Message message = new Message(Message.Type.PARTNER_CHAT);
        JSONObject data = new JSONObject();
        try {
            data.put("text", intent.getStringExtra(ServiceEnums.ChatParam.DATA.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.put(Message.Param.DATA, data);
        Intent intentServ = new Intent(this, WebSocketService.class);
        intentServ.setAction(WebSocketService.Action.MESSAGE.toString());
        intentServ.putExtra(WebSocketService.Param.MESSAGE.toString(), message.toString());
        startService(intentServ);
    }

    // Начало онлайн игры. При начале игры поднимаем соединение.
    public void startOnlineGame(Intent intent) {
        GameContainer.setIsLobbyActive(true);
        Intent serviceIntent = new Intent(this, WebSocketService.class);

        int version = intent.getIntExtra(BaseMainActivity.VERSION_CODE_TAG, 0);
        Log.i(LOG_TAG, "startOnlineGame. Version code: " + version);

        serviceIntent.putExtra(BaseMainActivity.VERSION_CODE_TAG, version);
        serviceIntent.setAction(WebSocketService.Action.INIT_CONNECT.toString());
        startService(serviceIntent);
    }

    // Отправка хода на сервер, при превращении пешки вместе с выбранной фигурой
    private void handleOnlineStep(Intent intent, boolean isPromotion) {
        // With no network the move is dropped, not queued: as for a move the socket could not
        // send, it is taken back, and the board repainted with the no-connection toast.
        if (!NetworkHelper.isInternet(this)) {
            GameContainer.getGame().getEngine().getUndoMover().undoMove();
            receiver.sendInternetDisable(true, false);
            return;
        }

        // Each missing extra is read as 0, so a move sent without extras carries field 0 and piece
        // 0. TIME is read as a long and the rest as ints.
        Message message = new Message(Message.Type.GAME_MOVE);
        message.put(Message.Param.TIME, intent.getLongExtra(GameMoveParam.TIME_TO_FINISH.toString(), 0));
        message.put(Message.Param.FROM_FIELD, intent.getIntExtra(GameMoveParam.FROM.toString(), 0));
        message.put(Message.Param.TO_FIELD, intent.getIntExtra(GameMoveParam.TO.toString(), 0));
        message.put(Message.Param.FIGURE, intent.getIntExtra(GameMoveParam.FROM_PIECE.toString(), 0));
        message.put(Message.Param.FIGURE_COLOR, intent.getIntExtra(GameMoveParam.FROM_COLOR.toString(), 0));
        message.put(Message.Param.TO_FIGURE, intent.getIntExtra(GameMoveParam.TO_PIECE.toString(), 0));
        message.put(Message.Param.TO_FIGURE_COLOR, intent.getIntExtra(GameMoveParam.TO_COLOR.toString(), 0));
        // PROMOTION_PIECE is added only for GAME_MOVE_PROMOTION; ordinary moves leave the key out.
        if (isPromotion) {
            message.put(Message.Param.PROMOTION_PIECE, intent.getIntExtra(GameMoveParam.PROMOTION_PIECE.toString(), 0));
        }
        // Runs after the move fields are set and before toString below turns the message into the
        // text that is sent, so OPTION has to be in place by then.
        checkOnEnemyCheckMate(message);
        Intent serviceIntent = new Intent(this, WebSocketService.class);
        serviceIntent.setAction(WebSocketService.Action.MESSAGE.toString());
        serviceIntent.putExtra(WebSocketService.Param.MESSAGE.toString(), message.toString());
        startService(serviceIntent);
    }

    // Проверяем, поставлен ли противнику мат после хода, и передаем это на сервер
    private void checkOnEnemyCheckMate(Message message) {
        // если есть шах мат, то вид хода - CHECK_MATE
        // иначе - CONTINUE_GAME
        Game game = GameContainer.getGame();
        if (game != null) {
            // Turns my colour into the rival's: colour 0 gives |0 - 1| = 1, and colour 1 gives 0.
            int enemyColor = Math.abs(game.getEngine().getMyEngine().getMyColor() - 1);
            // если противник в шахе проверим есть ли у него ходы
            try {
                // CHECK_MATE is chosen only when isNotCheckMate returns false and the rival also
                // has no legal move; a check with a way out stays CONTINUE_GAME.
                if (game.getEngine().getMyEngine().isNotCheckMate(enemyColor)) {
                    message.put(Message.Param.OPTION, Message.Type.CONTINUE_GAME.toString());
                } else {
                    Log.d(LOG_TAG, "Сопернику шах");
                    if (game.getEngine().getMyEngine().findLegalMoves(enemyColor).size() == 0) {
                        Log.d(LOG_TAG, "Сопернику мат");
                        // если шах мат, то нужно отправить шах мат и ход противнику
                        message.put(Message.Param.OPTION, Message.Type.CHECK_MATE.toString());
                    } else {
                        // противник в шахе
                        message.put(Message.Param.OPTION, Message.Type.CONTINUE_GAME.toString());
                    }
                }
            }
            catch (Exception e){
                Log.e(LOG_TAG,e.toString());
            }

        } else {
            Log.e(LOG_TAG, "game == null");
        }

    }

}
