/*
 * Shows a non-cancelable greeting with the user's name, the daily meeting times and a "never show"
 * checkbox. GreetingManager supplies the times and the name and receives the button result. The
 * single positive button always reports remindMeLater, and also neverShow when the box is ticked.
 * Each show inflates a new checkbox view and builder, while the ticked state is kept in a field of
 * this object.
 */
package ru.pelraro.park.bughouse.utils.dialogs.greeting_dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.view.ContextThemeWrapper;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;

public class GreetingDialog {

    private GreetingStringBuilderUtils greetingStringBuilderUtils;

    private MainActivity mActivity;
    private GreetingManager mGreetingDialogManager;

    /**
     * String resource ids for the title, the greeting and time templates, the button and the
     * checkbox. They are fixed in the constructor.
     */
    private int mTitle;
    private int mPersonMessage;
    private int mTimeMessage;
    private int mPositiveButtonText;
    private int mCheckBoxText;
    private int mStyleTheme;
    /**
     * Follows the checkbox and is read only when the button is clicked. It starts false for each
     * instance, and GreetingManager creates a new instance for every show.
     */
    private boolean mIsNeverShowChecked;

    public GreetingDialog(MainActivity activity, GreetingManager greetingDialogManager) {
        mActivity = activity;
        mGreetingDialogManager = greetingDialogManager;

        mTitle = R.string.greeting_dialog_title;
        mPersonMessage = R.string.greeting_person_dialog_message;
        mTimeMessage = R.string.time_dialog_message;

        mPositiveButtonText = R.string.greeting_dialog_remind_me_latter_button_text;
        mCheckBoxText = R.string.greeting_dialog_never_show_check_box_text;
        mStyleTheme = android.R.style.Theme_DeviceDefault_Light_DarkActionBar;

        mIsNeverShowChecked = false;

        greetingStringBuilderUtils = new GreetingStringBuilderUtils(mActivity);

    }

    public void show(TimeSet timeSet, String username) {
        // Inflated with a null parent because the AlertDialog receives the view through setView.
        View checkBoxView = View.inflate(mActivity, R.layout.checkbox, null);
        CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsNeverShowChecked = isChecked;
            }
        });
        checkBox.setText(mCheckBoxText);

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mActivity,
                mStyleTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

        // username may be null, and then the message holds only the time part.
        Spanned message = greetingStringBuilderUtils.constructGreetingDialogMessage(
                timeSet, username, mPersonMessage, mTimeMessage);

        builder
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(mTitle)
                .setMessage(message)
                .setView(checkBoxView)
                .setPositiveButton(mPositiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // neverShow clears the stored show flag and remindMeLater only logs an
                        // event, so both are called when the box is ticked.
                        if (mIsNeverShowChecked) {
                            mGreetingDialogManager.neverShow();
                        }
                        mGreetingDialogManager.remindMeLater();
                    }
                })
                .setCancelable(false);
        builder.show();
    }
}
