/*
 * Turns an online game result into a notification. The constructor maps the server's status and
 * reason strings to SettingConstant codes and then to localized text. It stores a body of appeal,
 * win or loss word and new score, and uses the reason as the title. The builder override uses
 * these two strings instead of resource ids. The private mapping helpers repeat those of the
 * result dialog and its helper, with the same fallbacks for unknown values.
 */
package ru.pelraro.park.bughouse.utils.notifications;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.engine.helper.SettingConstant;
import ru.pelraro.park.bughouse.websocket.Message;
import ru.pelraro.park.bughouse.websocket.OnlineGameResult;

public class FinishGameNotification extends BaseNotification {

    private String mMessage, mTitle;

    public FinishGameNotification(Context context, OnlineGameResult result) {
        super(context);
        mSmallICon = R.drawable.small_icon_knight;
        // It only reads mContext, which super has already stored, and it fills mMessage and mTitle
        // before showNotification uses them.
        constructMessage(result);
        notificationType = NOTIFICATION_TYPE.GAME;
        clickStrategy = CLICK_STRATEGY.CREATE_NEW_ACTIVITY;
    }

    /**
     * Title and text both come from strings built in constructMessage, so mContentText and
     * mContentTitle stay unset.
     */
    @Override
    protected NotificationCompat.Builder constructNotificationBuilder() {
        Resources res = mContext.getResources();
        final Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(mSmallICon)
                .setLargeIcon(BitmapFactory.decodeResource(res, mLargeIcon))
                .setContentText(mMessage)
                .setContentTitle(mTitle)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage))
                .setSound(notificationSound);
    }

    /**
     * Example: status WIN, reason TIMEOUT and score 1510 give the timeout string as title and, as
     * body, appeal plus win text, a newline, then the score label and 1510. A null status or
     * reason throws on equals; a null score is appended as the text "null".
     */
    private void constructMessage(OnlineGameResult result) {
        String reason = result.getReason();
        String status = result.getStatus();
        String newScore = result.getNewScore();
        String messageResult = mContext.getResources().getString(R.string.result_game_dialog_appeal)
                + " " + textStatus(textOnlineStatus(status));

        // Unlike the online dialog, the score line is always added here.
        messageResult += "\n" + mContext.getResources().getString(R.string.result_game_score_text);
        messageResult += " " + newScore;

        mMessage = messageResult;
        mTitle = textReason(textOnlineReason(reason));

    }

    private String textStatus(int status) {
        // Same mapping as the dialog: WINNER is a win, LOSER is a loss, and anything else is
        // logged and shown as a win.
        if (status == SettingConstant.WINNER)
            return mContext.getResources().getString(R.string.result_game_dialog_winner_text);
        else if (status == SettingConstant.LOSER)
            return mContext.getResources().getString(R.string.result_game_dialog_loser_text);
        else {
            Log.e("False random", "unknown" + getClass().toString() + "'Status'");
            return mContext.getResources().getString(R.string.result_game_dialog_winner_text);
        }
    }

    /**
     * Matches the toString of the Message.Reason constants; any other string is logged and treated
     * as checkmate.
     */
    private int textOnlineReason(String reason) {
        int result;
        if (reason.equals(Message.Reason.CHECKMATE.toString()))
            result = SettingConstant.CHECK_MATE;
        else if (reason.equals(Message.Reason.TIMEOUT.toString()))
            result = SettingConstant.TIME_OUT;
        else if (reason.equals(Message.Reason.USER_EXIT.toString()))
            result = SettingConstant.USER_EXIT;
        else {
            result = SettingConstant.CHECK_MATE;
            Log.e("False random", getClass().toString() + "'Reason'");
        }
        return result;
    }

    /**
     * Turns the reason code into the title string; an unknown code is logged and titled as
     * checkmate.
     */
    private String textReason(int reason) {
        if (reason == SettingConstant.CHECK_MATE)
            return mContext.getResources().getString(R.string.result_game_dialog_checkmate);
        else if (reason == SettingConstant.TIME_OUT)
            return mContext.getResources().getString(R.string.result_game_dialog_timeout);
        else if (reason == SettingConstant.USER_EXIT)
            return mContext.getResources().getString(R.string.result_game_dialog_user_exit);
        else {
            Log.e("False random", "unknown" + getClass().toString() + "'Reason'");
            return mContext.getResources().getString(R.string.result_game_dialog_checkmate);
        }
    }

    /**
     * An unrecognised status string counts as a win.
     */
    private int textOnlineStatus(String status) {
        int result;
        if (status.equals(Message.Status.WIN.toString()))
            result = SettingConstant.WINNER;
        else if (status.equals(Message.Status.LOST.toString()))
            result = SettingConstant.LOSER;
        else {
            result = SettingConstant.WINNER;
            Log.e("False random", getClass().toString() + "'Status'");
        }
        return result;
    }
}
