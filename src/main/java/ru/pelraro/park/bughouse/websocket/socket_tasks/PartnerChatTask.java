/*
 * Handles an incoming partner chat message from the socket. parseJson unpacks the nested data
 * object into a GameChatItem, appends it to the shared PrivateChat held by GameContainer and
 * raises its unread count. soundAction and UiAction then read that same chatItem field: each
 * broadcasts to the active activity, and UiAction alone falls back to a system notification when
 * no activity is active. The engine, timer and lobby hooks do nothing for this message.
 */
package ru.pelraro.park.bughouse.websocket.socket_tasks;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.chat.partners_chat.GameChatItem;
import ru.pelraro.park.bughouse.chat.partners_chat.PrivateChat;
import ru.pelraro.park.bughouse.utils.notifications.NotificationManager;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.Message;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;
import ru.pelraro.park.bughouse.websocket.WebSocketReceiver;

public class PartnerChatTask extends BaseSocketTask {


    public static final String TEXT_FIELD = "text";
    public static final String CREATED_FIELD = "created";

    /**
     * Set by parseJson and later read by UiAction; it stays null if parsing throws before the
     * assignment.
     */
    private GameChatItem chatItem;
    
    public PartnerChatTask(GameService gameService, JSONObject jsonData) {
        super(gameService, jsonData);
    }

    @Override
    protected void parseJson() throws JSONException {
        // The DATA parameter holds JSON as a string, so it is parsed a second time; for example
        // {"text":"hi","created":42} yields text "hi" and created 42.
        JSONObject data = new JSONObject(mJsonData.getString(Message.Param.DATA.toString()));
        String text = data.getString(TEXT_FIELD);
        long created = data.getLong(CREATED_FIELD);
        // The item is built before the empty check, so UiAction still has an item to send when the
        // text is empty, even though that item is not added to the chat.
        chatItem = new GameChatItem(GameChatItem.ChatItemType.MESSAGE_IN, text, created);

        if (TextUtils.isEmpty(text)) {
            return;
        }

        PrivateChat privateChat = GameContainer.getPrivateChat();
        if (privateChat != null) {
            privateChat.getItems().add(chatItem);
            privateChat.plusOneUnreadMessage();
        } else {
            Log.e("parseJson", "privateChat == null");
        }
    }

    @Override
    protected void engineAction() {
    }

    @Override
    protected void soundAction() {
        if (GameService.isActivityActive.get()) {
            Intent intent = new Intent();
            intent.setAction(WebSocketReceiver.broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.PLAY_CHAT_SOUND.toString());
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    protected void timerAction() {
    }

    @Override
    protected void lobbyAction() {
    }

    @Override
    protected void UiAction() {
        if (GameService.isActivityActive.get()) {
            Intent intent = new Intent();
            intent.setAction(WebSocketReceiver.broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.PARTNER_CHAT.toString());

            // The extras reuse the JSON field names as keys, so receivers read the text and
            // created values under the same names.
            intent.putExtra(TEXT_FIELD, chatItem.getMessage());
            intent.putExtra(CREATED_FIELD, chatItem.getTime());

            mContext.sendBroadcast(intent);
        } else {
            NotificationManager notificationManager = new NotificationManager(mContext);
            notificationManager.showPartnerChatNotification(chatItem);
        }
    }
}
