/*
 * Runs MainActivity under Robolectric against StandInServer and checks two account actions:
 * signing out from the navigation drawer, and loading the achievements list. setUp clears the
 * static singletons, starts the server, registers alice in AccountManager and writes her profile
 * preferences, so each test begins signed in with the greeting dialog off. Requests the activity
 * starts are not run by the platform here. After each action the helpers call
 * NetworkServiceRunner.runStarted, which runs the queued service intents and then idles the main
 * looper so the results reach the screen.
 */
package ru.pelraro.park.bughouse.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.pelraro.park.bughouse.AuthRegActivity;
import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.auth.BughouseAccount;
import ru.pelraro.park.bughouse.network.service.NetworkServiceRunner;
import ru.pelraro.park.bughouse.other_fragments.achievements.AchievementItem;
import ru.pelraro.park.bughouse.other_fragments.achievements.AchievementsFragment;
import ru.pelraro.park.bughouse.ui.navigation.NavigationDrawer;
import stubs.server.StandInServer;

/**
 * The main screen's account actions against the stand-in server: log out from the drawer, which ends
 * the server session, and the achievements screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAccountTest {
    private Application app;
    private Account account;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before anything creates those singletons, so the activity built in this test
        // gets this test's Context rather than one kept from an earlier test.
        NetworkServiceRunner.reset();
        // As the platform does at start: the manifest's provider initialises Facebook (log out calls it).
        Robolectric.setupContentProvider(FacebookInitProvider.class, "ru.pelraro.park.bughouse.FacebookInitProvider");
        StandInServer.start(StandInServer.DEFAULT_PORT);
        account = new BughouseAccount("alice");
        // No password and no extras; the logout test counts accounts of this account's type to see
        // whether it was removed.
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        // The activity reads these keys as alice's profile: USER_ID is the id the achievements
        // request names, and the false flag keeps the greeting dialog from covering the screen.
        app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).edit().putString("USERNAME", "alice").putString("USER_ID", "1")
                .putString("SCORE", "1200").putBoolean("IS_NEED_SHOW_GREETING_DIALOG_FLAG", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
    }

    private static void logOut(MainActivity activity) {
        // The drawer header sits inside the drawer's ListView, so its parent is the list that
        // takes the item click.
        ListView items = (ListView) activity.getSideNavigation().getDrawerResult().getHeader().getParent();
        shadowOf(items).performItemClick(NavigationDrawer.SIGN_OUT_POSITION);
        // This idle lets the sign-out confirmation show; the positive button starts the logout,
        // and the second idle runs what that posted.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without this the logout request stays queued and no result ever reaches the activity.
        NetworkServiceRunner.runStarted();
    }

    @Test
    public void logOutEndsTheServerSessionOrShowsItsError() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the server gone the request fails: the snackbar shows the error and exactly one
        // account is still registered.
        StandInServer.stop();
        logOut(activity);
        assertEquals("Unexpected error",
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(1, AccountManager.get(app).getAccountsByType(account.type).length);

        StandInServer.start(StandInServer.DEFAULT_PORT);
        // A real session is stored as the account's token, so the second logout carries a session
        // the server can end.
        String session = StandInServer.users().openSession(StandInServer.users().find("alice"));
        AccountManager.get(app).setAuthToken(account, "ru.tp.buy_it.account.FULL_ACCESS", session);
        logOut(activity);
        // The server no longer knows the session, the account is gone, and the activity hands over
        // to AuthRegActivity and finishes.
        assertNull(StandInServer.users().bySession(session));
        assertEquals(0, AccountManager.get(app).getAccountsByType(account.type).length);
        assertEquals(AuthRegActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The achievements screen in the main layout, with its request answered. */
    private static void openAchievements(MainActivity activity) {
        // commitNow attaches the fragment at once, so whatever it starts on creation is already
        // queued when runStarted runs.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainLayout, AchievementsFragment.newInstance()).commitNow();
        NetworkServiceRunner.runStarted();
    }

    @Test
    public void achievementsListUnlocksWhatTheServerReturns() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openAchievements(activity);

        ListAdapter list = ((ListView) activity.findViewById(R.id.lvMain)).getAdapter();
        // alice has the server's achievements 1 and 6: rows 5 and 0.
        for (int row = 0; row < list.getCount(); row++) {
            // getmHidden returns a string. Every row other than those two must stay "true", so an
            // extra unlocked row also fails.
            assertEquals("row " + row, row == 0 || row == 5 ? "false" : "true",
                    ((AchievementItem) list.getItem(row)).getmHidden());
        }

        // A user the server does not know, and the server gone: the screen hears of each failure.
        app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).edit().putString("USER_ID", "99").commit();
        // USER_ID 99 is a user the server lacks, so the reopened fragment's request gets an error
        // answer.
        openAchievements(activity);
        assertEquals("Unexpected error", ShadowToast.getTextOfLatestToast());
        // Cleared so the next check sees only the toast from the stopped-server case.
        ShadowToast.reset();
        StandInServer.stop();
        openAchievements(activity);
        assertEquals("Unexpected error", ShadowToast.getTextOfLatestToast());
    }
}
