/*
 * Runs the partner chat during a game. initChat wires the toolbar, list, edit box and send button
 * to a GameChatAdapter that reads GameContainer's PrivateChat. Sending appends a MESSAGE_OUT item
 * to that shared list, refreshes and scrolls the list, then hands the item to sendMessage from
 * BaseChatFragment; nothing is added when the text is empty, no PrivateChat exists or the game has
 * not started.
 */
package ru.pelraro.park.bughouse.chat.partners_chat;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.board.MySlidingUpPanelLayout;
import ru.pelraro.park.bughouse.chat.common.BaseChatFragment;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public abstract class GameChatFragment extends BaseChatFragment {

    private GameChatAdapter adapter;

    protected void initChat(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_down_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSlidingLayout();
            }
        });

        final PrivateChat chat = GameContainer.getPrivateChat();
        if (chat != null) {
            // Titled with the partner's name, or "Partner" when no chat exists yet.
            toolbar.setTitle(chat.getPartnerName());
        } else {
            toolbar.setTitle("Partner");
        }

        super.list = view.findViewById(R.id.listView);

        editMessage = view.findViewById(R.id.editText);
        editMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastVisiblePosition = list.getLastVisiblePosition();
                h.sendEmptyMessageDelayed(0, 300L);
            }
        });
        final ImageView sendButton = view.findViewById(R.id.send_btn);
        sendButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = editMessage.getText().toString().trim();
                // Every click sends as the own message, stamped with the current time; empty text
                // is dropped in addMessage.
                addMessage(message, false, System.currentTimeMillis());
            }
        });
        h = createHandler();

        adapter = new GameChatAdapter(getActivity());
        super.list.setAdapter(adapter);
    }

    /**
     * reply picks MESSAGE_IN over MESSAGE_OUT; the only caller here passes false.
     */
    private void addMessage(@NonNull String message, final boolean reply, long time) {

        if (TextUtils.isEmpty(message)) {
            return;
        }

        final GameChatItem.ChatItemType itemType = reply ? GameChatItem.ChatItemType.MESSAGE_IN : GameChatItem.ChatItemType.MESSAGE_OUT;
        final GameChatItem item = new GameChatItem(itemType, message, time);
        final PrivateChat chat = GameContainer.getPrivateChat();
        if (chat != null) {
            // Before the game starts the message is refused with a snackbar and the typed text
            // stays in the box.
            if (GameContainer.isGameStart()) {
                // Added to the shared list before updateList so the adapter's count already
                // includes it.
                chat.getItems().add(item);
                if (!reply) {
                    editMessage.setText("");
                }
                // Own messages force a scroll to the bottom; replies scroll only when the list is
                // near its end.
                updateList(!reply);
                sendMessage(item);
            } else {
                if (getView() != null) {
                    Snackbar.make(getView(), R.string.cannot_send_chat_message_text, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void updateList(boolean scrollToLastMessage) {
        adapter.notifyDataSetChanged();
        scrollToBottomIfNeed(scrollToLastMessage);
    }

    @Override
    protected void scrollToBottomIfNeed(boolean force) {
        // Same rule as the lobby chat: scroll when the row after the last visible one reaches the
        // second-to-last index, or when forced.
        if (list.getLastVisiblePosition() + 1 >= adapter.getCount() - 1 || force) {
            list.smoothScrollToPosition(adapter.getCount() - 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume()", "onResume()");
        // Hides the keyboard unless the panel is fully expanded, then refreshes so messages added
        // while paused appear.
        if (slidingLayout.getPanelState() != MySlidingUpPanelLayout.PanelState.EXPANDED) {
            Log.e("onResume()", "hideKeyBoard()");
            hideKeyBoard();
        }
        adapter.notifyDataSetChanged();
    }

}
