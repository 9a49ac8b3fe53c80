// Part of the stand-in servers (see StandInServer): the torrent sites' pages, each in the shape
// that its provider in core/ reads (its parser and validDoc are the spec), built from the
// catalogue. null means 404.
package standin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Catalogue.Entry;

/**
 * Builds each page as an HTML string: page() matches the site name and the path or query
 * parameters to a catalogue search, top list or id lookup, cuts the result to one page through
 * Catalogue.page, and passes the entries to that site's renderer, which fills its markup.
 * category() picks the row of CATEGORIES whose first column equals the entry's category, falling
 * back to the last row, and each renderer reads its own column of that row.
 */
final class SitePages {

	static final String[] SITES = {"kat", "tpb", "x1337", "torlock", "nyaa", "extratorrent", "btdigg", "linuxtracker"};

	/** Per catalogue category: KAT main and sub, TPB id, main and sub, 1337x id, TorLock class,
	 * Nyaa title, ExtraTorrent id, RARBG category. */
	private static final String[][] CATEGORIES = {
			{"Movies", "Movies", "Movies", "200", "Video", "Movies", "42", "tv1", "Live Action >> English-translated", "4", "Movies/x264/1080"},
			{"TV", "TV", "TV", "200", "Video", "TV shows", "6", "tv3", "Live Action >> Raw", "8", "TV Episodes"},
			{"Music", "Music", "Lossless", "100", "Audio", "Music", "22", "tv2", "Audio >> Lossless", "5", "Music/FLAC"},
			{"Games", "Games", "PC Games", "400", "Games", "PC", "10", "tv4", "Software >> Games", "3", "Games/PC ISO"},
			{"Software", "Applications", "Linux", "300", "Applications", "UNIX", "18", "tv5", "Software >> Applications", "7", "Software/PC ISO"},
			{"Anime", "Anime", "English-translated", "600", "Other", "Other", "28", "tv6", "Anime >> English-translated", "1", "Movies/x264"},
			{"Books", "Books", "Audio books", "600", "Other", "E-books", "36", "tv8", "Literature >> English-translated", "2", "e-Books"},
			{"Adult", "XXX", "Video", "500", "Porn", "Movies", "48", "tv7", "Art >> Pictures", "536", "XXX (18+)"},
			{"Other", "Other", "Other", "600", "Other", "Other", "33", "tv0", "Art >> Pictures", "6", "Other"},
	};

	private final Catalogue catalogue;

	SitePages(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	static String[] category(Entry e) {
		for (String[] c : CATEGORIES) {
			if (c[0].equals(e.category)) {
				return c;
			}
		}
		return CATEGORIES[CATEGORIES.length - 1];
	}

	String page(String site, String path, Map<String, String> params) {
		int s = java.util.Arrays.asList(SITES).indexOf(site);
		String[] parts = path.split("/");
		switch (site) {
			case "kat":
				if (path.startsWith("/usearch/") || path.startsWith("/new/")) {
					boolean newest = path.startsWith("/new/");
					String query = newest ? "" : parts[2];
					int page = number(parts.length > (newest ? 2 : 3) ? parts[newest ? 2 : 3] : "1") - 1;
					List<Entry> found;
					if (newest || query.startsWith("age:")) {
						long hours = query.equals("age:24h") ? 24 : query.equals("age:week") ? 168 : query.equals("age:month") ? 720 : 0;
						found = catalogue.top(s, hours);
					} else {
						found = catalogue.search(s, query);
					}
					found = Catalogue.page(found, page);
					return found.isEmpty() ? null : kat(found);
				}
				break;
			case "tpb":
				if (path.startsWith("/search/")) {
					return tpb(Catalogue.page(catalogue.search(s, parts[2]), parts.length > 3 ? number(parts[3]) : 0));
				} else if (path.equals("/top/48hall") || path.equals("/top/all")) {
					return tpb(catalogue.top(s, path.endsWith("48hall") ? 48 : 0));
				}
				break;
			case "x1337":
				if (path.startsWith("/search/")) {
					return x1337(Catalogue.page(catalogue.search(s, parts[2]), number(parts[3]) - 1));
				} else if (path.startsWith("/torrent/")) {
					Entry e = catalogue.byId(s, number(parts[2]));
					return e == null ? null : html("1337x", "<div class=\"download-links\"><a class=\"torrent\" href=\"/download/"
							+ e.id + "\">Torrent</a> <a class=\"magnet\" href=\"" + esc(e.magnet()) + "\">Magnet</a></div>");
				}
				break;
			case "torlock":
				if (path.startsWith("/all/torrents/")) {
					String rest = path.substring("/all/torrents/".length(), path.length() - ".html".length());
					int slash = rest.indexOf('/');
					int page = slash < 0 ? 0 : number(rest.substring(slash + 1)) - 1;
					return torlock(Catalogue.page(catalogue.search(s, slash < 0 ? rest : rest.substring(0, slash)), page), true);
				} else if (path.equals("/top100.html")) {
					return torlock(catalogue.top(s, 0), false);
				} else if (path.startsWith("/torrent/")) {
					Entry e = catalogue.byId(s, number(parts[2]));
					return e == null ? null : html("TorLock", "<h1>" + esc(e.title) + "</h1><a href=\"/tor/" + e.id + ".torrent\">Download torrent</a>");
				}
				break;
			case "nyaa":
				if ("search".equals(params.get("page"))) {
					int page = params.containsKey("offset") ? number(params.get("offset")) - 1 : 0;
					return nyaa(Catalogue.page(catalogue.search(s, params.get("term")), page));
				}
				break;
			case "extratorrent":
				if (path.equals("/search/")) {
					int page = params.containsKey("page") ? number(params.get("page")) - 1 : 0;
					return extratorrent(Catalogue.page(catalogue.search(s, params.get("search")), page));
				} else if (path.startsWith("/torrent/")) {
					Entry e = catalogue.byId(s, number(parts[2]));
					return e == null ? null : html("ExtraTorrent", "<table><tr><td class=\"tabledata0\"><a href=\"/download/" + e.id
							+ "/\">Download torrent</a> <a href=\"" + esc(e.magnet()) + "\">Magnet link</a></td></tr></table>");
				}
				break;
			case "btdigg":
				if (path.equals("/search")) {
					int page = params.containsKey("p") ? number(params.get("p")) - 1 : 0;
					return btdigg(Catalogue.page(catalogue.search(s, params.get("q")), page));
				}
				break;
			case "linuxtracker":
				if (path.equals("/index.php") && "torrents".equals(params.get("page"))) {
					int page = params.containsKey("pages") ? number(params.get("pages")) - 1 : 0;
					return linuxtracker(Catalogue.page(catalogue.search(s, params.get("search")), page));
				}
				break;
			default:
		}
		return null;
	}

	private static String kat(List<Entry> found) {
		StringBuilder b = new StringBuilder("<table class=\"data\"><tr class=\"firstr\"><th>torrent name</th><th>size</th>"
				+ "<th>files</th><th>age</th><th>seed</th><th>leech</th></tr>");
		for (Entry e : found) {
			String[] c = category(e);
			// The files column is always 1 here, while a real listing shows each torrent's own
			// file count.
			b.append("<tr><td><div class=\"iaconbox\">")
					.append(e.seeders > 300 ? "<span class=\"ka-verify\"></span>" : "")
					.append("<a href=\"https://kat.example/torrents/").append(e.hash).append(".torrent\">file</a>")
					.append("<a href=\"").append(esc(e.magnet())).append("\">magnet</a></div>")
					.append("<div class=\"torrentname\"><a class=\"cellMainLink\" href=\"/").append(e.slug()).append("-t")
					.append(e.id).append(".html\">").append(esc(e.title)).append("</a> in <strong><a href=\"/")
					.append(c[1].toLowerCase(Locale.US)).append("/\">").append(c[1]).append("</a> &gt; <a href=\"/sub/\">")
					.append(c[2]).append("</a></strong></div></td><td>").append(size(e.size, "bytes", "KB", "MB", "GB"))
					.append("</td><td>1</td><td>").append(katAge(e.ageMinutes)).append("</td><td>").append(e.seeders)
					.append("</td><td>").append(e.leechers).append("</td></tr>");
		}
		return html("KAT", b.append("</table>").toString());
	}

	private static String katAge(long minutes) {
		long[] sizes = {1, 60, 24 * 60, 7 * 24 * 60, 30 * 24 * 60, 365 * 24 * 60};
		String[] units = {"min.", "hour", "day", "week", "month", "year"};
		int i = sizes.length - 1;
		while (i > 0 && minutes < sizes[i]) {
			i--;
		}
		long amount = minutes / sizes[i];
		return amount + "&nbsp;" + units[i] + (i > 0 && amount != 1 ? "s" : "");
	}

	private static String tpb(List<Entry> found) {
		if (found.isEmpty()) {
			return html("The Pirate Bay", "<h2>No hits. Try adding an asterisk in you search phrase.</h2>");
		}
		StringBuilder b = new StringBuilder("<table id=\"searchResult\"><thead><tr><th>Type</th><th>Name</th><th>SE</th>"
				+ "<th>LE</th></tr></thead><tbody>");
		for (Entry e : found) {
			String[] c = category(e);
			b.append("<tr><td><a href=\"/browse/").append(c[3]).append("\">").append(c[4]).append("</a><br><a href=\"/browse/")
					.append(c[3]).append("\">").append(c[5]).append("</a></td><td><div class=\"detName\"><a href=\"/torrent/")
					.append(e.id).append("/").append(e.slug()).append("\">").append(esc(e.title)).append("</a></div><a href=\"")
					.append(esc(e.magnet())).append("\">magnet</a>")
					.append(e.seeders > 500 ? "<img src=\"/vip.gif\" alt=\"VIP\">" : "")
					.append("<font class=\"detDesc\">Uploaded ").append(tpbDate(e.uploaded(), e.ageMinutes))
					.append(", Size ").append(size(e.size, "B", "KiB", "MiB", "GiB")).append(", ULed by standin</font></td><td>")
					.append(e.seeders).append("</td><td>").append(e.leechers).append("</td></tr>");
		}
		return html("The Pirate Bay", b.append("</tbody></table>").toString());
	}

	/** "35 mins ago", "Today 12:30", "Y-day 08:15", "03-15 12:30" this year, else "03-15 2019". */
	private static String tpbDate(Date date, long ageMinutes) {
		if (ageMinutes < 60) {
			return ageMinutes + " mins ago";
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		String time = format("HH:mm", date);
		if (sameDay(then, now)) {
			return "Today&nbsp;" + time;
		}
		now.add(Calendar.DATE, -1);
		if (sameDay(then, now)) {
			return "Y-day&nbsp;" + time;
		}
		return format("MM-dd", date) + "&nbsp;" + (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? time : format("yyyy", date));
	}

	private static String x1337(List<Entry> found) {
		if (found.isEmpty()) {
			return html("1337x", "<div class=\"main-content\"><div class=\"domain-box\">No results were returned.</div></div>");
		}
		StringBuilder b = new StringBuilder("<div class=\"tab-detail\"><ul><li><div class=\"coll-1\">name</div>"
				+ "<div class=\"coll-2\"><span>se</span></div><div class=\"coll-3\"><span>le</span></div></li>");
		for (Entry e : found) {
			b.append("<li><div class=\"coll-1\"><a href=\"/sub/").append(category(e)[6]).append("/0/\">icon</a><strong><a href=\"/torrent/")
					.append(e.id).append("/").append(e.slug()).append("/\">").append(esc(e.title)).append("</a></strong></div>")
					.append("<div class=\"coll-2\"><span>").append(e.seeders).append("</span></div><div class=\"coll-3\"><span>")
					.append(e.leechers).append("</span></div><div class=\"coll-4\"><span>")
					.append(size(e.size, "B", "KB", "MB", "GB")).append("</span></div></li>");
		}
		return html("1337x", b.append("</ul></div>").toString());
	}

	private static String torlock(List<Entry> found, boolean search) {
		if (found.isEmpty()) {
			return "<html><head><title>TorLock</title></head><body></body></html>";
		}
		StringBuilder b = new StringBuilder(search ? "<table><tr><td>Search results</td></tr></table>" : "");
		b.append("<table><thead><tr class=\"tblhd\"><th>Name</th><th>Added</th><th>Size</th><th>Seeds</th><th>Peers</th></tr>"
				+ "</thead><tbody>");
		Calendar now = Calendar.getInstance();
		for (Entry e : found) {
			Calendar then = Calendar.getInstance();
			then.setTime(e.uploaded());
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DATE, -1);
			String age = sameDay(then, now) ? "Today" : sameDay(then, yesterday) ? "Yesterday" : format("MM/dd/yyyy", e.uploaded());
			b.append("<tr><td><div><a href=\"/torrent/").append(e.id).append("/").append(e.slug()).append(".html\"><b>")
					.append(esc(e.title)).append("</b></a> <span class=\"").append(category(e)[7]).append("\"></span></div></td>")
					.append("<td class=\"td\">").append(age).append("</td><td class=\"ts\">").append(size(e.size, "b", "kB", "MB", "GB"))
					.append("</td><td class=\"tul\">").append(e.seeders).append("</td><td class=\"tdl\">").append(e.leechers)
					.append("</td></tr>");
		}
		return html("TorLock", b.append("</tbody></table>").toString());
	}

	private static String nyaa(List<Entry> found) {
		StringBuilder b = new StringBuilder("<table class=\"tlist\"><tr class=\"tlisthead\"><th>Category</th><th>Name</th>"
				+ "<th>DL</th><th>Size</th><th>SE</th><th>LE</th></tr>");
		for (Entry e : found) {
			b.append("<tr class=\"tlistrow\"><td><a href=\"?cats=1_37\" title=\"").append(category(e)[8])
					.append("\">icon</a></td><td><a href=\"https://nyaa.example/?page=view&amp;tid=").append(e.id).append("\">")
					.append(esc(e.title)).append("</a></td><td><a href=\"https://nyaa.example/?page=download&amp;tid=")
					.append(e.id).append("\">DL</a></td><td>").append(size(e.size, "B", "KiB", "MiB", "GiB", "TiB"))
					.append("</td><td>").append(e.seeders).append("</td><td>").append(e.leechers).append("</td></tr>");
		}
		return html("NyaaTorrents", b.append("</table>").toString());
	}

	private static String extratorrent(List<Entry> found) {
		StringBuilder b = new StringBuilder("<table class=\"tl\"><tr><th></th><th>Cat</th><th>Name</th><th>Size</th>"
				+ "<th>S</th><th>L</th></tr>");
		for (Entry e : found) {
			String[] c = category(e);
			b.append("<tr class=\"tlr\"><td><a href=\"/download/").append(e.id).append("/\">dl</a></td><td><a href=\"/category/")
					.append(c[9]).append("/").append(c[0]).append("+Torrents.html\">").append(c[0]).append("</a></td><td><a href=\"/torrent/")
					.append(e.id).append("/").append(e.slug()).append(".html\">").append(esc(e.title)).append("</a></td><td>")
					.append(size(e.size, "B", "KB", "MB", "GB")).append("</td><td class=\"sy\">").append(e.seeders)
					.append("</td><td class=\"ly\">").append(e.leechers).append("</td></tr>");
		}
		return html("ExtraTorrent", b.append("</table>").toString());
	}

	private static String btdigg(List<Entry> found) {
		StringBuilder b = new StringBuilder("<form action=\"/search\"><input id=\"searchinfohash\" name=\"info_hash\">"
				+ "<input id=\"searchq\" name=\"q\"></form><div id=\"search_res\"><table>");
		for (Entry e : found) {
			b.append("<tr><td class=\"torrent_name\"><a href=\"/").append(e.hash).append("/").append(e.slug()).append(".html\">")
					.append(esc(e.title)).append("</a><table class=\"torrent_name_tbl\"><tr><td><a href=\"").append(esc(e.magnet()))
					.append("\">magnet</a></td>").append(stat("Size:", size(e.size, "B", "KB", "MB", "GB")))
					.append(stat("Files:", "1")).append(stat("Downloads:", String.valueOf(e.seeders)))
					.append(stat("Added:", katAge(e.ageMinutes) + " ago")).append(stat("Updated:", katAge(e.ageMinutes / 2) + " ago"))
					.append(stat("Verified:", "no")).append("</tr></table></td></tr>");
		}
		return html("BTDigg", b.append("</table></div>").toString());
	}

	private static String stat(String label, String value) {
		return "<td><span>" + label + "</span> <span>" + value + "</span></td>";
	}

	private static String linuxtracker(List<Entry> found) {
		StringBuilder b = new StringBuilder("<form name=\"torrent_search\" action=\"index.php\"><input name=\"search\"></form>");
		for (Entry e : found) {
			b.append("<table class=\"lista\"><tr><td><center><a href=\"index.php?page=torrents&amp;category=1\"><img alt=\"")
					.append(e.category).append("\" src=\"cat.png\"></a></center></td><td><strong><a href=\"index.php?page=torrent-details&amp;id=")
					.append(e.hash).append("\">").append(esc(e.title)).append("</a></strong><table><tr><td><a href=\"")
					.append(esc(e.magnet())).append("\"><img alt=\"Magnet Link\" src=\"magnet.png\"></a></td></tr><tr><td>Added On ")
					.append(format("dd/MM/yyyy", e.uploaded())).append("</td></tr><tr><td>Size ").append(size(e.size, "B", "KB", "MB", "GB"))
					.append("</td></tr><tr><td>Seeds ").append(e.seeders).append("</td></tr><tr><td>Leechers ").append(e.leechers)
					.append("</td></tr></table></td></tr></table>");
		}
		return html("Linuxtracker", b.toString());
	}

	/** Decimal units, e.g. 1300000000 with GB last gives "1.30 GB". */
	static String size(long bytes, String... units) {
		double value = bytes;
		int i = 0;
		while (value >= 1000 && i < units.length - 1) {
			value /= 1000;
			i++;
		}
		return (i == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.2f", value)) + "&nbsp;" + units[i];
	}

	static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
