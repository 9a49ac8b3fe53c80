// Part of the stand-in servers (see StandInServer): the torrents that the stand-in sites list,
// read from catalogue.tsv, with the searches and top lists that the sites answer from them.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class Catalogue {

	/** Rows a site shows on one search page, so that paging shows. */
	static final int PAGE_SIZE = 4;

	static final class Entry {
		final int id;
		final String title;
		final long size;
		final int seeders;
		final int leechers;
		final String category;
		final long ageMinutes;
		final boolean adult;
		final String hash;

		Entry(int id, String[] f) {
			this.id = id;
			title = f[0];
			size = Long.parseLong(f[1]);
			seeders = Integer.parseInt(f[2]);
			leechers = Integer.parseInt(f[3]);
			category = f[4];
			String age = f[5];
			long amount = Long.parseLong(age.substring(0, age.length() - 1));
			char unit = age.charAt(age.length() - 1);
			ageMinutes = unit == 'm' ? amount : unit == 'h' ? amount * 60 : amount * 24 * 60;
			adult = f[6].equals("1");
			hash = f[7];
		}

		Date uploaded() {
			return new Date(System.currentTimeMillis() - ageMinutes * 60 * 1000);
		}

		String slug() {
			return title.replaceAll("[^A-Za-z0-9]+", "-");
		}

		String magnet() {
			return "magnet:?xt=urn:btih:" + hash + "&dn=" + title.replace(' ', '+');
		}
	}

	private final List<Entry> entries = new ArrayList<>();

	Catalogue(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					entries.add(new Entry(1000 + entries.size(), line.split("\t")));
				}
			}
		} finally {
			reader.close();
		}
	}

	/** A site holds three entries in four, a different share each. */
	private List<Entry> heldBy(int site) {
		List<Entry> held = new ArrayList<>();
		for (Entry e : entries) {
			if ((e.id + site) % 4 != 0) {
				held.add(e);
			}
		}
		return held;
	}

	Entry byId(int site, int id) {
		for (Entry e : heldBy(site)) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}

	/** Entries whose title holds any word of the query, most seeded first. */
	List<Entry> search(int site, String query) {
		List<Entry> found = new ArrayList<>();
		String[] words = query.toLowerCase(Locale.US).trim().split("[\\s+\\-]+");
		for (Entry e : heldBy(site)) {
			for (String word : words) {
				if (word.length() > 0 && e.title.toLowerCase(Locale.US).contains(word)) {
					found.add(e);
					break;
				}
			}
		}
		return bySeeders(found);
	}

	/** Entries no older than maxAgeHours (all when it is 0 or less), most seeded first. */
	List<Entry> top(int site, long maxAgeHours) {
		List<Entry> found = new ArrayList<>();
		for (Entry e : heldBy(site)) {
			if (maxAgeHours <= 0 || e.ageMinutes <= maxAgeHours * 60) {
				found.add(e);
			}
		}
		return bySeeders(found);
	}

	private static List<Entry> bySeeders(List<Entry> list) {
		Collections.sort(list, new Comparator<Entry>() {
			public int compare(Entry a, Entry b) {
				return b.seeders - a.seeders;
			}
		});
		return list;
	}

	/** The 0-based page of a list. */
	static List<Entry> page(List<Entry> list, int page) {
		int from = Math.min(list.size(), Math.max(0, page) * PAGE_SIZE);
		return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}
}
