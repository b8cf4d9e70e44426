/*
 * Lets a timer take a TextView and pass it to its replacement.
 */
package ru.pelraro.park.bughouse.engine.timers.timers;

import android.widget.TextView;

public interface ViewTimeInterface {
    void attachView(TextView timeView);
    TextView getTimeView();
}
