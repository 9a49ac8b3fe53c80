/*
 * Presses each of the four age buttons in turn and checks the top-torrent mode each one starts.
 * The query must be null, the helper must hold the button's maximum age, the expected top-list
 * URLs must be requested, and every row must fall within that age.
 */
package com.mellenia.torrentsearchtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.TorrentHelper;
import com.mellenia.torrentsearchtool.host.Phone;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TopTorrentsTest {

	/** Each button: its age, the top-list URLs the sites are asked for, and the rows' age. */
	@Test
	public void theFourAgeButtonsListTopTorrentsNoOlderThanTheirAge() throws Exception {
		Phone phone = Phone.start();
		phone.act("type ubuntu");
		// Each entry holds the button id, its age in hours (-1 for the newest button) and the two
		// site URLs that age must request. The third site's top list is the same for every button.
		Object[][] buttons = {
				{"button24h", 24, "kat.example/usearch/age:24h/?field=seeders&sorder=desc", "tpb.example/top/48hall"},
				{"buttonWeek", 168, "kat.example/usearch/age:week/?field=seeders&sorder=desc", "tpb.example/top/all"},
				{"buttonMonth", 720, "kat.example/usearch/age:month/?field=seeders&sorder=desc", "tpb.example/top/all"},
				{"buttonNewest", -1, "kat.example/new/?field=seeders&sorder=desc", "tpb.example/top/all"}};
		boolean oldRowShown = false;
		for (Object[] button : buttons) {
			// The log size taken before the click marks where this button's requests begin, so the
			// subList below holds only those requests.
			int requests = StandInServer.records().size();
			String screen = phone.act("click " + button[0]);
			assertTrue(screen, screen.startsWith("== ResultActivity \"Top torrents\""));
			assertNull(TorrentHelper.getInstance().getQuery());
			assertEquals(button[1], TorrentHelper.getInstance().getMaxAgeInHours());
			java.util.List<String> asked = StandInServer.records().subList(requests, StandInServer.records().size());
			assertTrue(asked.toString(), asked.contains("GET " + button[2]) && asked.contains("GET " + button[3])
					&& asked.contains("GET torlock.example/top100.html"));
			Set<String> sources = new HashSet<>();
			for (ResultItem item : ResultActivity.getItems((ResultActivity) phone.current())) {
				sources.add(item.getSource());
				// Age is truncated to whole hours. A negative bound skips the check, and any row
				// older than 720 hours seen in any pass proves that the newest button does not
				// filter by age.
				long ageHours = (System.currentTimeMillis() - item.getUploadDate().getTime()) / 3600000L;
				assertTrue(item.toString(), (int) button[1] < 0 || ageHours <= (int) button[1]);
				oldRowShown |= ageHours > 720;
				assertFalse(item.isAdult());
			}
			assertTrue(sources.toString(), new HashSet<>(Arrays.asList("KAT", "TPB", "TORLOCK", "RARBG")).containsAll(sources));
			assertTrue(sources.toString(), sources.size() == 4);

			// Scrolling in top mode must ask for the same list's second page, with /2 inserted
			// before the query string.
			phone.act("scroll-end");
			assertTrue("the next page is asked in top mode", StandInServer.records().contains("GET " + button[2].toString()
					.replace("/?field", "/2/?field")));
			phone.act("back");
		}
		assertTrue("newest keeps old rows", oldRowShown);
	}
}
