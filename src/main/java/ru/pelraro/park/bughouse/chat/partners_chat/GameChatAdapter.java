/*
 * Renders the partner chat straight from GameContainer's PrivateChat: count, items and view types
 * are read from its item list on every call, so the adapter keeps no copy and notifyDataSetChanged
 * after changing that list is enough. Each item gets an incoming or outgoing layout chosen by its
 * ChatItemType, and the time label is hidden when the next item comes from the same side, so only
 * the last message of a run shows its time. Without a PrivateChat the count is zero and lookups
 * fall back to defaults.
 */
package ru.pelraro.park.bughouse.chat.partners_chat;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.chat.common.BaseChatAdapter;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public class GameChatAdapter extends BaseChatAdapter {

    public GameChatAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getCount() {
        final PrivateChat chat = GameContainer.getPrivateChat();
        if (chat != null) {
            return chat.getItems().size();
        } else {
            Log.e("getCount", "privateChat == null");
            return 0;
        }
    }

    @Override
    public GameChatItem getItem(int position) {
        final PrivateChat chat = GameContainer.getPrivateChat();
        if (chat != null) {
            return chat.getItems().get(position);
        } else {
            Log.e("getItem", "privateChat == null");
            // Placeholder with an empty message and time 0, returned instead of failing when no
            // chat exists.
            return new GameChatItem(GameChatItem.ChatItemType.MESSAGE_IN, "", 0L);
        }
    }

    @Override
    public int getItemViewType(int position) {
        final PrivateChat chat = GameContainer.getPrivateChat();
        if (chat != null) {
            // The view type is the enum ordinal, so MESSAGE_IN gives 0 and MESSAGE_OUT gives 2;
            // reordering ChatItemType changes these values.
            return chat.getItems().get(position).getType().ordinal();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Turns the ordinal back into its constant; only MESSAGE_OUT and MESSAGE_IN have layouts,
        // any other type throws.
        GameChatItem.ChatItemType itemType = GameChatItem.ChatItemType.values()[getItemViewType(position)];

        switch (itemType) {
            case MESSAGE_OUT: {
                // A recycled view already carries the ViewHolder that createMessageView tagged it
                // with.
                if (convertView == null)
                    convertView = createMessageView(GameChatItem.ChatItemType.MESSAGE_OUT, parent);
                GameChatItem item = getItem(position);
                populateView(convertView, item, GameChatItem.ChatItemType.MESSAGE_OUT, position);
                break;
            }
            case MESSAGE_IN: {
                if (convertView == null)
                    convertView = createMessageView(GameChatItem.ChatItemType.MESSAGE_IN, parent);
                GameChatItem item = getItem(position);
                populateView(convertView, item, GameChatItem.ChatItemType.MESSAGE_IN, position);
                break;
            }
            default:
                throw new RuntimeException("Unknown item type");
        }

        return convertView;
    }

    protected void populateView(View convertView, GameChatItem item, GameChatItem.ChatItemType itemType, int position) {
        // The holder tag comes from createMessageView; a view made elsewhere would have none.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        switch (itemType) {
            case MESSAGE_IN:
            case MESSAGE_OUT: {
                holder.messageView.setText(item.getMessage());
                updateTime(holder.timeView, position, item.getTime(), itemType);
                break;
            }
            default:
                throw new RuntimeException("Unknown item type");
        }
    }

    protected View createMessageView(GameChatItem.ChatItemType type, ViewGroup parent) {
        // Any type other than MESSAGE_IN gets the outgoing layout.
        int viewId = (type == GameChatItem.ChatItemType.MESSAGE_IN ? R.layout.chat_list_item_message_in : R.layout.chat_list_item_message_out);

        final View convertView = mActivity.getLayoutInflater().inflate(viewId, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.messageView = convertView.findViewById(R.id.chat_item_message);
        holder.timeView = convertView.findViewById(R.id.chat_item_time);

        if (type == GameChatItem.ChatItemType.MESSAGE_OUT) {

            // Multiplies the outgoing bubble drawable with the primary colour; null-checked
            // because getDrawable may return null.
            Drawable bg = ContextCompat.getDrawable(mActivity.getBaseContext(), R.drawable.chat_item_bg_out);
            if (bg != null) {
                bg.setColorFilter(ContextCompat.getColor(mActivity.getBaseContext(), R.color.primary), PorterDuff.Mode.MULTIPLY);
            }
        }

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Shows the time only where a run of same-side messages ends. Example: items OUT, OUT, IN give
     * position 0 a hidden time (next is OUT), position 1 a shown time (next is IN) and position 2
     * a shown time as the last item.
     */
    private void updateTime(TextView timeView, int position, long time, GameChatItem.ChatItemType itemType) {
        final PrivateChat chat = GameContainer.getPrivateChat();
        if (chat != null) {
            if (position != chat.getItems().size() - 1) {
                GameChatItem.ChatItemType nextItemType = GameChatItem.ChatItemType.values()[getItemViewType(position + 1)];
                //when I send one message after another... i don't need to repeat the clock
                switch (nextItemType) {
                    case MESSAGE_OUT:
                        if (itemType == GameChatItem.ChatItemType.MESSAGE_OUT || itemType == GameChatItem.ChatItemType.STICKER_OUT)
                            hideTime(timeView);
                        else
                            setTime(timeView, time);
                        break;
                    case MESSAGE_IN:
                        if (itemType == GameChatItem.ChatItemType.MESSAGE_IN || itemType == GameChatItem.ChatItemType.STICKER_IN)
                            hideTime(timeView);
                        else
                            setTime(timeView, time);
                        break;
                    // A next item of any type other than MESSAGE_IN or MESSAGE_OUT throws.
                    default:
                        throw new RuntimeException("Unknown item type");
                }
            } else {
                setTime(timeView, time);
            }
        } else {
            Log.e("updateTime", "chat == null");

        }
    }

    /**
     * Caches the two text views of a row so populateView skips findViewById on reuse.
     */
    private class ViewHolder {
        TextView messageView;
        TextView timeView;
    }

}
