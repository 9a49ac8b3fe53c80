/*
 * Searches the KAT provider type over a list of mirrors, either for a query or for a top listing
 * filtered by age. Each row of the .data table becomes a ResultItem with category, magnet link,
 * size, approximate date and peer counts. performSearch and performSearchForTopTorrents both call
 * the inherited getValidResponse with the mirrors and pass any SiteResponse to populateResults,
 * which appends to the shared results list. getSearchResponse turns an HTTP 404 into a small
 * placeholder page that validDoc accepts, so a not-found search gives an accepted page with no
 * result rows.
 */
package com.mellenia.torrentsearchtool.core;

import com.mellenia.torrentsearchtool.util.DateUtil;
import com.mellenia.torrentsearchtool.util.Util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Torrent provider for KAT site
 */
public class KatTorrentProvider extends TorrentProvider
{

	// -------------------------------------------------------------------------
	// instance vars
	// -------------------------------------------------------------------------

	private List<String> mirrors;

	// -------------------------------------------------------------------------
	// constructors
	// -------------------------------------------------------------------------

	/**
	 * Constructor
	 */
	public KatTorrentProvider(List<String> mirrors)
    {
		super(TorrentProviderType.KAT);
		if (Util.isNotEmpty(mirrors)) {
			// mirrors stays null for an empty list, and both search methods then send no request.
			this.mirrors = mirrors;
		}
    }

    @Override
    protected void performSearch(String searchInput, int pageNum)
    {
		if (Util.isNotEmpty(mirrors)) {
			SiteResponse response = getValidResponse(searchInput, pageNum, mirrors, 0);
			if (response != null) {
				populateResults(response.getBaseURL(), response.getDoc());
			}
		}
    }

	@Override
	public void performSearchForTopTorrents(int pageNum, int maxAgeInHours)
	{
		if (Util.isNotEmpty(mirrors)) {
			// A null query with maxAgeInHours above 0 asks for the top listing instead of a search.
			SiteResponse response = getValidResponse(null, pageNum, mirrors, maxAgeInHours);
			if (response != null) {
				populateResults(response.getBaseURL(), response.getDoc());
			}
		}
	}

	@Override
    protected Document getSearchResponse(String baseUrl, String searchQuery, int pageNum)
            throws IOException, URISyntaxException
    {
		// The page number is appended as a path segment: pageNum 0 ends the URL at
		// "usearch/<query>/" and pageNum 1 adds "2".
		String searchUrl = baseUrl + "usearch/" + searchQuery + "/";
		if (pageNum > 0) {
			searchUrl += (pageNum + 1);
		}
		searchUrl = Util.encodeUrl(searchUrl);

		Document doc;
		try {
			doc = Jsoup.parse(Jsoup.connect(searchUrl)
					.userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/41.0.2272.76 Chrome/41.0.2272.76 Safari/537.36")
					.timeout(6000)
					.get()
					.toString()
					.replaceAll("&nbsp;", " "));
		}
		catch (HttpStatusException hse) {
			// Only a 404 becomes the placeholder page with p.kat404; any other HTTP status is
			// rethrown to the caller.
			if (hse.getStatusCode() == 404) {
                doc = Jsoup.parse("<p class=\"kat404\">404 from KAT</p>");
			}
			else {
				throw hse;
			}
		}

		return doc;
	}

	/**
	 * @param pageNum
	 *            Current page
	 */
	@Override
	protected Document getSearchResponseTop(String baseUrl, int pageNum, int maxAgeInHours)
			throws IOException
	{
		String searchUrl;
		String pageUrl = "";
		// pageNum 0 adds no page segment; pageNum 1 adds "2/".
		if (pageNum == 0) {
			pageUrl = "";
		}
		else {
			pageUrl = (pageNum + 1) + "/";
		}
		// age limit compared in hours: a day, a week, a month, else newest torrents
		if (maxAgeInHours > 0 && maxAgeInHours <= 24) {
			// Every branch sorts by seeders descending. maxAgeInHours 48 falls in 25..168 and
			// picks the week filter; 0, negatives and anything above 720 fall to the newest
			// listing.
			searchUrl = baseUrl + "usearch/age%3A24h/" + pageUrl + "?field=seeders&sorder=desc";
		}
		else if (maxAgeInHours > 24 && maxAgeInHours <= 168) {
			searchUrl = baseUrl + "usearch/age%3Aweek/" + pageUrl + "?field=seeders&sorder=desc";
		}
		else if (maxAgeInHours > 168 && maxAgeInHours <= 720) {
			searchUrl = baseUrl + "usearch/age%3Amonth/" + pageUrl + "?field=seeders&sorder=desc";
		}
		else {
			searchUrl = baseUrl + "new/" + pageUrl + "?field=seeders&sorder=desc";
		}

		// Unlike getSearchResponse, this URL is not passed through Util.encodeUrl and an HTTP
		// error status is not caught here.
		Document doc = Jsoup.parse(Jsoup
				.connect(searchUrl)
				.userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/41.0.2272.76 Chrome/41.0.2272.76 Safari/537.36")
				.timeout(6000)
				.get()
				.toString()
				.replaceAll("&nbsp;", " "));

		return doc;
	}

	@Override
	protected boolean validDoc(Document doc)
	{
		boolean valid = false;
		// Three kinds of page are accepted: the 404 placeholder, a page with rows not marked
		// .firstr, or one with an .errorpage element; anything else is rejected.
		if (Util.isNotEmpty(doc.select("p.kat404"))) {
            // nothing found
            valid = true;
		}
		else if (Util.isNotEmpty(doc.select(".data tr:not(.firstr)")) ||
			Util.isNotEmpty(doc.select(".errorpage"))) {
			valid = true;
		}
		return valid;
	}

	private void populateResults(String baseUrl, Document doc)
	{
		String torrentUrl = null;
		String magnetUrl = null;
		String fileName = null;
		String fileSize = null;
		String category = null;
		String date = null;
		long fileLength = 0;
		int seeders = 0;
		int leechers = 0;
		boolean verified = false;
		boolean xxx = false;
		String title = null;

		// Rows marked .firstr are excluded; each remaining row that parses adds one item, and a
		// row that throws is logged and skipped.
		Elements rows = doc.select(".data tr:not(.firstr)");
		if (Util.isNotEmpty(rows)) {
			for (Element row : rows) {
				try {
					Element el;
					Elements cols = row.getElementsByTag("td");
					// All row fields are read relative to the first cell, whose siblings then
					// supply the stats.
					Element nameTdEl = cols.first();

					title = nameTdEl
							.select(".torrentname .cellMainLink")
							.first().text();
					torrentUrl = baseUrl.substring(0, baseUrl.length() - 1)
							+ nameTdEl.select(".torrentname .cellMainLink")
									.first().attr("href");

					// With a single category link, first and last match and category is that text;
					// two different ones, e.g. "Movies" and "Action", give "Movies >> Action".
					category = nameTdEl.select("strong a").first().text();
					String subCategory = nameTdEl.select("strong a").last().text();
					if (!category.equals(subCategory)) {
                        category += " >> " + subCategory;
					}
					
					// The second-to-last .iaconbox link gives fileName and the last one gives
					// magnetUrl.
					fileName = nameTdEl.select(".iaconbox a:nth-last-child(2)")
							.attr("href");
					magnetUrl = nameTdEl.select(".iaconbox a").last()
							.attr("href");

					// Any category text containing "XXX", subcategory included, marks the item
					// adult.
					xxx = category.contains("XXX");

					verified = false;
					// The item is verified only when a .ka-verify element is present; an error in
					// this lookup leaves it unverified instead of dropping the row.
					try {
						el = nameTdEl.select(".iaconbox .ka-verify").first();
						if (el != null) {
							verified = true;
						}
					}
					catch (Exception e) {
						verified = false;
					}

					// -- populating stats element of a row --
					el = nameTdEl.nextElementSibling(); // Size td element
					fileSize = el.text();
					// Decimal multiples are used and "bytes" is taken as is, e.g. "2.1 GB" gives
					// 2,100,000,000 and "512 bytes" gives 512; any other unit leaves 0.
					String tokens[] = fileSize.split("\\s+");
					double fileSizeNum = Double.valueOf(tokens[0]);
					String fileSizeUnit = tokens[1];
					fileLength = 0;
					if (fileSizeUnit != null) {
						if (fileSizeUnit.equalsIgnoreCase("GB")) {
							fileLength = (long)(fileSizeNum * 1000 * 1000 * 1000);
						}
						else if (fileSizeUnit.equalsIgnoreCase("MB")) {
							fileLength = (long)(fileSizeNum * 1000 * 1000);
						}
						else if (fileSizeUnit.equalsIgnoreCase("KB")) {
							fileLength = (long)(fileSizeNum * 1000);
						}
						else if (fileSizeUnit.equalsIgnoreCase("bytes")) {
							fileLength = (long)(fileSizeNum);
						}
					}

					// age column, e.g. "3 days", turned into an approximate date
					el = el.nextElementSibling().nextElementSibling();
					date = el.text();
					Date dateLike = null;
					if (Util.isNotBlank(date)) {
						int timeNum;
						String timeUnit;
						tokens = date.trim().split("\\s+");
						// The count is subtracted from the current time by unit, e.g. "2 weeks"
						// gives now minus 14 days; an unrecognised unit leaves dateLike null, and
						// a non-integer count throws and skips the row.
						timeNum = Integer.parseInt(tokens[0]);
						timeUnit = tokens[1];
						Date now = new Date();
						switch (timeUnit) {
							case "sec.":
								dateLike = DateUtil.addSeconds(now, -timeNum);
								break;
							case "min.":
								dateLike = DateUtil.addMinutes(now, -timeNum);
								break;
							case "hour":
							case "hours":
								dateLike = DateUtil.addHours(now, -timeNum);
								break;
							case "day":
							case "days":
								dateLike = DateUtil.addDays(now, -timeNum);
								break;
							case "week":
							case "weeks":
								dateLike = DateUtil.addDays(now, -timeNum * 7);
								break;
							case "month":
							case "months":
								dateLike = DateUtil.addMonths(now, -timeNum);
								break;
							case "year":
							case "years":
								dateLike = DateUtil.addYears(now, -timeNum);
								break;
							default:
								dateLike = null;
						}
					}

					// Seeders and leechers follow in the next columns
					el = el.nextElementSibling(); // Seeders td element
					seeders = Integer.parseInt(el.text());

					el = el.nextElementSibling(); // Leeches td element
					leechers = Integer.parseInt(el.text());

					// The raw age text is stored as date next to the computed dateLike.
					ResultItem tor = new ResultItem(title, fileName, magnetUrl, fileSize, fileLength,
							date, dateLike, seeders, leechers, category,
							getType().getPresentationValue(), torrentUrl,
							verified, xxx);

					// The shared results list is created on the first added item.
					if (this.getResults() == null) {
						setResults(new ArrayList<ResultItem>());
					}
					this.getResults().add(tor);
				}
				catch (Exception e) {
					// The full stack trace is logged through Util.logErrorToServerRest, and the
					// loop moves on to the next row.
					Util.logErrorToServerRest("Error while populateResultsFromHTML() for " +
							getType().getPresentationValue() + "\n", Util.getStackTrace(e));
				}
			}
		}
	}
}
