/*
 * Wraps one JSONObject as the text sent over the socket. One constructor starts an outgoing
 * message that holds only its TYPE, and the other parses received text. put, get and toString then
 * change, read and serialise the fields. Keys are the Param constant names, so renaming a constant
 * changes the wire format. Errors from put are swallowed, and get returns null for a missing key.
 */
package ru.pelraro.park.bughouse.websocket;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    private final JSONObject jsonObject;

    public Message(Type type) {
        jsonObject = new JSONObject();
        try {
            jsonObject.put(Param.TYPE.toString(), type);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Throws JSONException when the text is not a JSON object, unlike the other methods, which
     * hide their errors.
     */
    public Message(String message) throws JSONException {
        this.jsonObject = new JSONObject(message);
    }

    /**
     * A missing key gives null, so callers can't tell it apart from a field that was never sent.
     */
    public Object get(Param param) {
        try {
            return jsonObject.get(param.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public void put(Param param, Object object) {
        try {
            jsonObject.put(param.toString(), object);
        } catch (JSONException ignore) {
        }
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }

    /**
     * Besides naming message types, CHECK_MATE and CONTINUE_GAME are also used as values of OPTION
     * on a move.
     */
    public enum Type {
        CHAT_MESSAGE,
        USER_EXIT,
        LINK_USER_EXIT,
        USER_OFFLINE,
        USER_ONLINE,
        GAME_START,
        GAME_MOVE,
        GAME_STATUS,
        GAME_OPTIONS,
        PLAYER_COME,
        PLAYER_COLOR,
        GAME_BOARD,
        USER_SCORE,
        CHECK_MATE,
        CONTINUE_GAME,
        UPDATE_APP,
        PARTNER_CHAT;
    }

    public enum Param {
        TYPE,
        TIME,
        MY_TIME,
        FIGURE_COLOR,
        PARTNER_SCORE,
        RIVAL_SCORE,
        PARTNER_RIVAL_SCORE,
        MESSAGE,
        FIGURE,
        TO_FIGURE,
        TO_FIGURE_COLOR,
        FROM_FIELD,
        TO_FIELD,
        PLAYER,
        STATUS,
        REASON,
        MY_SCORE,
        MY_BOARD,
        PARTNER_BOARD,
        BOARD,
        FIGURE_COUNT,
        POOL,
        COLOR,
        MOVE,
        PLAYERS,
        NAME,
        SCORE,
        PHOTO,
        OPTION,
        PROMOTION_PIECE,
        ONLINE,
        OFFLINE,
        USERS_ONLINE,
        VERSION_CODE,
        DATA,
        GAME_KEY;
    }

    public enum Status {
        WIN,
        LOST
    }

    // Причина окончания
    public enum Reason {
        TIMEOUT,
        CHECKMATE,
        USER_EXIT
    }

    public enum CreateGameStatus {
        NEW_GAME,
        CONTINUE_GAME,
        OFFER_GAME;
    }

    // Значение отдельного игрока
    public enum PlayerType {
        ME,
        PARTNER,
        RIVAL,
        PARTNER_RIVAL,
    }

}
