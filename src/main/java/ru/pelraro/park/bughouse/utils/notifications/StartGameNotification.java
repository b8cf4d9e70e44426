/*
 * Fixed start-of-game notification built only from resource ids by the base builder; it shares the
 * GAME id with move and finish notifications, so each replaces the last, and a tap opens
 * MainActivity.
 */
package ru.pelraro.park.bughouse.utils.notifications;

import android.content.Context;

import ru.pelraro.park.bughouse.R;

public class StartGameNotification extends BaseNotification {

    public StartGameNotification(Context context) {
        super(context);
        mSmallICon = R.drawable.small_icon_knight;
        mContentText = R.string.notification_start_game_text;
        mContentTitle = R.string.notification_start_game_title;
        notificationType = NOTIFICATION_TYPE.GAME;
        clickStrategy = CLICK_STRATEGY.CREATE_NEW_ACTIVITY;
    }
}
