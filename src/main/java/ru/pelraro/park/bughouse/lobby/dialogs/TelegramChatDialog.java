/*
 * Confirm dialog for joining a chat. The join button logs an event through FlurryAgent and opens
 * the chat link from resources with ACTION_VIEW, and it shows a toast if no app can handle the
 * link.
 */
package ru.pelraro.park.bughouse.lobby.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import ru.pelraro.park.bughouse.R;

public class TelegramChatDialog extends BaseLobbyDialog {

    private final String link;

    public TelegramChatDialog(Activity activity) {
        super(activity);
        mIcon = R.drawable.ic_chat_black_24dp;
        mTitleText = R.string.chat_telegram_title;
        mMessageText = R.string.chat_telegram_message;
        mConfirmText = R.string.button_join;

        // This is read once in the constructor and reused on every press of the join button.
        link = mActivity.getResources().getString(R.string.chat_telegram_link);
    }

    @Override
    void handlePositiveButton() {
        FlurryAgent.logEvent("Press_Telegram_Chat_Join_Button");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.cannot_open_link, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
