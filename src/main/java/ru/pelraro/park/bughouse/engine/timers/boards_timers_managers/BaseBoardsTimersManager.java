/*
 * Keeps a white and a black countdown for one board and hands the running clock between them as
 * moves are made. An Android CountDownTimer always restarts from the time given to its
 * constructor, so pausing a clock means cancelling it and replacing it with a new instance that
 * keeps the current view. start opens with white to move, step flips the turn, and updateTimers or
 * updateTimer overwrite times with given values and restart the clock whose turn it is. mTurn and
 * mState record which clock should run and whether the board is live.
 */
package ru.pelraro.park.bughouse.engine.timers.boards_timers_managers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;
import ru.pelraro.park.bughouse.engine.timers.timers.BaseTimer;
import ru.pelraro.park.bughouse.engine.timers.timers.BaseViewTimer;
import ru.pelraro.park.bughouse.engine.timers.timers.BlackTimer;
import ru.pelraro.park.bughouse.engine.timers.timers.WhiteTimer;
import ru.pelraro.park.bughouse.engine.timers.utils.Common;

public class BaseBoardsTimersManager implements BoardTimeManagerInterface {
    private static final String LOG_TAG = BaseBoardsTimersManager.class.getSimpleName();
    /**
     * Starts as white's turn; start and updateTimers overwrite it and changeTurn flips it.
     */
    private Turn mTurn = Turn.WHITE_TURN;
    private Common.State mState = Common.State.STOPPED;

    protected GameTimersManager.TimerSide mSide;
    protected BaseViewTimer mWhiteTimer;
    protected BaseViewTimer mBlackTimer;

    /**
     * Both clocks begin at the same value with no view; each rebuilt timer later inherits its
     * predecessor's view through getTimeView.
     */
    public BaseBoardsTimersManager(long value, GameTimersManager.TimerSide side) {
        mSide = side;
        mWhiteTimer = new WhiteTimer(value, mSide, null);
        mBlackTimer = new BlackTimer(value, mSide, null);
    }

    public BaseTimer getWhiteTimer() {
        return mWhiteTimer;
    }

    public BaseTimer getBlackTimer() {
        return mBlackTimer;
    }

    @Override
    public void start() {
        // Stopping first rebuilds both timers at their remaining time, so a repeated start leaves
        // no old countdown running and does not reset the clocks to the initial value.
        stopWhiteTimer();
        stopBlackTimer();
        // Calls CountDownTimer.start directly rather than startTimer, so the timer's own state
        // field is not set to LAUNCHED here.
        mWhiteTimer.start();
        mTurn = Turn.WHITE_TURN;
        mState = Common.State.LAUNCHED;
    }


    @Override
    public void step() {
        changeTurn();
    }

    @Override
    public boolean step(GameTimersManager.TimerColor timer) {
        // Accepts a move only from the side on turn: with mTurn BLACK_TURN, step(WHITE) logs and
        // returns false and both clocks keep running as before.
        if ((mTurn == Turn.BLACK_TURN && timer == GameTimersManager.TimerColor.BLACK) ||
                (mTurn == Turn.WHITE_TURN && timer == GameTimersManager.TimerColor.WHITE)) {
            changeTurn();
        } else {
            Log.d(LOG_TAG, "step invalid turn");
            return false;
        }
        return true;
    }


    /**
     * Pauses the clock of the side that just moved, starts the other one, then records the new
     * turn.
     */
    private void changeTurn() {
        switch (mTurn) {
            case BLACK_TURN:
                stopBlackTimer();
                startWhiteTimer();
                mTurn = Turn.WHITE_TURN;
                break;
            case WHITE_TURN:
                stopWhiteTimer();
                startBlackTimer();
                mTurn = Turn.BLACK_TURN;
                break;
            default:
                Log.e(LOG_TAG, "TimerError");
        }
    }

    private void startWhiteTimer() {
        // The old instance would restart from the value it was built with, so it is first rebuilt
        // from its remaining time.
        stopWhiteTimer();
        mWhiteTimer.startTimer();
    }

    private void startBlackTimer() {
        // Same rebuild as for white, so black resumes rather than restarts.
        stopBlackTimer();
        mBlackTimer.startTimer();
    }

    @Override
    public void stopTimers() {
        stopWhiteTimer();
        stopBlackTimer();
        mState = Common.State.STOPPED;
    }

    private void stopWhiteTimer() {
        // stopTimer cancels and returns the time from the last tick; the replacement starts from
        // that value with the same view, so the next start resumes.
        mWhiteTimer = new WhiteTimer(mWhiteTimer.stopTimer(), mSide, mWhiteTimer.getTimeView());
    }

    private void stopBlackTimer() {
        mBlackTimer = new BlackTimer(mBlackTimer.stopTimer(), mSide, mBlackTimer.getTimeView());
    }

    public Common.State getState() {
        return mState;
    }

    public Turn getTurn() {
        return mTurn;
    }

    /**
     * Runs updateTimers on the main looper, whatever thread a move or a board arrives on.
     */
    public void postUpdateTimers(final Turn turn, final long whiteTimer, final long blackTimer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateTimers(turn, whiteTimer, blackTimer);
            }
        });
    }

    @Override
    public void updateTimers(Turn turn, long whiteTimer, long blackTimer) {
        // The returned times are ignored because the given values replace whatever the clocks had
        // counted.
        mWhiteTimer.stopTimer();
        mBlackTimer.stopTimer();
        mWhiteTimer = new WhiteTimer(whiteTimer, mSide, mWhiteTimer.getTimeView());
        mBlackTimer = new BlackTimer(blackTimer, mSide, mBlackTimer.getTimeView());

        mTurn = turn;
        // Only the clock on turn runs, and the state becomes LAUNCHED even if the board was
        // stopped.
        switch (mTurn) {
            case BLACK_TURN:
                mBlackTimer.start();
                mState = Common.State.LAUNCHED;
                break;
            case WHITE_TURN:
                mWhiteTimer.start();
                mState = Common.State.LAUNCHED;
                break;
        }
    }

    @Override
    public boolean updateTimer(GameTimersManager.TimerColor color, long value) {
        // Replaces one clock's time and restarts it only when it is that colour's turn; the other
        // clock is untouched. Returns false only for a colour other than BLACK or WHITE.
        switch (color) {
            case BLACK:
                mBlackTimer.stopTimer();
                mBlackTimer = new BlackTimer(value, mSide, mBlackTimer.getTimeView());
                switch (mTurn) {
                    case BLACK_TURN:
                        mBlackTimer.start();
                        return true;
                    case WHITE_TURN:
                        return true;
                    default:
                        return true;
                }
            case WHITE:
                mWhiteTimer.stopTimer();
                mWhiteTimer = new WhiteTimer(value, mSide, mWhiteTimer.getTimeView());
                switch (mTurn) {
                    case BLACK_TURN:
                        return true;
                    case WHITE_TURN:
                        mWhiteTimer.start();
                        return true;
                    default:
                        return true;
                }
            default:
                return false;
        }
    }

    public enum Turn {
        WHITE_TURN,
        BLACK_TURN
    }
}
