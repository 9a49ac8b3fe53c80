/*
 * Drives the settings screen through Phone and checks both the stored preference values and their
 * effect. It covers switch defaults and toggles, a dark theme that restarts screens while the main
 * screen keeps its last query, and up navigation that brings a fresh main screen with an empty
 * field.
 */
package com.mellenia.torrentsearchtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellenia.torrentsearchtool.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The same preferences file the app writes to, read directly to confirm that each click was
	 * saved.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);

	@Test
	public void switchesAreStoredAndObeyedByTheNextSearch() throws Exception {
		Phone phone = Phone.start();
		String settings = phone.act("menu action_settings");
		assertTrue(settings, settings.contains("[Navigate up]") && settings.contains("  Ad\n"));
		assertTrue(settings, settings.contains("[pref_hide_seedless] Hide seedless [on]\n")
				&& settings.contains("[pref_strict_search] Strict search [on] - Results contain every word of the query\n")
				&& settings.contains("[pref_safe_search] Safe search [on]\n") && settings.contains("[pref_count_results] Count results [off]\n")
				&& settings.contains("[pref_btdigg] BTDigg [off]\n") && settings.contains("[pref_dark_theme] Dark theme [off]\n"));
		// Each click flips one switch. Only the strict-search click's screen is kept, because its
		// summary text changes with the value.
		phone.act("click pref_count_results");
		phone.act("click pref_btdigg");
		settings = phone.act("click pref_strict_search");
		assertTrue(settings, settings.contains("[pref_strict_search] Strict search [off] - Results contain any word of the query\n"));
		assertTrue(prefs.getBoolean("PREF_COUNT_RESULTS", false) && prefs.getBoolean("PREF_BTDIGG", false));
		assertFalse(prefs.getBoolean("PREF_STRICT_SEARCH", true));

		phone.act("back");
		phone.act("type bunny 4k");
		String results = phone.act("key enter");
		// With counting on, the first row starts with a count. With strict search off, a title
		// missing a query word still shows. With the extra provider on, its own row format
		// appears.
		assertTrue(results, results.contains("row 0: (1)\u00a0"));
		assertTrue("loose search", results.contains("Big Buck Bunny 1080p"));
		assertTrue("BTDigg searched", results.contains("Size: 725.00 MB, Downloads: 1200, Updated: 1 hour ago"));
	}

	@Test
	public void darkThemeRestartsTheScreenAndBackKeepsTheQuery() throws Exception {
		Phone phone = Phone.start();
		phone.act("type sintel");
		phone.act("key enter");
		phone.act("back");
		assertTrue(phone.act("menu action_settings").startsWith("== UserPreferenceActivity \"Settings\" (AppTheme)"));
		Object before = phone.current();
		// Toggling the theme recreates the activity, so the current object must differ and the
		// header must now name the dark theme.
		String dark = phone.act("click pref_dark_theme");
		assertTrue(dark, dark.startsWith("== UserPreferenceActivity \"Settings\" (AppTheme.Dark)"));
		assertTrue(phone.current() != before);
		assertTrue(prefs.getBoolean("PREF_DARK_THEME", false));

		String main = phone.act("back");
		assertTrue(main, main.startsWith("== MainActivity \"Torrent Search Tool\" (AppTheme.Dark)"));
		assertTrue(main, main.contains("[searchInput] field: \"sintel\""));
		// The restarted main screen gets the last query back through this intent extra, which is
		// why both the field and a new enter still carry it.
		assertEquals("sintel", phone.current().getIntent().getStringExtra("LAST_QUERY"));
		assertTrue(phone.act("key enter").startsWith("== ResultActivity \"sintel\" (AppTheme.Dark)"));
	}

	@Test
	public void shareOpensFacebookAndUpBringsAFreshMainScreen() throws Exception {
		Phone phone = Phone.start();
		phone.act("type sintel");
		phone.act("menu action_settings");
		assertTrue(phone.act("click fb_share").startsWith("== FacebookActivity "));
		assertTrue(phone.act("back").startsWith("== UserPreferenceActivity \"Settings\" (AppTheme)"));
		phone.act("click pref_dark_theme");
		// Home from the action bar, unlike back, gives a main screen with an empty field, while
		// the theme change still applies.
		String main = phone.act("menu home");
		assertTrue(main, main.startsWith("== MainActivity \"Torrent Search Tool\" (AppTheme.Dark)"));
		assertTrue(main, main.contains("[searchInput] field: \"\""));
	}
}
