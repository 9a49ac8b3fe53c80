/*
 * Searches one provider by fetching its HTML result pages from a mirror and turning each table row
 * into a ResultItem. performSearch asks the inherited getValidResponse for a page from the mirror
 * list, and getSearchResponse and validDoc override the superclass's fetch and page-check hooks.
 * populateResultsFromHTML then parses the accepted document and appends items to the shared result
 * list. Top-torrent listings are not supported, since both top-torrent hooks do nothing or return
 * null.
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

public class X1337TorrentProvider extends TorrentProvider {
	// category ids whose results are flagged as adult
	private static final List<Integer> adultCategoryIds = Arrays.asList(48, 49, 50, 51);
	/**
	 * Stays null when the constructor gets an empty list, which performSearch treats as having no
	 * mirrors.
	 */
	private List<String> mirrors;

	public X1337TorrentProvider(List<String> mirrors){
		super(TorrentProviderType.X1337);
		if (Util.isNotEmpty(mirrors)) {
			this.mirrors = mirrors;
		}
	}
	
	@Override
	protected void performSearch(String searchKey, int page) {
		if(Util.isNotEmpty(mirrors)){
			SiteResponse response = this.getValidResponse(searchKey, page, mirrors,0);
			// On a null response nothing is added to the results.
			if(response != null){
				populateResultsFromHTML(response.getBaseURL(),response.getDoc());
			}
		}
	}

	@Override
	protected void performSearchForTopTorrents(int page, int maxAgeInHours) {}
	
	@Override
	protected Document getSearchResponse(String url, String searchKey, int page) throws IOException, URISyntaxException {
		// The page number in the URL is one-based: page = 0 requests page 1. Entities are replaced
		// before re-parsing so that size text such as "1.2 GB" splits on whitespace.
		url = url+"search/"+searchKey+"/"+(page+1)+"/";
		url = Util.encodeUrl(url);
		// Fetches with a desktop browser user agent and a 6000 ms timeout, then re-parses the
		// page's serialized HTML.
		Document doc = Jsoup.parse(Jsoup.connect(url).userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/41.0.2272.76 Chrome/41.0.2272.76 Safari/537.36").timeout(6000).get().toString().replaceAll("&nbsp;", " "));
		return doc;
	}

	@Override
	protected Document getSearchResponseTop(String url, int page, int maxAgeInHours) {
		//NOT implemented
		return null;
	}

	@Override
	protected boolean validDoc(Document doc) {
		// A page counts as valid when it has the results table. It is also valid when it lacks one
		// but shows the .main-content .domain-box block, which is taken as a page with no matches.
		// Any other page is rejected.
		if (!Util.isNotEmpty(doc.select("div.tab-detail"))) {
			if (Util.isNotEmpty(doc.select(".main-content .domain-box"))) {
				// valid page, nothing found
				return true;
			}
			return false;
		}
		return true;
	}

	private void populateResultsFromHTML(String url, Document doc) {
		Elements ts = doc.select("div.tab-detail");
		if (Util.isNotEmpty(ts)) {
			// Only the last tab-detail block is read, and each of its li elements is one candidate
			// row.
			ts = ts.last().select("li");
			if(Util.isNotEmpty(ts)){
				for (Element content : ts) {
					// Rows whose seed or leecher cells do not parse as integers keep -1 and are
					// skipped silently, without logging.
					int seeds = -1, leechers = -1;
					try {
						seeds = Integer.parseInt(content.select(".coll-2 span").text());
						leechers = Integer.parseInt(content.select(".coll-3 span").text());
					} catch (Exception e) {
					}

					if (seeds >= 0 && leechers >= 0) {
						try {

							String name = content.select(".coll-1 a").last().text();
							// The category id is the third part of the first link's href after
							// splitting on "/": "/a/48/b/" splits into "", "a", "48", "b", giving
							// 48.
							int cat = Integer.parseInt(content.select(".coll-1 a").first().attr("href").split("/")[2]);
							boolean isAdult = adultCategoryIds.contains(cat);

							String size = content.select(".coll-4 span").text().replaceAll(",", "");
							// Drops the mirror URL's last character, a trailing slash when
							// present, before appending the row's relative link.
							String torrentLink = url.substring(0, url.length() - 1)+content.select(".coll-1 strong a").attr("href");

							long sizeL = 0;
							// Sizes use decimal units: "1,234.5 MB" becomes "1234.5 MB", giving
							// 1234.5 * 1000 * 1000 = 1234500000 bytes. Units other than GB, MB or
							// KB leave sizeL at 0, and a size without a unit throws and is logged
							// below.
							String[] sizeSplit = size.split("\\s+");
							double sizeV = Double.valueOf(sizeSplit[0]);
							String sizeU = sizeSplit[1];
							if (sizeU != null) {
								if (sizeU.equalsIgnoreCase("GB")) {
									sizeL = (long) (sizeV * 1000 * 1000 * 1000);
								} else if (sizeU.equalsIgnoreCase("MB")) {
									sizeL = (long) (sizeV * 1000 * 1000);
								} else if (sizeU.equalsIgnoreCase("KB")) {
									sizeL = (long) (sizeV * 1000);
								}
							}

							ResultItem item = new ResultItem(name, null, null, size, sizeL, null, null, seeds, leechers,
									getType().getPresentationValue(), getType().getPresentationValue(), torrentLink, true, isAdult);
							// The results list is created lazily when the first row is parsed.
							if (getResults() == null) {
								setResults(new ArrayList<ResultItem>());
							}
							getResults().add(item);
						} catch (Exception e) {
							// A row that fails to parse is reported and skipped, and later rows
							// are still processed.
							Util.logErrorToServerRest("Error while populateResultsFromHTML() for " + getType().getPresentationValue() + "\n", Util.getStackTrace(e));
						}
					}
				}
			}
		}
	}
}
