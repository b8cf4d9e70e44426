/*
 * Adds text views to the board's two clocks and detaches them when the board stops. Because the
 * base manager copies getTimeView into every timer it rebuilds, an attached view stays with its
 * clock until stopTimers clears it.
 */
package ru.pelraro.park.bughouse.engine.timers.boards_timers_managers;

import android.util.Log;
import android.widget.TextView;

import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;

public class BaseViewBoardsTimersManager extends BaseBoardsTimersManager {
    private final static String LOG_TAG = BaseViewBoardsTimersManager.class.getSimpleName();

    public BaseViewBoardsTimersManager(long value, GameTimersManager.TimerSide side) {
        super(value, side);
    }

    /**
     * With 0 the views are swapped: white paints into timeBlack and black into timeWhite. Other
     * colours attach nothing.
     */
    public void attachView(int ourColor, TextView timeWhite, TextView timeBlack) {
        switch (ourColor) {
            case 0:
                mWhiteTimer.attachView(timeBlack);
                mBlackTimer.attachView(timeWhite);
                break;
            case 1:
                mWhiteTimer.attachView(timeWhite);
                mBlackTimer.attachView(timeBlack);
                break;
            default:
                Log.e(LOG_TAG, "gameTimer == null");
        }
    }

    @Override
    public void stopTimers() {
        Log.e(LOG_TAG, "STOP TIMER");
        super.stopTimers();
        // Runs after the base stop has rebuilt both timers, so the new instances lose their views
        // and later rebuilds carry none.
        mWhiteTimer.clearView();
        mBlackTimer.clearView();
    }

}
