/*
 * Pairs a timer side with a timer color, set once in the constructor and read back through two
 * getters.
 */
package ru.pelraro.park.bughouse.engine.timers.utils;

import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;

public class Place {
    GameTimersManager.TimerSide mSide;
    GameTimersManager.TimerColor mColor;
    public Place(GameTimersManager.TimerSide side, GameTimersManager.TimerColor color) {
        mSide = side;
        mColor = color;
    }

    public GameTimersManager.TimerSide getSide() {
        return mSide;
    }

    public GameTimersManager.TimerColor getColor() {
        return mColor;
    }
}
