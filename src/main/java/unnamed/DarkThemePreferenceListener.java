/*
 * Stores a toggled theme setting, updates its checkbox in the settings fragment and restarts the
 * hosting activity.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.mellenia.torrentsearchtool.UserPreferenceFragment;

public final class DarkThemePreferenceListener implements Preference.OnPreferenceChangeListener {
	final UserPreferenceFragment fragment;

	public DarkThemePreferenceListener(UserPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * newValue must be a Boolean, or the cast throws.
	 */
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue.equals(true)) {
			UserPreferenceFragment.getDarkThemePreference(fragment).setChecked(true);
		} else {
			UserPreferenceFragment.getDarkThemePreference(fragment).setChecked(false);
		}
		SharedPreferences.Editor editor = UserPreferenceFragment.getPreferences(fragment).edit();
		editor.putBoolean("PREF_DARK_THEME", (Boolean) newValue);
		editor.apply();
		// The value is saved before the restart, so it is already stored when the activity is
		// started again from its own launching intent.
		Intent intent = fragment.getActivity().getIntent();
		fragment.getActivity().finish();
		fragment.startActivity(intent);
		return true;
	}
}
