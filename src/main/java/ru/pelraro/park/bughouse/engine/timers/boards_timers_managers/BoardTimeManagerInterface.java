/*
 * Operations of a board's clock manager: start, hand the turn over, overwrite times from outside,
 * and stop.
 */
package ru.pelraro.park.bughouse.engine.timers.boards_timers_managers;

import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;

public interface BoardTimeManagerInterface {

    void start();

    void step();

    boolean step(GameTimersManager.TimerColor timer);

    void updateTimers(BaseBoardsTimersManager.Turn turn, long whiteTimer, long blackTimer);

    boolean updateTimer(GameTimersManager.TimerColor color, long value);

    void stopTimers();
}
