/*
 * Drives the notification settings screen. After the preference hierarchy is inflated from XML,
 * onCreate looks up the push switch, the do-not-disturb switch and two time preferences, and
 * attaches change listeners that show, hide, enable or disable the dependent preferences and
 * rewrite titles and summaries. onResume repeats the same layout from values stored in default
 * shared preferences, so the screen matches saved state when it reappears. Times are handled as
 * minutes since midnight and turned into display text by timeConvert. Time preferences open a
 * custom dialog fragment instead of the library's default dialog.
 */
package ru.pelraro.park.bughouse.other_fragments.settings;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.pelraro.park.bughouse.R;

public class MyPreferenceFragment extends AppPreferenceFragment {

	private SwitchPreferenceCompat doNotDisturbSwitch;
	private SwitchPreferenceCompat pushSwitch;
	private PreferenceScreen notificationScreen;
	private TimePreference startTime;
	private TimePreference finishTime;
	/**
	 * Localized on and off texts, loaded in onCreate and used as the push switch title and as
	 * summaries; they are null before onCreate runs.
	 */
	private String ON;
	private String OFF;

	public static final int ON_RESOURCE_ID = R.string.settings_on_value;
	public static final int OFF_RESOURCE_ID = R.string.settings_off_value;

	//Preference keys:
	public static final String PUSH_SCREEN = "push_screen";
	/**
	 * Keys used both for findPreference lookups and for direct shared-preference reads, so they
	 * must match the keys of the inflated preferences.
	 */
	public static final String PUSH_SWITCH = "push_switch";
	public static final String DO_NOT_DISTURB_SWITCH = "do_not_disturb_switch";
	public static final String DO_NOT_DISTURB_START = "do_not_disturb_start";
	public static final String DO_NOT_DISTURB_FINISH = "do_not_disturb_finish";

	/**
	 * Toolbar title resources and the root screen key, used by SettingsActivity when it picks a
	 * title for a newly opened screen.
	 */
	public static final int SETTINGS_TOOLBAR_TITLE = R.string.settings_common_screen_toolbar_title;
	public static final int SETTINGS_NOTIFICATION_TITLE = R.string.settings_notification_screen_toolbar_title;
	public static final String SETTINGS_SCREEN = "settings_screen";

	/**
	 * Language code compared with the default locale's language in timeConvert; only that language
	 * keeps the 24-hour text.
	 */
	public static final String RU_LOCALE = "ru";

	/**
	 * Fills the do-not-disturb summary resource with both times, each given as minutes since
	 * midnight and converted by timeConvert.
	 */
	private String doNotDisturbSummary(final int startTimeMinutes, final int finishTimeMinutes) {
		return getResources().getString(R.string.settings_do_not_disturb_summary,
				timeConvert(startTimeMinutes),
				timeConvert(finishTimeMinutes));
	}

	/**
	 * Reads both times from storage, so it reflects only values already saved; this is why the
	 * time listeners pass the incoming value instead.
	 */
	private String buildDoNotDisturbSummary() {
		return doNotDisturbSummary(getStartTime(), getFinishTime());
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// super.onCreate runs onCreatePreferences, so the hierarchy exists before the lookups
		// below; each cast assumes its key maps to a preference of that type.
		super.onCreate(savedInstanceState);

		OFF = getResources().getString(OFF_RESOURCE_ID);
		ON = getResources().getString(ON_RESOURCE_ID);

		notificationScreen = (PreferenceScreen) findPreference(MyPreferenceFragment.PUSH_SCREEN);
		pushSwitch = (SwitchPreferenceCompat) findPreference(MyPreferenceFragment.PUSH_SWITCH);
		doNotDisturbSwitch = (SwitchPreferenceCompat) findPreference(MyPreferenceFragment.DO_NOT_DISTURB_SWITCH);
		startTime = (TimePreference) findPreference(MyPreferenceFragment.DO_NOT_DISTURB_START);
		finishTime = (TimePreference) findPreference(MyPreferenceFragment.DO_NOT_DISTURB_FINISH);

		pushSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {

				// newValue is the switch's new checked state, delivered before it is stored, so
				// this branch lays out the screen from it rather than from isChecked.
				if ((boolean) (newValue)) {
					pushSwitch.setTitle(ON);
					doNotDisturbSwitch.setEnabled(true);
					notificationScreen.setSummary(ON);
					doNotDisturbSwitch.setVisible(true);
					// The do-not-disturb switch keeps its checked state while hidden, so turning
					// push back on restores the time rows only if that switch was on.
					if (doNotDisturbSwitch.isChecked()) {
						enableTimePicker(true);
						visibleTimePicker(true);
						doNotDisturbSwitch.setSummary(buildDoNotDisturbSummary());
						startTime.setSummary(timeConvert(getStartTime()));
						finishTime.setSummary(timeConvert(getFinishTime()));

					} else {
						enableTimePicker(false);
						visibleTimePicker(false);
					}


				} else {
					pushSwitch.setTitle(OFF);
					doNotDisturbSwitch.setEnabled(false);
					doNotDisturbSwitch.setVisible(false);
					notificationScreen.setSummary(OFF);
					enableTimePicker(false);
					visibleTimePicker(false);
				}

				return true;
			}
		});

		// Same show/hide rule for the time rows, driven here by the do-not-disturb switch's new
		// state alone.
		doNotDisturbSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				if ((boolean) (newValue)) {
					enableTimePicker(true);
					visibleTimePicker(true);
					doNotDisturbSwitch.setSummary(buildDoNotDisturbSummary());
					startTime.setSummary(timeConvert(getStartTime()));
					finishTime.setSummary(timeConvert(getFinishTime()));
				} else {
					enableTimePicker(false);
					visibleTimePicker(false);
					doNotDisturbSwitch.setSummary(OFF);
				}

				return true;
			}
		});

		startTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				// The dialog calls this listener before saving, so storage still holds the old
				// start time; the new value is passed in directly, e.g. 810 gives a summary with
				// 13:30 (or 01:30 PM), while the finish time is read from storage.
				int time = (Integer) newValue;
				startTime.setSummary(timeConvert(time));
				doNotDisturbSwitch.setSummary(doNotDisturbSummary(time, getFinishTime()));
				return true;
			}
		});

		finishTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				// Mirror of the start listener: the incoming finish time is used directly and the
				// stored start time is read.
				int time = (Integer) newValue;
				finishTime.setSummary(timeConvert(time));
				doNotDisturbSwitch.setSummary(doNotDisturbSummary(getStartTime(), time));
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applies titles, summaries and visibility from saved values each time the fragment
		// resumes; SettingsActivity also calls onResume directly after a back press.
		setCurrentValues();
	}


	private void setCurrentValues() {
		// A missing push value counts as on.
		if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(PUSH_SWITCH, true)) {
			notificationScreen.setSummary(ON);
			pushSwitch.setTitle(ON);
		} else {
			notificationScreen.setSummary(OFF);
			pushSwitch.setTitle(OFF);
			doNotDisturbSwitch.setEnabled(false);
			doNotDisturbSwitch.setVisible(false);
			enableTimePicker(false);
		}

		if (pushSwitch.isChecked()) {
			enableTimePicker(true);
		} else {
			enableTimePicker(false);
		}

		// This check runs after the earlier enableTimePicker calls, so its result is the state
		// that stays: the time rows are enabled, visible and summarized only when both switches
		// are on, otherwise the do-not-disturb summary shows the off text.
		if (doNotDisturbSwitch.isChecked() && pushSwitch.isChecked()) {
			enableTimePicker(true);
			doNotDisturbSwitch.setSummary(buildDoNotDisturbSummary());
			startTime.setSummary(timeConvert(getStartTime()));
			finishTime.setSummary(timeConvert(getFinishTime()));
			visibleTimePicker(true);
		} else {
			doNotDisturbSwitch.setSummary(OFF);
			enableTimePicker(false);
			visibleTimePicker(false);
		}
	}

	/**
	 * Start of the do-not-disturb window in minutes since midnight, 0 (midnight) when nothing is
	 * stored.
	 */
	private int getStartTime() {
		return PreferenceManager.
				getDefaultSharedPreferences(getContext()).
				getInt(DO_NOT_DISTURB_START, 0);
	}

	private int getFinishTime() {
		return PreferenceManager.
				getDefaultSharedPreferences(getContext()).
				getInt(DO_NOT_DISTURB_FINISH, 0);
	}

	/**
	 * Sets both time rows together so they share one enabled state.
	 */
	private void enableTimePicker(final boolean value) {
		startTime.setEnabled(value);
		finishTime.setEnabled(value);

	}

	private void visibleTimePicker(final boolean value) {
		startTime.setVisible(value);
		finishTime.setVisible(value);
	}

	@Override
	public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
		// Inflates the hierarchy, rooted at rootKey when SettingsActivity opens a nested screen.
		setPreferencesFromResource(R.xml.pref_settings, rootKey);
	}

	@Override
	public void onDisplayPreferenceDialog(final Preference preference) {
		DialogFragment dialogFragment = null;
		// Only TimePreference gets the custom dialog, created with the preference's key; every
		// other dialog preference falls through to the library's handling.
		if (preference instanceof TimePreference) {
			dialogFragment = TimePreferenceDialogFragmentCompat.newInstance(preference.getKey());
		}
		if (dialogFragment != null) {
			// The target fragment lets the dialog's getPreference find its preference through this
			// fragment.
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.show(getFragmentManager(), "android.support.v7.preference" +
					".PreferenceFragment.DIALOG");
		} else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

	/**
	 * Splits minutes since midnight into hours and minutes, e.g. 810 becomes "13:30". Outside the
	 * Russian locale, that text is parsed again and shown with hh (hours 1-12) plus a marker,
	 * giving "01:30 PM". If parsing fails, the 24-hour text is returned.
	 */
	private String timeConvert(final int minutesSinceMidnight) {
		int hour;
		int minute;
		String time;

		hour = minutesSinceMidnight / 60;
		minute = minutesSinceMidnight % 60;

		time = String.format("%02d", hour) + ":" + String.format("%02d", minute);

		// The language is read on every call, so output follows the current default locale.
		// Example: 0 minutes gives "00:00", which becomes "12:00 AM" outside the Russian locale;
		// the AM/PM marker text also follows the default locale.
		if (!Locale.getDefault().getLanguage().equals(RU_LOCALE)) {
			SimpleDateFormat parseFormat = new SimpleDateFormat("H:mm");
			SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
			Date date = null;
			try {
				date = parseFormat.parse(time);
				time = displayFormat.format(date);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return time;
	}
}
