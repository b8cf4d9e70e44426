/*
 * Handles the server's game-closed message by replacing the base step sequence with a single
 * direct pass. It marks the game as stopped, copies the player's score from MY_SCORE into the
 * stored profile and saves it, then clears the current game from GameContainer. None of the step
 * hooks run, because execute() is overridden.
 */
package ru.pelraro.park.bughouse.websocket.additional_tasks;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.Message;
import ru.pelraro.park.bughouse.websocket.socket_tasks.BaseSocketTask;

public class CloseGameTask extends BaseSocketTask {
    private static final String LOG_TAG = CloseGameTask.class.getSimpleName();

    public CloseGameTask(GameService context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    public void execute() {
        // setIsGameStart(false) runs before any JSON access, so the game is marked stopped even if
        // MY_SCORE is missing. A missing key throws JSONException from getString, which skips
        // saveProfile() and clearGame(). That exception lands in the first catch.
        try {
            Log.d("onStart", "WebSocketReceiver start game false");
            GameContainer.setIsGameStart(false);

            MySharedPreferences mySharedPreferences = GameContainer.getMySharedPreferences();
            // With no preferences object, the score is not stored, but the game is still cleared
            // below.
            if (mySharedPreferences != null) {
                mySharedPreferences.setScore(mJsonData.getString(Message.Param.MY_SCORE.toString()));
                mySharedPreferences.saveProfile();
            }

            GameContainer.clearGame();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "1 " + e.toString());
        } catch (Exception e) {
            Log.e(LOG_TAG, "May be problem with profile:" + e.toString());
        }
    }

    @Override
    protected void parseJson() throws JSONException {
    }

    @Override
    protected void lobbyAction() {
    }

    @Override
    protected void engineAction() {
    }

    @Override
    protected void soundAction() {
    }

    @Override
    protected void timerAction() {
    }

    @Override
    protected void UiAction() {
    }
}
