/*
 * Owns the two receivers MainActivity listens with, and pairs their registration with their
 * removal. The game-event receiver is registered through the context as a non-exported receiver.
 * The logout receiver is registered through LocalBroadcastManager.
 */
package ru.pelraro.park.bughouse.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.network.service.ServiceHelper;
import ru.pelraro.park.bughouse.websocket.WebSocketReceiver;

public class ReceiverManager {
    private MainActivity activity;
    /**
     * This field is null until registerReceivers runs, so callers of getLogOutCompletedReceiver
     * must wait for registration.
     */
    private LogOutCompletedReceiver logOutCompletedReceiver;
    private BroadcastReceiver gameBroadcastReceiver;

    public ReceiverManager(MainActivity activity) {
        this.activity = activity;
    }

    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(WebSocketReceiver.broadcastFilter);
        // The filter lists CATEGORY_DEFAULT, so broadcasts that carry that category still match.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        gameBroadcastReceiver = new OnlineGameBroadcastReceiver(activity);
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        ContextCompat.registerReceiver(activity, gameBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        logOutCompletedReceiver = new LogOutCompletedReceiver(activity);
        LocalBroadcastManager.getInstance(activity).registerReceiver(logOutCompletedReceiver, new IntentFilter(ServiceHelper.ACTION_REQUEST_RESULT));
    }

    public LogOutCompletedReceiver getLogOutCompletedReceiver() {
        return logOutCompletedReceiver;
    }

    public void unregisterReceivers() {
        // Each removal is guarded on its own. A failure, such as removing a receiver that was
        // never registered, does not stop the other removal.
        try {
            activity.unregisterReceiver(gameBroadcastReceiver);
        } catch (Exception ignored) {
        }

        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(logOutCompletedReceiver);
        } catch (Exception ignored) {
        }


    }
}
