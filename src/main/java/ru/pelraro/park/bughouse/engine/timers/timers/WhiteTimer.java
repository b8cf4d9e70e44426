/*
 * Timer preset to the WHITE colour, so its timeout is reported for white on the given side.
 */
package ru.pelraro.park.bughouse.engine.timers.timers;

import android.widget.TextView;

import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;

public class WhiteTimer extends BaseViewTimer {

    public WhiteTimer(long value, GameTimersManager.TimerSide side, TextView timeView) {
        super(value, side, timeView, GameTimersManager.TimerColor.WHITE);
    }
}
