/*
 * Searches the ExtraTorrent provider type over a list of mirrors and converts rows of its table.tl
 * results table into ResultItem objects, flagging adult categories. performSearch hands the query,
 * page and mirrors to the inherited getValidResponse. If a response comes back, its base URL and
 * page go to populateResults, which appends to the shared results list. getSearchResponse builds
 * and fetches the search URL, validDoc accepts any page containing table.tl, and the top-torrent
 * hooks are empty.
 */
package com.mellenia.torrentsearchtool.core;

import com.mellenia.torrentsearchtool.util.Util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ExtraTorrentProvider extends TorrentProvider
{

	// -------------------------------------------------------------------------
	// constants
	// -------------------------------------------------------------------------

	private static final List<Integer> adultCategoryIds =
			Arrays.asList(943, 811, 553, 536, 948, 535, 552, 804, 970, 806);

	// -------------------------------------------------------------------------
	// instance vars
	// -------------------------------------------------------------------------

	private List<String> mirrors;

	// -------------------------------------------------------------------------
	// constructors
	// -------------------------------------------------------------------------

	public ExtraTorrentProvider(List<String> mirrors)
    {
		super(TorrentProviderType.EXTRATORRENT);
		// mirrors stays null for an empty list, and performSearch then sends no request.
		if (Util.isNotEmpty(mirrors)) {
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
	protected void performSearchForTopTorrents(int pageNum, int maxAgeInHours) {
		// top torrents are not supported by this provider
	}

	@Override
	protected Document getSearchResponse(String baseUrl, String searchQuery, int pageNum)
			throws IOException, URISyntaxException
	{
		// pageNum 0 omits the page parameter; otherwise the value is pageNum plus one, so pageNum
		// 1 appends "&page=2".
		String searchUrl = baseUrl + "search/?search=" + searchQuery;
		if (pageNum > 0) {
			searchUrl += "&page=" + (pageNum + 1);
		}
		searchUrl = Util.encodeUrl(searchUrl);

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
		return Util.isNotEmpty(doc.select("table.tl"));
	}

	private void populateResults(String baseUrl, Document doc)
    {
		String torrentUrl = null;
		String fileSize = null;
		long fileLength = 0;
		int seeders = 0;
		int leechers = 0;
		int categoryId = 0;
		boolean xxx = false;
		String title = null;

		Elements rows = doc.select("table.tl tbody tr");
		if (Util.isNotEmpty(rows)) {
			for (Element row : rows) {
				try {
					// Only rows carrying a class attribute are parsed; other rows in the same
					// table are passed over.
					if (!row.hasAttr("class")) {
						// Not a result item row
						continue;
					}

					Element el;
					String[] tokens;
					double fileSizeNum;
					String fileSizeUnit;
					Elements cols = row.select("td");
					// The second cell holds the category link and the third the title link; size,
					// seeders and leechers follow the name cell and are reached through
					// nextElementSibling.
					Element categoryEl = cols.get(1);
					Element nameEl = cols.get(2);

					Element linkEl = nameEl.select(" > a").first();

					title = linkEl.text();
					// The last character of baseUrl is dropped so a trailing '/' does not double a
					// leading '/' in the href.
					torrentUrl = baseUrl.substring(0, baseUrl.length() - 1)
							+ linkEl.attr("href");

					el = nameEl.nextElementSibling(); // Size td element
					fileSize = el.text();
					// "700 MB" gives 700 × 1,000,000 = 700,000,000 bytes; an unknown unit leaves 0
					// because fileLength is reset for each row.
					tokens = fileSize.split("\\s+");
					fileSizeNum = Double.valueOf(tokens[0]);
					fileSizeUnit = tokens[1];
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
					}

					linkEl = categoryEl.select("a").first();
					String categoryUrl = linkEl.attr("href");
					// Splitting the href on '/' puts the id at index 2, e.g. "/c/42/x" gives "",
					// "c", "42"; a non-numeric part throws and skips the row.
					tokens = categoryUrl.split("/");
					categoryId = Integer.parseInt(tokens[2]); // category id taken from the category link

					xxx = adultCategoryIds.contains(categoryId);

					el = el.nextElementSibling(); // Seeders td element
					seeders = Integer.parseInt(el.text());

					el = el.nextElementSibling(); // Leeches td element
					leechers = Integer.parseInt(el.text());

					// Sanity check on seeders and leechers
					if (seeders < 0 || leechers < 0) {
						// A negative count drops the row without logging anything.
						continue;
					}

					ResultItem tor = new ResultItem(title, null, null, fileSize, fileLength,
							null, null, seeders, leechers, getType().getPresentationValue(),
							getType().getPresentationValue(), torrentUrl,
							false, xxx);

					// The shared results list is created on the first added item.
					if (this.getResults() == null) {
						setResults(new ArrayList<ResultItem>());
					}
					this.getResults().add(tor);
				}
				catch (Exception e) {
					String stackTrace = Util.getStackTrace(e);
					// A failure whose stack trace starts with a NumberFormatException for the text
					// "---" is dropped silently, while any other failure is logged; either way the
					// row adds no item.
					if (!stackTrace.startsWith(
							"java.lang.NumberFormatException: Invalid int: \"---\"")) {
						Util.logErrorToServerRest("Error while populateResultsFromHTML() for " +
								getType().getPresentationValue() + "\n",
								Util.getStackTrace(e));
					}
				}
			}
		}
    }

}
