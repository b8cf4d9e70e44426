/*
 * Receives Firebase Cloud Messaging pushes and turns some of them into local notifications. A
 * message is shown only when it carries a notification payload, its data tagged "type" equals
 * "info", and the user's notification and quiet-hours settings allow it.
 */
package ru.pelraro.park.bughouse.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.pelraro.park.bughouse.utils.notifications.NotificationManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG =
            "MyFirebaseMsgService";
    private static final String KEY = "type";
    private static final String VALUE = "info";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part and are dropped here.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // isInfoType is checked first, so the settings helper, which also logs analytics
            // events, runs only for info messages.
            if (isInfoType(remoteMessage) && new NotificationSettingsHelper(getBaseContext()).isReceiveAllowed()) {
                String messageBody = remoteMessage.getNotification().getBody();
                new NotificationManager(getBaseContext()).showFcmInfoNotification(messageBody);
            }
        }
    }

    private boolean isInfoType(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A missing key yields null, and calling equals on the constant then returns false instead
        // of throwing.
        return VALUE.equals(data.get(KEY));
    }
}
