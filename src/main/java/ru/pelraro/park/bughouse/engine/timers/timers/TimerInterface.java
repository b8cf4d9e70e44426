/*
 * Start, stop returning the remaining ms, and read the remaining time.
 */
package ru.pelraro.park.bughouse.engine.timers.timers;

public interface TimerInterface {
    void startTimer();
    long stopTimer();
    long getCurrentTimeValue();
}
