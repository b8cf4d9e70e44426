/*
 * Shared base for the app's notifications. A subclass constructor fills in the icons, text
 * resource ids, type and click strategy. showNotification then registers the single channel, asks
 * constructNotificationBuilder for a builder, optionally attaches an intent that opens
 * MainActivity, and posts the result. The type's value is the notification id, so a new
 * notification of one type replaces the one of that type still shown. Subclasses that carry
 * runtime text override constructNotificationBuilder rather than relying on the two text ids.
 */
package ru.pelraro.park.bughouse.utils.notifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;

public abstract class BaseNotification {
    /**
     * Extra key, put with the value true, on the intent that a tapped notification sends to
     * MainActivity.
     */
    public static final String IS_NOTIFICATION_FLAG = "IS_NOTIFICATION_FLAG";
    /**
     * The one channel the notifications are posted to; from Android 8 one is needed.
     */
    protected static final String CHANNEL_ID = "game";
    protected Context mContext;

    protected int mSmallICon;
    protected int mLargeIcon = R.mipmap.ic_launcher;
    protected int mContentText;
    protected int mContentTitle;

    protected NOTIFICATION_TYPE notificationType;
    protected CLICK_STRATEGY clickStrategy;

    public BaseNotification(Context context) {
        mContext = context;
    }

    public void showNotification() {
        android.app.NotificationManager manager = (android.app.NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not fail, so this runs on every call; below
        // Android 8 there are no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.settings_notification_title), android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = constructNotificationBuilder();

        // clickStrategy must be set by the subclass, since switching on null throws. CANCEL
        // attaches no content intent, so a tap only dismisses the notification through
        // auto-cancel.
        switch (clickStrategy) {
            case CREATE_NEW_ACTIVITY:
                setContentIntent(builder);
                break;
            case CANCEL:
                break;
        }
        // Same type means same id: a second GAME notification replaces the first rather than
        // stacking.
        manager.notify(notificationType.getValue(), builder.build());
    }

    private void setContentIntent(final NotificationCompat.Builder builder) {
        final Intent intent = new Intent(mContext.getApplicationContext(), MainActivity.class);
        intent.putExtra(IS_NOTIFICATION_FLAG, true);
        // CLEAR_TOP with SINGLE_TOP delivers the intent to a running MainActivity instead of
        // starting another copy on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        final PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
    }

    /**
     * Reads both text ids, so it only suits subclasses that set mContentText as well as
     * mContentTitle.
     */
    protected NotificationCompat.Builder constructNotificationBuilder() {
        Resources res = mContext.getResources();
        final Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(mSmallICon)
                .setLargeIcon(BitmapFactory.decodeResource(res, mLargeIcon))
                .setContentText(res.getText(mContentText))
                .setContentTitle(res.getText(mContentTitle))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(res.getText(mContentText)))
                .setSound(notificationSound);
    }

    public enum NOTIFICATION_TYPE {
        GAME(1), CHAT(2), INFO(3);

        private int value;

        NOTIFICATION_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CLICK_STRATEGY {
        CREATE_NEW_ACTIVITY, CANCEL
    }
}
