package ru.pelraro.park.bughouse.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkHelper {

    /**
     * Stays null until the first isInternet call. The receiver does not update it before then.
     */
    private static AtomicBoolean isInternet;

    public static synchronized boolean isInternet(Context context) {
        if (isInternet == null){
            // Created once under the class lock with the live state. From Android 7 the change
            // broadcast reaches only receivers registered at run time, so the receiver is
            // registered here too.
            isInternet = new AtomicBoolean(hasInternet(context));
            context.getApplicationContext().registerReceiver(new NetworkChangeReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return isInternet.get();
    }

    public static class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts before the first query are ignored. That query reads the current state
            // itself.
            if (isInternet != null){
                isInternet.set(hasInternet(context));
            }
        }
    }

    private static synchronized boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

}
