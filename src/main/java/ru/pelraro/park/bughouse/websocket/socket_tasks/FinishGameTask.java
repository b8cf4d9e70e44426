/*
 * Ends an online game when the server reports its result. It saves the new score to the profile
 * and builds an OnlineGameResult from STATUS, REASON and MY_SCORE. Through the base step order, it
 * finishes the engine, stores the result in GameContainer, stops the timers, clears the game, and
 * then either tells a foreground activity or posts a system notification. The game is still held
 * in GameContainer during engineAction() and timerAction(), and clearGame() runs only after both
 * have used it.
 */
package ru.pelraro.park.bughouse.websocket.socket_tasks;

import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.utils.notifications.NotificationManager;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.Message;
import ru.pelraro.park.bughouse.websocket.OnlineGameResult;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;
import ru.pelraro.park.bughouse.websocket.WebSocketReceiver;

public class FinishGameTask extends BaseSocketTask {
    private static final String LOG_TAG = FinishGameTask.class.getSimpleName();
    /**
     * Built in parseJson() and read by engineAction() and UiAction(). If any of the three keys is
     * missing, it stays null and that null is passed on.
     */
    private OnlineGameResult mResult;

    public FinishGameTask(GameService context, JSONObject jsonData) {
        super(context, jsonData);
    }

    @Override
    protected void parseJson() throws JSONException {
        // The score is saved before the result object is built, so a missing STATUS or REASON
        // still leaves the new score stored.
        MySharedPreferences mySharedPreferences = GameContainer.getMySharedPreferences();
        if (mySharedPreferences != null) {
            mySharedPreferences.setScore(mJsonData.getString(Message.Param.MY_SCORE.toString()));
            mySharedPreferences.saveProfile();
        }
        mResult = new OnlineGameResult(
                mJsonData.getString(Message.Param.STATUS.toString()),
                mJsonData.getString(Message.Param.REASON.toString()),
                mJsonData.getString(Message.Param.MY_SCORE.toString())
        );
    }

    @Override
    protected void engineAction() {
        // The game is marked stopped even when no Game object exists.
        GameContainer.setIsGameStart(false);
        Game game = GameContainer.getGame();
        if (game != null) {
            game.getEngine().finishGame();
        } else {
            Log.e(LOG_TAG, "engineAction() game == null");
        }
        // The END_ONLINE_GAME broadcast carries only its type, so the result is left in
        // GameContainer.
        GameContainer.setOnlineGameResult(mResult);
    }

    @Override
    protected void timerAction() {
        // Timers are stopped while the game is still reachable, before clearGame().
        Game game = GameContainer.getGame();
        if (game != null) {
            game.getGameTimersManager().stopTimers();
        }
        GameContainer.clearGame();
    }

    @Override
    protected void lobbyAction() {
    }

    @Override
    protected void soundAction() {

    }

    @Override
    protected void UiAction() {
        // In the foreground the activity is told the game ended. Otherwise the result, possibly
        // null, goes to a notification.
        if (GameService.isActivityActive.get()) {
            Intent intent = new Intent();
            intent.setAction(WebSocketReceiver.broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.END_ONLINE_GAME.toString());
            mContext.sendBroadcast(intent);
        } else {
            NotificationManager manager = new NotificationManager(mContext);
            manager.showFinishGameNotification(mResult);
        }
    }
}
