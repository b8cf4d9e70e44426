/*
 * Info notification whose body is a message string given at runtime rather than a resource id. It
 * overrides the builder so that text fills both the collapsed and the expanded views, while the
 * title stays a resource. The caller decides whether a tap opens MainActivity.
 */
package ru.pelraro.park.bughouse.utils.notifications;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import ru.pelraro.park.bughouse.R;

public class FcmInfoNotification extends BaseNotification {

    private String mMessage;

    public FcmInfoNotification(Context context, String message, CLICK_STRATEGY strategy) {
        super(context);
        mMessage = message;
        mSmallICon = R.drawable.small_icon_knight;
        mContentTitle = R.string.bughouse;
        notificationType = NOTIFICATION_TYPE.INFO;
        clickStrategy = strategy;
    }

    /**
     * Same as the base builder except that the text comes from mMessage, since mContentText is
     * never set here.
     */
    @Override
    protected NotificationCompat.Builder constructNotificationBuilder() {
        Resources res = mContext.getResources();
        final Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(mSmallICon)
                .setLargeIcon(BitmapFactory.decodeResource(res, mLargeIcon))
                .setContentText(mMessage)
                .setContentTitle(res.getText(mContentTitle))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage))
                .setSound(notificationSound);
    }
}
