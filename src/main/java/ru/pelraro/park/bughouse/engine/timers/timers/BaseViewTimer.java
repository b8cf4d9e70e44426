/*
 * Timer that writes its remaining time, formatted by ConvertUtils, into an optional TextView; with
 * no view, painting does nothing.
 */
package ru.pelraro.park.bughouse.engine.timers.timers;

import android.widget.TextView;

import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;

public class BaseViewTimer extends BaseTimer implements ViewTimeInterface {

    protected TextView mTimeView;

    public BaseViewTimer(long value, GameTimersManager.TimerSide side, TextView timeView, GameTimersManager.TimerColor timerColor) {
        super(value, side, timerColor);
        mTimeView = timeView;
    }

    @Override
    protected void paintTime() {
        if (mTimeView != null) {
            mTimeView.setText(mConvertUtils.convertTime(mCurrentTimeValue));
        }
    }

    @Override
    public void attachView(TextView timeView) {
        this.mTimeView = timeView;
        // Paints at once so the new view shows the time without waiting for the next throttled
        // tick.
        paintTime();
    }

    @Override
    public TextView getTimeView() {
        return mTimeView;
    }

    public void clearView() {
        this.mTimeView = null;
    }
}
