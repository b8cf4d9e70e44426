/*
 * Maps a websocket player type and a numeric color onto the timer side and color that locate one
 * of the game timers. The result is returned as a new Place built from the adapter's two fields.
 */
package ru.pelraro.park.bughouse.engine.timers.utils;

import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;
import ru.pelraro.park.bughouse.websocket.Message;

public class PlaceAdapter {
    GameTimersManager.TimerSide mSide;
    GameTimersManager.TimerColor mColor;

    public Place adaptPlayerType(Message.PlayerType player, int color) {
        // ME and RIVAL both resolve to MY_BOARD, and both partner types resolve to NEIGHBOR_BOARD.
        // A null player throws from the switch.
        switch (player) {
            case ME:
                mSide = GameTimersManager.TimerSide.MY_BOARD;
            case RIVAL:
                mSide = GameTimersManager.TimerSide.MY_BOARD;
                break;
            case PARTNER:
                mSide = GameTimersManager.TimerSide.NEIGHBOR_BOARD;
                break;
            case PARTNER_RIVAL:
                mSide = GameTimersManager.TimerSide.NEIGHBOR_BOARD;
                break;
        }
        // Only 0 and 1 are mapped. Any other value keeps the mColor left by an earlier call, which
        // is null on the first call.
        switch (color) {
            case 0:
                mColor = GameTimersManager.TimerColor.BLACK;
                break;
            case 1:
                mColor = GameTimersManager.TimerColor.WHITE;
                break;
        }
        return new Place(mSide, mColor);
    }
}
