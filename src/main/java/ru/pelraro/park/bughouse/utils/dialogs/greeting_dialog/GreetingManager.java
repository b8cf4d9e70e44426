/*
 * Decides when the greeting dialog appears and supplies the meeting times shown in it and in the
 * schedule dialog. Each tryShowGreetingDialog call is counted in shared preferences. The dialog
 * appears only when that count equals a stored threshold, and the threshold then doubles, so shows
 * become rarer. A stored flag, cleared by neverShow, stops showing entirely. Meeting times are
 * fixed UTC clock times, shifted to the device's zone through TimeZoneUtils.
 */
package ru.pelraro.park.bughouse.utils.dialogs.greeting_dialog;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Date;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.lobby.dialogs.ScheduleDialog;
import ru.pelraro.park.bughouse.lobby.helper.Lobby;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public class GreetingManager {
    private static final String LOG_TAG = "GreetingManager";
    private static final String mTimeFormat = "hh:mm";
    // The interval between greeting dialogs is multiplied by this value after each show
    private static final int mDelayCoefficient = 2;

    private final TimeZoneUtils mTimeZoneUtils;

    private MySharedPreferences mMySharedPreferences;

    private MainActivity mActivity;

    /**
     * Meeting times as UTC clock times. constructDialogTimeData shifts them by the device's raw
     * offset before they are displayed.
     */
    private static final String mGreenwichMorningMeetingTime = "08:30";
    private static final String mGreenwichEveningMeetingTime = "18:30";

    /**
     * Its value is the first threshold, used only when the stored threshold is 0. HARD gives 1.
     */
    private static final MolestationMode mMolestationMode = MolestationMode.HARD;

    public GreetingManager(MainActivity activity) {
        mActivity = activity;
        mMySharedPreferences = new MySharedPreferences(mActivity.getBaseContext());
        mTimeZoneUtils = new TimeZoneUtils();
    }

    public void showScheduleDialog() {
        new ScheduleDialog(mActivity).show(constructDialogTimeData());
    }

    public void tryShowGreetingDialog() {

        if (isNeedShow()) {
            Log.i(LOG_TAG, "NEED_SHOW_GREETING_DIALOG");
            // This same manager is passed in so the dialog's button can call neverShow and
            // remindMeLater.
            new GreetingDialog(mActivity, this).show(constructDialogTimeData(), getUserName());
        }
        // The counter grows on every call, whether or not the dialog was shown, and even after
        // neverShow. isNeedShow then returns false before it reads the counter.
        increaseAttempts();
    }

    private String getUserName() {
        // Returns null when no lobby exists yet, and the greeting message then leaves out the
        // name.
        Lobby lobby = GameContainer.getLobby();
        String username = null;
        if (lobby != null) {
            username = lobby.getI().getName();
        } else {
            Log.e(LOG_TAG, "lobby == null");
        }
        return username;
    }

    private TimeSet constructDialogTimeData() {

        Date morningDate = mTimeZoneUtils.convertTimeZone(mGreenwichMorningMeetingTime, mTimeFormat);
        Date eveningDate = mTimeZoneUtils.convertTimeZone(mGreenwichEveningMeetingTime, mTimeFormat);
        String utcHoursOffset = mTimeZoneUtils.getUTCHoursOffset();

        return new TimeSet(morningDate, eveningDate, utcHoursOffset);
    }

    private boolean isNeedShow() {
        if (!mMySharedPreferences.getIsNeedShowGreetingDialogFlag()){
            return false;
        }

        int allAttempts = mMySharedPreferences.getWhenNeedShowGreetingDialogAttemptsCount();
        int currentAttempts = mMySharedPreferences.getCurrentShowGreetingDialogAttemptsCount();

        Log.i(LOG_TAG, "allAttempts: " + allAttempts);
        Log.i(LOG_TAG, "CurrentAttempts: " + currentAttempts);

        // The dialog shows only on exact equality. If both stored values start at 0 with HARD, the
        // first call has threshold 0 equal to count 0. It uses 1, stores 2 and shows, and the
        // count becomes 1. The call at count 2 matches, stores 4 and shows again. Later shows come
        // at counts 4, 8 and 16.
        if (allAttempts == currentAttempts) {
            if (allAttempts == 0) {
                allAttempts = mMolestationMode.getValue();
            }
            mMySharedPreferences.setWhenNeedShowGreetingDialogAttemptsCount(allAttempts * mDelayCoefficient);
            return true;
        } else {
            return false;
        }
    }

    private void increaseAttempts() {
        int currentAttempts = mMySharedPreferences.getCurrentShowGreetingDialogAttemptsCount();
        mMySharedPreferences.setCurrentShowGreetingDialogAttemptsCount(currentAttempts + 1);
    }

    /**
     * Only clears the flag and leaves both counters as they are.
     */
    public void neverShow() {
        FlurryAgent.logEvent("Press_Never_Show");
        mMySharedPreferences.setIsNeedShowGreetingDialogFlag(false);
    }

    public void remindMeLater() {
        FlurryAgent.logEvent("Press_Next_After_Greetings");
    }

    /**
     * Starting thresholds for the greeting counter: HARD 1, MEDIUM 2 and LIGHT 3.
     */
    public enum MolestationMode{
        HARD(1),
        MEDIUM(2),
        LIGHT(3);

        private int mValue;
        MolestationMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
