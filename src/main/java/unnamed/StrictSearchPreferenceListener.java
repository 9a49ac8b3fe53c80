/*
 * Keeps the fragment's strict-search checkbox in step with a toggled boolean setting, and stores
 * the new value in the fragment's shared preferences.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.mellenia.torrentsearchtool.R;
import com.mellenia.torrentsearchtool.UserPreferenceFragment;

public final class StrictSearchPreferenceListener implements Preference.OnPreferenceChangeListener {
	final UserPreferenceFragment fragment;

	public StrictSearchPreferenceListener(UserPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * newValue must be a Boolean, or the cast below throws. Returning true lets the preference
	 * framework accept the change.
	 */
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// Besides the check mark, the summary switches between two description strings so it
		// matches the current state.
		if (newValue.equals(true)) {
			UserPreferenceFragment.getStrictSearchPreference(fragment).setChecked(true);
			UserPreferenceFragment.getStrictSearchPreference(fragment).setSummary(fragment.getString(R.string.preference_strict_search_description));
		} else {
			UserPreferenceFragment.getStrictSearchPreference(fragment).setChecked(false);
			UserPreferenceFragment.getStrictSearchPreference(fragment).setSummary(fragment.getString(R.string.preference_strict_search_description_2));
		}
		SharedPreferences.Editor editor = UserPreferenceFragment.getPreferences(fragment).edit();
		editor.putBoolean("PREF_STRICT_SEARCH", (Boolean) newValue);
		editor.apply();
		return true;
	}
}
