/*
 * Chat notification that shows a partner's message from the given GameChatItem under a fixed
 * title, with its own message icon. The CHAT type gives it its own id, so a new message replaces
 * the previous chat notification but not the game ones. A tap opens MainActivity.
 */
package ru.pelraro.park.bughouse.utils.notifications;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.chat.partners_chat.GameChatItem;

public class PartnerChatNotification extends BaseNotification {

    private GameChatItem mChatItem;

    public PartnerChatNotification(Context context, GameChatItem chatItem) {
        super(context);
        mChatItem = chatItem;
        mSmallICon = R.drawable.status_bar_icon_message;
        mContentTitle = R.string.notification_partner_chat_title;
        notificationType = NOTIFICATION_TYPE.CHAT;
        clickStrategy = CLICK_STRATEGY.CREATE_NEW_ACTIVITY;
    }

    /**
     * The message is read when showNotification builds the notification, not at construction;
     * mContentText is unset here, which is why the base builder is not used.
     */
    @Override
    protected NotificationCompat.Builder constructNotificationBuilder() {
        Resources res = mContext.getResources();
        final Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(mSmallICon)
                .setLargeIcon(BitmapFactory.decodeResource(res, mLargeIcon))
                .setContentText(mChatItem.getMessage())
                .setContentTitle(res.getText(mContentTitle))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mChatItem.getMessage()))
                .setSound(notificationSound);
    }
}
