/*
 * Holds a partner chat: its message list, returned live so callers change it in place, the
 * partner's name and an unread counter.
 */
package ru.pelraro.park.bughouse.chat.partners_chat;

import java.util.ArrayList;
import java.util.List;

public class PrivateChat {
    private List<GameChatItem> items = new ArrayList<>();
    private String mPartnerName;

    public List<GameChatItem> getItems() {
        return items;
    }

    public int getUnreadMessagesCount() {
        return mUnreadMessageCount;
    }

    /**
     * Adds one with no upper bound; setUnreadMessageCount can reset it.
     */
    public void plusOneUnreadMessage() {
        mUnreadMessageCount++;
    }

    public void setUnreadMessageCount(int count) {
        mUnreadMessageCount = count;
    }

    private int mUnreadMessageCount = 0;

    public void setPartnerName(String mPartnerName) {
        this.mPartnerName = mPartnerName;
    }

    public String getPartnerName() {
        return mPartnerName;
    }
}
