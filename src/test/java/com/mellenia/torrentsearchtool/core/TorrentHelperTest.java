package com.mellenia.torrentsearchtool.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TorrentHelperTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
	private final TorrentHelper helper = TorrentHelper.getInstance();

	@After
	public void freshHelper() {
		// Nulling the static field after each test means the next test's field initializer gets a
		// new TorrentHelper, not one still holding the previous query, age limit or providers.
		ReflectionHelpers.setStaticField(TorrentHelper.class, "instance", null);
	}

	private static ResultItem item(String title, int seed, boolean adult) {
		// Every row has a size of 1000000000 bytes, an upload time of now, one leecher and the
		// source "KAT", so rows differ only in title, seeders and the adult flag.
		return new ResultItem(title, null, null, "1 GB", 1000000000L, null, new Date(), seed, 1, "Movies", "KAT", "p", false, adult);
	}

	/**
	 * The three switches are written with commit, so they are stored before the helper reads them.
	 * The list is filtered in place, and the surviving titles come back in their original order.
	 */
	private List<String> filter(String query, int maxAge, boolean hideSeedless, boolean strict, boolean safe) {
		prefs.edit().putBoolean("PREF_HIDE_SEEDLESS", hideSeedless).putBoolean("PREF_STRICT_SEARCH", strict)
				.putBoolean("PREF_SAFE_SEARCH", safe).commit();
		helper.setQuery(query);
		helper.setMaxAgeInHours(maxAge);
		List<ResultItem> items = new ArrayList<>(Arrays.asList(item("Big Buck Bunny", 5, false), item("Bunny Hop", 0, false),
				item("Buck Rogers", 3, false), item("Adult Bunny Buck", 9, true)));
		helper.applyPreferenceFiltersAndUpdateResults(prefs, items);
		List<String> titles = new ArrayList<>();
		for (ResultItem i : items) {
			titles.add(i.getTitle());
		}
		return titles;
	}

	@Test
	public void preferenceFilters() {
		// Strict search keeps only titles holding both words, whatever their case or spacing: "Big
		// Buck Bunny" and "Adult Bunny Buck". Safe search then drops the adult row.
		assertEquals(Arrays.asList("Big Buck Bunny"), filter("  bunny   BUCK ", 0, true, true, true));
		// Without strict search, any word matches, so "Buck Rogers" returns. "Bunny Hop" still
		// goes because it has 0 seeders.
		assertEquals(Arrays.asList("Big Buck Bunny", "Buck Rogers"), filter("bunny buck", 0, true, false, true));
		assertEquals(Arrays.asList("Big Buck Bunny", "Bunny Hop", "Buck Rogers"), filter("bunny buck", 0, false, false, true));
		assertEquals(Arrays.asList("Big Buck Bunny", "Adult Bunny Buck"), filter("bunny buck", 0, true, true, false));
		// With a null query no title test applies, yet the 24-hour age drops the adult row with
		// safe search off. "Bunny Hop" again goes for having no seeders.
		assertEquals("an age drops adult rows even without safe search",
				Arrays.asList("Big Buck Bunny", "Buck Rogers"), filter(null, 24, true, true, false));
	}

	@Test
	public void duplicatesAreDroppedBySourceTitleAndSize() {
		ResultItem kept = item("Sintel", 1, false);
		// Trace: "Sintel" matches the kept row on source, title and size, so it goes despite its 7
		// seeders. The second KAT "Tears" repeats the first, so only the first stays. The TPB
		// "Tears" of size 1 differs in source and size, so it stays.
		List<ResultItem> fresh = new ArrayList<>(Arrays.asList(item("Sintel", 7, false), item("Tears", 1, false), item("Tears", 2, false),
				new ResultItem("Tears", null, null, "1 GB", 1, null, null, 1, 1, "Movies", "TPB", "p", false, false)));
		helper.removeDuplicate(Collections.singletonList(kept), fresh);
		assertEquals(2, fresh.size());
		assertEquals(1, fresh.get(0).getSeed());
		assertEquals("TPB", fresh.get(1).getSource());
	}

	@Test
	public void mirrorsAreCachedForAnHourAndDecideTheSites() throws Exception {
		StandInServer.start();
		String fetch = "GET cdn.example/Mirrors/mirrors-prod.txt";
		// Fetches are counted from the current total, since earlier tests may already have
		// recorded the same request.
		int fetches = Collections.frequency(StandInServer.records(), fetch);
		List<Mirror> mirrors = helper.getMirrorsAndUpdateActiveProviders(prefs);
		assertEquals(fetches + 1, Collections.frequency(StandInServer.records(), fetch));
		assertEquals(10, mirrors.size());
		assertEquals(10, prefs.getStringSet("PREF_MIRRORS", null).size());
		assertEquals(9, helper.getProviders().size());
		assertEquals(4, helper.getProvidersTopTorrents().size());

		// Logging a search time marks the cached mirrors as fresh, so the next call reads them
		// from preferences and makes no request.
		helper.logSearchTime(prefs);
		assertEquals(10, helper.getMirrorsAndUpdateActiveProviders(prefs).size());
		assertEquals("reused within the hour", fetches + 1, Collections.frequency(StandInServer.records(), fetch));

		// A search two hours old makes the cache stale. The one-entry set is then replaced by the
		// fetched ten.
		prefs.edit().putLong("PREF_LAST_SEARCH_TIME", System.currentTimeMillis() - 2 * 3600000L)
				.putStringSet("PREF_MIRRORS", Collections.singleton("1____KAT____https://kat.example/")).commit();
		assertEquals(10, helper.getMirrorsAndUpdateActiveProviders(prefs).size());
		assertEquals("fetched again after it", fetches + 2, Collections.frequency(StandInServer.records(), fetch));

		// With a fresh time, the one-entry set is used as it stands, and only KAT is left for both
		// searching and top lists.
		prefs.edit().putLong("PREF_LAST_SEARCH_TIME", System.currentTimeMillis())
				.putStringSet("PREF_MIRRORS", Collections.singleton("1____KAT____https://kat.example/")).commit();
		helper.getMirrorsAndUpdateActiveProviders(prefs);
		assertEquals("the cached list decides the sites", Collections.singletonList(TorrentProviderType.KAT), helper.getProviders());
		assertEquals(Collections.singletonList(TorrentProviderType.KAT), helper.getProvidersTopTorrents());
	}
}
