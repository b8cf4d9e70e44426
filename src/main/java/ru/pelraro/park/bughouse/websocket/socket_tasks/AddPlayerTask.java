/*
 * Processes a "player joined" message. The whole JSON is passed to the current Lobby, the
 * USERS_ONLINE count is saved to shared preferences, and an open activity is told to repaint the
 * player list. The base execute() calls parseJson() first and lobbyAction() after it, so the count
 * is filled in before it is stored. A missing lobby or preferences object is logged, and the
 * remaining steps still run.
 */
package ru.pelraro.park.bughouse.websocket.socket_tasks;

import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.lobby.helper.Lobby;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.Message;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;
import ru.pelraro.park.bughouse.websocket.WebSocketReceiver;

public class AddPlayerTask extends BaseSocketTask {
    private static final String LOG_TAG = AddPlayerTask.class.getSimpleName();
    /**
     * Filled in by parseJson() and read only by lobbyAction().
     */
    private int mUsersOnline;

    public AddPlayerTask(GameService context, JSONObject jsonData) {
        super(context, jsonData);
    }

    @Override
    protected void parseJson() throws JSONException {
        Lobby lobby = GameContainer.getLobby();
        if (lobby != null) {
            // The Lobby receives the whole message and reads the fields it needs from it.
            lobby.setPlayer(mJsonData);
        } else {
            Log.e(LOG_TAG, "parseJson() lobby == null");
        }
        // optInt yields 0 when USERS_ONLINE is missing or not a number, so the stored count is
        // then overwritten with 0.
        mUsersOnline = mJsonData.optInt(Message.Param.USERS_ONLINE.toString(), 0);
    }

    @Override
    protected void lobbyAction() {
        MySharedPreferences mySharedPreferences = GameContainer.getMySharedPreferences();
        if (mySharedPreferences != null) {
            mySharedPreferences.setUsersOnline(mUsersOnline);
        } else {
            Log.e(LOG_TAG, "lobbyAction() mySharedPreferences == null");
        }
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
        // Only a foreground activity is notified. Otherwise the updated lobby and count simply
        // wait in GameContainer and the preferences.
        if (GameService.isActivityActive.get()) {
            Intent intent = new Intent();
            intent.setAction(WebSocketReceiver.broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.REPAINT_PLAYERS.toString());
            mContext.sendBroadcast(intent);
        }
    }
}
