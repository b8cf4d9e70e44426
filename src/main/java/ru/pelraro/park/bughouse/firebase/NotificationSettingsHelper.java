/*
 * Decides whether an incoming push may be shown, based on the default shared preferences. It also
 * logs one analytics event that names the outcome. The master switch is checked before the
 * quiet-hours window. The window is stored as minutes since midnight and may wrap past midnight.
 */
package ru.pelraro.park.bughouse.firebase;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

public class NotificationSettingsHelper {
    private static final String SETTINGS_DENIED_TIME = "SETTINGS_DENIED_TIME";
    private static final String SETTINGS_NOTIFICATION_DENIED = "SETTINGS_NOTIFICATION_DENIED";
    private static final String NOTIFICATION_RECEIVED = "NOTIFICATION_RECEIVED";
    private Context mContext;
    private FirebaseAnalytics firebaseAnalytics;

    NotificationSettingsHelper(Context context) {
        mContext = context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Each call logs exactly one event: denied by settings, denied by time, or received. The
     * checks stop at the first refusal.
     */
    public boolean isReceiveAllowed() {
        if (!isSettingsAllowed()) {
            firebaseAnalytics.logEvent(SETTINGS_NOTIFICATION_DENIED, null);
            return false;
        }
        if (!isAllowedTime()) {
            firebaseAnalytics.logEvent(SETTINGS_DENIED_TIME, null);
            return false;
        }
        firebaseAnalytics.logEvent(NOTIFICATION_RECEIVED, null);
        return true;
    }

    private boolean isSettingsAllowed() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A missing preference counts as notifications turned on, as on the settings screen.
        return sharedPreferences.getBoolean("push_switch", true);
    }


    private boolean isAllowedTime() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // When quiet hours are switched off, the start and finish values are never read.
        if (!sharedPreferences.getBoolean("do_not_disturb_switch", false)) return true;
        final int startPreferences = sharedPreferences.getInt("do_not_disturb_start", 0);
        final int finishPreferences = sharedPreferences.getInt("do_not_disturb_finish", 0);
        // Local wall-clock time in minutes, e.g. 23:30 gives 23 * 60 + 30 = 1410.
        final int currentTimeInMinutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        // Both bounds are exclusive, so a start of 780 and a finish of 840 block 800 but allow
        // exactly 780 or 840.
        if (finishPreferences > startPreferences) {
            if (currentTimeInMinutes > startPreferences && currentTimeInMinutes < finishPreferences) {
                return false;
            }
        } else if (finishPreferences < startPreferences) {
            // The quiet period wraps past midnight
            if (currentTimeInMinutes > startPreferences || currentTimeInMinutes < finishPreferences) {
                return false;
            }
        }
        return true;
    }
}
