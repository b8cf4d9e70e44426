package ru.pelraro.park.bughouse.board;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Sliding chat panel inflated from the lobby and online board layouts.
 */
public class ControllableSlidingLayout extends MySlidingUpPanelLayout {

    public ControllableSlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
