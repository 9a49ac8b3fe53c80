/*
 * Searches another provider through a list of mirror base URLs and also fetches its top-torrent
 * listing, turning each HTML result row into a ResultItem. performSearch and
 * performSearchForTopTorrents both pass the mirrors to the inherited getValidResponse. The top
 * listing sends a null query and the age limit. Both parse the returned document together with the
 * base URL of that response. parseResults reads cells by position and hands the upload text to
 * getDate, which turns relative and absolute forms into a Date.
 */
package com.mellenia.torrentsearchtool.core;

import com.mellenia.torrentsearchtool.util.DateUtil;
import com.mellenia.torrentsearchtool.util.Util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PirateBayTorrentProvider extends TorrentProvider {
    private List<String> mirrors;

    public PirateBayTorrentProvider(List<String> urls) {
        super(TorrentProviderType.PBAY);

        if (Util.isNotEmpty(urls)) {
            mirrors = urls;
        }
    }

    @Override
    protected void performSearch(String searchQuery, int page) {
        if (Util.isNotEmpty(mirrors)) {
            SiteResponse response = getValidResponse(searchQuery, page, mirrors, 0);
            if (response != null) {
                parseResults(response.getBaseURL(), response.getDoc());
            }
        }
    }

    @Override
    protected Document getSearchResponse(String base, String searchQuery, int page)
            throws IOException, URISyntaxException {
        // The base URL is expected to end in '/'. For page 2 the path becomes search/<query>/2/7/,
        // and page 0 adds no page segment.
        String urlString = base + "search/" + searchQuery + "/";
        if (page > 0) {
            urlString += page + "/" + 7 + "/";
        }
        urlString = Util.encodeUrl(urlString);

        Document doc = Jsoup
                .connect(urlString)
                .userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/41.0.2272.76 Chrome/41.0.2272.76 Safari/537.36")
                .timeout(6000)
                .get();
        // Same &nbsp; replacement as in getSearchResponse of the other HTML provider; the \\s+
        // splits for size and the getDate patterns rely on plain spaces.
        return Jsoup.parse(doc.toString().replaceAll("&nbsp;", " "));
    }

    @Override
    public void performSearchForTopTorrents(int page, int maxAgeInHours) {
        if (Util.isNotEmpty(mirrors)) {
            SiteResponse response = getValidResponse(null, page, mirrors, maxAgeInHours);
            if (response != null) {
                parseResults(response.getBaseURL(), response.getDoc());
            }
        }
    }

    @Override
    protected Document getSearchResponseTop(String base, int page, int maxAgeInHours) throws IOException {
        String urlString;
        // Only the age limit picks the listing: 1 to 24 hours chooses top/48hall, and 0, a
        // negative value or anything over 24 chooses top/all. The page is not used.
        if (maxAgeInHours > 0 && maxAgeInHours <= 24) {
            urlString = base + "top/48hall";
        } else {
            urlString = base + "top/all";
        }

        Document doc = Jsoup
                .connect(urlString)
                .userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/41.0.2272.76 Chrome/41.0.2272.76 Safari/537.36")
                .timeout(6000)
                .get();
        return Jsoup.parse(doc.toString().replaceAll("&nbsp;", " "));
    }

    @Override
    protected boolean validDoc(Document doc) {
        // True when the result table has rows, and also when the page has no result table at all;
        // false only for a result table that has no rows.
        return (Util.isNotEmpty(doc.select("#searchResult tbody tr")))
                || (!Util.isNotEmpty(doc.select("#searchResult")));
    }

    /**
     * Each row is parsed in its own try block, so a row that throws is logged and skipped while
     * the others continue. Cells are identified by their position j, and cells after the fourth
     * are ignored.
     */
    private void parseResults(String baseUrl, Document doc) {
        Elements torrentResults = doc.select("#searchResult tbody tr");
        if (Util.isNotEmpty(torrentResults)) {
            for (Element torrent : torrentResults) {
                try {
                    Elements tdElements = torrent.getElementsByTag("td");
                    String category = null;
                    boolean adult = false;
                    String title = null;
                    String magnetLink = null;
                    String dateStr = null;
                    int seed = 0, leech = 0;
                    Date uploadDate = null;
                    String size = null;
                    long sizeInBytes = 0;
                    String pageLink = "";
                    boolean verified = false;

                    int j = 0;
                    for (Element td : tdElements) {
                        // category
                        if (j == 0) {
                            Element category_link = td.select("a").first();
                            String link = category_link.attr("href");
                            // Takes the third '/'-separated part of the category href, so
                            // '/browse/200' gives 200; a part that is not a number throws and
                            // drops the row.
                            int cat_id = Integer.parseInt(link.split("/")[2]);
                            // Joins the texts of the first and last links in the cell, giving
                            // 'Parent >> Child'.
                            category = category_link.text() + " >> " + td.select("a").last().text();
                            if (category == null) {
                                category = "NA";
                            }

                            // Category id 500 marks the item adult.
                            adult = (cat_id == 500);
                        }
                        // title
                        else if (j == 1) {
                            title = td.select(".detName").text();
                            // Drops the last character of the base before adding the href, so a
                            // base ending in '/' and an href starting with '/' join with a single
                            // slash.
                            pageLink = (baseUrl.substring(0, baseUrl.length() - 1))
                                    + td.select(".detName a").first().attr("href");
                            // The second link in the title cell is taken as the magnet link.
                            magnetLink = td.select("a").eq(1).attr("href");
                            String detail = td.select(".detDesc").text();
                            // The description is comma-separated: the first part is the upload
                            // text and the second holds the size, as in 'Uploaded Today 12:30,
                            // Size 700 MiB, ...'.
                            String[] str = detail.trim().split(",");
                            dateStr = str[0].trim();
                            uploadDate = getDate(dateStr);

                            // An error while scanning the icons is swallowed so it cannot drop the
                            // row; the first VIP or Trusted icon sets verified and ends the scan.
                            try {
                                Elements values = td.select("img");
                                for (Element image : values) {
                                    String alt = image.attr("alt");
                                    if (alt.equals("VIP") || alt.equals("Trusted")) {
                                        verified = true;
                                        break;
                                    }
                                }
                            } catch (Exception ignore) { }

                            // The size part starts with a label, so 'Size 700 MiB' splits into the
                            // label, 700 and MiB. size keeps '700 MiB' and sizeInBytes becomes
                            // 700,000,000 by powers of 1000; any other unit leaves 0.
                            String[] sizeArr = str[1].trim().split("\\s+");
                            size = sizeArr[1] + " " + sizeArr[2];
                            double dSize = Double.valueOf(sizeArr[1]);
                            String unit = sizeArr[2];
                            if (unit != null) {
                                if (unit.equalsIgnoreCase("GiB")) {
                                    sizeInBytes = (long) (dSize * 1000 * 1000 * 1000);
                                } else if (unit.equalsIgnoreCase("MiB")) {
                                    sizeInBytes = (long) (dSize * 1000 * 1000);
                                } else if (unit.equalsIgnoreCase("KiB")) {
                                    sizeInBytes = (long) (dSize * 1000);
                                } else if (unit.equalsIgnoreCase("B")) {
                                    sizeInBytes = (long) (dSize);
                                }
                            }
                        }
                        // seed
                        else if (j == 2) {
                            seed = Integer.parseInt(td.text());
                        }
                        // leech
                        else if (j == 3) {
                            leech = Integer.parseInt(td.text());
                        }
                        ++j;
                    }
                    // No file link is set; dateStr keeps the raw upload text next to the parsed
                    // date.
                    ResultItem ri = new ResultItem(title, null, magnetLink, size, sizeInBytes, dateStr, uploadDate,
                            seed, leech, category, getType().getPresentationValue(), pageLink, verified, adult);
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

    /**
     * Tries four whole-string patterns in order, and the index of the first match picks the
     * branch. Text that matches none is read as a minute count in its second space-separated token
     * and subtracted from now. If that token is not an integer, NumberFormatException propagates
     * and parseResults drops the row.
     */
    public Date getDate(String dateStr) throws ParseException {
        List<String> patternList = new ArrayList<String>();
        // Index 0 is 'Uploaded MM-dd HH:mm', a date in the current year with a time.
        patternList.add("(Uploaded)"
                + "(\\s+)"
                + "(\\d)(\\d)"
                + "(-)"
                + "(\\d)(\\d)" + "(\\s+)"
                + "(\\d)(\\d)" + "(:)" + "(\\d)(\\d)");
        // Index 1 is 'Uploaded MM-dd yyyy', a date with a year and no time.
        patternList.add("(Uploaded)"
                + "(\\s+)"
                + "(\\d)(\\d)"
                + "(-)"
                + "(\\d)(\\d)"
                + "(\\s+)"
                + "(\\d)(\\d)(\\d)(\\d)");
        // Index 2 is 'Uploaded Today HH:mm'.
        patternList.add("(Uploaded)"
                + "(\\s+)"
                + "(Today)"
                + "(\\s+)"
                + "(\\d)(\\d)"
                + "(:)"
                + "(\\d)(\\d)");
        // Index 3 is 'Uploaded Y-day HH:mm'.
        patternList.add("(Uploaded)"
                + "(\\s+)"
                + "(Y)"
                + "(-)"
                + "(day)"
                + "(\\s+)"
                + "(\\d)(\\d)"
                + "(:)"
                + "(\\d)(\\d)");

        Date date = null;

        int index = 0;
        boolean found = false;
        for (String pattern : patternList) {
            if (Pattern.matches(pattern, dateStr)) {
                found = true;
                break;
            }
            ++index;
        }
        if (found) {
            if (index == 0) {
                String[] str = dateStr.trim().split("\\s+");
                int year = Calendar.getInstance().get(Calendar.YEAR);
                // The current year is inserted between month-day and time, so 'Uploaded MM-dd
                // HH:mm' is parsed as 'MM-dd-<current year> HH:mm'.
                date = DateUtil.parse(str[1] + "-" + year + " " + str[2],
                        "MM-dd-yyyy HH:mm");
            } else if (index == 1) {
                String[] str = dateStr.trim().split("\\s+");
                // str[1] holds month-day and str[2] the year, joined into MM-dd-yyyy.
                date = DateUtil.parse(str[1] + "-" + str[2],
                        "MM-dd-yyyy");
            } else if (index == 2) {
                String[] str = dateStr.trim().split("\\s+");
                String[] timeStr = str[2].split(":");
                Calendar todayCal = Calendar.getInstance();
                // Only hour and minute are replaced; seconds and milliseconds stay those of the
                // current instant.
                todayCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStr[0]));
                todayCal.set(Calendar.MINUTE, Integer.parseInt(timeStr[1]));
                Date now = new Date();
                // A 'Today' time that lies ahead of now by less than 24 hours is moved back one
                // day.
                if ((todayCal.getTime().after(now))
                        && (DateUtil.elapsedHours(now, todayCal.getTime()) < 24)) {
                    todayCal.add(Calendar.DATE, -1);
                }
                date = todayCal.getTime();
            } else if (index == 3) {
                String[] array = dateStr.trim().split("\\s+");
                String[] timeArr = array[2].split(":");
                Calendar yesterdayCal = Calendar.getInstance();
                yesterdayCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArr[0]));
                yesterdayCal.set(Calendar.MINUTE, Integer.parseInt(timeArr[1]));
                // Sets today's clock to the given time, then steps back one day.
                date = DateUtil.addDays(yesterdayCal.getTime(), -1);
            }
        } else {
            String[] array = dateStr.split(" ");
            int min = Integer.parseInt(array[1]);
            date = DateUtil.addMinutes(new Date(), -min);
        }
        return date;
    }
}
