/*
 * Queries a JSON torrent API instead of scraping HTML. It fetches an access token first and
 * retries once when the API reports that token invalid or expired. performSearch calls
 * fetchResponse, classifies the reply with getResponseType, and on an OK reply parseResults turns
 * each entry of torrent_results into a ResultItem. The token and the DISABLED switch are static,
 * so all instances share them; DISABLED set to true makes searches return without any request.
 */
package com.mellenia.torrentsearchtool.core;

import com.mellenia.torrentsearchtool.util.DateUtil;
import com.mellenia.torrentsearchtool.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

public class RarbgTorrentProvider extends TorrentProvider {
	/**
	 * Shared by all instances and kept between searches; it is replaced only when refreshToken
	 * gets a reply with a token.
	 */
	private static String token;
	public static boolean DISABLED = false;

	public RarbgTorrentProvider() {
		super(TorrentProviderType.RARBG);
	}

	@Override
	protected void performSearch(String searchQuery, int page)
			throws IOException, JSONException {
		if (!DISABLED) {
			if (token == null) {
				refreshToken();
			}
			String response = fetchResponse(searchQuery);
			JSONObject jsonObj = new JSONObject(response);
			RarbgResponseType responseType = getResponseType(jsonObj);
			// NO_RESULTS_FOUND and UNKNOWN_ERROR add nothing. An invalid or expired token gets one
			// refresh and one retry, and a retry that is not OK is dropped without further
			// attempts.
			if (responseType.equals(RarbgResponseType.OK)) {
				parseResults(jsonObj);
			} else if (!responseType.equals(RarbgResponseType.UNKNOWN_ERROR)) {
				if (responseType.equals(RarbgResponseType.INVALID_EXPIRED_TOKEN)) {
					refreshToken();
					response = fetchResponse(searchQuery);
					jsonObj = new JSONObject(response);
					responseType = getResponseType(jsonObj);
					if (responseType.equals(RarbgResponseType.OK)) {
						parseResults(jsonObj);
					}
				}
			}
		}
	}

	@Override
	protected void performSearchForTopTorrents(int page, int maxAgeInHours)
			throws IOException, JSONException {
		// A null query makes fetchResponse use list mode; page and maxAgeInHours are not used.
		performSearch(null, 0);
	}

	/**
	 * A reply without torrent_results throws out of this method, while a bad entry inside the
	 * array is logged and skipped.
	 */
	private void parseResults(JSONObject jsonObj) throws JSONException {
        JSONArray array = jsonObj.getJSONArray("torrent_results");
        for (int i = 0; i < array.length(); ++i) {
            try {
                JSONObject json = array.getJSONObject(i);

                long sizeInBytes = json.getLong("size");
                String size;
                // Display size uses powers of 1024 with strict comparisons, so 1,610,612,736 bytes
                // shows as 1.5 GB while exactly 1,073,741,824 shows as 1024.0 MB. The decimal
                // separator follows the default locale.
                if (sizeInBytes > 1073741824) {
                    size = String.format(Locale.getDefault(),
                            "%1$.1f GB", sizeInBytes / 1073741824d);
                } else if (sizeInBytes > 1048576) {
                    size = String.format(Locale.getDefault(),
                            "%1$.1f MB", sizeInBytes / 1048576d);
                } else if (sizeInBytes > 1024) {
                    size = String.format(Locale.getDefault(),
                            "%1$.1f KB", sizeInBytes / 1024d);
                } else {
                    size = String.format(Locale.getDefault(),
                            "%1$.1f B", (double) sizeInBytes);
                }

                String uploadDateStr = json.getString("pubdate");
                Date uploadDate = DateUtil.parse(
                        uploadDateStr, "yyyy-MM-dd HH:mm:ss Z");
                // An 'XXX' substring in the category marks the item adult, and ranked equal to 1
                // marks it verified.
                boolean adult = false;
                String category = json.getString("category");
                if (category.contains("XXX")) {
                    adult = true;
                }
                boolean verified = false;
                int ranked = json.getInt("ranked");
                if (ranked == 1) {
                    verified = true;
                }
                ResultItem ri = new ResultItem(json.getString("title"),
                        null, json.getString("download"),
                        size, sizeInBytes, null, uploadDate,
                        json.getInt("seeders"), json.getInt("leechers"),
                        json.getString("category"), getType().getPresentationValue(),
                        json.getString("info_page"), verified, adult);
                if (getResults() == null) {
                    setResults(new ArrayList<ResultItem>());
                }
                getResults().add(ri);
            } catch (Exception e) {
                Util.logErrorToServerRest("Error while collectResults() for "
                        + getType().getPresentationValue() + "\n", Util.getStackTrace(e));
            }
        }
    }

	/**
	 * A blank or null query selects list mode. Otherwise the UTF-8 encoded query goes into a
	 * search request with a fixed category list. Both forms insert the current token, sort by
	 * seeders and cap the reply at 100 results. Connect and read each time out after 6000 ms.
	 */
	private static String fetchResponse(String searchQuery) throws IOException {
		String finalUrl;
		if (Util.isNotBlank(searchQuery)) {
			searchQuery = String.format(Locale.US, "?mode=search&" +
							"search_string=%1$s&ranked=0&format=json_extended&" +
							"token=%2$s&sort=seeders&limit=100&" +
							"category=4;14;48;17;44;45;47;42;46;18;41;23;25;27;28;40;32;33;35",
					URLEncoder.encode(searchQuery, "UTF-8"), token);
		} else {
			searchQuery = String.format(Locale.US, "?mode=list&ranked=0&format=json_extended&" +
					"token=%1$s&limit=100", token) + "&sort=seeders";
		}
		finalUrl = "https://torrentapi.org/pubapi_v2.php" + searchQuery;

		URL url = new URL(finalUrl);
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(6000);
		connection.setReadTimeout(6000);
		InputStream inputStream = connection.getInputStream();
		return Util.getStringFromInputStream(inputStream);
	}

	private static RarbgResponseType getResponseType(JSONObject jsonObj)
			throws JSONException {
		RarbgResponseType responseType = RarbgResponseType.UNKNOWN_ERROR;
		// error_code 20 means no results, and 2 or 4 means a bad token. Any other reply counts as
		// OK only when it has no 'error' key, so an unlisted error_code without 'error' still
		// counts as OK.
		if (jsonObj.has("error_code") && jsonObj.getInt("error_code") == 20) {
			responseType = RarbgResponseType.NO_RESULTS_FOUND;
		} else if (jsonObj.has("error_code")
				&& (jsonObj.getInt("error_code") == 2 || jsonObj.getInt("error_code") == 4)) {
			responseType = RarbgResponseType.INVALID_EXPIRED_TOKEN;
		} else if (!jsonObj.has("error")) {
			responseType = RarbgResponseType.OK;
		}
		return responseType;
	}

	/**
	 * Asks the API for a new token with the same 6000 ms timeouts. A reply without 'token' leaves
	 * the old value in place, and network or JSON errors propagate to the caller of performSearch.
	 */
	private static void refreshToken() throws IOException, JSONException {
		String finalUrl = "https://torrentapi.org/pubapi_v2.php?get_token=get_token";
		URL url = new URL(finalUrl);
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(6000);
		connection.setReadTimeout(6000);
		InputStream inputStream = connection.getInputStream();
		String response = Util.getStringFromInputStream(inputStream);
		JSONObject jsonObj = new JSONObject(response);
		if (jsonObj.has("token")) {
			token = jsonObj.getString("token");
		}
	}

	/**
	 * These are document hooks of the base class; this provider's searches go through
	 * fetchResponse and do not call them.
	 */
	@Override
	protected Document getSearchResponse(String base, String searchQuery, int page) {
		return null;
	}

	@Override
	protected Document getSearchResponseTop(String base, int page, int maxAgeInHours) {
		return null;
	}

	@Override
	protected boolean validDoc(Document doc) {
		return false;
	}
}
