/*
 * Robolectric tests that drive the app through Phone's text commands, run a search, and then act
 * on the result list: sorting, category filtering, tapping and long-pressing rows, and the dialog
 * shown when no torrent client is installed. Each test reads the rows straight from the result
 * activity's adapter and checks them against what the screen text reports, such as the intent a
 * tap fires.
 */
package com.mellenia.torrentsearchtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.host.Device;
import com.mellenia.torrentsearchtool.host.Phone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultActionsTest {

	/**
	 * Types the query and presses enter, so the returned phone is expected to show the result
	 * screen that rows() casts to.
	 */
	private static Phone searched(String query) throws Exception {
		Phone phone = Phone.start();
		phone.act("type " + query);
		phone.act("key enter");
		return phone;
	}

	private static List<ResultItem> rows(Phone phone) {
		return ResultActivity.getAdapter((ResultActivity) phone.current()).getResults();
	}

	/**
	 * Returns the first matching row, and fails the test instead of returning -1, so callers can
	 * index with the result directly.
	 */
	private static int rowOf(Phone phone, String source) {
		List<ResultItem> rows = rows(phone);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getSource().equals(source)) {
				return i;
			}
		}
		throw new AssertionError("no " + source + " row");
	}

	@Test
	public void sortDialogReordersTheRows() throws Exception {
		Phone phone = searched("open movie");
		String dialog = phone.act("menu action_sort");
		// The dialog lists five choices in this order, so pick 4 means ascending size and pick 0
		// means seed count.
		assertTrue(dialog, dialog.contains("row 0: Seed\n    row 1: Leech\n    row 2: Date\n    row 3: Size \u2193\n    row 4: Size \u2191"));
		phone.act("pick 4");
		List<ResultItem> rows = rows(phone);
		// Compares each row with its neighbour, so an empty or one-row list passes trivially.
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).getSizeInBytes() <= rows.get(i).getSizeInBytes());
		}
		phone.act("menu action_sort");
		phone.act("pick 0");
		rows = rows(phone);
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).getSeed() >= rows.get(i).getSeed());
		}
	}

	@Test
	public void categoryDialogFiltersTheRows() throws Exception {
		Phone phone = searched("open movie");
		int all = rows(phone).size();
		String dialog = phone.act("menu action_filter");
		assertTrue(dialog, dialog.contains("row 0: (All)\n"));
		// The category row's index is not fixed, so it is read from the dialog text and passed
		// back to pick.
		java.util.regex.Matcher movies = java.util.regex.Pattern.compile("row (\\d+): Movies \\| TORLOCK\n").matcher(dialog);
		assertTrue(dialog, movies.find());
		phone.act("pick " + movies.group(1));
		for (ResultItem item : rows(phone)) {
			assertEquals("TORLOCK", item.getSource());
			assertEquals("Movies", item.getCategory());
		}
		// Strictly fewer rows proves the filter removed something, and picking (All) afterwards
		// must restore the exact count.
		assertTrue(rows(phone).size() < all);
		phone.act("menu action_filter");
		phone.act("pick 0");
		assertEquals(all, rows(phone).size());
	}

	@Test
	public void tapOpensTheMagnetAndLongPressThePage() throws Exception {
		Phone phone = searched("ubuntu");
		int kat = rowOf(phone, "KAT");
		String tapped = phone.act("row " + kat);
		assertTrue(tapped, tapped.contains("intent: chooser \"Open with torrent client\" -> android.intent.action.VIEW "
				+ rows(phone).get(kat).getMagnetLink()));
		String pressed = phone.act("longrow " + kat);
		assertTrue(pressed, pressed.contains("intent: chooser \"Open with browser\" -> android.intent.action.VIEW "
				+ rows(phone).get(kat).getPageLink()));

		ResultItemAdapter adapter = ResultActivity.getAdapter((ResultActivity) phone.current());
		// Replaces the list with one hand-built row that has several null fields, so a long press
		// on it has no page to open and must toast.
		adapter.setResults(new ArrayList<>(Collections.singletonList(new ResultItem("No page", null, null, "1 GB", 1, null, null, 1, 1,
				"Movies", "KAT", "", false, false))), null, false);
		assertTrue(phone.act("longrow 0").contains("toast: Unable to open the link"));
	}

	@Test
	public void linksAreReadFromTheSitesPages() throws Exception {
		Phone phone = searched("ubuntu");
		for (String[] site : new String[][] {{"1337X", "magnet:?xt=urn:btih:"}, {"ExtraTorrent", "magnet:?xt=urn:btih:"},
				{"TORLOCK", "https://torlock.example/tor/"}}) {
			int row = rowOf(phone, site[0]);
			String screen = phone.act("row " + row);
			ResultItem item = rows(phone).get(row);
			// One site's rows carry a file link rather than a magnet, so for that site the
			// expected prefix is checked against getFileLink.
			String link = site[0].equals("TORLOCK") ? item.getFileLink() : item.getMagnetLink();
			assertTrue(site[0] + " " + link, link.startsWith(site[1]));
			assertTrue(screen, screen.contains("intent: chooser \"Open with torrent client\" -> android.intent.action.VIEW " + link + "\n"));
		}
	}

	@Test
	public void withoutATorrentClientTheInstallDialogOpensTheStore() throws Exception {
		Phone phone = searched("ubuntu");
		// Removing the client activity from the package manager makes the next row tap show the
		// install dialog instead of a chooser.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(Device.TORRENT_CLIENT);
		String dialog = phone.act("row 0");
		assertTrue(dialog, dialog.contains("dialog:") && dialog.contains("Please install a torrent client from play store."));
		// Cancel must close the dialog, so a second tap is needed before OK can fire the store
		// search intent.
		assertTrue(!phone.act("cancel").contains("dialog:"));
		phone.act("row 0");
		String store = phone.act("ok");
		assertTrue(store, store.contains("intent: android.intent.action.VIEW market://search?q=torrent%20client&c=apps"));
	}
}
