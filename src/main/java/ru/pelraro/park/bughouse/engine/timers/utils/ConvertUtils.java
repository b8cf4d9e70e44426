/*
 * Turns a millisecond count into a clock string for a timer display. Hours appear only from one to
 * nine; below an hour only minutes and seconds are shown.
 */
package ru.pelraro.park.bughouse.engine.timers.utils;

import java.util.concurrent.TimeUnit;

public class ConvertUtils {
    public String convertTime(long time) {
        String formattedTime = null;
        long hours = TimeUnit.MILLISECONDS.toHours(time);
        // Minutes and seconds are remainders, e.g. 3,725,000 ms gives hours 1, minutes 62 - 60 =
        // 2, seconds 3725 - 3720 = 5, which formats as "1:02:05".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(hours);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(time) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));

        if (hours > 0 && hours <= 9) {
            formattedTime = String.format("%d:%02d:%02d", hours,
                    minutes, seconds);
        } else {
            // Under an hour the minutes are never zero-padded, e.g. 125,000 ms gives "2:05".
            if (hours == 0 && minutes > 0) {
                if (minutes > 9) {
                    formattedTime = String.format("%02d:%02d", minutes, seconds);
                } else if (minutes > 0 && minutes <= 9) {
                    formattedTime = String.format("%d:%02d", minutes, seconds);
                }
            } else if (hours == 0 && minutes == 0 && seconds > 0) {
                if (seconds > 9) {
                    formattedTime = String.format("%d:%02d", minutes, seconds);
                } else if (seconds > 0 && seconds <= 9) {
                    formattedTime = String.format("%d:%02d", minutes, seconds);
                }
            } else if (hours == 0 && minutes == 0 && seconds == 0) {
                // The %2d width pads the single zero with a space, so 0 ms gives " 0:00".
                formattedTime = String.format("%2d:%02d", minutes, seconds);
            } else {
                // Ten hours or more: only minutes and seconds are shown
                formattedTime = String.format("%2d:%02d", minutes, seconds);
            }
        }
        return formattedTime;
    }
}
