/*
 * Groups the names used by the game service's intents and broadcasts. GameService matches
 * ActionType names through valueOf on the intent action, and the GameMoveParam names are the extra
 * keys it reads for a move.
 */
package ru.pelraro.park.bughouse.websocket;

public class ServiceEnums {

    /**
     * Renaming a constant breaks any intent whose action string still uses the old name.
     */
    public enum ActionType {
        START_ONLINE_GAME,// запуск онлайн игры;
        GAME_MOVE,// ход в онлайн игре;
        GAME_MOVE_PROMOTION,// ход с превращением пешки;
        EXIT_ONLINE_GAME,// отправка сообщения о выходе;
        ACTIVITY_SHOW,// установить что активити показана;
        ACTIVITY_HIDE, // установить что активити скрыта
        INBOX_MESSAGE,
        INTERNET_DISABLE,
        SHOW_TRY_CONNECT,
        ESTABLISH_CONNECT,
        CONNECTION_FAILED,
        DELETE_LOBBY_GAME,
        SHOW_OFFLINE_GAME_FINISH,
        PARTNER_CHAT
    }

    public enum ExtraType {
        MESSAGE
    }

    public enum BroadcastParam {
        TYPE
    }

    public enum BroadcastType {
        PAINT_BOARD,
        REPAINT_PLAYERS,
        START_GAME,
        END_ONLINE_GAME,
        SHOW_OFFLINE_END_GAME,
        CHOOSE_PROMOTION_PIECE,
        START_LOBBY,
        DEFAULT_LOBBY,
        UPDATE_APP,
        PLAY_STEP_SOUND,
        PLAY_START_SOUND,
        PARTNER_CHAT,
        PLAY_CHAT_SOUND,
        ESTABLISH_CONNECTION,
        SHOW_TRY_CONNECT,
        CONNECTION_FAILED

    }

    /**
     * GameService reads each of these keys with a default of 0 when the extra is absent.
     */
    public enum GameMoveParam {
        TIME_TO_FINISH,
        FROM_COLOR,
        TO_COLOR,
        FROM,
        FROM_PIECE,
        TO,
        TO_PIECE,
        PROMOTION_PIECE
    }

    public enum ChatParam {
        DATA
    }
}
