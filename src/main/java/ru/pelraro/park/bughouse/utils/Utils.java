/*
 * Helper that hides the on-screen keyboard using the window token of the activity's focused view;
 * with no focused view it does nothing.
 */
package ru.pelraro.park.bughouse.utils;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

public class Utils {

    public static void hideSoftKeyboard(Activity activity){
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }
}
