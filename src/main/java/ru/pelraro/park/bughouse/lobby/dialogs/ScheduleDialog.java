/*
 * Standalone dialog, not based on BaseLobbyDialog, that shows the match times. show takes a
 * TimeSet and passes it, with the message resource, to GreetingStringBuilderUtils, which turns
 * them into styled text. The dialog has no buttons, so it closes only by back press or a touch
 * outside.
 */
package ru.pelraro.park.bughouse.lobby.dialogs;

import androidx.appcompat.app.AlertDialog;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.utils.dialogs.greeting_dialog.GreetingStringBuilderUtils;
import ru.pelraro.park.bughouse.utils.dialogs.greeting_dialog.TimeSet;

/**
 * Dialog to show time of matches
 */
public class ScheduleDialog {

    protected final MainActivity mActivity;

    protected int mIcon;
    protected int mTitleText;
    protected int mMessageText;
    private GreetingStringBuilderUtils greetingStringBuilderUtils;

    public ScheduleDialog(MainActivity activity) {
        this.mActivity = activity;
        mIcon = R.drawable.ic_today_black_24dp;
        mTitleText = R.string.schedule_title;
        mMessageText = R.string.time_dialog_message;
        // One helper is made per dialog object and reused by every show call.
        this.greetingStringBuilderUtils = new GreetingStringBuilderUtils(activity);
    }

    public void show(TimeSet timeSet) {
        new AlertDialog.Builder(mActivity).setIcon(mIcon)
                .setTitle(mTitleText)
                .setMessage(greetingStringBuilderUtils.spannedTimeMessage(timeSet, mMessageText))
                .setCancelable(true)
                .create()
                .show();
    }
}
