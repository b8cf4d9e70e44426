/*
 * Handles a user leaving the lobby. It maps the message's PLAYER string to a Message.PlayerType,
 * removes that player from the current Lobby, lowers the online player count in shared
 * preferences, and tells an open activity to repaint the player list. The steps run in the base
 * order, so parsing happens before the lobby update.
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

public class ExitLobbyUserTask extends BaseSocketTask {
    private static final String LOG_TAG = ExitLobbyUserTask.class.getSimpleName();
    /**
     * Stays null if PLAYER could not be read, and lobbyAction() then passes that null to
     * removeUserFromLobby().
     */
    private Message.PlayerType mPlayerType;

    public ExitLobbyUserTask(GameService context, JSONObject jsonData) {
        super(context, jsonData);
    }

    @Override
    protected void parseJson() {
        try {
            // A missing key is printed in the catch below. A string that matches no enum constant
            // makes valueOf throw IllegalArgumentException, which neither this catch nor execute()
            // handles.
            mPlayerType = Message.PlayerType.valueOf(mJsonData.getString(Message.Param.PLAYER.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void lobbyAction() {
        Lobby lobby = GameContainer.getLobby();
        if (lobby != null) {
            lobby.removeUserFromLobby(mPlayerType);
        } else {
            Log.e(LOG_TAG, "lobbyAction() lobby == null");
        }
        // The count is decreased even when no lobby was found above.
        MySharedPreferences mySharedPreferences = GameContainer.getMySharedPreferences();
        if (mySharedPreferences != null) {
            mySharedPreferences.decreaseOnlinePlayersCount();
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
        // With no foreground activity, no broadcast is sent and the changed lobby state is kept
        // for later.
        if (GameService.isActivityActive.get()) {
            Intent intent = new Intent();
            intent.setAction(WebSocketReceiver.broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.REPAINT_PLAYERS.toString());
            mContext.sendBroadcast(intent);
        }
    }
}
