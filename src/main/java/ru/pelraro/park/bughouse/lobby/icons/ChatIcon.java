/*
 * Action-bar icon for the partners' chat: a tap during a game opens the sliding panel of the
 * fragment in mainLayout and hides the badge.
 */
package ru.pelraro.park.bughouse.lobby.icons;

import androidx.fragment.app.FragmentActivity;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.chat.partners_chat.MessageOnClickListener;

public class ChatIcon extends BaseIcon {
    public ChatIcon(FragmentActivity activity) {
        super(activity);
        this.menuItemId = R.id.actionbar_chat;
        this.iconLayoutId = R.layout.menu_lobby_chat_layout;
        this.badgeId = R.id.lobby_chat_badge;
        this.iconId = R.id.lobby_chat_icon;
    }

    @Override
    protected void ShowDialog() {
        // The fragment in mainLayout must implement MessageOnClickListener for this cast to
        // succeed.
        final MessageOnClickListener listener = (MessageOnClickListener) mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.mainLayout);
        listener.showSlidingLayout();

        hideBadge();
    }

    @Override
    public void setBadgeValue(int count) {

    }
}
