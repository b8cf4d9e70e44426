/*
 * Creates the nine navigation starters once and hands them out through getters, for
 * NavigationDrawer to run on item clicks. All starters receive the activity's base context and one
 * shared MyFragmentManager. Building the factory also builds that manager, which looks up and
 * configures the toolbar, so the activity's layout must be set before the factory is created.
 */
package ru.pelraro.park.bughouse.ui.navigation;

import android.content.Context;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.ui.navigation.tasks.game_tasks.OfflineGameStarter;
import ru.pelraro.park.bughouse.ui.navigation.tasks.game_tasks.OnlineGameStarter;
import ru.pelraro.park.bughouse.ui.navigation.tasks.simple_tasks.ChatStarter;
import ru.pelraro.park.bughouse.ui.navigation.tasks.simple_tasks.CommunityLinkStarter;
import ru.pelraro.park.bughouse.ui.navigation.tasks.simple_tasks.FeedbackLinkStarter;
import ru.pelraro.park.bughouse.ui.navigation.tasks.simple_tasks.HelpScreenStarter;
import ru.pelraro.park.bughouse.ui.navigation.tasks.simple_tasks.LobbyScreenStarter;
import ru.pelraro.park.bughouse.ui.navigation.tasks.simple_tasks.SettingsScreenStarter;
import ru.pelraro.park.bughouse.ui.navigation.tasks.simple_tasks.SignOutStarter;

public class NavigationTaskFactory {
    /**
     * One instance of each starter; each getter returns the object made in the constructor, never
     * a new one.
     */
    private final ChatStarter mChatStarter;
    private final SettingsScreenStarter mSettingsScreenStarter;
    private final CommunityLinkStarter mCommunityLinkStarter;
    private final SignOutStarter mSignOutStarter;
    private final HelpScreenStarter mHelpScreenStarter;
    private final FeedbackLinkStarter mFeedbackFragmentStarter;
    private OfflineGameStarter mOfflineGameStarter;
    private OnlineGameStarter mOnlineGameStarter;
    private LobbyScreenStarter mLobbyScreenStarter;

    public NavigationTaskFactory(MainActivity activity) {
        // getBaseContext gives the starters the activity's underlying context, not the activity
        // object itself.
        Context context = activity.getBaseContext();
        // A single manager is shared by all starters; creating it calls setSupportActionBar on the
        // activity as a side effect.
        MyFragmentManager fragmentManager = new MyFragmentManager(activity);
        mOfflineGameStarter = new OfflineGameStarter(context, fragmentManager);
        mSettingsScreenStarter = new SettingsScreenStarter(context, fragmentManager);
        mCommunityLinkStarter = new CommunityLinkStarter(context, fragmentManager);
        mFeedbackFragmentStarter = new FeedbackLinkStarter(context, fragmentManager);
        mSignOutStarter = new SignOutStarter(context, fragmentManager);
        mHelpScreenStarter = new HelpScreenStarter(context, fragmentManager);
        mOnlineGameStarter = new OnlineGameStarter(context, fragmentManager);
        mLobbyScreenStarter = new LobbyScreenStarter(context, fragmentManager);
        mChatStarter = new ChatStarter(context, fragmentManager);
    }

    public OfflineGameStarter getOfflineGameStarter() {
        return mOfflineGameStarter;
    }

    public SettingsScreenStarter getSettingsScreenStarter() {
        return mSettingsScreenStarter;
    }

    public FeedbackLinkStarter getFeedbackFragmentStarter() {
        return mFeedbackFragmentStarter;
    }

    public CommunityLinkStarter getCommunityLinkStarter() {
        return mCommunityLinkStarter;
    }

    public SignOutStarter getSignOutStarter() {
        return mSignOutStarter;
    }

    public HelpScreenStarter getHelpScreenStarter() {
        return mHelpScreenStarter;
    }

    /**
     * NavigationDrawer uses this starter through showBoardScreenFragment rather than execute.
     */
    public OnlineGameStarter getOnlineGameStarter() {
        return mOnlineGameStarter;
    }

    public LobbyScreenStarter getLobbyScreenStarter() {
        return mLobbyScreenStarter;
    }

    public ChatStarter getChatStarter() {
        return mChatStarter;
    }
}
