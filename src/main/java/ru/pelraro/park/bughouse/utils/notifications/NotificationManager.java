/*
 * Entry point the app calls to post or clear notifications. Each show method except the FCM one
 * checks the user's notification switch, then builds and posts one notification type. The FCM info
 * path skips that switch and picks its tap behaviour from what GameContainer currently holds.
 * cancelAllNotifications removes everything this app has posted.
 */
package ru.pelraro.park.bughouse.utils.notifications;

import android.content.Context;

import androidx.preference.PreferenceManager;

import ru.pelraro.park.bughouse.chat.partners_chat.GameChatItem;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.OnlineGameResult;

public class NotificationManager {

    private static final String SETTING_NOTIFICATION_KEY = "settings_notification_switch_key";
    private Context mContext;

    public NotificationManager(Context context) {
        mContext = context;
    }

    public void showStartGameNotification() {
        if(!canShow()) return;
        new StartGameNotification(mContext).showNotification();
    }

    public void showGameMoveNotification() {
        if(!canShow()) return;
        new GameMoveNotification(mContext).showNotification();
    }

    public void showFinishGameNotification(OnlineGameResult result) {
        if(!canShow()) return;
        new FinishGameNotification(mContext, result).showNotification();
    }

    public void showPartnerChatNotification(GameChatItem chatItem) {
        if(!canShow()) return;
        new PartnerChatNotification(mContext, chatItem).showNotification();
    }

    private boolean canShow() {
        // The switch defaults to true, so a user who never opened the settings still gets
        // notifications.
        return  PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(SETTING_NOTIFICATION_KEY, true);
    }

    public void cancelAllNotifications() {
        android.app.NotificationManager manager = (android.app.NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Posted even when the notification switch is off, since canShow is not consulted.
     */
    public void showFcmInfoNotification(String message) {
        BaseNotification.CLICK_STRATEGY strategy = chooseClickStrategy();
        new FcmInfoNotification(mContext, message, strategy).showNotification();
    }

    /**
     * A lobby or a game held in GameContainer gives CANCEL; only when both are null does a tap
     * open MainActivity.
     */
    private BaseNotification.CLICK_STRATEGY chooseClickStrategy() {
        if (GameContainer.getLobby() != null)
            return BaseNotification.CLICK_STRATEGY.CANCEL;
        else {
            if (GameContainer.getGame() != null)
                return BaseNotification.CLICK_STRATEGY.CANCEL;
            else
                return BaseNotification.CLICK_STRATEGY.CREATE_NEW_ACTIVITY;
        }
    }
}
