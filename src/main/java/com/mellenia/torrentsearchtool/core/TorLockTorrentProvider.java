/*
 * Searches one torrent site over a list of mirror base URLs and turns its HTML result table into
 * ResultItem objects. performSearch and performSearchForTopTorrents hand the mirrors to the
 * inherited getValidResponse, which calls back into getSearchResponse or getSearchResponseTop to
 * fetch a page and into validDoc to accept it. The accepted page goes to populateResults, which
 * locates the table with findResultTable, parses each row and appends it to the inherited results
 * list. validDoc reads the query from the TorrentHelper singleton, so that query must be set
 * before a search runs.
 */
package com.mellenia.torrentsearchtool.core;

import com.mellenia.torrentsearchtool.util.DateUtil;
import com.mellenia.torrentsearchtool.util.Util;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TorLockTorrentProvider extends TorrentProvider {

    /**
     * Maps the class name of the category span in a row's first cell to a display name. A class
     * missing here, such as tv10, which findResultTable still accepts, becomes "NA" in
     * populateResults.
     */
    private static final Map<String, String> categoryNames;
    static {
        Map<String, String> names = new HashMap<>();
        names.put("tv1", "Movies");
        names.put("tv2", "Music");
        names.put("tv3", "Television");
        names.put("tv4", "Games");
        names.put("tv5", "Software");
        names.put("tv6", "Anime");
        names.put("tv7", "Adult");
        names.put("tv8", "eBooks");
        names.put("tv9", "Images");
        names.put("tv12", "Audiobooks");
        names.put("tv0", "Other");
        categoryNames = Collections.unmodifiableMap(names);
    }

    /**
     * Base URLs tried in list order. Each must end with "/" because URLs are built by appending
     * paths, and populateResults strips the last character. Stays null when the constructor gets a
     * list that Util.isNotEmpty rejects, and then both search methods return without fetching
     * anything.
     */
    private List<String> mirrors;

    public TorLockTorrentProvider(List<String> mirrors) {
        super(TorrentProviderType.TORLOCK);
        if(Util.isNotEmpty(mirrors)) {
            this.mirrors = mirrors;
        }
    }

    @Override
    protected void performSearch(String query, int page) {

        if(Util.isNotEmpty(mirrors)) {

            // Passes 0 as the max age because only the top-list path uses it. A non-blank query
            // makes getValidResponse call getSearchResponse.
            SiteResponse siteResponse = this.getValidResponse(query, page, mirrors, 0);

            if(siteResponse != null) {
                // A null response means no mirror produced an accepted page; the base class has
                // already marked the search aborted, so no results are added.
                this.populateResults(siteResponse.getBaseURL(), siteResponse.getDoc());
            }
        }
    }

    @Override
    protected boolean validDoc(Document doc) {

        //Try to detect if there is no search result
        boolean valid;
        // Accepts a page whose title names the site but whose body has no text, treating it as an
        // empty result rather than an error page.
        if (doc.select("title").text().contains("TorLock") && !Util.isNotBlank(doc.select("body").text())) {
        //Completely blank page except header and footer
            valid = true;
        } else if(Util.isNotEmpty(doc.select(".tblhd")) && doc.select("table").size() == 1) {
            //expected result table with header and footer missing - means nothing found
            valid = true;
        } else {
            //either blank page or incompatible page change
            Elements tables = doc.select("table");
            // When the TorrentHelper query is non-blank, a single table hands null to
            // Util.isNotEmpty, and several tables are judged by the rows of the last one. With no
            // query (top list), the rows of the first table decide. Checking tables first keeps
            // first() and last() from running on an empty selection.
            valid = Util.isNotEmpty(tables) && Util.isNotEmpty(Util.isNotBlank(TorrentHelper.getInstance().getQuery())
                    ? tables.size()==1 ? null : tables
                    .last().select("tr") : tables.first().select("tr"));
        }
        return valid;
    }

    @Override
    protected Document getSearchResponse(String baseURL, String query, int page) throws IOException {

            // The query becomes one encoded path segment, so "big buck bunny" gives
            // "all/torrents/big-buck-bunny.html" and "a/b #1" gives "a%2Fb-%231". baseURL must
            // end with "/".
            query = URLEncoder.encode(query.replaceAll("\\s", "-"), "UTF-8");

            String url;

            // Pages are counted from 0 here, while the site's numbered pages start at 2 for the
            // second page: page 0 gives "<query>.html" and page 1 gives "<query>/2.html".
            if(page == 0)
                url = baseURL + "all/torrents/" + query + ".html";
            else
                url = baseURL + "all/torrents/" + query + "/" + (page + 1) +  ".html";

            final String userAgent = "Mozilla/5.0 (X11; Linux x86_64) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Ubuntu Chromium/41.0.2272.76 Chrome/41.0.2272.76 Safari/537.36";

            // The timeout is 6000 milliseconds. A timeout or an HTTP error status makes get()
            // throw an IOException, which getValidResponse catches before moving on to the next
            // mirror.
            Connection con = Jsoup.connect(url).userAgent(userAgent).timeout(6000);
            Document doc = con.get();

            // The document is re-parsed with &nbsp; turned into plain spaces, because Java's \s
            // does not match a non-breaking space. Without this, "1.4 GB" would not split into
            // number and unit.
            String html = doc.toString();
            html = html.replaceAll("&nbsp;", " ");
            doc = Jsoup.parse(html);
            return doc;
    }

    @Override
    public void performSearchForTopTorrents(int page, int maxAgeInHours) {

        if(Util.isNotEmpty(mirrors)) {

            SiteResponse siteResponse = this.getValidResponse(null, page, mirrors, maxAgeInHours);

            if(siteResponse != null) {
                this.populateResults(siteResponse.getBaseURL(), siteResponse.getDoc());
            }
        }
    }

    @Override
    protected Document getSearchResponseTop(String baseURL, int page, int maxAgeInHours) throws IOException {

            // The site has a single top list, so page and maxAgeInHours do not change the
            // URL.
            String url = baseURL + "top100.html";

            final String userAgent = "Mozilla/5.0 (X11; Linux x86_64) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Ubuntu Chromium/41.0.2272.76 Chrome/41.0.2272.76 Safari/537.36";

            Connection con = Jsoup.connect(url).userAgent(userAgent).timeout(6000);
            Document doc = con.get();

            // This is the same &nbsp; replacement as in getSearchResponse; it is needed here too
            // because populateResults splits size text on whitespace for both page kinds.
            String html = doc.toString();
            html = html.replaceAll("&nbsp;", " ");
            doc = Jsoup.parse(html);
            return doc;
    }

    private void populateResults(String baseURL, Document doc) {

        // A null table means no table's first row carried a known category span; the else branch
        // logs this and adds nothing.
        Element table = findResultTable(doc.select("table"));

        //single result table
        if(table != null) {
            // tbody matches even when the served markup has none, because Jsoup's HTML parser
            // inserts it into tables.
            Elements rows = table.select("tbody tr");
            if(Util.isNotEmpty(rows)) {

                for(Element row: rows) {

                    // Any exception in one row, such as a missing cell, a non-numeric count or a
                    // size without a unit, is caught below. Only that row is dropped and logged.
                    try {
                        //title and category
                        Element tlDiv = row.select("td").first();
                        Element titleElement = tlDiv.select("a").first();
                        String title = titleElement.text();

                        // Reads the whole class attribute of the first span in the first div. A
                        // span with two classes therefore gives a string that is not a map key,
                        // and the category becomes "NA".
                        String category = tlDiv.select("div").first().select("span").first().attr("class");
                        String categoryValue = categoryNames.get(category);
                        categoryValue = categoryValue==null ? "NA" : categoryValue;

                        // Drops baseURL's trailing "/" so that a root-relative href such as
                        // "/torrent/1.html" joins without a double slash.
                        String titleLink = baseURL.substring(0, baseURL.length()-1) + titleElement.attr("href");

                        //isAdult
                        boolean isAdult = category.equals("tv7");

                        //Age
                        String ageString = row.select("td.td").first().text();
                        Date date;
                        // Order matters: "Today" and "Yesterday" both contain "day", so testing
                        // them after the "day" branch would feed a word to parseInt. "Today" maps
                        // to midnight of the current local day, and "Yesterday" to now minus one
                        // day.
                        if(ageString.contains("Today")) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            date = cal.getTime();
                        } else if(ageString.contains("Yesterday")) {
                            date = DateUtil.addDays(new Date(), -1);
                        } else if(ageString.contains("minute")) {
                            // The count is the first whitespace-separated token: for "45 minutes"
                            // this subtracts 45 minutes from now. The hour and day branches below
                            // work the same way.
                            int value = Integer.parseInt(ageString.split("\\s+")[0]);
                            date = DateUtil.addMinutes(new Date(), -value);
                        } else if(ageString.contains("hour")) {
                            int value = Integer.parseInt(ageString.split("\\s+")[0]);
                            date = DateUtil.addHours(new Date(), -value);
                        } else if(ageString.contains("day")) {
                            int value = Integer.parseInt(ageString.split("\\s+")[0]);
                            date = DateUtil.addDays(new Date(), -value);
                        } else {
                            // Any other text is read as an absolute MM/dd/yyyy date.
                            date = DateUtil.parse(ageString, "MM/dd/yyyy");
                        }

                        //size
                        String sizeString = row.select("td.ts").first().text();
                        // Splits text such as "1.4 GB" into "1.4" and "GB". This relies on the
                        // &nbsp; replacement done when the page was fetched.
                        String[] parts = sizeString.split("\\s+");
                        double size = Double.valueOf(parts[0]);
                        String unit = parts[1];
                        long sizeLong = 0;
                        // Units are decimal multiples: "1.4 GB" gives 1,400,000,000 bytes and "700
                        // MB" gives 700,000,000. An unrecognized unit leaves the size at 0.
                        if (unit != null) {
                            if (unit.equalsIgnoreCase("GB")) {
                                sizeLong = (long) (size * 1000 * 1000 * 1000);
                            } else if (unit.equalsIgnoreCase("MB")) {
                                sizeLong = (long) (size * 1000 * 1000);
                            } else if (unit.equalsIgnoreCase("kB")) {
                                sizeLong = (long) (size * 1000);
                            } else if (unit.equalsIgnoreCase("b")) {
                                sizeLong = (long) size;
                            }
                        }

                        //seedLeachCount
                        int seed = Integer.parseInt(row.select("td.tul").first().text());
                        int leech = Integer.parseInt(row.select("td.tdl").first().text());

                        // Passes both the raw size text and the byte count, and both the raw age
                        // text and the computed date.
                        ResultItem ri = new ResultItem(title, null, null, sizeString, sizeLong,
                                ageString, date, seed, leech, categoryValue, this.getType().getPresentationValue(),
                                titleLink, true, isAdult);

                        //now add
                        if(this.getResults() == null)
                            this.setResults(new ArrayList<ResultItem>());
                        // The list is created on first use and appended to afterward; nothing in
                        // this class clears it.
                        this.getResults().add(ri);


                    } catch (Exception e) {
                        String msg = "Error while populateResultsFromHTML() for " +
                                this.getType().getPresentationValue() + "\n";
                        Util.logErrorToServerRest(msg, Util.getStackTrace(e));
                    }
                }
            }
        } else {
            String msg = "findTable() returned null for " + this.getType().getPresentationValue();
            Util.logErrorToServerRest(msg, null);
        }

    }

    /**
     * Returns the first table in document order whose first tbody row starts with a cell holding a
     * div span with one of the category classes. Tables that throw while being inspected, such as
     * ones with no rows, are skipped, and null means none matched.
     */
    private static Element findResultTable(Elements tables) {

        for(Element t: tables) {

            try {
                Element firstRow = t.select("tbody tr").first();
                Element firstCell = firstRow.select("td").first();

                if (firstCell != null) {
                    if (firstCell.select("div span").hasClass("tv1")
                            || firstCell.select("div span").hasClass("tv2")
                            || firstCell.select("div span").hasClass("tv3")
                            || firstCell.select("div span").hasClass("tv4")
                            || firstCell.select("div span").hasClass("tv5")
                            || firstCell.select("div span").hasClass("tv6")
                            || firstCell.select("div span").hasClass("tv7")
                            || firstCell.select("div span").hasClass("tv8")
                            || firstCell.select("div span").hasClass("tv9")
                            || firstCell.select("div span").hasClass("tv12")
                            || firstCell.select("div span").hasClass("tv0")
                            || firstCell.select("div span").hasClass("tv10")) {
                        return t;
                    }
                }
            } catch(Exception e) {
                //do nothing
            }
        }

        return null;
    }
}
