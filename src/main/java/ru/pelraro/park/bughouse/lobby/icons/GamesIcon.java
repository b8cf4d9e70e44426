/*
 * Action-bar icon that shows how many games are online, derived from a player count, and opens a
 * dialog with that number when tapped during a game.
 */
package ru.pelraro.park.bughouse.lobby.icons;

import androidx.fragment.app.FragmentActivity;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.lobby.dialogs.GamesOnlineDialog;

public class GamesIcon extends BaseIcon {
    private static final int PLAYERS_IN_GAME = 4;

    public GamesIcon(FragmentActivity activity) {
        super(activity);

        this.menuItemId = R.id.actionbar_games_online;
        this.iconLayoutId = R.layout.menu_games_online_layout;
        this.badgeId = R.id.badge_games_online;
        this.iconId = R.id.game_online_icon;
    }

    @Override
    public void setBadgeValue(final int count) {
        // Integer division drops partial tables, so 10 players give 2 games.
        this.onlineItemAmount = count / PLAYERS_IN_GAME;
        this.badge.setText(String.valueOf(this.onlineItemAmount));
    }

    @Override
    protected void ShowDialog() {
        GamesOnlineDialog gamesOnline = new GamesOnlineDialog(this.mActivity, this.onlineItemAmount);
        gamesOnline.show();
    }
}
