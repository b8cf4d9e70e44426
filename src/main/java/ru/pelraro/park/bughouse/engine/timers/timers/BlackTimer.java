/*
 * Timer preset to the BLACK colour, so its timeout is reported for black on the given side.
 */
package ru.pelraro.park.bughouse.engine.timers.timers;

import android.widget.TextView;

import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;

public class BlackTimer extends BaseViewTimer {

    public BlackTimer(long value, GameTimersManager.TimerSide side, TextView timeView) {
        super(value, side, timeView, GameTimersManager.TimerColor.BLACK);
    }

}
