/*
 * Shows the group chat's GroupChatItem list in a ListView. addMessage appends an item unless one
 * with the same text, name and time string is already held, then notifies observers. getView
 * chooses the outgoing layout when the item's name equals the local player's lobby name and the
 * incoming layout otherwise, inflates a new row and fills it through populateView. Each row keeps
 * a ViewHolder in its tag so populateView can reach its text views.
 */
package ru.pelraro.park.bughouse.chat.group_chat;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.chat.common.BaseChatAdapter;
import ru.pelraro.park.bughouse.chat.partners_chat.GameChatItem;
import ru.pelraro.park.bughouse.lobby.helper.Lobby;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public class GroupChatAdapter extends BaseChatAdapter {


    List<GroupChatItem> messages = new ArrayList<>();

    public GroupChatAdapter(Activity activity) {
        super(activity);
    }


    /**
     * Scans every held message, so each add costs time linear in the list size. The three-field
     * match makes a message that arrives twice appear once: two items with text "hi", name "Ann"
     * and the same time string count as one. Each held item needs non-null text, name and time for
     * the comparison.
     */
    public void addMessage(GroupChatItem item) {
        boolean found = false;
        for (GroupChatItem mes : messages)
            if (mes.mMessage.equals(item.mMessage) && mes.mUsername.equals(item.mUsername) && mes.mTime.equals(item.mTime))
                found = true;
        if (!found) {
            messages.add(item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Does not call notifyDataSetChanged, so an attached list keeps its old rows until the next
     * change notification.
     */
    public void clearAllData() {
        messages.clear();
    }

    @Override
    public GroupChatItem getItem(int position) {
        return messages.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GameChatItem.ChatItemType itemType;
        View view;
        Log.e("getView", "messages.get(position).mUsername: " + messages.get(position).mUsername + ", getMyName(): " + getMyName());
        // When no lobby is loaded, getMyName returns null and every message, the player's own
        // included, gets the incoming layout.
        if (messages.get(position).mUsername.equals(getMyName())) {
            itemType = GameChatItem.ChatItemType.MESSAGE_OUT;
            view = createMessageView(itemType, parent);
            populateView(view, getItem(position), itemType, position);
        } else {
            itemType = GameChatItem.ChatItemType.MESSAGE_IN;
            view = createMessageView(itemType, parent);
            populateView(view, getItem(position), itemType, position);
        }

        return view;

    }


    /**
     * Заполняем созданный view, взависимости от типа view
     *
     * @param v        return value from createMessageView
     * @param item     chat data
     * @param itemType one view type - not all
     * @param position item position in list
     */
    protected void populateView(View v, GroupChatItem item, GameChatItem.ChatItemType itemType, int position) {
        // The tag is the ViewHolder set in createMessageView, so v must come from there.
        ViewHolder holder = (ViewHolder) v.getTag();

        switch (itemType) {
            case MESSAGE_OUT:
            case MESSAGE_IN:
                holder.messageView.setText(item.mMessage);
                switch (itemType) {
                    case MESSAGE_IN:
                        // Only incoming rows show a sender name; outgoing rows leave their
                        // username view untouched. The null checks cover a layout without that
                        // view and an item with no name.
                        if (holder.username != null && item.mUsername != null)
                            holder.username.setText(item.mUsername);
                        break;
                    default:
                        break;
                }

                break;
            default:
                // Any other ChatItemType throws; getView passes only MESSAGE_IN and MESSAGE_OUT.
                throw new RuntimeException("Unknown item type");

        }
    }

    /**
     * Creates complex view with view holder
     */
    protected View createMessageView(GameChatItem.ChatItemType itemType, ViewGroup parent) {
        // Every type other than MESSAGE_IN gets the outgoing layout.
        int resId = (itemType == GameChatItem.ChatItemType.MESSAGE_IN) ? R.layout.chat_group_item_message_in : R.layout.chat_group_item_message_out;

        View item = mActivity.getLayoutInflater().inflate(resId, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.username = item.findViewById(R.id.chat_item_username);
        viewHolder.messageView = item.findViewById(R.id.chat_item_message);
        if (itemType == GameChatItem.ChatItemType.MESSAGE_OUT) {
            Drawable background = ContextCompat.getDrawable(mActivity.getBaseContext(), R.drawable.chat_item_bg_out);
            if (background != null)
                background.setColorFilter(ContextCompat.getColor(mActivity.getBaseContext(), R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
        //представления используется для сохранения ссылок на виды
        item.setTag(viewHolder);
        return item;
    }

    private String getMyName() {
        Lobby lobby = GameContainer.getLobby();
        // Null when no lobby is loaded; once a lobby exists, getI() must be non-null.
        return lobby != null ? lobby.getI().getName() : null;
    }

    private class ViewHolder {
        TextView messageView;
        TextView username;
    }

}
