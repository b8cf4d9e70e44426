/*
 * Wraps Android's CountDownTimer with a side and a colour, keeps the remaining milliseconds from
 * each tick, and repaints at a throttled rate through the subclass's paintTime. When the countdown
 * ends it reports a timeout for its side and colour to the current game's engine. The countdown
 * cannot resume, so callers build a new timer from the value stopTimer returns.
 */
package ru.pelraro.park.bughouse.engine.timers.timers;

import android.os.CountDownTimer;
import android.util.Log;

import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;
import ru.pelraro.park.bughouse.engine.timers.utils.Common;
import ru.pelraro.park.bughouse.engine.timers.utils.ConvertUtils;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public abstract class BaseTimer extends CountDownTimer implements TimerInterface {
    private static final String LOG_TAG = BaseTimer.class.getSimpleName();
    private static final int REPAINT_INTERVAL_MS = 500;
    private static final long INTERVAL_MS = 100;
    protected long mCurrentTimeValue;
    /**
     * Time at the last repaint; it starts at the full value, so from 60000 a tick at 59450 is the
     * first to repaint (550 > 500).
     */
    private long pastTick;
    protected ConvertUtils mConvertUtils = new ConvertUtils();
    protected GameTimersManager.TimerSide mSide;
    protected GameTimersManager.TimerColor mColor;
    protected Common.State mState;

    public BaseTimer(long value, GameTimersManager.TimerSide side, GameTimersManager.TimerColor color) {
        super(value, INTERVAL_MS);
        mCurrentTimeValue = value;
        pastTick = value;
        mSide = side;
        mColor = color;
        mState = Common.State.STOPPED;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mCurrentTimeValue = millisUntilFinished;
        Log.v(LOG_TAG, mSide.toString() + " " + mColor + " onTick: " + millisUntilFinished);

        // repaint only after more than REPAINT_INTERVAL_MS ms have passed since the last repaint
        if (pastTick - millisUntilFinished > REPAINT_INTERVAL_MS) {
            pastTick = millisUntilFinished;
            paintTime();
        }
    }

    protected abstract void paintTime();

    @Override
    public void onFinish() {
        // The game comes from the shared GameContainer; with no game the timeout is only logged.
        Game game = GameContainer.getGame();
        if (game != null) {
            game.getEngine().timeOut(mSide, mColor);
        } else {
            Log.e(LOG_TAG, "game == null");
        }
        Log.e(LOG_TAG, "onFinish");
    }

    @Override
    public long stopTimer() {
        cancel();
        mState = Common.State.STOPPED;
        // This is the value from the last onTick, so it can be slightly above the real remaining
        // time; a timer cancelled before any tick returns its start value.
        return mCurrentTimeValue;
    }

    @Override
    public void startTimer() {
        start();
        mState = Common.State.LAUNCHED;
    }

    @Override
    public long getCurrentTimeValue() {
        return mCurrentTimeValue;
    }


}
