/*
 * Base for simple confirm dialogs. A subclass constructor fills in the icon, title, message and
 * confirm resource ids. show then builds an AlertDialog from them, with a Cancel button that only
 * closes it and a confirm button that calls handlePositiveButton.
 */
package ru.pelraro.park.bughouse.lobby.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public abstract class BaseLobbyDialog {

    protected final Activity mActivity;

    /**
     * These resource ids stay 0 until a subclass constructor sets them; show reads them at call
     * time.
     */
    protected int mIcon;
    protected int mTitleText;
    protected int mMessageText;
    protected int mConfirmText;

    BaseLobbyDialog(Activity activity) {
        this.mActivity = activity;
    }

    public void show() {
        new AlertDialog.Builder(mActivity)
                .setIcon(mIcon)
                .setTitle(mTitleText)
                .setMessage(mMessageText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(mConfirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handlePositiveButton();
                    }
                })
                .create()
                .show();
    }

    abstract void handlePositiveButton();
}
