/*
 * Searches one provider through a list of mirror base URLs and turns the HTML result table into
 * ResultItem objects. The constructor keeps the mirror list only when it is non-empty.
 * performSearch hands that list, the query and the page to the inherited getValidResponse, and
 * parses the document when a response comes back. getSearchResponse builds and fetches one
 * mirror's search page, and validDoc reports whether a page looks like a result listing.
 * Top-torrent searches do nothing for this provider.
 */
package com.mellenia.torrentsearchtool.core;

import com.mellenia.torrentsearchtool.util.Util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NyaaTorrentProvider extends TorrentProvider {
    /**
     * Stays null when the constructor gets a null or empty list, and then performSearch returns
     * without any request.
     */
    private List<String> mirrors;

    public NyaaTorrentProvider(List<String> urls) {
        super(TorrentProviderType.NYAA);

        if (Util.isNotEmpty(urls)) {
            mirrors = urls;
        }
    }

    @Override
    protected void performSearch(String searchQuery, int page) {
        if (Util.isNotEmpty(mirrors)) {
            SiteResponse response = getValidResponse(searchQuery, page, mirrors, 0);
            if (response != null) {
                parseResults(response.getDoc());
            }
        }
    }

    @Override
    protected Document getSearchResponse(String base, String searchQuery, int page)
            throws IOException, URISyntaxException {
        String urlString = base + "?page=search&cats=0_0&filter=0&term=" + searchQuery;
        if (page > 0) {
            // Page 0 adds no offset; a page n above 0 asks for offset n+1, so page 1 requests
            // offset 2.
            urlString += "&offset=" + (page + 1);
        }
        urlString = Util.encodeUrl(urlString);

        Document doc = Jsoup
                .connect(urlString)
                .userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/41.0.2272.76 Chrome/41.0.2272.76 Safari/537.36")
                .timeout(6000)
                .get();

        // Replacing &nbsp; in the serialized HTML and reparsing turns those entities into ordinary
        // spaces, so the later split on \\s+ can separate number and unit.
        return Jsoup.parse(doc.toString().replaceAll("&nbsp;", " "));
    }

    @Override
    protected void performSearchForTopTorrents(int page, int maxAgeInHours) {}

    @Override
    protected Document getSearchResponseTop(String base, int page, int maxAgeInHours) {
        return null;
    }

    /**
     * Accepts a page that has result rows, or failing that a list header without rows, so an empty
     * result listing still counts; any other page is rejected.
     */
    @Override
    protected boolean validDoc(Document doc) {
        boolean docOk = true;
        Elements torrentResults = doc.select("tr.tlistrow");
        if (!Util.isNotEmpty(torrentResults)) {
            torrentResults = doc.select(".tlisthead");
            if (!Util.isNotEmpty(torrentResults)) {
                docOk = false;
            }
        }
        return docOk;
    }

    /**
     * Appends one ResultItem per usable row to the inherited result list, creating the list on
     * first use. Any exception in a row, such as a missing cell or an unparsable number, is logged
     * and skips only that row.
     */
    private void parseResults(Document doc) {
        Elements torrentResults = doc.select("tr.tlistrow");
        if (Util.isNotEmpty(torrentResults)) {
            for (Element torrent : torrentResults) {
                try {
                    // ignore failed results
                    if (torrent.select("td.tlistfailed").first() != null) {
                        continue;
                    }
                    // Columns are reached by sibling order, left to right: category, title and
                    // page link, file link, size, seeders, leechers.
                    Element categoryTd = torrent.select("td").first();
                    // Keeps the text after the first '>>' in the link title, so 'A >> B' gives
                    // 'B'; a title without '>>' throws and the row is dropped.
                    String category = categoryTd.select("a").first()
                            .attr("title").split(">>")[1].trim();
                    Element titleAndLinksTd = categoryTd.nextElementSibling();
                    String title = titleAndLinksTd.select("a").first().text();
                    String pageLink = titleAndLinksTd.select("a").first().attr("href");
                    Element fileLinkTd = titleAndLinksTd.nextElementSibling();
                    String fileLink = fileLinkTd.select("a").first().attr("href");
                    Element sizeTd = fileLinkTd.nextElementSibling();
                    String size = sizeTd.text();
                    // Expects 'number unit' once &nbsp; has become a plain space, so '1.5 GiB'
                    // splits into 1.5 and GiB; a size without a unit throws and drops the row.
                    String[] sizeArr = size.split("\\s+");
                    double dSize = Double.valueOf(sizeArr[0]);
                    String unit = sizeArr[1];
                    long sizeInBytes = 0;
                    // Each unit step multiplies by 1000, so 1.5 GiB gives 1,500,000,000 bytes; a
                    // unit not listed here leaves 0.
                    if (unit != null) {
                        if (unit.equalsIgnoreCase("TiB")) {
                            sizeInBytes = (long) (dSize * 1000 * 1000 * 1000 * 1000);
                        } else if (unit.equalsIgnoreCase("GiB")) {
                            sizeInBytes = (long) (dSize * 1000 * 1000 * 1000);
                        } else if (unit.equalsIgnoreCase("MiB")) {
                            sizeInBytes = (long) (dSize * 1000 * 1000);
                        } else if (unit.equalsIgnoreCase("KiB")) {
                            sizeInBytes = (long) (dSize * 1000);
                        }
                    }
                    Element peersTd = sizeTd.nextElementSibling();
                    int seed = Integer.parseInt(peersTd.text());
                    int leech = Integer.parseInt(peersTd.nextElementSibling().text());
                    // No magnet link, upload text or date is set, and verified and adult are
                    // passed as false.
                    ResultItem ri = new ResultItem(title, fileLink, null, size, sizeInBytes, null, null,
                            seed, leech, category, getType().getPresentationValue(),
                            pageLink, false, false);
                    if (getResults() == null) {
                        setResults(new ArrayList<ResultItem>());
                    }
                    getResults().add(ri);
                } catch (Exception e) {
                    Util.logErrorToServerRest("Error while populateResultsFromHTML() for "
                            + getType().getPresentationValue() + "\n", Util.getStackTrace(e));
                }
            }
        }
    }
}
