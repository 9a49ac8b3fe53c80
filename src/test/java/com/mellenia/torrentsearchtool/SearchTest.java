/*
 * Runs searches end to end through Phone and checks what the result and main screens show. One
 * test covers a normal query's rows and paging. The others cover three ways a search ends back on
 * the main screen with a toast: a blank query, a query nothing matches, and a saved site list with
 * no usable site.
 */
package com.mellenia.torrentsearchtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.TorrentHelper;
import com.mellenia.torrentsearchtool.host.Phone;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void aQueryListsEverySitesRowsFilteredAndPages() throws Exception {
		Phone phone = Phone.start();
		phone.act("type linux");
		String screen = phone.act("key enter");
		ResultActivity results = (ResultActivity) phone.current();
		Set<String> sources = new HashSet<>();
		for (ResultItem item : ResultActivity.getAdapter(results).getResults()) {
			sources.add(item.getSource());
			// The default preferences apply here: every title must contain the query, adult rows
			// are dropped, and seedless rows are hidden.
			assertTrue(item.getTitle(), item.getTitle().toLowerCase().contains("linux"));
			assertFalse("safe search", item.isAdult());
			assertTrue("hide seedless", item.getSeed() > 0);
		}
		assertEquals(new HashSet<>(java.util.Arrays.asList("KAT", "TPB", "1337X", "TORLOCK", "NT", "ExtraTorrent", "RARBG",
				"Linuxtracker")), sources);
		assertTrue(screen, screen.contains(": Arch Linux 2023.12.01 ISO | Size: 880.00 MB, Seed: 240, Leech: 5"
				+ " | Source: KAT (Applications >> Linux)  | Age: 1 week\n"));

		// Scrolling to the end must load a second page, and the request log must then hold each
		// site's page-two URL, whose paging form differs from site to site.
		int firstPage = ResultActivity.getItems(results).size();
		phone.act("scroll-end");
		assertTrue(ResultActivity.getItems(results).size() > firstPage);
		for (String pageTwo : new String[] {"kat.example/usearch/linux/2", "tpb.example/search/linux/1/7/", "x1337.example/search/linux/2/",
				"torlock.example/all/torrents/linux/2.html", "nyaa.example/?page=search&cats=0_0&filter=0&term=linux&offset=2",
				"extratorrent.example/search/?search=linux&page=2", "linuxtracker.example/index.php?page=torrents&active=1&search=linux&&order=3&by=2&pages=2"}) {
			assertTrue(pageTwo, StandInServer.records().contains("GET " + pageTwo));
		}
		// The next scroll-end finds no further page and toasts, and one more must send no request
		// at all, checked by comparing the log's size.
		String last = phone.act("scroll-end");
		assertTrue(last, last.contains("toast: No more results"));
		int requests = StandInServer.records().size();
		phone.act("scroll-end");
		assertEquals("no page after the last", requests, StandInServer.records().size());
	}

	@Test
	public void aBlankQueryIsNotSearched() throws Exception {
		Phone phone = Phone.start();
		phone.act("type    ");
		String screen = phone.act("key enter");
		assertTrue(screen, screen.startsWith("== MainActivity") && screen.contains("toast: Please enter a search query"));
	}

	@Test
	public void anUnmatchedQueryToastsAndGoesBack() throws Exception {
		Phone phone = Phone.start();
		phone.act("type qwertyzzz");
		String screen = phone.act("key enter");
		assertTrue(screen, screen.startsWith("== MainActivity") && screen.contains("toast: Nothing found"));
	}

	@Test
	public void withNoSiteActiveItToastsAndGoesBack() throws Exception {
		// The saved mirror set holds a single entry that matches no provider, so no site can be
		// active for the search.
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
				.putStringSet("PREF_MIRRORS", Collections.singleton("1____NO_SUCH_SITE____https://kat.example/"))
				.putLong("PREF_LAST_SEARCH_TIME", System.currentTimeMillis()).commit();
		try {
			Phone phone = Phone.start();
			phone.act("type linux");
			String screen = phone.act("key enter");
			assertTrue(screen, screen.startsWith("== MainActivity") && screen.contains("toast: At least one provider must be active"));
		} finally {
			// The helper singleton keeps what was built from these preferences, so it is cleared
			// even when the assertion fails, which keeps later tests independent.
			ReflectionHelpers.setStaticField(TorrentHelper.class, "instance", null);
		}
	}
}
