/*
 * Declares callbacks to show and hide a sliding layout.
 */
package ru.pelraro.park.bughouse.chat.partners_chat;

public interface MessageOnClickListener {
    void showSlidingLayout();
    void hideSlidingLayout();
}
