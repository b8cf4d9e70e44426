/*
 * Hosts the settings screens. onCreate sets the theme, sets up the toolbar and puts a root
 * MyPreferenceFragment in the container. When a nested preference screen is opened,
 * onPreferenceStartScreen adds another MyPreferenceFragment rooted at that screen's key on the
 * back stack and retitles the toolbar. Back navigation, from the button or the toolbar's up arrow,
 * pops that fragment, restores the common title and re-runs the visible fragment's onResume so its
 * summaries are rebuilt from saved values.
 */
package ru.pelraro.park.bughouse.other_fragments.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import ru.pelraro.park.bughouse.R;

public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
	private Toolbar toolbar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme must be set before setContentView so the inflated views use it.
		setTheme(R.style.MyAppTheme);
		setContentView(R.layout.settings_activity);
		initializeToolbar();

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// replace without back stack gives the root screen; nested screens are added over it in
		// onPreferenceStartScreen.
		fragmentTransaction.replace(R.id.fragment_container, new MyPreferenceFragment());
		fragmentTransaction.commit();
	}

	private void initializeToolbar() {
		toolbar = findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.toolbar_color_background));
		toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.toolbar_color_text));
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.settings_common_screen_toolbar_title));
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow behaves as back, popping a nested screen or closing the activity.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getResources().getString(R.string.settings_common_screen_toolbar_title));

			// After the pop, findFragmentById returns the fragment now on top; calling its
			// onResume re-runs setCurrentValues so its summaries reflect changes made on the
			// popped screen.
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment instanceof MyPreferenceFragment) {
				fragment.onResume();
			}
		}
	}

	@Override
	public boolean onPreferenceStartScreen(final PreferenceFragmentCompat caller, final PreferenceScreen pref) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		MyPreferenceFragment myPreferenceFragment = new MyPreferenceFragment();

		//Create a Bundle with the key of the preference screen to open as the root.
		Bundle bundle = new Bundle();
		bundle.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
		myPreferenceFragment.setArguments(bundle);

		// Added rather than replaced and put on the back stack under the screen key, so back
		// removes just this screen.
		fragmentTransaction.add(R.id.fragment_container, myPreferenceFragment, pref.getKey());
		fragmentTransaction.addToBackStack(pref.getKey());
		fragmentTransaction.commit();
		setToolbarTitle(pref.getKey());
		return true;
	}

	private void setToolbarTitle(final String screenKey) {
		// Unknown keys fall back to the common settings title.
		if (screenKey.equals(MyPreferenceFragment.SETTINGS_SCREEN)) {
			toolbar.setTitle(getResources().getString(MyPreferenceFragment.SETTINGS_TOOLBAR_TITLE));
		} else if (screenKey.equals(MyPreferenceFragment.PUSH_SCREEN)) {
			toolbar.setTitle(getResources().getString(MyPreferenceFragment.SETTINGS_NOTIFICATION_TITLE));
		} else {
			toolbar.setTitle(getResources().getString(MyPreferenceFragment.SETTINGS_TOOLBAR_TITLE));
		}
	}
}
