/*
 * Runs each provider's search directly, without the UI, against the server StandInServer starts
 * before every test, and checks one named row field by field. Beyond plain parsing it covers
 * mirror fallback, providers that give a file link or no magnet, relative dates, one provider's
 * token refresh, and the date forms one provider's parser accepts.
 */
package com.mellenia.torrentsearchtool.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Each provider's parser on its stand-in site's page, row checked field by field. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

	@Before
	public void startServers() throws Exception {
		StandInServer.start();
	}

	/**
	 * Sets the query on the shared helper as well as passing it to the search at offset 0. An
	 * aborted search fails before any rows are read, and a missing title fails with the whole
	 * result list in the message.
	 */
	private static ResultItem row(TorrentProvider provider, String query, String title) throws Exception {
		TorrentHelper.getInstance().setQuery(query);
		provider.performSearch(query, 0);
		assertFalse(provider.isSearchAborted());
		for (ResultItem item : provider.getResults()) {
			if (item.getTitle().equals(title)) {
				return item;
			}
		}
		fail(title + " not in " + provider.getResults());
		return null;
	}

	private static void assertRow(ResultItem item, String size, long bytes, int seed, int leech, String category, String source,
			String pageLink, boolean verified, boolean adult) {
		assertEquals(size, item.getSize());
		assertEquals(bytes, item.getSizeInBytes());
		assertEquals(seed, item.getSeed());
		assertEquals(leech, item.getLeech());
		assertEquals(category, item.getCategory());
		assertEquals(source, item.getSource());
		assertEquals(pageLink, item.getPageLink());
		assertEquals(verified, item.isVerified());
		assertEquals(adult, item.isAdult());
	}

	/**
	 * Passes if the upload time is within the tolerance of now minus the given hours. For example,
	 * hours 5 with a tolerance of 1 accepts anything from 4h59m to 5h01m ago.
	 */
	private static void assertAge(ResultItem item, long hours, long toleranceMinutes) {
		long expected = System.currentTimeMillis() - hours * 3600000L;
		assertTrue(item.getUploadDate().toString(), Math.abs(item.getUploadDate().getTime() - expected) <= toleranceMinutes * 60000L);
	}

	private static final String MAGNET_2310 = "magnet:?xt=urn:btih:BC4EEE60C5D7A851DED3B1CA773DCD1CD2BD930A&dn=Ubuntu+23.10+Desktop+amd64+ISO";

	@Test
	public void kat() throws Exception {
		ResultItem item = row(new KatTorrentProvider(Collections.singletonList("https://kat.example/")), "ubuntu", "Ubuntu 23.10 Desktop amd64 ISO");
		// The size string is kept as the site shows it, while the byte count is parsed from it, so
		// 5.10 GB gives 5100000000.
		assertRow(item, "5.10 GB", 5100000000L, 620, 35, "Applications >> Linux", "KAT",
				"https://kat.example/Ubuntu-23-10-Desktop-amd64-ISO-t1002.html", true, false);
		assertEquals(MAGNET_2310, item.getMagnetLink());
		assertEquals("https://kat.example/torrents/BC4EEE60C5D7A851DED3B1CA773DCD1CD2BD930A.torrent", item.getFileLink());
		assertAge(item, 5, 1);
		// A second search, for adult, checks that a row from the same provider can be flagged
		// adult.
		assertTrue(row(new KatTorrentProvider(Collections.singletonList("https://kat.example/")), "adult", "Adult Linux Calendar XXX").isAdult());
	}

	@Test
	public void pirateBayThroughItsSecondMirror() throws Exception {
		// The page link must point at the second mirror, which shows the provider moved past the
		// first one to get its rows.
		ResultItem item = row(new PirateBayTorrentProvider(java.util.Arrays.asList("https://dead.example/", "https://tpb.example/")),
				"ubuntu", "Ubuntu 23.10 Desktop amd64 ISO");
		assertRow(item, "5.10 GiB", 5100000000L, 620, 35, "Applications >> UNIX", "TPB",
				"https://tpb.example/torrent/1002/Ubuntu-23-10-Desktop-amd64-ISO", true, false);
		assertEquals(MAGNET_2310, item.getMagnetLink());
		// This provider gives a magnet but no file link.
		assertNull(item.getFileLink());
		assertAge(item, 5, 1);
	}

	@Test
	public void x1337() throws Exception {
		ResultItem item = row(new X1337TorrentProvider(Collections.singletonList("https://x1337.example/")), "ubuntu", "Ubuntu 22.04 Server amd64 ISO");
		assertRow(item, "2.00 GB", 2000000000L, 410, 12, "1337X", "1337X",
				"https://x1337.example/torrent/1001/Ubuntu-22-04-Server-amd64-ISO/", true, false);
		// The list page gives no magnet, and ResultActionsTest expects one to be read only after
		// the row is tapped.
		assertNull(item.getMagnetLink());
	}

	@Test
	public void torLock() throws Exception {
		ResultItem item = row(new TorLockTorrentProvider(Collections.singletonList("https://torlock.example/")), "open movie",
				"Blender Open Movie Collection 1080p");
		assertRow(item, "9.80 GB", 9800000000L, 390, 41, "Movies", "TORLOCK",
				"https://torlock.example/torrent/1031/Blender-Open-Movie-Collection-1080p.html", true, false);
		// Uploaded 3 hours ago: "Today" reads as midnight, "Yesterday" as 24 hours ago.
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		// Whether three hours ago is still today depends on the clock. At 02:00 the upload falls
		// on the previous day, so the branch expects 24 hours ago instead of today's midnight
		// within 999 ms.
		Date uploaded = new Date(System.currentTimeMillis() - 3 * 3600000L);
		if (day.format(uploaded).equals(day.format(new Date()))) {
			assertEquals(day.parse(day.format(uploaded)).getTime(), item.getUploadDate().getTime(), 999);
		} else {
			assertAge(item, 24, 1);
		}
	}

	@Test
	public void nyaa() throws Exception {
		ResultItem item = row(new NyaaTorrentProvider(Collections.singletonList("https://nyaa.example/")), "ubuntu", "Ubuntu 23.10 Desktop amd64 ISO");
		// This row is unverified, and its view page and download page are both keyed by the same
		// tid.
		assertRow(item, "5.10 GiB", 5100000000L, 620, 35, "Applications", "NT", "https://nyaa.example/?page=view&tid=1002", false, false);
		assertEquals("https://nyaa.example/?page=download&tid=1002", item.getFileLink());
	}

	@Test
	public void extraTorrent() throws Exception {
		ResultItem item = row(new ExtraTorrentProvider(Collections.singletonList("https://extratorrent.example/")), "adult", "Adult Bunny Collection XXX 1080p");
		// Found by an adult query, this row must be flagged adult and must not be verified.
		assertRow(item, "2.30 GB", 2300000000L, 900, 70, "ExtraTorrent", "ExtraTorrent",
				"https://extratorrent.example/torrent/1028/Adult-Bunny-Collection-XXX-1080p.html", false, true);
	}

	@Test
	public void btDigg() throws Exception {
		ResultItem item = row(new BTDiggTorrentProvider(Collections.singletonList("https://btdigg.example/")), "ubuntu", "Ubuntu 22.04 Server amd64 ISO");
		// Leech equals seed here, and both age fields are kept as raw text rather than parsed into
		// a date.
		assertRow(item, "2.00 GB", 2000000000L, 410, 410, "BTDigg", "BTDigg",
				"https://btdigg.example/C346A953899B56A508BA91A215A23EB4CA26122F/Ubuntu-22-04-Server-amd64-ISO.html", false, false);
		assertEquals("2 weeks ago", item.getBtdiggAddTime());
		assertEquals("1 week ago", item.getBtdiggUpdated());
		assertTrue(item.getMagnetLink().startsWith("magnet:?xt=urn:btih:C346A953899B56A508BA91A215A23EB4CA26122F"));
	}

	@Test
	public void linuxtracker() throws Exception {
		ResultItem item = row(new LinuxtrackerTorrentProvider(Collections.singletonList("https://linuxtracker.example/")), "ubuntu", "Ubuntu 23.10 Desktop amd64 ISO");
		assertRow(item, "5.10 GB", 5100000000L, 620, 35, "Software", "Linuxtracker",
				"https://linuxtracker.example/index.php?page=torrent-details&id=BC4EEE60C5D7A851DED3B1CA773DCD1CD2BD930A", false, false);
		assertEquals(MAGNET_2310, item.getMagnetLink());
	}

	@Test
	public void rarbgFetchesANewTokenWhenTheOldOneExpired() throws Exception {
		// This provider takes no mirror list, and its size string and byte count disagree, so they
		// are not derived from each other.
		ResultItem item = row(new RarbgTorrentProvider(), "ubuntu", "Ubuntu 23.10 Desktop amd64 ISO");
		assertRow(item, "4.7 GB", 5100000000L, 620, 35, "Software/PC ISO", "RARBG",
				"https://torrentapi.org/info/BC4EEE60C5D7A851DED3B1CA773DCD1CD2BD930A", true, false);
		assertEquals(MAGNET_2310, item.getMagnetLink());
		assertAge(item, 5, 1);

		// After the tokens expire, a new provider must fetch exactly one new token before its
		// search succeeds, counted by the token requests in the log.
		StandInServer.expireTokens();
		int tokens = Collections.frequency(StandInServer.records(), "GET torrentapi.org/pubapi_v2.php?get_token=get_token");
		RarbgTorrentProvider again = new RarbgTorrentProvider();
		again.performSearch("debian netinst", 0);
		assertEquals(tokens + 1, Collections.frequency(StandInServer.records(), "GET torrentapi.org/pubapi_v2.php?get_token=get_token"));
		assertEquals("Debian 12 netinst amd64 ISO", again.getResults().get(0).getTitle());
	}

	@Test
	public void pirateBayDateForms() throws Exception {
		// A null mirror list is enough here, because only getDate is called.
		PirateBayTorrentProvider tpb = new PirateBayTorrentProvider(null);
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		java.text.SimpleDateFormat full = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		// A month-day with a time takes the current year, and a month-day with a year gives
		// midnight. Today lands within the last 24 hours, Y-day keeps its time on yesterday's
		// date, and N mins ago is within a minute of now minus N.
		assertEquals(year + "-03-15 12:30", full.format(tpb.getDate("Uploaded 03-15 12:30")));
		assertEquals("2019-03-15 00:00", full.format(tpb.getDate("Uploaded 03-15 2019")));
		Date now = new Date();
		Date today = tpb.getDate("Uploaded Today 00:01");
		assertTrue(today.before(now) && now.getTime() - today.getTime() < 24 * 3600000L);
		Date yesterday = tpb.getDate("Uploaded Y-day 12:00");
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(now.getTime() - 24 * 3600000L)) + " 12:00", full.format(yesterday));
		assertTrue(Math.abs(now.getTime() - 35 * 60000L - tpb.getDate("Uploaded 35 mins ago").getTime()) < 60000L);
	}
}
