package ru.pelraro.park.bughouse.utils.dialogs;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.view.ContextThemeWrapper;

import com.facebook.login.LoginManager;

import ru.pelraro.park.bughouse.AuthRegActivity;
import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.other_fragments.profile.AccountManagerHelper;

/**
 * Asks for confirmation before signing out. On confirm it logs out of Facebook, removes the stored
 * account and opens AuthRegActivity in place of MainActivity.
 */
public class LogOutDialog {

    private MainActivity activity;
    private AlertDialog.Builder quitDialog;

    public LogOutDialog(MainActivity activity) {
        this.activity = activity;
        buildDialog();
    }

    private void buildDialog() {
        quitDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                android.R.style.Theme_DeviceDefault_Light_DarkActionBar));

        quitDialog.setTitle(R.string.logout_dialog_title);
        quitDialog.setMessage(R.string.logout_dialog_message);

        quitDialog.setPositiveButton(R.string.logout_dialog_positive_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("signOut", "SignOut");
                        logOutSendRequest();
                    }
                });

        quitDialog.setNegativeButton(R.string.logout_dialog_negative_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Not cancelable, so the dialog closes only through its two buttons.
        quitDialog.setCancelable(false);
        quitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void logOutSendRequest() {
        facebookLogout();

        AccountManager accountManager = AccountManager.get(activity.getBaseContext());

        AccountManagerHelper.removeAccount(activity, accountManager);
        Intent in = new Intent(activity, AuthRegActivity.class);
        // finish() runs after startActivity, so going back from the auth screen does not return to
        // this MainActivity.
        activity.startActivity(in);
        activity.finish();
    }

    private void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    public void show() {
        quitDialog.show();
    }
}
