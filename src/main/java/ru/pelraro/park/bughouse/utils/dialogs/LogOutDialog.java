/*
 * Builds the sign-out confirmation once in the constructor, and each show reuses that builder with
 * the same title, message and two buttons. Only the positive button does any work. The negative
 * button and the cancel listener are empty, and the dialog cannot be dismissed without pressing a
 * button.
 */
package ru.pelraro.park.bughouse.utils.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.view.ContextThemeWrapper;

import com.facebook.login.LoginManager;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.network.service.ServiceHelper;

/**
 * Asks for confirmation before signing out. On confirm it logs out of Facebook and sends the sign-out
 * request, whose result MainActivity's LogOutCompletedReceiver handles.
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

        quitDialog.setCancelable(false);
        quitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Ends the Facebook session first, then sends the sign-out request and gives its request id to
     * the receiver. The Facebook logout is not undone if the server later reports an error.
     */
    private void logOutSendRequest() {
        facebookLogout();

        // The account stays until the server answers: LogOutCompletedReceiver then removes it and
        // opens the auth screen, or shows the error.
        activity.getReceiverManager().getLogOutCompletedReceiver()
                .setLogOutRequestId(ServiceHelper.get(activity).signOut());
    }

    private void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    public void show() {
        quitDialog.show();
    }
}
