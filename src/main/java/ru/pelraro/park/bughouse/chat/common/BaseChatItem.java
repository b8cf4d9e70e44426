/*
 * Holds one chat message's text and its time, which are set together through the protected
 * constructor; the no-argument constructor leaves both null.
 */
package ru.pelraro.park.bughouse.chat.common;

public class BaseChatItem {
    protected String message;
    protected Long time;

    protected BaseChatItem(String message, Long time) {
        this.message = message;
        this.time = time;
    }

    public BaseChatItem() {
    }

    public String getMessage() {
        return message;
    }

    public Long getTime() {
        return time;
    }
}
