/*
 * Collects static helpers for text checks, HTTP reads, mirror-list parsing and device state. Every
 * connection goes through open, which sets the same timeouts and User-Agent. Network work that
 * could hang runs through runWithTimeout, which returns null on any failure or timeout. As a
 * result, fetchLatestMirrorsFromServer, getPK and ping return an empty list, null or false instead
 * of throwing.
 */
package com.mellenia.torrentsearchtool.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.mellenia.torrentsearchtool.core.Mirror;
import com.squareup.okhttp.MediaType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.MirrorListFetcher;
import unnamed.PublicKeyFetcher;
import unnamed.TlogSender;
import unnamed.UrlPingTask;

public class Util {

	/**
	 * Sent as the User-Agent header on each connection that open creates.
	 */
	private static final String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/41.0.2272.76 Chrome/41.0.2272.76 Safari/537.36";

	private Util() {
	}

	public static boolean isNotBlank(String text) {
		return text != null && text.trim().length() > 0;
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	public static String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Posts the message to the log API on a thread of its own; the caller never waits.
	 */
	public static void logErrorToServerRest(String shortMessage, String longMessage) {
		new TlogSender(shortMessage, longMessage).start();
	}

	/**
	 * Percent-encodes what a URL may not hold as it is (spaces, non-ASCII), e.g. "a/search/big
	 * buck/" becomes "a/search/big%20buck/".
	 */
	public static String encodeUrl(String url) throws IOException, URISyntaxException {
		// A malformed URL throws MalformedURLException, an IOException; the seven-part URI
		// constructor quotes illegal characters part by part, including any '%', so text that is
		// already encoded gets encoded again.
		URL parsed = new URL(url);
		return new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(),
				parsed.getPath(), parsed.getQuery(), parsed.getRef()).toASCIIString();
	}

	public static String getStringFromInputStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		// The body is decoded as UTF-8 whatever charset the response declares.
		return out.toString("UTF-8");
	}

	public static String getUrlContent(String url) throws IOException {
		HttpURLConnection connection = open(url);
		try {
			// getInputStream throws an IOException for an error status; the outer finally still
			// disconnects.
			InputStream inputStream = connection.getInputStream();
			try {
				return getStringFromInputStream(inputStream);
			} finally {
				inputStream.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Six seconds each for connecting and for every read.
		connection.setConnectTimeout(6000);
		connection.setReadTimeout(6000);
		connection.setRequestProperty("User-Agent", USER_AGENT);
		return connection;
	}

	/**
	 * Reads the mirror list: one mirror a line as "sequence____providerName____mirrorURL", the
	 * form the mirror cache keeps too. Blank lines and lines starting with '#' are passed over; a
	 * malformed line throws.
	 */
	public static List<Mirror> parseMirrors(String content) {
		List<Mirror> mirrors = new ArrayList<>();
		for (String line : content.split("\\r?\\n")) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] fragments = line.split("____");
			// String.split drops trailing empty parts, so "2____alpha____" has two fragments and
			// throws, while "2____alpha____base" gives a Mirror named alpha with URL base and seq
			// 2.
			if (fragments.length != 3 || !isNotBlank(fragments[1]) || !isNotBlank(fragments[2])) {
				throw new IllegalArgumentException("Malformed mirror line: " + line);
			}
			// A non-numeric sequence throws NumberFormatException, which is itself an
			// IllegalArgumentException.
			mirrors.add(new Mirror(fragments[1].trim(), fragments[2].trim(), Integer.parseInt(fragments[0].trim())));
		}
		return mirrors;
	}

	public static List<Mirror> fetchLatestMirrorsFromServer() {
		List<Mirror> mirrors = runWithTimeout(new MirrorListFetcher(), 40);
		// A failure, or no answer within 40 seconds, gives null, which is returned as an empty
		// list.
		return mirrors == null ? new ArrayList<Mirror>() : mirrors;
	}

	/**
	 * The production URL at the given index of the mirror URL map, or null when the map has no
	 * such index.
	 */
	public static String getMirrorUrl(int index, Map<Integer, Map<String, String>> mirrorUrls) {
		Map<String, String> urls = mirrorUrls.get(index);
		// The inner key repeats the index, e.g. index 2 reads "prod_2" from the map stored at key
		// 2.
		return urls == null ? null : urls.get("prod_" + index);
	}

	public static String getPK() {
		return (String) runWithTimeout(new PublicKeyFetcher(), 40);
	}

	/**
	 * True when the URL answers within 6 seconds with a status below 400.
	 */
	public static boolean ping(String url) {
		// A timeout gives null, which Boolean.TRUE.equals turns into false.
		return Boolean.TRUE.equals(runWithTimeout(new UrlPingTask(url), 6));
	}

	public static Boolean pingURL(String url) {
		try {
			HttpURLConnection connection = open(url);
			connection.setRequestMethod("HEAD");
			int code = connection.getResponseCode();
			connection.disconnect();
			// Only statuses 200 to 399 count as up; an IOException counts as down.
			return code >= 200 && code < 400;
		} catch (IOException e) {
			return false;
		}
	}

	private static <T> T runWithTimeout(Callable<T> task, int seconds) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			return executor.submit(task).get(seconds, TimeUnit.SECONDS);
		} catch (Exception e) {
			return null;
		} finally {
			// shutdownNow interrupts a task that is still running after the timeout.
			executor.shutdownNow();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
				+ " (SDK " + Build.VERSION.SDK_INT + ")";
	}

	public static MediaType getJsonMediaType() {
		return MediaType.parse("application/json; charset=utf-8");
	}

	/**
	 * Ads show only once the inventory check has found no purchase that removes them.
	 */
	public static boolean showAds(SharedPreferences prefs) {
		// Defaults to false, so ads stay off until SHOW_ADS has been stored as true.
		return prefs.getBoolean("SHOW_ADS", false);
	}
}
