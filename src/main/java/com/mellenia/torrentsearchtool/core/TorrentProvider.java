/*
 * Base class for site providers: it holds the provider type, the accumulated results and an
 * aborted flag. Subclass search methods call getValidResponse, which walks the mirrors and calls
 * back into the subclass to fetch either a query page or a top-list page and to validate it.
 */
package com.mellenia.torrentsearchtool.core;

import com.mellenia.torrentsearchtool.util.Util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.jsoup.nodes.Document;

public abstract class TorrentProvider {

    private boolean           searchAborted = false;
    private final             TorrentProviderType type;
    /**
     * Stays null until a subclass adds its first item.
     */
    private List<ResultItem>  results;

    public TorrentProvider(TorrentProviderType type) {
        super();
        this.type = type;
    }

    public boolean isSearchAborted() {
        return searchAborted;
    }

    public void setSearchAborted(boolean searchAborted) {
        this.searchAborted = searchAborted;
    }

    public TorrentProviderType getType() {
        return type;
    }

    public List<ResultItem> getResults() {
        return results;
    }

    public void setResults(List<ResultItem> results) {
        this.results = results;
    }

    //returns the first mirror that answers a ping and serves a document accepted by validDoc()
    protected SiteResponse getValidResponse(String query, int page, List<String> mirrors, int maxAgeInHours) {

        SiteResponse response = null;

        // Mirrors are tried in list order and the first accepted one wins; a mirror that fails
        // Util.ping is skipped without a fetch.
        for(String baseURL : mirrors) {
            if (Util.ping(baseURL)) {
                try {
                    // A blank or null query selects the top-list fetch, which is how top-torrent
                    // searches reach getSearchResponseTop.
                    Document doc = Util.isNotBlank(query) ? getSearchResponse(baseURL, query, page)
                            : getSearchResponseTop(baseURL, page, maxAgeInHours);

                    //validate if not error page etc
                    if (doc != null && validDoc(doc)) {
                        response = new SiteResponse(baseURL, doc);
                        break;
                    }
                } catch(Exception e) {
                    //do nothing and get next
                }
            }
        }

        // This method only sets the flag and never clears it, so it stays true once any call finds
        // no accepted page.
        if(response == null) {
            this.setSearchAborted(true);
        }

        return response;
    }

    protected abstract boolean validDoc(Document doc);

    protected abstract void performSearch(String query, int page) throws IOException, JSONException;

    protected abstract Document getSearchResponse(String baseURL, String query, int page) throws IOException, URISyntaxException;

    protected abstract void performSearchForTopTorrents(int page, int maxAgeInHours) throws IOException, JSONException;

    protected abstract Document getSearchResponseTop(String baseURL, int page, int maxAgeInHours) throws IOException;
}
