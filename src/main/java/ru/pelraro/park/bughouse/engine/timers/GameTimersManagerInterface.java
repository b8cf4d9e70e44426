/*
 * Declares the timer controls used by board code: attaching clock views per board, starting and
 * stopping all clocks, reading the run state, and stepping or updating one clock by side and color
 * or by player type.
 */
package ru.pelraro.park.bughouse.engine.timers;

import android.widget.TextView;

import ru.pelraro.park.bughouse.board.fragments.base_board_fragments.BaseBoard;
import ru.pelraro.park.bughouse.engine.timers.utils.Common;
import ru.pelraro.park.bughouse.websocket.Message;

public interface GameTimersManagerInterface {

    void attachTimers(BaseBoard.BoardType boardType,
                      int ourColor, TextView whiteTime, TextView blackTime);

    Common.State getState();

    void stopTimers();

    void startTimers();

    boolean stepTimer(GameTimersManager.TimerSide side, GameTimersManager.TimerColor color);

    void updateTimer(Message.PlayerType playerType, int myColor, long milliSeconds);
}
