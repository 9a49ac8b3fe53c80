/*
 * Keeps the fragment's count-results checkbox in step with a toggled boolean setting, and stores
 * the new value in the fragment's shared preferences.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.mellenia.torrentsearchtool.UserPreferenceFragment;

public final class CountResultsPreferenceListener implements Preference.OnPreferenceChangeListener {
	final UserPreferenceFragment fragment;

	public CountResultsPreferenceListener(UserPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * newValue must be a Boolean, or the cast below throws. Returning true tells the preference
	 * framework to accept the change.
	 */
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue.equals(true)) {
			UserPreferenceFragment.getCountResultsPreference(fragment).setChecked(true);
		} else {
			UserPreferenceFragment.getCountResultsPreference(fragment).setChecked(false);
		}
		SharedPreferences.Editor editor = UserPreferenceFragment.getPreferences(fragment).edit();
		editor.putBoolean("PREF_COUNT_RESULTS", (Boolean) newValue);
		editor.apply();
		return true;
	}
}
