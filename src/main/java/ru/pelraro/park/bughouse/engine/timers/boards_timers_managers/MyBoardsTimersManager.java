/*
 * Clock manager fixed to the MY_BOARD side, so its clocks report timeouts for that side.
 */
package ru.pelraro.park.bughouse.engine.timers.boards_timers_managers;

import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;

public class MyBoardsTimersManager extends BaseViewBoardsTimersManager {

    public MyBoardsTimersManager(long value) {
        super(value, GameTimersManager.TimerSide.MY_BOARD);
    }
}
