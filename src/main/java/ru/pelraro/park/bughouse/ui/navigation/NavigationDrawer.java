/*
 * Builds MainActivity's side drawer with a profile header and eight menu items, and turns each
 * item click into a navigation task. The constructor creates a NavigationTaskFactory, builds the
 * drawer, and then fills the header with the avatar, account name and score from the
 * MySharedPreferences held by GameContainer. The list position of a click is matched against the
 * *_POSITION constants. Each match calls a small method that takes the matching starter from the
 * factory and executes it. MyFragmentManager passes the same constants to canGo as target
 * positions.
 */
package ru.pelraro.park.bughouse.ui.navigation;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.squareup.picasso.Picasso;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.utils.Utils;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public class NavigationDrawer {
    private static final String LOG_TAG = "NavigationDrawer";

    /**
     * These values follow the order in which build adds the items, with 1 for the first item.
     * Inserting, removing or reordering items in build means changing them, and
     * MyFragmentManager's checks use the same values.
     */
    public static final int LOBBY_POSITION = 1;
    public static final int OFFLINE_GAME_POSITION = 2;
    public static final int ABOUT_POSITION = 3;
    public static final int COMMUNITY_POSITION = 4;
    public static final int FEEDBACK_POSITION = 5;
    public static final int CHAT_POSITION = 6;
    public static final int SETTINGS_POSITION = 7;
    public static final int SIGN_OUT_POSITION = 8;

    private MainActivity activity;
    private Toolbar mToolbar = null;
    private Drawer.Result drawerResult = null;
    /**
     * Created once per drawer; every click method takes its starter from this one factory.
     */
    private final NavigationTaskFactory mTaskFactory;
    /**
     * Profile source, possibly null; refreshScoreView replaces it with GameContainer's current
     * instance on every call.
     */
    MySharedPreferences mMySharedPreferences;

    /**
     * Order matters: build must run before showProfile, because showProfile reads the header from
     * drawerResult, which stays null until build assigns it.
     */
    public NavigationDrawer(MainActivity activity, Toolbar toolbar) {
        this.activity = activity;
        mMySharedPreferences = GameContainer.getMySharedPreferences();
        mTaskFactory = new NavigationTaskFactory(activity);
        mToolbar = toolbar;

        build();
        showProfile();
    }

    private void showProfile() {
        // The header layout R.layout.drawer_header must contain my_avatar, username and score,
        // since they are looked up without null checks.
        ImageView imageView = drawerResult.getHeader().findViewById(R.id.my_avatar);

        if (mMySharedPreferences != null) {
            String url = mMySharedPreferences.getPhotoURI();
            // A stored empty URI becomes null, because Picasso rejects an empty path, while for a
            // null path it simply shows the placeholder.
            if ((url != null) && url.length() == 0)
                url = null;

            Picasso.with(activity)
                    .load(url)
                    .placeholder(R.drawable.person_default) //Ресурс, который будет отображаться во время загрузки.
                    .error(R.drawable.person_default) //Ресурс, который отображается при ошибке загрузки.
                    .fit() //подгоняет размер картинки под размер ImageView.
                    .into(imageView);

            ((TextView) drawerResult.getHeader().findViewById(R.id.username)).setText(mMySharedPreferences.getAccountName(activity));
            // The score is filled in by refreshScoreView, which also reloads mMySharedPreferences
            // from GameContainer.
            refreshScoreView();
        } else {
            // Without a profile the header keeps its layout defaults and no avatar is loaded.
            Log.e(LOG_TAG, "show null Profile in Drawer");
        }
    }

    private void build() {
        // Eight items in a fixed order. Only the first gets an identifier, and the click handler
        // dispatches by position, not by identifier.
        drawerResult = new Drawer()
                .withActivity(activity)
                .withToolbar(mToolbar)
                .withHeader(R.layout.drawer_header)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_item_online).withIcon(getSupportDrawable
                                (R.drawable.icon_play_online_dark)).withIdentifier(1),

                        new PrimaryDrawerItem().withName(R.string.drawer_item_local_gameplay).withIcon(getSupportDrawable
                                (R.drawable.icon_person_dark)),
                        new SecondaryDrawerItem().withName(R.string.drawer_item_about).withIcon(getSupportDrawable
                                (R.drawable.icon_info_dark)).setEnabled(true),
                        new SecondaryDrawerItem().withName(R.string.drawer_item_community).withIcon(getSupportDrawable
                                (R.drawable.icon_community_dark)),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_feedback).withIcon(getSupportDrawable
                                (R.drawable.icon_feedback_dark)),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_chat).withIcon(getSupportDrawable
                                (R.drawable.icon_group_chat_dark)),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_settings).withIcon(getSupportDrawable
                                (R.drawable.icon_settings_dark)),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_log_out).withIcon(getSupportDrawable
                                (R.drawable.icon_logout_dark))

                )
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Any open soft keyboard is hidden each time the drawer opens.
                        Utils.hideSoftKeyboard(activity);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {

                    }
                })
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem iDrawerItem) {
                        // Only Nameable items are dispatched, and a position without a matching
                        // case does nothing.
                        if (iDrawerItem instanceof Nameable) {
                            switch (position) {
                                case LOBBY_POSITION://Online Game
                                    // The online item opens the lobby, not the board; the board
                                    // has its own method, addPagerBoardOnlineFragment.
                                    startLobbyFragment();
                                    break;
                                case OFFLINE_GAME_POSITION://Local Gameplay
                                    addPagerBoardOfflineFragment();
                                    break;
                                case ABOUT_POSITION:
                                    addHelpFragment();
                                    break;
                                case COMMUNITY_POSITION:
                                    addCommunityLink();
                                    break;
                                case FEEDBACK_POSITION:
                                    feedbackLink();
                                    break;
                                case CHAT_POSITION:
                                    addChatFragment();
                                    break;
                                case SETTINGS_POSITION:
                                    addSettingsFragment();
                                    break;
                                case SIGN_OUT_POSITION:
                                    signOut();
                                    break;
                            }
                        }
                    }
                }).build();


    }

    /**
     * Each wrapper below executes one starter from the factory; the starters are created once, so
     * every click reuses the same instance.
     */
    public void addChatFragment() {
        mTaskFactory.getChatStarter().execute();
    }

    public Drawer.Result getDrawerResult() {
        return drawerResult;
    }

    public void addSettingsFragment() {
        mTaskFactory.getSettingsScreenStarter().execute();
    }

    public void feedbackLink() {
        mTaskFactory.getFeedbackFragmentStarter().execute();
    }

    private void addCommunityLink() {
        mTaskFactory.getCommunityLinkStarter().execute();
    }

    public void signOut() {
        mTaskFactory.getSignOutStarter().execute();
    }

    public void addHelpFragment() {
        mTaskFactory.getHelpScreenStarter().execute();
    }

    public void addPagerBoardOfflineFragment() {
        mTaskFactory.getOfflineGameStarter().execute();
    }

    public void startLobbyFragment() {
        mTaskFactory.getLobbyScreenStarter().execute();
    }

    public void addPagerBoardOnlineFragment() {
        // The online starter is driven through showBoardScreenFragment rather than execute, and no
        // drawer item calls this method.
        mTaskFactory.getOnlineGameStarter().showBoardScreenFragment();
    }

    /**
     * ContextCompat loads the icon drawable through the compatibility layer, so the same call
     * works across API levels.
     */
    private Drawable getSupportDrawable(int id) {
        return ContextCompat.getDrawable(activity, id);
    }

    /**
     * Called by showProfile and public for later refreshes; it needs build to have run so that the
     * header exists. With no profile it logs an error and leaves the previous score text.
     */
    public void refreshScoreView() {
        // The container's profile is replaced with every new online game, so it is read again here.
        mMySharedPreferences = GameContainer.getMySharedPreferences();
        if (mMySharedPreferences != null) {
            TextView textView = drawerResult.getHeader().findViewById(R.id.score);
            textView.setText(String.valueOf
                    (mMySharedPreferences.getScore()));
        } else {
            Log.e(LOG_TAG, "show null score in Profile in Drawer");
        }
    }
}
