/*
 * Data record for one group chat message, written to and read from the database through its public
 * fields. The two-argument constructor stamps the device's current time as a "yyyy-MM-dd HH:mm:ss"
 * string in the default time zone.
 */
package ru.pelraro.park.bughouse.chat.group_chat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GroupChatItem {

    public String mUsername;
    public String mMessage;
    public String mTime;

    public GroupChatItem() {

    }

    public GroupChatItem(String username, String message) {
        this.mUsername = username;
        this.mMessage = message;
        this.mTime = getTime();
    }

    private String getTime() {
        Calendar calendar = Calendar.getInstance();
        // The string has one-second resolution, and addMessage compares it as text, so two
        // identical messages from one user within the same second count as one.
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return mdformat.format(calendar.getTime());
    }

}
