/*
 * Base list adapter for chat screens. Subclasses supply the items and row views, while this class
 * keeps the host Activity for inflating rows, reports one view type for each chat item type, uses
 * the row position as the item id, and formats or hides a row's time label.
 */
package ru.pelraro.park.bughouse.chat.common;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.pelraro.park.bughouse.chat.partners_chat.GameChatItem;

public abstract class BaseChatAdapter extends BaseAdapter {
    /**
     * H is the 0–23 hour field, so a message sent at 00:05 shows as "0:05".
     */
    private final SimpleDateFormat MESSAGE_TIME_FORMAT = new SimpleDateFormat("M/dd, H:mm", Locale.US);
    protected Activity mActivity;

    public BaseChatAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getViewTypeCount() {
        return GameChatItem.ChatItemType.values().length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected void hideTime(TextView timeTv) {
        timeTv.setVisibility(View.GONE);
    }

    protected void setTime(TextView timeTv, long time) {
        // Takes epoch milliseconds, so a message sent on 7 March at 14:05 reads "3/07, 14:05",
        // with the month unpadded and the day padded.
        timeTv.setText(MESSAGE_TIME_FORMAT.format(time));
    }

}
