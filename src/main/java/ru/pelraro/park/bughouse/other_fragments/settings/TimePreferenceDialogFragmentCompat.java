/*
 * Dialog that edits a TimePreference with a TimePicker. newInstance stores the preference key in
 * the arguments so the base dialog class can find the preference; onBindDialogView loads its
 * minutes-since-midnight value into the picker, and onDialogClosed converts the picked time back
 * to minutes, offers it to the preference's change listener and saves it only if the listener
 * accepts.
 */
package ru.pelraro.park.bughouse.other_fragments.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import ru.pelraro.park.bughouse.R;

public class TimePreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {
	private TimePicker mTimePicker;

	public static TimePreferenceDialogFragmentCompat newInstance(final String key) {
		final TimePreferenceDialogFragmentCompat fragment =
				new TimePreferenceDialogFragmentCompat();
		final Bundle b = new Bundle(1);
		// ARG_KEY is the argument the base class reads to look up the preference.
		b.putString(ARG_KEY, key);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	protected void onBindDialogView(final View view) {
		super.onBindDialogView(view);
		mTimePicker = view.findViewById(R.id.edit);
		// The dialog layout must hold a TimePicker with id edit; without it binding fails at once.
		if (mTimePicker == null) {
			throw new IllegalStateException("Dialog view must contain a TimePicker with id 'edit'");
		}
		// Get the time from the related Preference
		Integer minutesAfterMidnight = null;
		DialogPreference preference = getPreference();
		// For any other preference type the value stays null and the picker keeps its own initial
		// time.
		if (preference instanceof TimePreference) {
			minutesAfterMidnight = ((TimePreference) preference).getTime();
		}
		// Set the time to the TimePicker
		if (minutesAfterMidnight != null) {
			// Example: 810 minutes gives hour 13 and minute 30; the picker shows 13:30 or 1:30 PM
			// depending on the system 24-hour setting.
			int hours = minutesAfterMidnight / 60;
			int minutes = minutesAfterMidnight % 60;
			boolean is24hour = DateFormat.is24HourFormat(getContext());
			mTimePicker.setIs24HourView(is24hour);
			mTimePicker.setCurrentHour(hours);
			mTimePicker.setCurrentMinute(minutes);
		}
	}

	@Override
	public void onDialogClosed(final boolean positiveResult) {
		// A cancelled dialog saves nothing.
		if (positiveResult) {
			// Get the current values from the TimePicker
			int hours;
			int minutes;
			// API 23 and up use getHour/getMinute; older versions only offer
			// getCurrentHour/getCurrentMinute. Either way 13 hours and 30 minutes give 810 below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				hours = mTimePicker.getHour();
				minutes = mTimePicker.getMinute();
			} else {
				hours = mTimePicker.getCurrentHour();
				minutes = mTimePicker.getCurrentMinute();
			}
			// Generate value to save
			int minutesAfterMidnight = (hours * 60) + minutes;
			// Save the value
			DialogPreference preference = getPreference();
			// The change listener runs before setTime, so it sees the new value while the old one
			// is still stored, and returning false leaves the stored time unchanged.
			if (preference instanceof TimePreference) {
				TimePreference timePreference = ((TimePreference) preference);
				// This allows the client to ignore the user value.
				if (timePreference.callChangeListener(minutesAfterMidnight)) {
					// Save the value
					timePreference.setTime(minutesAfterMidnight);
				}
			}
		}
	}
}
