/*
 * Shared base for the lobby's action-bar icons. Each subclass constructor sets the menu item,
 * layout, badge and icon ids. init(Menu) then inflates that layout as the item's action view and
 * finds the badge and button. Taps on the badge or icon are forwarded to the action view, which
 * opens the subclass dialog only while a game exists and its engine reports a game in process.
 * init ends by hiding everything, so the hide and show methods need init to have run first.
 */
package ru.pelraro.park.bughouse.lobby.icons;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;

import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public abstract class BaseIcon {
    protected TextView badge;
    protected Button icon;
    protected FragmentActivity mActivity;
    protected RelativeLayout iconLayout;
    protected int onlineItemAmount;
    protected int menuItemId;
    protected int iconLayoutId;
    protected int iconId;
    protected int badgeId;

    abstract protected void ShowDialog();
    abstract public void setBadgeValue(int count);

    public BaseIcon(FragmentActivity activity) {
        mActivity = activity;
    }

    public void init(Menu menu) {
        MenuItem iconItem = menu.findItem(menuItemId);
        MenuItemCompat.setActionView(iconItem, iconLayoutId);
        iconLayout = (RelativeLayout) MenuItemCompat.getActionView(iconItem);
        badge = iconLayout.findViewById(badgeId);
        icon = iconLayout.findViewById(iconId);

        iconItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game game = GameContainer.getGame();
                if (game != null && game.getEngine().isGameInProcess()) {
                    ShowDialog();
                }
            }
        });

        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callOnClick runs the action view's listener, so the game check covers all three
                // touch targets.
                iconItem.getActionView().callOnClick();
            }
        });

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconItem.getActionView().callOnClick();
            }
        });

        hideIcon();
    }

    public void hideBadge() {
        badge.setVisibility(View.INVISIBLE);
    }

    public void showBadge() {
        badge.setVisibility(View.VISIBLE);
    }

    public void hideIcon() {
        hideBadge();
        icon.setVisibility(View.INVISIBLE);
    }

    public void showIcon() {
        // Showing or hiding the icon does the same to the badge.
        showBadge();
        icon.setVisibility(View.VISIBLE);
    }
}
