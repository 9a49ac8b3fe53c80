/*
 * Keeps the fragment's hide-seedless checkbox in step with a toggled boolean setting, and stores
 * the new value in the fragment's shared preferences.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.mellenia.torrentsearchtool.UserPreferenceFragment;

public final class HideSeedlessPreferenceListener implements Preference.OnPreferenceChangeListener {
	final UserPreferenceFragment fragment;

	public HideSeedlessPreferenceListener(UserPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * newValue must be a Boolean, or the cast below throws. Returning true lets the preference
	 * framework accept the change.
	 */
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue.equals(true)) {
			UserPreferenceFragment.getHideSeedlessPreference(fragment).setChecked(true);
		} else {
			UserPreferenceFragment.getHideSeedlessPreference(fragment).setChecked(false);
		}
		SharedPreferences.Editor editor = UserPreferenceFragment.getPreferences(fragment).edit();
		editor.putBoolean("PREF_HIDE_SEEDLESS", (Boolean) newValue);
		editor.apply();
		return true;
	}
}
