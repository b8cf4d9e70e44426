/*
 * Confirm dialog that asks the user to update the app. On confirm it logs an event and opens the
 * first store link from resources. If no app can handle that link, it opens a second, direct link
 * instead.
 */
package ru.pelraro.park.bughouse.lobby.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;

import ru.pelraro.park.bughouse.R;

public class UpdateAppDialog extends BaseLobbyDialog {

    public UpdateAppDialog(Activity activity) {
        super(activity);
        mIcon = R.drawable.ic_system_update_black_24dp;
        mTitleText = R.string.update_app_title;
        mMessageText = R.string.update_app_message;
        mConfirmText = R.string.update_app_confirm;
    }

    @Override
    void handlePositiveButton() {
        FlurryAgent.logEvent("Show_Update_App_Dialog");
        try {
            // This link is read inside the try on each confirm, so a missing handler for it sends
            // control to the fallback below.
            String link = mActivity.getString(R.string.google_play_market_link);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            String link = mActivity.getString(R.string.google_play_direct_link);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            mActivity.startActivity(intent);
        }
    }
}
