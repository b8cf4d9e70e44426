package ru.pelraro.park.bughouse.other_fragments.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import ru.pelraro.park.bughouse.R;

/**
 * A time of day stored as minutes since midnight (an int under the preference's key). It is edited
 * in TimePreferenceDialogFragmentCompat, whose layout holds the TimePicker.
 */
public class TimePreference extends DialogPreference {
	private int mTime;

	public TimePreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.pref_dialog_time);
	}

	public int getTime() {
		return mTime;
	}

	public void setTime(final int minutesAfterMidnight) {
		mTime = minutesAfterMidnight;
		persistInt(minutesAfterMidnight);
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(final TypedArray a, final int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(final Object defaultValue) {
		setTime(getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue));
	}
}
