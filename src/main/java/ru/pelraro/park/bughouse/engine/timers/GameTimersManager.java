/*
 * Owns the clocks for both boards of the game: one manager for the player's board and one for the
 * neighbor's, each built with the same starting milliseconds. Calls name a clock either by
 * TimerSide and TimerColor, or by a Message.PlayerType plus the player's color, which PlaceAdapter
 * turns into that pair. Each call is routed to the matching board manager. startTimers and
 * stopTimers act on both managers together and record the result in mState, which starts as
 * STOPPED.
 */
package ru.pelraro.park.bughouse.engine.timers;

import android.util.Log;
import android.widget.TextView;

import ru.pelraro.park.bughouse.board.fragments.base_board_fragments.BaseBoard;
import ru.pelraro.park.bughouse.engine.timers.boards_timers_managers.BaseViewBoardsTimersManager;
import ru.pelraro.park.bughouse.engine.timers.boards_timers_managers.MyBoardsTimersManager;
import ru.pelraro.park.bughouse.engine.timers.boards_timers_managers.NeighborBoardsTimersManager;
import ru.pelraro.park.bughouse.engine.timers.timers.BaseTimer;
import ru.pelraro.park.bughouse.engine.timers.utils.Common;
import ru.pelraro.park.bughouse.engine.timers.utils.Place;
import ru.pelraro.park.bughouse.engine.timers.utils.PlaceAdapter;
import ru.pelraro.park.bughouse.websocket.Message;

public class GameTimersManager implements GameTimersManagerInterface {

    private static final String LOG_TAG = GameTimersManager.class.getSimpleName();

    /**
     * Typed as the base class, so attachTimers and the routing switches treat both boards alike.
     */
    private BaseViewBoardsTimersManager mMyBoardsTimersManager;
    private BaseViewBoardsTimersManager mNeighborBoardsTimersManager;

    private Common.State mState;

    public enum TimerSide {
        MY_BOARD,
        NEIGHBOR_BOARD
    }

    public enum TimerColor {
        WHITE,
        BLACK
    }



    public GameTimersManager(long milliSeconds) {
        mMyBoardsTimersManager = new MyBoardsTimersManager(milliSeconds);
        mNeighborBoardsTimersManager = new NeighborBoardsTimersManager(milliSeconds);
        mState = Common.State.STOPPED;
    }

    public BaseViewBoardsTimersManager getMyBoardsTimersManager() {
        return mMyBoardsTimersManager;
    }

    public BaseViewBoardsTimersManager getNeighborBoardsTimersManager() {
        return mNeighborBoardsTimersManager;
    }

    @Override
    public void attachTimers(BaseBoard.BoardType boardType, int ourColor, TextView whiteTime, TextView blackTime) {
        // Stays null only if boardType is neither MY nor NEIGHBOR; then no view is attached and
        // only errors are logged.
        BaseViewBoardsTimersManager boardTimerManager = null;
        switch (boardType) {
            case MY:
                boardTimerManager = getMyBoardsTimersManager();
                break;
            case NEIGHBOR:
                boardTimerManager = getNeighborBoardsTimersManager();
                break;
            default:
                Log.e(LOG_TAG, "boardTimerManager == null");
        }
        if (boardTimerManager != null) {
            boardTimerManager.attachView(ourColor, whiteTime, blackTime);
        } else {
            Log.e(LOG_TAG, "boardTimersManager != null");
        }
    }

    public BaseTimer getMyBoardWhiteTimer() {
        return mMyBoardsTimersManager.getWhiteTimer();
    }

    public BaseTimer getMyBoardBlackTimer() {
        return mMyBoardsTimersManager.getBlackTimer();
    }

    public BaseTimer getNeighborWhiteTimers() {
        return mNeighborBoardsTimersManager.getWhiteTimer();
    }

    public BaseTimer getNeighborBlackTimers() {
        return mNeighborBoardsTimersManager.getBlackTimer();
    }

    @Override
    public Common.State getState() {
        return mState;
    }

    @Override
    public void startTimers() {
        mMyBoardsTimersManager.start();
        mNeighborBoardsTimersManager.start();
        // Set after both managers start, so getState reports LAUNCHED only once both start calls
        // have returned.
        mState = Common.State.LAUNCHED;
    }

    /**
     * Returns what the chosen board manager reports for that color's step, or false for an unknown
     * side.
     */
    @Override
    public boolean stepTimer(TimerSide side, TimerColor color) {
        switch (side) {
            case MY_BOARD:
                return mMyBoardsTimersManager.step(color);
            case NEIGHBOR_BOARD:
                return mNeighborBoardsTimersManager.step(color);
            default:
                Log.e(LOG_TAG, "stepTimer invalid TimeSide");
                return false;
        }
    }

    /**
     * Same routing as the enum overload once PlaceAdapter maps the player type and our color to a
     * place, but the step result is dropped.
     */
    public void stepTimer(Message.PlayerType playerType, int myColor) {
        final Place place = new PlaceAdapter().adaptPlayerType(playerType, myColor);
        stepTimer(place.getSide(), place.getColor());
    }

    /**
     * Passes milliSeconds to the chosen board manager's updateTimer for that color; returns false
     * for an unknown side.
     */
    private boolean updateTimer(TimerSide side, TimerColor color, long milliSeconds) {
        switch (side) {
            case MY_BOARD:
                return mMyBoardsTimersManager.updateTimer(color, milliSeconds);
            case NEIGHBOR_BOARD:
                return mNeighborBoardsTimersManager.updateTimer(color, milliSeconds);
            default:
                Log.e(LOG_TAG, "stepTimer invalid TimeSide");
                return false;
        }
    }

    /**
     * The private overload's boolean result is discarded, so an unknown side shows up only in the
     * log.
     */
    @Override
    public void updateTimer(Message.PlayerType playerType, int myColor, long milliSeconds) {
        final Place place = new PlaceAdapter().adaptPlayerType(playerType, myColor);
        Log.e(LOG_TAG, place.getSide().toString());
        updateTimer(place.getSide(), place.getColor(), milliSeconds);
    }

    /**
     * Both managers are stopped before mState becomes STOPPED; the state is one value for the
     * whole game, not per board.
     */
    @Override
    public void stopTimers() {
        Log.e(LOG_TAG, "stopTimers");
        mMyBoardsTimersManager.stopTimers();
        mNeighborBoardsTimersManager.stopTimers();
        mState = Common.State.STOPPED;
    }
}
