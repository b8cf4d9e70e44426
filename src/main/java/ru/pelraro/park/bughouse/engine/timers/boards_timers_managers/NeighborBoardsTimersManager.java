/*
 * Clock manager fixed to the NEIGHBOR_BOARD side, so its clocks report timeouts for that side.
 */
package ru.pelraro.park.bughouse.engine.timers.boards_timers_managers;

import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;

public class NeighborBoardsTimersManager extends BaseViewBoardsTimersManager {

    public NeighborBoardsTimersManager(long value) {
        super(value, GameTimersManager.TimerSide.NEIGHBOR_BOARD);
    }
}
