/*
 * Keeps a checkbox preference held by the settings fragment in step with a toggled boolean
 * setting, and saves the new value to the fragment's shared preferences.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.mellenia.torrentsearchtool.UserPreferenceFragment;

public final class BtDiggPreferenceListener implements Preference.OnPreferenceChangeListener {
	final UserPreferenceFragment fragment;

	public BtDiggPreferenceListener(UserPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * newValue must be a Boolean: the cast below throws for any other type. Returning true lets
	 * the preference framework accept the change.
	 */
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue.equals(true)) {
			UserPreferenceFragment.getBtdiggPreference(fragment).setChecked(true);
		} else {
			UserPreferenceFragment.getBtdiggPreference(fragment).setChecked(false);
		}

		SharedPreferences.Editor editor = UserPreferenceFragment.getPreferences(fragment).edit();
		editor.putBoolean("PREF_BTDIGG", (Boolean) newValue);
		editor.apply();
		return true;
	}
}
