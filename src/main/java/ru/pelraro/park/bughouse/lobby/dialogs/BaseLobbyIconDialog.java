/*
 * Dialog that reports a count instead of asking for confirmation. The message is the string
 * resource with the stored amount appended, and the single button just closes the dialog.
 */
package ru.pelraro.park.bughouse.lobby.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public abstract class BaseLobbyIconDialog extends BaseLobbyDialog {

    private int mOnlineItemAmount;

    BaseLobbyIconDialog(Activity activity, int amount) {
        super(activity);
        mOnlineItemAmount = amount;
    }

    /**
     * This replaces the base show with no Cancel button and a null listener, so
     * handlePositiveButton is never reached.
     */
    @Override
    public void show() {
        new AlertDialog.Builder(mActivity)
                .setIcon(mIcon)
                .setTitle(mTitleText)
                .setMessage(constructMessage(mOnlineItemAmount))
                .setPositiveButton(mConfirmText, null)
                .create()
                .show();
    }

    private String constructMessage(int amount) {
        // For amount 5 this gives the message text followed by ": 5.".
        return mActivity.getResources().getString(mMessageText) + ": " + String.valueOf(amount) + ".";
    }

    @Override
    void handlePositiveButton() {
        // do nothing
    }
}
