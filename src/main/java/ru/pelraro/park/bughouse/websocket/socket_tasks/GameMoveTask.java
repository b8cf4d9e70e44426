/*
 * Applies one move received from the server. It parses the move and both clock values, then sends
 * the move to the engine: moves by the partner pair go to the neighbouring board, and all others
 * go to the player's own board. After that it plays a sound and repaints in the foreground, or
 * notifies in the background for rival moves. It also updates both clocks on the main thread. The
 * raw player string and its parsed enum are both kept, and different steps use each one.
 */
package ru.pelraro.park.bughouse.websocket.socket_tasks;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.utils.notifications.NotificationManager;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.Message;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;
import ru.pelraro.park.bughouse.websocket.WebSocketReceiver;

public class GameMoveTask extends BaseSocketTask {
    private static final String LOG_TAG = GameMoveTask.class.getSimpleName();
    /**
     * Raw PLAYER string, compared directly in engineAction().
     */
    private String mPlayer;
    private int mColor;
    private long mTime;
    private long mMyTime;
    private BaseMove mBaseMove;
    /**
     * Enum form of mPlayer, used by the sound, timer and UI steps. It is assigned last in
     * parseJson(), so any earlier missing key leaves it null.
     */
    private Message.PlayerType mPlayerType;


    public GameMoveTask(GameService context, JSONObject jsonData) {
        super(context, jsonData);
    }

    @Override
    protected void parseJson() {
        try {
            mPlayer = mJsonData.getString(Message.Param.PLAYER.toString());
            // Numeric fields arrive as JSON strings and are converted here with Integer.valueOf. A
            // missing key throws JSONException, which is printed in the catch, and every field
            // after it keeps its default.
            mColor = Integer.valueOf(mJsonData.getString(Message.Param.FIGURE_COLOR.toString()));
            int fromField = Integer.valueOf(mJsonData.getString(Message.Param.FROM_FIELD.toString()));
            int figure = Integer.valueOf(mJsonData.getString(Message.Param.FIGURE.toString()));
            int toField = Integer.valueOf(mJsonData.getString(Message.Param.TO_FIELD.toString()));
            int capturedPiece = Integer.valueOf(mJsonData.getString(Message.Param.TO_FIGURE.toString()));
            mBaseMove = new BaseMove(mColor, fromField, figure, toField, capturedPiece);
            // TIME and MY_TIME are parsed as int and widened into long fields.
            mTime = Integer.valueOf(mJsonData.getString(Message.Param.TIME.toString()));
            mMyTime = Integer.valueOf(mJsonData.getString(Message.Param.MY_TIME.toString()));
            mPlayerType = Message.PlayerType.valueOf(mPlayer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void lobbyAction() {

    }

    @Override
    protected void engineAction() {
        Game game = GameContainer.getGame();
        if (game == null) {
            Log.e(LOG_TAG, "Error game move. game == null");
            return;
        }
        // PARTNER and PARTNER_RIVAL moves are played on the neighbouring board. Any other sender
        // is applied to the player's own engine.
        if (mPlayer.equals(Message.PlayerType.PARTNER.toString()) || mPlayer.equals(Message.PlayerType.PARTNER_RIVAL.toString())) {
            game.getEngine().handleNeighborStep(mBaseMove);
        } else {
            game.getEngine().handleMyStep(mBaseMove);
            // After a move on the player's own board, legal moves are recomputed for the enemy
            // color of that engine.
            game.getEngine().getMyEngine().findLegalMoves(game.getEngine().getMyEngine().getEnemyColor());
        }
    }

    @Override
    protected void soundAction() {
        // The step sound plays only for a RIVAL move and only while an activity is in the
        // foreground.
        if (GameService.isActivityActive.get() && mPlayerType == Message.PlayerType.RIVAL) {
            Intent intent = new Intent();
            intent.setAction(WebSocketReceiver.broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.PLAY_STEP_SOUND.toString());
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    protected void timerAction() {
        // The Game is captured as a final local, so the posted Runnable works on this game even if
        // GameContainer changes before it runs.
        final Game game = GameContainer.getGame();
        if (game == null) {
            Log.e(LOG_TAG, "Error game move. game == null");
            return;
        }
        Handler handler = new Handler(mContext.getMainLooper());
        // Timer updates run on the main looper. For example, a RIVAL move with color 1, TIME 290
        // and MY_TIME 300 sets the rival's color-1 clock to 290 and the player's own clock to 300.
        // stepTimer(RIVAL, 1) then runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                game.getGameTimersManager().updateTimer(mPlayerType, mColor, mTime);
                int myColor = game.getEngine().getMyEngine().getMyColor();
                game.getGameTimersManager().updateTimer(Message.PlayerType.ME, myColor, mMyTime);
                game.getGameTimersManager().stepTimer(mPlayerType, mColor);
            }
        });
    }

    @Override
    protected void UiAction() {
        if (GameService.isActivityActive.get()) {
            Intent intent = new Intent();
            intent.setAction(WebSocketReceiver.broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.PAINT_BOARD.toString());
            mContext.sendBroadcast(intent);
        } else if (mPlayerType == Message.PlayerType.RIVAL) {
            NotificationManager manager = new NotificationManager(mContext);
            manager.showGameMoveNotification();
        }
    }
}
