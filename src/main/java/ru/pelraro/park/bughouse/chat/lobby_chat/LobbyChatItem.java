/*
 * A BaseChatItem subtype that adds no fields or behaviour of its own.
 */
package ru.pelraro.park.bughouse.chat.lobby_chat;

import ru.pelraro.park.bughouse.chat.common.BaseChatItem;

public class LobbyChatItem extends BaseChatItem {
}
