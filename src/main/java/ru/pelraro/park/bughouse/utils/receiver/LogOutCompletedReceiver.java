/*
 * Handles the result broadcast of a logout request. It acts only on the broadcast whose request id
 * matches the one stored through setLogOutRequestId. A non-200 result shows a Snackbar, and a
 * success removes the local account and switches to the authorization screen.
 */
package ru.pelraro.park.bughouse.utils.receiver;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.material.snackbar.Snackbar;

import java.net.HttpURLConnection;

import ru.pelraro.park.bughouse.AuthRegActivity;
import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.network.service.BughouseNetworkService;
import ru.pelraro.park.bughouse.other_fragments.profile.AccountManagerHelper;

public class LogOutCompletedReceiver extends BroadcastReceiver {
    private MainActivity activity;
    /**
     * Id of the pending logout request. It stays 0 until setLogOutRequestId is called, and a
     * broadcast without the request-id extra also reads as 0.
     */
    private long mLogOutRequestId;

    public LogOutCompletedReceiver(MainActivity activity) {
        this.activity = activity;
    }

    public void setLogOutRequestId(long LogOutRequestId) {
        this.mLogOutRequestId = LogOutRequestId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("signOut", "LogOutCompletedReceiver onReceive");
        long requestId = intent.getLongExtra(BughouseNetworkService.EXTRA_REQUEST_ID, 0);
        int resultCode = intent.getIntExtra(BughouseNetworkService.EXTRA_RESULT_CODE, 0);
        // The receiver is registered for the general request-result action, so results of other
        // requests arrive here too and are dropped by this id check.
        if (mLogOutRequestId == requestId) {
            if (resultCode != HttpURLConnection.HTTP_OK) {
                // The Snackbar needs an anchor view; if root_view is not in the current layout,
                // the error is silently dropped.
                if (activity.findViewById(R.id.root_view) != null) {
                    Snackbar.make(activity.findViewById(R.id.root_view), "Unexpected error", Snackbar.LENGTH_LONG).show();
                }
            }
            else  {
                // On HTTP_OK the local account is removed, then the auth screen starts and this
                // activity finishes, so Back does not return to it.
                AccountManager accountManager = AccountManager.get(activity.getBaseContext());
                AccountManagerHelper.removeAccount(activity, accountManager);

                final Intent authorizationMainScreenIntent = new Intent(activity, AuthRegActivity.class);
                activity.startActivity(authorizationMainScreenIntent);
                activity.finish();
            }
        }

    }
}
