package ru.pelraro.park.bughouse.board;

import android.content.Context;
import android.util.AttributeSet;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The app's sliding panel: PanelState, PanelSlideListener, get/setPanelState and
 * addPanelSlideListener come from the AndroidSlidingUpPanel library.
 */
public class MySlidingUpPanelLayout extends SlidingUpPanelLayout {

    public MySlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
