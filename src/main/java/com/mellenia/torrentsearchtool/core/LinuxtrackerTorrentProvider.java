/*
 * Searches the Linuxtracker provider type over a list of mirrors and builds ResultItem objects by
 * finding magnet-link images on the results page and reading the table around each one.
 * performSearch passes the query, page and mirrors to the inherited getValidResponse and hands any
 * SiteResponse to populateResults, which appends to the shared results list. validDoc accepts a
 * page only when it contains the form named torrent_search, and the top-torrent hooks are empty.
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

public class LinuxtrackerTorrentProvider extends TorrentProvider
{

	// -------------------------------------------------------------------------
	// instance vars
	// -------------------------------------------------------------------------

	private List<String> mirrors;

	// -------------------------------------------------------------------------
	// constructors
	// -------------------------------------------------------------------------

	public LinuxtrackerTorrentProvider(List<String> mirrors)
    {
		super(TorrentProviderType.LINUXTRACKER);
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
		// The first page uses a query with category=0. Later pages switch to a differently ordered
		// query whose pages value is pageNum plus one, e.g. pageNum 1 gives pages=2.
		String searchUrl = baseUrl + "index.php?page=torrents&search=" + searchQuery + "&" +
				"category=0&active=1";
		if (pageNum > 0) {
			searchUrl = baseUrl + "index.php?page=torrents&active=1&search=" + searchQuery +
					"&&order=3&by=2&pages=" + (pageNum + 1);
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
		return Util.isNotEmpty(doc.select("form[name=torrent_search]"));
	}

	private void populateResults(String baseUrl, Document doc)
    {
		String category = null;
		String magnetUrl = null;
		String fileSize = null;
		long fileLength = 0;
		int seeds = 0;
		int leeches = 0;
		String torrentUrl = null;
		String title = null;

		// Each magnet image anchors one result; its parent must be an a element whose href starts
		// with "magnet", otherwise the image is skipped.
		Elements magnetImgs = doc.select("img[alt=\"Magnet Link\"]");
		if (Util.isNotEmpty(magnetImgs)) {
			for (Element magnetImg : magnetImgs) {
				try {
					Element parentA = magnetImg.parent();
					if (parentA != null && parentA.tagName().toLowerCase().equals("a")
							&& parentA.attr("href") != null && parentA.attr("href")
							.startsWith("magnet")) {
						magnetUrl = parentA.attr("href");
					}
					else {
						continue;
					}

					// Fields are reset per image because they are declared outside the loop;
					// without this, a value from the previous result would carry over when a row
					// is missing.
					title = null;
					torrentUrl = null;
					category = null;
					fileSize = null;
					fileLength = 0;
					seeds = 0;
					leeches = 0;

					// Three levels above the anchor is the table holding this result's detail
					// rows.
					Element conTableEl = parentA.parent().parent().parent();
					Iterator<Element> trIter = conTableEl.select("tr").iterator();

					Element trEl;
					String tdText;
					String[] split;

					while (trIter.hasNext()) {
						trEl = trIter.next();

						// Title, link and category are filled while handling the first row only;
						// later rows skip this block because title is then set.
						if (title == null) {
							Element strong = trEl.parent().parent().parent().select("strong")
									.first();
							title = strong.text();
							// Here baseUrl is joined whole, without dropping its last character.
							torrentUrl = baseUrl
									+ strong.select("a").first().attr("href");
							// The category is the alt text of the first image link in the first
							// cell of an enclosing table.
							category = strong.parent().parent().parent()
									.select("td").first()
									.select("center a img").first()
									.attr("alt");
							if (category == null) {
								category = "NA";
							}
						}

						tdText = trEl.text().trim();
						// Each row is classified by its leading text; a row matching none of the
						// prefixes changes nothing.
						if (tdText.startsWith("Added On")) {
							continue;
						}
						else if (tdText.startsWith("Size")) {
							split = tdText.split("\\s+");
							// Commas are stripped before parsing, e.g. "Size 1,234.5 MB" gives
							// 1234.5 × 1,000,000 = 1,234,500,000 bytes, while fileSize keeps
							// "1,234.5 MB".
							double fileSizeNum = Double.valueOf(split[1].replaceAll(",", ""));
							String fileSizeUnit = split[2];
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
							fileSize = split[1] + " " + split[2];
						}
						else if (tdText.startsWith("Seeds")) {
							// The count is the second whitespace token, e.g. "Seeds 12" gives 12;
							// a non-number throws and skips the item.
							seeds = Integer.parseInt(tdText.split("\\s+")[1]);
						}
						else if (tdText.startsWith("Leech")) {
							leeches = Integer.parseInt(tdText.split("\\s+")[1]);
						}
					}
					// Seeds and leeches stay 0 when no matching row exists.
					ResultItem tor = new ResultItem(title, null, magnetUrl, fileSize, fileLength,
							null, null, seeds, leeches, category, getType().getPresentationValue(),
							torrentUrl, false, false);

					// The shared results list is created on the first added item.
					if (this.getResults() == null) {
						setResults(new ArrayList<ResultItem>());
					}
					this.getResults().add(tor);
				}
				catch (Exception e) {
					// The full stack trace is logged, and the loop continues with the next magnet
					// image.
					Util.logErrorToServerRest("Error while populateResultsFromHTML() for " +
							getType().getPresentationValue() + "\n", Util.getStackTrace(e));
				}
			}
		}
    }

}
