/*
 * Runs the main screen as a user would: MainActivity built under Robolectric for a signed-in user
 * "alice", then driven by drawer clicks, back presses, broadcasts and preference clicks. Each test
 * checks what follows in the fragment shown, the activity started, the dialog raised or the
 * notification posted. Screens are read from the fragment in mainLayout, drawer items are clicked
 * by the NavigationDrawer position constants, and dialogs are confirmed through their positive
 * button. GameContainer and its stored results are reset before each test, and the default time
 * zone is restored afterwards because one test changes it.
 */
package ru.pelraro.park.bughouse.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.SplashScreenActivity;
import ru.pelraro.park.bughouse.board.fragments.offline_fragments.PagerBoardOfflineFragment;
import ru.pelraro.park.bughouse.board.fragments.online_fragments.PagerBoardOnlineFragment;
import ru.pelraro.park.bughouse.chat.group_chat.GroupChatFragment;
import ru.pelraro.park.bughouse.chat.partners_chat.GameChatItem;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.firebase.MyFirebaseMessagingService;
import ru.pelraro.park.bughouse.lobby.LobbyFragment;
import ru.pelraro.park.bughouse.other_fragments.about_fragment.HelpFragment;
import ru.pelraro.park.bughouse.other_fragments.about_fragment.helper.CustomLinkMovementMethod;
import ru.pelraro.park.bughouse.other_fragments.settings.MyPreferenceFragment;
import ru.pelraro.park.bughouse.other_fragments.settings.SettingsActivity;
import ru.pelraro.park.bughouse.other_fragments.settings.TimePreference;
import ru.pelraro.park.bughouse.utils.SoundManager;
import ru.pelraro.park.bughouse.utils.notifications.NotificationManager;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.WebSocketReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.park.bughouse.ui.navigation.NavigationDrawer.*;

/**
 * What the main screen does, each started as a user starts it: through MainActivity and its drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ACCOUNT_TYPE = "ru.pelraro.park.bughouse.account";
    private Application app;
    private SharedPreferences settings;
    /**
     * Saved because the greeting test changes the default zone, and tearDown puts it back.
     */
    private TimeZone timeZone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The system starts the manifest's init providers with the app; Robolectric leaves them to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.pelraro.park.bughouse.firebaseinitprovider");
        // Both providers are started by hand, like the Firebase one.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "ru.pelraro.park.bughouse.FacebookInitProvider");
        Account account = new Account("alice", ACCOUNT_TYPE);
        AccountManager.get(app).addAccountExplicitly(account, "secret", null);
        AccountManager.get(app).setAuthToken(account, "ru.tp.buy_it.account.FULL_ACCESS", "s1");
        // With the account and these PROFILE values the drawer header shows alice and her score;
        // the greeting stays off unless a test turns it on.
        app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).edit().putString("USERNAME", "alice")
                .putString("SCORE", "1200").putString("PHOTO_URI", "")
                .putBoolean("IS_NEED_SHOW_GREETING_DIALOG_FLAG", false).commit();
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        GameContainer.clearGame();
        // The activity reads these stored results, so none may carry over from another test.
        GameContainer.setOfflineGameResult(null);
        GameContainer.setOnlineGameResult(null);
        timeZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    private static void idle() {
        // Moves the clock one second, so short delayed tasks run as well as those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Robolectric draws no frames, so the drawer's slide is stepped here as frames would step it.
     */
    private static void slideDrawer(MainActivity activity) {
        // The header's grandparent is the drawer view whose scroller moves the slide.
        View drawerLayout = (View) activity.getSideNavigation().getDrawerResult().getHeader().getParent().getParent();
        // A hundred frames of 16 ms, 1.6 s in all, enough for the drawer to settle.
        for (int i = 0; i < 100; i++) {
            drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    private static void click(MainActivity activity, int position) {
        // The header sits in the drawer's ListView, whose rows match the position constants.
        ListView items = (ListView) activity.getSideNavigation().getDrawerResult().getHeader().getParent();
        shadowOf(items).performItemClick(position);
        idle();
    }

    private static void confirmLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Intent nextStarted(MainActivity activity) {
        // Takes the intent off the queue, so each call sees the next started activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensOnTheLobbyWithTheProfileInTheDrawerHeader() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(screen(activity) instanceof LobbyFragment);
        View header = activity.getSideNavigation().getDrawerResult().getHeader();
        assertEquals("alice", ((TextView) header.findViewById(R.id.username)).getText().toString());
        assertEquals("1200", ((TextView) header.findViewById(R.id.score)).getText().toString());
        ImageView avatar = header.findViewById(R.id.my_avatar);
        // PHOTO_URI is empty, so the avatar falls back to the default picture.
        assertEquals(R.drawable.person_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerItemsOpenTheirTargets() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        click(activity, OFFLINE_GAME_POSITION);
        assertTrue(screen(activity) instanceof PagerBoardOfflineFragment);
        // Leaving the running game asks first, then opens the chosen item.
        click(activity, ABOUT_POSITION);
        confirmLatestDialog();
        assertTrue(screen(activity) instanceof HelpFragment);
        TextView link = activity.findViewById(R.id.teamChessLink);
        // Links on the help screen use the app's own movement method.
        assertTrue(link.getMovementMethod() instanceof CustomLinkMovementMethod);

        click(activity, LOBBY_POSITION);
        assertTrue(screen(activity) instanceof LobbyFragment);

        click(activity, COMMUNITY_POSITION);
        // The community item opens an outside link rather than a fragment.
        assertEquals(Uri.parse(activity.getString(R.string.chat_telegram_link)), nextStarted(activity).getData());

        // No store app: the feedback link falls back to the direct one.
        Uri direct = Uri.parse(activity.getString(R.string.google_play_direct_link));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the direct link resolves to an activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, direct), browser);
        // With checkActivities on, starting an intent that resolves nowhere throws, so the store
        // link fails and the app falls back to the direct one.
        shadowOf(app).checkActivities(true);
        click(activity, FEEDBACK_POSITION);
        // Turned off again so the settings activity started below is not checked.
        shadowOf(app).checkActivities(false);
        assertEquals(direct, nextStarted(activity).getData());

        click(activity, CHAT_POSITION);
        assertTrue(screen(activity) instanceof GroupChatFragment);

        click(activity, SETTINGS_POSITION);
        // Settings are a separate activity, not a fragment in mainLayout.
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        click(activity, SIGN_OUT_POSITION);
        // Signing out asks first.
        assertEquals(activity.getString(R.string.logout_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void greetingFollowsItsScheduleUntilNeverShow() {
        // At GMT+3 the meetings at 08:30 and 18:30 GMT read as 11:30 and 21:30.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        // The flag turned on in setUp's PROFILE makes the greeting show on start.
        app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).edit().putBoolean("IS_NEED_SHOW_GREETING_DIALOG_FLAG", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(first).getMessage().toString();
        // The meetings at 08:30 and 18:30 GMT, in local time.
        assertTrue(message, message.contains("alice") && message.contains("11:30") && message.contains("21:30"));
        confirmLatestDialog();

        controller.pause().resume();
        // The first resume after confirming shows no new greeting.
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().resume();
        AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
        // The second resume shows a new one.
        assertNotSame(first, third);

        ((CheckBox) third.findViewById(R.id.checkbox)).setChecked(true);
        confirmLatestDialog();
        controller.pause().resume();
        controller.pause().resume();
        // After that, two more resumes raise no new greeting.
        assertSame(third, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backClosesTheDrawerThenAsksThenLeavesWithTheSplash() {
        // The splash starts MainActivity; building it from that intent lets the test see the
        // splash finish at the end.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent start = shadowOf(splash.get()).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();

        // The toolbar's hamburger opens the drawer; back closes it and nothing else.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The hamburger is the toolbar's ImageButton; it is found by type.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        slideDrawer(activity);
        assertTrue(activity.getSideNavigation().getDrawerResult().isDrawerOpen());
        // With the drawer open, back only closes it.
        activity.onBackPressed();
        slideDrawer(activity);
        assertFalse(activity.getSideNavigation().getDrawerResult().isDrawerOpen());
        assertFalse(activity.isFinishing());

        click(activity, OFFLINE_GAME_POSITION);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.finish_game_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming ends the offline game: back to the lobby with no game left.
        confirmLatestDialog();
        assertTrue(screen(activity) instanceof LobbyFragment);
        assertEquals(null, GameContainer.getGame());

        // A lobby search (the server has placed us) asks before it is quit.
        GameContainer.initGame(app, false, 5, "g1");
        activity.sendBroadcast(new Intent(WebSocketReceiver.broadcastFilter).putExtra("TYPE", "START_LOBBY"));
        idle();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.cancel_lobby_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirmLatestDialog();
        // Cancelling the search keeps the activity open.
        assertFalse(activity.isFinishing());

        click(activity, ABOUT_POSITION);
        activity.onBackPressed();
        idle();
        // From the help screen back finishes MainActivity, and with it the splash.
        assertTrue(activity.isFinishing());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void settingsSaveSwitchesAndQuietTimesInTheirSummaries() {
        // US locale fixes the 12-hour format of the summaries.
        Locale.setDefault(Locale.US);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        MyPreferenceFragment root = (MyPreferenceFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        ((SwitchPreferenceCompat) root.findPreference("setting_sound_switch_key")).performClick();
        // The sound switch defaults to on, so one click turns it off.
        assertFalse(settings.getBoolean("setting_sound_switch_key", true));

        root.findPreference(MyPreferenceFragment.PUSH_SCREEN).performClick();
        // Opening the push screen replaces the fragment, so it is looked up again by its tag.
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.settings_notification_screen_toolbar_title), toolbar.getTitle().toString());
        MyPreferenceFragment push = (MyPreferenceFragment)
                activity.getSupportFragmentManager().findFragmentByTag(MyPreferenceFragment.PUSH_SCREEN);
        SwitchPreferenceCompat quiet = push.findPreference(MyPreferenceFragment.DO_NOT_DISTURB_SWITCH);
        quiet.performClick();
        // The quiet time switch defaults to off; the click turns it on.
        assertTrue(settings.getBoolean(MyPreferenceFragment.DO_NOT_DISTURB_SWITCH, false));

        TimePreference start = push.findPreference(MyPreferenceFragment.DO_NOT_DISTURB_START);
        start.performClick();
        idle();
        // The time dialog is a DialogFragment under the preference library's dialog tag.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog)
                ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG")).getDialog();
        TimePicker picker = dialog.findViewById(R.id.edit);
        picker.setHour(22);
        picker.setMinute(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The start is stored as minutes of the day: 22 * 60 = 1320.
        assertEquals(22 * 60, settings.getInt(MyPreferenceFragment.DO_NOT_DISTURB_START, 0));
        assertEquals("10:00 PM", start.getSummary().toString());
        // The finish was never set, so it reads as 0, shown as 12:00 AM.
        assertEquals("From 10:00 PM to 12:00 AM", quiet.getSummary().toString());
    }

    @Test
    public void soundsAndNotificationsFollowTheirSettings() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The SoundPool is reached through SoundManager's private field so its shadow can report
        // what was played.
        Field pool = SoundManager.class.getDeclaredField("sp");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(activity.getSoundManager()));

        // Sounds are requested by broadcast through the WebSocketReceiver filter.
        activity.sendBroadcast(new Intent(WebSocketReceiver.broadcastFilter).putExtra("TYPE", "PLAY_STEP_SOUND"));
        idle();
        assertTrue(sounds.wasResourcePlayed(R.raw.step_sound));
        settings.edit().putBoolean("setting_sound_switch_key", false).commit();
        activity.sendBroadcast(new Intent(WebSocketReceiver.broadcastFilter).putExtra("TYPE", "PLAY_CHAT_SOUND"));
        idle();
        // With the sound switch off, the chat sound is not played.
        assertFalse(sounds.wasResourcePlayed(R.raw.chat_sound));

        android.app.NotificationManager system = app.getSystemService(android.app.NotificationManager.class);
        new NotificationManager(app).showGameMoveNotification();
        assertEquals(1, shadowOf(system).size());
        // The notification's channel is registered with the system.
        assertNotNull(system.getNotificationChannel(shadowOf(system).getAllNotifications().get(0).getChannelId()));
        settings.edit().putBoolean("settings_notification_switch_key", false).commit();
        new NotificationManager(app).showPartnerChatNotification(
                new GameChatItem(GameChatItem.ChatItemType.MESSAGE_IN, "hi", 0L));
        // With notifications off, the partner chat notification is not posted; the count stays at
        // 1.
        assertEquals(1, shadowOf(system).size());
        // Coming back to the app clears them.
        controller.pause().resume();
        assertEquals(0, shadowOf(system).size());
    }

    @Test
    public void infoPushFollowsThePushSwitchAndTheQuietTime() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle payload = new Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.body", "news");
        payload.putString("type", "info");
        RemoteMessage info = new RemoteMessage(payload);
        android.app.NotificationManager system = app.getSystemService(android.app.NotificationManager.class);
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // From two minutes before now to two after, wrapping through midnight when needed, so now
        // lies inside.
        settings.edit().putInt(MyPreferenceFragment.DO_NOT_DISTURB_START, (minutes + 1438) % 1440)
                .putInt(MyPreferenceFragment.DO_NOT_DISTURB_FINISH, (minutes + 2) % 1440).commit();

        // Push is on until switched off; the quiet time counts only while its switch is on.
        service.onMessageReceived(info);
        // The quiet time switch is still off, so the push shows.
        assertEquals(1, shadowOf(system).size());
        system.cancelAll();
        settings.edit().putBoolean(MyPreferenceFragment.DO_NOT_DISTURB_SWITCH, true).commit();
        service.onMessageReceived(info);
        // With the switch on, the same push falls in the quiet time and is not shown.
        assertEquals(0, shadowOf(system).size());
        settings.edit().putBoolean(MyPreferenceFragment.DO_NOT_DISTURB_SWITCH, false)
                .putBoolean(MyPreferenceFragment.PUSH_SWITCH, false).commit();
        service.onMessageReceived(info);
        // With the push switch off nothing shows, even with the quiet time off.
        assertEquals(0, shadowOf(system).size());
    }

    @Test
    public void recreationRestoresTheSavedScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A recreated activity with no game comes back to the lobby.
        controller.recreate();
        assertTrue(screen(controller.get()) instanceof LobbyFragment);

        click(controller.get(), OFFLINE_GAME_POSITION);
        Game offline = GameContainer.getGame();
        controller.recreate();
        idle();
        assertTrue(screen(controller.get()) instanceof PagerBoardOfflineFragment);
        // The game lives in GameContainer, so the recreated screen shows the same offline game.
        assertSame(offline, GameContainer.getGame());

        GameContainer.clearGame();
        GameContainer.initLobby(app);
        GameContainer.initGame(app, false, 5, "g1");
        GameContainer.getGame().getEngine().startGame();
        // Marks the online game as started, as the server's start would.
        GameContainer.setIsGameStart(true);
        // START_GAME switches the screen to the online boards.
        controller.get().sendBroadcast(new Intent(WebSocketReceiver.broadcastFilter).putExtra("TYPE", "START_GAME"));
        idle();
        assertTrue(screen(controller.get()) instanceof PagerBoardOnlineFragment);
        controller.recreate();
        idle();
        // Recreation brings back the online boards as well.
        assertTrue(screen(controller.get()) instanceof PagerBoardOnlineFragment);
    }
}
