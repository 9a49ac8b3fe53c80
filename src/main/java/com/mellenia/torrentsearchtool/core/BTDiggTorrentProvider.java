/*
 * Searches the BTDigg provider type across a list of mirror base URLs and turns the rows of its
 * HTML result table into ResultItem objects. performSearch passes the query, page and mirrors to
 * the inherited getValidResponse. If that yields a SiteResponse, its base URL and parsed page go
 * to populateResults, which adds one item per parseable row to the shared results list.
 * getSearchResponse and validDoc are the site-specific overrides for building the request and
 * judging a fetched page. The top-torrent hooks do nothing or return null, so this class gives no
 * top listing.
 */
package com.mellenia.torrentsearchtool.core;

import com.mellenia.torrentsearchtool.util.Util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BTDiggTorrentProvider extends TorrentProvider
{

	// -------------------------------------------------------------------------
	// instance vars
	// -------------------------------------------------------------------------

	private List<String> mirrors;

	// -------------------------------------------------------------------------
	// constructors
	// -------------------------------------------------------------------------

	public BTDiggTorrentProvider(List<String> mirrors)
    {
		super(TorrentProviderType.BTDIGG);
		// mirrors is only assigned for a non-empty list; otherwise it keeps its default null, and
		// performSearch checks it again before any request.
		if (Util.isNotEmpty(mirrors)) {
			this.mirrors = mirrors;
		}
    }

    @Override
    protected void performSearch(String searchInput, int pageNum)
    {
		if (Util.isNotEmpty(mirrors)) {
			// The trailing 0 is the maxAgeInHours argument; plain searches carry no age limit.
			SiteResponse response = getValidResponse(searchInput, pageNum, mirrors, 0);
			if (response != null) {
				populateResults(response.getBaseURL(), response.getDoc());
			}
		}
    }

	@Override
	protected void performSearchForTopTorrents(int pageNum, int maxAgeInHours) {
		// top torrents are not supported by this provider
	}

	@Override
	protected Document getSearchResponse(String baseUrl, String searchQuery, int pageNum)
			throws IOException, URISyntaxException
    {
		// pageNum 0 adds no p parameter; otherwise the value is pageNum plus one, so pageNum 2
		// appends "&p=3".
		String searchUrl = baseUrl + "search?info_hash=&q=" + searchQuery;
		if (pageNum > 0) {
			searchUrl += "&p=" + (pageNum + 1);
		}
		// The query is joined into the string unescaped, and the whole URL then goes through
		// Util.encodeUrl before connecting.
		searchUrl = Util.encodeUrl(searchUrl);

		// Replacing "&nbsp;" with a plain space lets the later split on whitespace separate a
		// number from its unit.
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
	protected Document getSearchResponseTop(String baseUrl, int pageNum, int maxAgeInHours)
	{
		return null;
	}

	@Override
	protected boolean validDoc(Document doc)
	{
		boolean valid = false;
		// A page is valid only when it has both an element with id searchinfohash and one with id
		// searchq; missing either rejects it.
		if (Util.isNotEmpty(doc.select("#searchinfohash")) &&
			Util.isNotEmpty(doc.select("#searchq"))) {
			valid = true;
		}
		return valid;
	}

	private void populateResults(String baseUrl, Document doc)
    {
		// Each table row yields at most one item; a row whose parsing throws is logged and skipped
		// without stopping the loop.
		Elements rows = doc.select("div#search_res > table > tbody > tr");
		if (Util.isNotEmpty(rows)) {
			for (Element row : rows) {
				try {
					String torrentUrl;
					String fileName = null;
					String fileSize = null;
					long fileLength = 0;
					int swarmSize = 0;
					String added = "";
					String updated = "";
					String title;

					Element titleEl = row.select("td.torrent_name a").first();

					title = titleEl.text();
					// Dropping the last character of baseUrl avoids a doubled slash when baseUrl
					// ends in '/' and the href starts with '/'.
					torrentUrl = baseUrl.substring(0, baseUrl.length() - 1)
							+ titleEl.attr("href");

					// Cells of the last nested stats table are read in order, and count (starting
					// at 1) says which field each cell holds; cells past the seventh are ignored.
					Element statsTableEl = row.select("td table.torrent_name_tbl").last();
					Iterator<Element> statTdIter = statsTableEl.select("tbody tr td").iterator();

					Element el;
					String[] tokens;
					int count = 1;
					while (statTdIter.hasNext()) {
						el = statTdIter.next();
						if (count == 1) {
							// file name
							fileName = el.select("a").attr("href");
						}
						else if (count == 2) {
							// file size
							fileSize = el.select("span").last().text();
							// The size text splits on whitespace into number and unit, e.g. "1.5
							// GB" gives 1.5 and GB, so fileLength is 1,500,000,000 using decimal
							// multiples; any other unit leaves fileLength 0, and a missing unit
							// throws and skips the row.
							tokens = fileSize.split("\\s+");
							double fileSizeNum = Double.valueOf(tokens[0]);
							String fileSizeUnit = tokens[1];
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
							}
						}
						else if (count == 3) {
							// no of files, only checked to be a number
							Integer.parseInt(el.select("span").last().text());
						}
						else if (count == 4) {
							// swarm size
							swarmSize = Integer.parseInt(el.select("span").last().text());
						}
						else if (count == 5) {
							// date added
							added = el.select("span").last().text();
						}
						else if (count == 6) {
							// date updated
							updated = el.select("span").last().text();
						}
						else if (count == 7) {
							// verified flag, read but not used
							el.select("span").last().text();
						}

						// A non-number in the third cell throws here too, so that cell decides
						// whether the whole row is kept.
						count++;
					}

					// the swarm size is used for both seeders and leechers
					ResultItem tor = new ResultItem(title, null, fileName, fileSize, fileLength,
							null, null, swarmSize, swarmSize, getType()
							.getPresentationValue(), getType().getPresentationValue(), torrentUrl,
							false, false);

					// The added and updated texts are stored as raw strings; each stays empty when
					// the stats table has too few cells to reach it.
					tor.setBtdiggUpdated(updated);
					tor.setBtdiggAddTime(added);

					// The shared results list is created on the first item, so a search that
					// parses no row adds nothing to it.
					if (this.getResults() == null) {
						setResults(new ArrayList<ResultItem>());
					}
					this.getResults().add(tor);
				}
				catch (Exception e) {
					// The full stack trace is sent through Util.logErrorToServerRest; the row then
					// adds no item.
					Util.logErrorToServerRest("Error while populateResultsFromHTML() for " +
							getType().getPresentationValue() + "\n", Util.getStackTrace(e));
				}
			}
		}
    }

}
