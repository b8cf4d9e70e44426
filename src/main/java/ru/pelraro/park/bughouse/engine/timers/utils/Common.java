/*
 * Two-value run state, stopped or launched, nested in an otherwise empty holder.
 */
package ru.pelraro.park.bughouse.engine.timers.utils;

public class Common {
    public enum State {
        STOPPED,
        LAUNCHED,
    }
}
