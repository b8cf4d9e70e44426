/*
 * Feeds FCM messages to MyFirebaseMessagingService and checks when an info push becomes a
 * notification: the push switch must be on and the time of day must lie outside the do-not-disturb
 * window. FirebaseAnalytics is shadowed so the events the service logs can be compared in order.
 * The window is stored in minutes of the day, set relative to now, and checked once more through
 * NotificationSettingsHelper, retrying when the clock crosses a minute meanwhile.
 */
package ru.pelraro.park.bughouse.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ru.pelraro.park.bughouse.utils.notifications.BaseNotification;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushMessageTest.RecordingAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class PushMessageTest {
    private Application app;
    private SharedPreferences settings;

    /** Records the analytics events, which have no collector in this host. */
    @Implements(FirebaseAnalytics.class)
    public static class RecordingAnalytics {
        /**
         * Static, so the events of every analytics instance land here; setUp clears it.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Only event names are kept, in the order logged, which the test compares.
            events.add(name);
        }
    }

    @Before
    public void setUp() {
        // The Firebase setup must exist before the messaging service is created.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.pelraro.park.bughouse.firebaseinitprovider");
        app = RuntimeEnvironment.getApplication();
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        RecordingAnalytics.events.clear();
    }

    @Test
    public void infoPushShowsOnlyWithTheSwitchOnAndOutsideTheQuietTime() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        int now = minuteOfDay();
        // A window from 10 to 20 minutes ahead turns the quiet time on but leaves now outside it.
        window(now + 10, now + 20);

        service.onMessageReceived(push("news"));
        // The promo push leaves the info notification alone, so "news" is still the one shown.
        service.onMessageReceived(push(null));
        Notification shown = notifications.getNotification(BaseNotification.NOTIFICATION_TYPE.INFO.getValue());
        assertEquals("news", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Cleared so the later null check sees only what the next pushes post.
        manager.cancelAll();

        settings.edit().putBoolean("push_switch", false).commit();
        service.onMessageReceived(push("off"));
        settings.edit().putBoolean("push_switch", true).commit();
        // From five minutes ago to five ahead: now falls inside.
        window(now - 5, now + 5);
        service.onMessageReceived(push("quiet"));
        assertNull(notifications.getNotification(BaseNotification.NOTIFICATION_TYPE.INFO.getValue()));
        // Traced: "news" logs NOTIFICATION_RECEIVED, the promo push logs nothing, "off" the denial
        // by switch and "quiet" the denial by time.
        assertEquals(Arrays.asList("NOTIFICATION_RECEIVED", "SETTINGS_NOTIFICATION_DENIED", "SETTINGS_DENIED_TIME"),
                RecordingAnalytics.events);
    }

    @Test
    public void quietTimeBlocksOnlyTheMinutesStrictlyInsideIt() {
        NotificationSettingsHelper helper = new NotificationSettingsHelper(app);
        // A window starting now still allows, as does one ending now: neither boundary minute is
        // blocked.
        assertTrue(allowed(helper, 0, 1));
        assertTrue(allowed(helper, -1, 0));
        assertFalse(allowed(helper, -1, 1));
        // A window that passes midnight: from a minute ago to two minutes before now, next day.
        assertFalse(allowed(helper, -1, -2));
        // Start equal to finish blocks no minute.
        assertTrue(allowed(helper, 0, 0));
    }

    /** Whether a push is allowed with the quiet time set in minutes from now; retried if the minute turns meanwhile. */
    private boolean allowed(NotificationSettingsHelper helper, int start, int finish) {
        // Setting the window and checking must happen within one minute, otherwise the offsets no
        // longer match now.
        while (true) {
            int now = minuteOfDay();
            window(now + start, now + finish);
            boolean allowed = helper.isReceiveAllowed();
            if (minuteOfDay() == now) return allowed;
        }
    }

    private void window(int start, int finish) {
        // Adding 1440 before the remainder keeps it in 0..1439: with now at 0 an offset of -1
        // becomes 1439.
        settings.edit().putBoolean("do_not_disturb_switch", true).putInt("do_not_disturb_start", (start + 1440) % 1440)
                .putInt("do_not_disturb_finish", (finish + 1440) % 1440).commit();
    }

    private static int minuteOfDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /** A notification message with data type=info, as FCM delivers it; a null body gives another type. */
    private static RemoteMessage push(String body) {
        Bundle bundle = new Bundle();
        // With gcm.n.e set to 1 RemoteMessage reads the bundle as a notification message whose
        // body is gcm.n.body.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", body == null ? "update" : body);
        bundle.putString("type", body == null ? "promo" : "info");
        return new RemoteMessage(bundle);
    }
}
