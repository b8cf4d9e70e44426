/*
 * Action-bar icon that shows the online player count as given and opens a dialog with it when
 * tapped during a game.
 */
package ru.pelraro.park.bughouse.lobby.icons;

import androidx.fragment.app.FragmentActivity;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.lobby.dialogs.PlayersOnlineDialog;

public class PlayersIcon extends BaseIcon {
    public PlayersIcon(FragmentActivity activity) {
        super(activity);

        this.menuItemId = R.id.actionbar_players_online;
        this.iconLayoutId = R.layout.menu_players_online_layout;
        this.badgeId = R.id.badge_players_online;
        this.iconId = R.id.players_online_icon;
    }

    @Override
    public void setBadgeValue(final int count) {
        // ShowDialog passes this last badge value, which stays 0 until the first call.
        this.onlineItemAmount = count;
        this.badge.setText(String.valueOf(this.onlineItemAmount));
    }

    @Override
    protected void ShowDialog() {
        PlayersOnlineDialog playersOnline = new PlayersOnlineDialog(this.mActivity, this.onlineItemAmount);
        playersOnline.show();
    }
}
