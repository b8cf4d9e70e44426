package ru.pelraro.park.bughouse.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import ru.pelraro.park.bughouse.AuthRegActivity;
import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.auth.BughouseAccount;
import ru.pelraro.park.bughouse.main.BaseMainActivity;
import ru.pelraro.park.bughouse.network.service.NetworkServiceRunner;
import ru.pelraro.park.bughouse.network.service.ServiceHelper;
import ru.pelraro.park.bughouse.other_fragments.achievements.AchievementItem;
import ru.pelraro.park.bughouse.other_fragments.achievements.AchievementsFragment;
import ru.pelraro.park.bughouse.utils.receiver.LogOutCompletedReceiver;
import ru.pelraro.park.bughouse.utils.receiver.ReceiverManager;
import stubs.server.StandInServer;

/**
 * The account jobs of the main screen against the stand-in server: the server sign-out through
 * MainActivity's LogOutCompletedReceiver, and the achievements screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAccountTest {
    private Application app;
    private Account account;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        NetworkServiceRunner.reset();
        StandInServer.start(StandInServer.DEFAULT_PORT);
        account = new BughouseAccount("alice");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        app.getSharedPreferences("PROFILE", 0).edit().putString("USERNAME", "alice").putString("USER_ID", "1")
                .putString("SCORE", "1200").putBoolean("IS_NEED_SHOW_GREETING_DIALOG_FLAG", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
    }

    private static LogOutCompletedReceiver logOutReceiver(MainActivity activity) throws Exception {
        Field receiverManager = BaseMainActivity.class.getDeclaredField("receiverManager");
        receiverManager.setAccessible(true);
        return ((ReceiverManager) receiverManager.get(activity)).getLogOutCompletedReceiver();
    }

    @Test
    public void serverSignOutEndsTheSessionAndOpensTheAuthScreenOrShowsItsError() throws Exception {
        AccountManager.get(app).setAuthToken(account, "ru.tp.buy_it.account.FULL_ACCESS", "unknown");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        logOutReceiver(activity).setLogOutRequestId(ServiceHelper.get(app).signOut());
        NetworkServiceRunner.runStarted();
        assertEquals("Unexpected error",
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(1, AccountManager.get(app).getAccountsByType(account.type).length);

        String session = StandInServer.users().openSession(StandInServer.users().find("alice"));
        AccountManager.get(app).setAuthToken(account, "ru.tp.buy_it.account.FULL_ACCESS", session);
        logOutReceiver(activity).setLogOutRequestId(ServiceHelper.get(app).signOut());
        NetworkServiceRunner.runStarted();
        assertNull(StandInServer.users().bySession(session));
        assertEquals(0, AccountManager.get(app).getAccountsByType(account.type).length);
        assertEquals(AuthRegActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void achievementsListUnlocksWhatTheServerReturns() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainLayout, AchievementsFragment.newInstance()).commitNow();
        NetworkServiceRunner.runStarted();
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter list = ((ListView) activity.findViewById(R.id.lvMain)).getAdapter();
        // alice has the server's achievements 1 and 6: rows 5 and 0.
        for (int row = 0; row < list.getCount(); row++) {
            assertEquals("row " + row, row == 0 || row == 5 ? "false" : "true",
                    ((AchievementItem) list.getItem(row)).getmHidden());
        }
    }
}
