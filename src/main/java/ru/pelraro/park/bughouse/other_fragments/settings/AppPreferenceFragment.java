/*
 * Abstract base for preference fragments that paints the fragment's root view with a fixed light
 * background color once the view exists, after the superclass has set it up.
 */
package ru.pelraro.park.bughouse.other_fragments.settings;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;

import ru.pelraro.park.bughouse.R;

public abstract class AppPreferenceFragment extends PreferenceFragmentCompat {

	@Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_material_light));
	}

}
