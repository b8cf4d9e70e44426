/*
 * A chat message whose text and time BaseChatItem holds, tagged with a ChatItemType.
 */
package ru.pelraro.park.bughouse.chat.partners_chat;

import ru.pelraro.park.bughouse.chat.common.BaseChatItem;

public class GameChatItem extends BaseChatItem {
    private ChatItemType type;

    public GameChatItem(ChatItemType type, String message, Long time) {
        super(message, time);
        this.type = type;
    }

    public ChatItemType getType() {
        return type;
    }

    /**
     * GameChatAdapter uses ordinals as view types and maps them back through values().
     */
    public enum ChatItemType {
        MESSAGE_IN,
        STICKER_IN,
        MESSAGE_OUT,
        nextItemType,
        prevItemType,
        STICKER_OUT
    }
}
