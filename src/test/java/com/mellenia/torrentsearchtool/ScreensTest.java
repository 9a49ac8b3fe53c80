/*
 * Checks that the three screens open and show their expected views: the main screen's input and
 * buttons, the result screen after a search, and the settings screen, reached from the main menu,
 * with its preference keys and share rows.
 */
package com.mellenia.torrentsearchtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellenia.torrentsearchtool.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void theThreeScreensOpenWithTheirViews() throws Exception {
		Phone phone = Phone.start();
		String main = phone.screen();
		assertTrue(main, main.startsWith("== MainActivity"));
		for (String id : new String[] {"searchInput", "searchButton", "button24h", "buttonWeek", "buttonMonth", "buttonNewest"}) {
			assertTrue(id, main.contains("[" + id + "]"));
		}

		phone.act("type ubuntu");
		String result = phone.act("key enter");
		assertTrue(result, result.startsWith("== ResultActivity \"ubuntu\""));
		assertTrue(result, result.contains("row 0: Ubuntu"));

		// Back returns to the main screen, whose menu opens settings. The final class check
		// confirms that settings is the current activity, not just that its text matches.
		phone.act("back");
		String settings = phone.act("menu action_settings");
		assertTrue(settings, settings.startsWith("== UserPreferenceActivity"));
		for (String key : new String[] {"pref_hide_seedless", "pref_strict_search", "pref_safe_search", "pref_count_results",
				"pref_btdigg", "pref_dark_theme"}) {
			assertTrue(key, settings.contains("[" + key + "]"));
		}
		assertTrue(settings, settings.contains("[fb_share] Share") && settings.contains("[gplus_like] +1") && settings.contains("Like"));
		assertEquals(UserPreferenceActivity.class, phone.current().getClass());
	}
}
