/*
 * Fixed game-move notification built from resource ids by the base builder; being GAME-typed, it
 * replaces any start or finish notification still shown, and a tap opens MainActivity.
 */
package ru.pelraro.park.bughouse.utils.notifications;

import android.content.Context;

import ru.pelraro.park.bughouse.R;

public class GameMoveNotification extends BaseNotification {

    public GameMoveNotification(Context context) {
        super(context);
        mSmallICon = R.drawable.small_icon_knight;
        mContentText = R.string.notification_game_move_text;
        mContentTitle = R.string.notification_game_move_title;
        notificationType = NOTIFICATION_TYPE.GAME;
        clickStrategy = CLICK_STRATEGY.CREATE_NEW_ACTIVITY;
    }
}
