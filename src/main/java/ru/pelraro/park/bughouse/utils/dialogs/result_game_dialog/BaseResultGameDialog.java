/*
 * Builds and shows a non-cancelable end-of-game alert on the MainActivity. Each subclass calls
 * buildDialog from its constructor after setting its own fields. buildDialog takes the title from
 * textReason and the body from the subclass's assembleMessage. show then posts the built dialog to
 * the UI thread, so it may be called from another thread, but only once buildDialog has run.
 * Pressing OK clears the stored game result in GameContainer.
 */
package ru.pelraro.park.bughouse.utils.dialogs.result_game_dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.view.ContextThemeWrapper;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.engine.helper.SettingConstant;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public abstract class BaseResultGameDialog {
    protected MainActivity mActivity;
    protected AlertDialog.Builder resultGameDialog;

    /**
     * Result and cause codes, compared against SettingConstant values only when the texts are
     * built.
     */
    protected int mStatus, mReason;

    public BaseResultGameDialog(MainActivity activity, int status, int reason) {
        this.mActivity = activity;
        this.mStatus = status;
        this.mReason = reason;
    }

    /**
     * Must run after the subclass constructor has set its own fields, because assembleMessage is
     * called here and may read them; from the base constructor they would still be unset.
     */
    protected void buildDialog() {
        ContextThemeWrapper context = new ContextThemeWrapper(mActivity,
                android.R.style.Theme_DeviceDefault_Light_DarkActionBar);

        resultGameDialog = new AlertDialog.Builder(context);
        resultGameDialog.setTitle(textReason(mReason));
        resultGameDialog.setMessage(assembleMessage(mStatus));
        // With cancel off, back and outside taps do nothing, so the user can only close the dialog
        // with OK, which runs the reset below.
        resultGameDialog.setCancelable(false);
        resultGameDialog.setPositiveButton(R.string.result_game_dialog_ok_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("resultGame", "click OK");
                        // The offline result is cleared first; the online one is cleared only when
                        // no offline result is stored, so if both are set one click clears just
                        // the offline one.
                        if (GameContainer.getOfflineGameResult() != null)
                            GameContainer.setOfflineGameResult(null);
                        else if (GameContainer.getOnlineGameResult() != null) {
                            GameContainer.setOnlineGameResult(null);
                        }
                    }
                });
    }

    protected String textStatus(int status) {
        // Any status other than WINNER or LOSER is logged and shown as a win.
        if (status == SettingConstant.WINNER)
            return mActivity.getResources().getString(R.string.result_game_dialog_winner_text);
        else if (status == SettingConstant.LOSER)
            return mActivity.getResources().getString(R.string.result_game_dialog_loser_text);
        else {
            Log.e("False random", "unknown" + getClass().toString() + "'Status'");
            return mActivity.getResources().getString(R.string.result_game_dialog_winner_text);
        }
    }

    protected String textReason(int reason) {
        // Any reason other than TIME_OUT, CHECK_MATE or USER_EXIT is logged and shown as checkmate.
        if (reason == SettingConstant.CHECK_MATE)
            return mActivity.getResources().getString(R.string.result_game_dialog_checkmate);
        else if (reason == SettingConstant.TIME_OUT)
            return mActivity.getResources().getString(R.string.result_game_dialog_timeout);
        else if (reason == SettingConstant.USER_EXIT)
            return mActivity.getResources().getString(R.string.result_game_dialog_user_exit);
        else {
            Log.e("False random", "unknown" + getClass().toString() + "'Reason'");
            return mActivity.getResources().getString(R.string.result_game_dialog_checkmate);
        }
    }

    /**
     * resultGameDialog is null until buildDialog has run; each call creates and shows a new dialog
     * from the same builder.
     */
    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultGameDialog.show();
            }
        });
    }

    /**
     * Supplies the body text; it receives mStatus and runs inside buildDialog, before the dialog
     * exists.
     */
    protected abstract String assembleMessage(int mStatus);
}
