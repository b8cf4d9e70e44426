/*
 * Starts a matched game. It reads the game time, online user count and game key, stores the count
 * in preferences, creates a Lobby and gives it the player's color from the message, then creates
 * the Game in GameContainer. The lobby must exist before setMyColor(), and the base step order
 * runs lobbyAction() before engineAction(). Finally, a foreground activity is told to open the
 * lobby screen.
 */
package ru.pelraro.park.bughouse.websocket.socket_tasks;

import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import ru.pelraro.park.bughouse.lobby.helper.Lobby;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.Message;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;
import ru.pelraro.park.bughouse.websocket.WebSocketReceiver;

public class InitGameTask extends BaseSocketTask {
    private static final String LOG_TAG = InitGameTask.class.getSimpleName();
    private int mUsersOnline;
    private String mGameKey;
    private long mGameTime;


    public InitGameTask(GameService context, JSONObject jsonData) {
        super(context, jsonData);
    }

    @Override
    protected void parseJson() {
        // Each field falls back to a default when its key is missing: 5 for the time and 0 for the
        // online count.
        mGameTime = mJsonData.optLong(Message.Param.TIME.toString(), 5);
        mUsersOnline = mJsonData.optInt(Message.Param.USERS_ONLINE.toString(), 0);
        mGameKey = mJsonData.optString(Message.Param.GAME_KEY.toString(), "");
    }

    @Override
    protected void lobbyAction() {
        MySharedPreferences mySharedPreferences = GameContainer.getMySharedPreferences();
        if (mySharedPreferences != null) {
            mySharedPreferences.setUsersOnline(mUsersOnline);
        } else {
            Log.e(LOG_TAG, "lobbyAction() mySharedPreferences == null");
        }
        // A lobby is created for every game start, and the lobby lookup just below uses the
        // instance made here.
        GameContainer.initLobby(mContext);
        Lobby lobby = GameContainer.getLobby();
        if (lobby != null) {
            // Like AddPlayerTask, this passes the whole message so the Lobby reads its own color
            // field.
            lobby.setMyColor(mJsonData);
        } else {
            Log.e(LOG_TAG, "lobbyAction() lobby == null");
        }
    }

    @Override
    protected void engineAction() {
        // The application context, not the service context, is handed to the long-lived game.
        GameContainer.initGame(mContext.getApplicationContext(), false, mGameTime, mGameKey);
    }

    @Override
    protected void soundAction() {


    }

    @Override
    protected void timerAction() {

    }

    @Override
    protected void UiAction() {
        // Without a foreground activity, the lobby and game are still created, but no screen is
        // opened.
        if (GameService.isActivityActive.get()) {
            Intent intent = new Intent();
            intent.setAction(WebSocketReceiver.broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.START_LOBBY.toString());
            mContext.sendBroadcast(intent);
        }
    }
}
