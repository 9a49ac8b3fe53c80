/*
 * Builds the settings list from R.xml.preferences and syncs six switches with the "PREFS" file
 * used elsewhere in the app. Each switch is looked up by its string-resource key, set from the
 * stored boolean, and given a listener built with this fragment. The static accessors let those
 * listeners reach the switches and the SharedPreferences. They return the fields set in onCreate,
 * so they return null before onCreate has run.
 */
package com.mellenia.torrentsearchtool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import unnamed.HideSeedlessPreferenceListener;
import unnamed.StrictSearchPreferenceListener;
import unnamed.SafeSearchPreferenceListener;
import unnamed.CountResultsPreferenceListener;
import unnamed.BtDiggPreferenceListener;
import unnamed.DarkThemePreferenceListener;

public class UserPreferenceFragment extends PreferenceFragment {

	private SharedPreferences prefs;

	private SwitchPreference hideSeedlessPreference;
	private SwitchPreference strictSearchPreference;
	private SwitchPreference safeSearchPreference;
	private SwitchPreference countResultsPreference;
	private SwitchPreference btdiggPreference;
	private SwitchPreference darkThemePreference;

	// Accessors used by the preference change listeners
	public static SwitchPreference getHideSeedlessPreference(UserPreferenceFragment fragment) {
		return fragment.hideSeedlessPreference;
	}

	public static SharedPreferences getPreferences(UserPreferenceFragment fragment) {
		return fragment.prefs;
	}

	public static SwitchPreference getStrictSearchPreference(UserPreferenceFragment fragment) {
		return fragment.strictSearchPreference;
	}

	public static SwitchPreference getSafeSearchPreference(UserPreferenceFragment fragment) {
		return fragment.safeSearchPreference;
	}

	public static SwitchPreference getCountResultsPreference(UserPreferenceFragment fragment) {
		return fragment.countResultsPreference;
	}

	public static SwitchPreference getBtdiggPreference(UserPreferenceFragment fragment) {
		return fragment.btdiggPreference;
	}

	public static SwitchPreference getDarkThemePreference(UserPreferenceFragment fragment) {
		return fragment.darkThemePreference;
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// The preferences must be inflated first; each findPreference below depends on them and
		// returns null otherwise.
		addPreferencesFromResource(R.xml.preferences);
		prefs = this.getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		hideSeedlessPreference = (SwitchPreference) getPreferenceManager().findPreference(
				getString(R.string.preference_hide_seedless_id));

		// The stored flag sets the switch state and overrides whatever the switch showed by
		// default; hide-seedless defaults to true when the key is absent.
		if (prefs.getBoolean("PREF_HIDE_SEEDLESS", true)) {
			hideSeedlessPreference.setChecked(true);
		} else {
			hideSeedlessPreference.setChecked(false);
		}

		hideSeedlessPreference
				.setOnPreferenceChangeListener(new HideSeedlessPreferenceListener(this));

		strictSearchPreference = (SwitchPreference) getPreferenceManager().findPreference(
				getString(R.string.preference_strict_search_id));

		// Strict search is the only switch whose summary changes with its state; its listener can
		// reach it through getStrictSearchPreference.
		if (prefs.getBoolean("PREF_STRICT_SEARCH", true)) {
			strictSearchPreference.setChecked(true);
			strictSearchPreference.setSummary(getString(R.string.preference_strict_search_description));
		} else {
			strictSearchPreference.setChecked(false);
			strictSearchPreference.setSummary(getString(R.string.preference_strict_search_description_2));
		}

		strictSearchPreference
				.setOnPreferenceChangeListener(new StrictSearchPreferenceListener(this));

		safeSearchPreference = (SwitchPreference) getPreferenceManager().findPreference(
				getString(R.string.preference_safe_search_id));

		// Safe search, like hide-seedless and strict search, defaults to on.
		if (prefs.getBoolean("PREF_SAFE_SEARCH", true)) {
			safeSearchPreference.setChecked(true);
		} else {
			safeSearchPreference.setChecked(false);
		}

		safeSearchPreference
				.setOnPreferenceChangeListener(new SafeSearchPreferenceListener(this));

		countResultsPreference = (SwitchPreference) getPreferenceManager().findPreference(
				getString(R.string.preference_count_results_id));


		// The default false matches the one ResultItemAdapter uses for PREF_COUNT_RESULTS, so an
		// unset key means unnumbered rows both here and in the list.
		if (prefs.getBoolean("PREF_COUNT_RESULTS", false)) {
			countResultsPreference.setChecked(true);
		} else {
			countResultsPreference.setChecked(false);
		}

		countResultsPreference.setOnPreferenceChangeListener(new CountResultsPreferenceListener(this));

		btdiggPreference = (SwitchPreference) getPreferenceManager().findPreference(
				getString(R.string.preference_btdigg_id));


		// The BTDIGG switch is off unless it was stored as on.
		if (prefs.getBoolean("PREF_BTDIGG", false)) {
			btdiggPreference.setChecked(true);
		} else {
			btdiggPreference.setChecked(false);
		}

		btdiggPreference.setOnPreferenceChangeListener(new BtDiggPreferenceListener(this));

		darkThemePreference = (SwitchPreference) getPreferenceManager().findPreference(
				getString(R.string.pref_dark_theme_id));

		// UserPreferenceActivity reads PREF_DARK_THEME only in its onCreate, so the stored value
		// changes the look only when that activity is created again.
		if (prefs.getBoolean("PREF_DARK_THEME", false)) {
			darkThemePreference.setChecked(true);
		} else {
			darkThemePreference.setChecked(false);
		}

		// Each listener gets this fragment instance and uses the static accessors above to reach
		// its switch and the shared preferences.
		darkThemePreference.setOnPreferenceChangeListener(new DarkThemePreferenceListener(this));

	}

}
