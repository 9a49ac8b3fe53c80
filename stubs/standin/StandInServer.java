// Stand-in for the outside servers the app reaches, which can't be had here. One HTTPS server on
// 127.0.0.1:443 answers every name in stubs/hosts (chosen by the Host header): the mirror list and
// the public key (cdn.example, share.example, api.example), the log and installation API
// (api.example), the torrent API (torrentapi.org) and the torrent sites (SitePages), all from
// catalogue.tsv. The certificate is target/standin.p12, made by build/resources.sh; the JVM
// reaches it through -Djdk.net.hosts.file and trusts it through -Djavax.net.ssl.trustStore.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.Catalogue.Entry;

/**
 * Answers every HTTPS request from one handler that dispatches on the Host header and the path. It
 * records each request other than HEAD in a list kept in the system properties, and builds replies
 * from the catalogue, SitePages, a mirror file and a key made at construction. start() must run
 * before records() or expireTokens(), because they read state that start() puts there.
 */
public final class StandInServer implements HttpHandler {

	/** The JVM-wide state lives in the system properties, so every class loader sees one server. */
	private static final String RECORDS = "standin.records";
	private static final String TOKENS = "standin.tokens";
	private static final long TOKEN_LIFETIME_MILLIS = 15 * 60 * 1000;

	private final File dir;
	private final SitePages sites;
	private final Catalogue catalogue;
	private final String publicKey;

	private StandInServer(File dir) throws Exception {
		this.dir = dir;
		catalogue = new Catalogue(new File(dir, "standin/catalogue.tsv"));
		sites = new SitePages(catalogue);
		// A fresh key each start; its private half is dropped, so nothing can sign a purchase.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(4096);
		publicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
	}

	/** Starts the server once in this JVM; later calls return at once. */
	@SuppressWarnings("unchecked")
	public static void start() throws Exception {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(RECORDS) != null) {
				return;
			}
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
			try {
				keyStore.load(in, password);
			} finally {
				in.close();
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);

			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/", new StandInServer(new File(System.getProperty("standin.dir", "stubs"))));
			server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "stand-in server");
					thread.setDaemon(true);
					return thread;
				}
			}));
			server.start();
			System.getProperties().put(TOKENS, Collections.synchronizedMap(new HashMap<String, Long>()));
			System.getProperties().put(RECORDS, Collections.synchronizedList(new ArrayList<String>()));
		}
	}

	/** Every request the server answered, as "METHOD host/path?query body". */
	@SuppressWarnings("unchecked")
	public static List<String> records() {
		return (List<String>) System.getProperties().get(RECORDS);
	}

	/** Makes every torrent API token issued so far expired. */
	@SuppressWarnings("unchecked")
	public static void expireTokens() {
		Map<String, Long> tokens = (Map<String, Long>) System.getProperties().get(TOKENS);
		for (String token : new ArrayList<>(tokens.keySet())) {
			tokens.put(token, 0L);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange.getRequestURI().getQuery());
			String method = exchange.getRequestMethod();
			// Any HEAD request gets 200 with no body, even for a path that a GET would answer with
			// 404, whereas HTTP has HEAD give the same status as GET.
			if (method.equals("HEAD")) {
				exchange.sendResponseHeaders(200, -1);
				return;
			}
			String body = read(exchange.getRequestBody());
			String request = method + " " + host + path
					+ (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : "");
			records().add(body.isEmpty() ? request : request + " " + body);
			String answer = null;
			String type = "text/html; charset=utf-8";
			if (method.equals("POST") && host.equals("api.example")
					&& (path.equals("/tst/api/v1/tlogs") || path.equals("/tst/api/v1/installations"))) {
				log(request + " " + body);
				answer = "{\"status\":\"created\"}";
				type = "application/json";
			} else if (path.endsWith("/pk.txt") && host.matches("api\\.example|cdn\\.example|share\\.example")) {
				log(request);
				answer = publicKey;
				type = "text/plain";
			} else if ((host.equals("cdn.example") && path.equals("/Mirrors/mirrors-prod.txt"))
					|| (host.equals("share.example") && path.equals("/mirrors-prod.txt"))) {
				log(request);
				answer = read(new FileInputStream(new File(dir, "standin/mirrors.txt")));
				type = "text/plain";
			} else if (host.equals("torrentapi.org") && path.equals("/pubapi_v2.php")) {
				answer = torrentApi(params);
				type = "application/json";
			} else if (host.endsWith(".example")) {
				String site = host.substring(0, host.length() - ".example".length());
				answer = sites.page(site, path, params);
				if (answer == null && path.equals("/")) {
					answer = "<html><body>" + site + "</body></html>";
				}
			}
			byte[] bytes = (answer == null ? "<html><body>Not found</body></html>" : answer).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** The posts, key and mirror list requests go to standard output and target/standin-requests.log too. */
	private static void log(String line) {
		System.out.println("[stand-in] " + line);
		try {
			new File("target").mkdirs();
			FileWriter writer = new FileWriter("target/standin-requests.log", true);
			writer.write(line + "\n");
			writer.close();
		} catch (IOException e) {
			System.out.println("[stand-in] cannot write target/standin-requests.log: " + e.getMessage());
		}
	}

	/** get_token, and mode=search or mode=list sorted by seeders, with the API's error codes. */
	@SuppressWarnings("unchecked")
	private String torrentApi(Map<String, String> params) {
		Map<String, Long> tokens = (Map<String, Long>) System.getProperties().get(TOKENS);
		if (params.containsKey("get_token")) {
			String token = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
			tokens.put(token, System.currentTimeMillis());
			return "{\"token\":\"" + token + "\"}";
		}
		String token = params.get("token");
		Long issued = token == null ? null : tokens.get(token);
		if (issued == null) {
			return "{\"error\":\"Invalid token set!\",\"error_code\":2}";
		} else if (System.currentTimeMillis() - issued > TOKEN_LIFETIME_MILLIS) {
			return "{\"error\":\"Invalid token. Use get_token for a new one!\",\"error_code\":4}";
		}
		int site = SitePages.SITES.length;
		List<Entry> found;
		if ("search".equals(params.get("mode"))) {
			found = catalogue.search(site, params.get("search_string"));
		} else if ("list".equals(params.get("mode"))) {
			found = catalogue.top(site, 0);
		} else {
			return "{\"error\":\"Invalid mode\",\"error_code\":3}";
		}
		int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 25;
		found = found.subList(0, Math.min(limit, found.size()));
		if (found.isEmpty()) {
			return "{\"error\":\"No results found\",\"error_code\":20}";
		}
		java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder b = new StringBuilder("{\"torrent_results\":[");
		for (Entry e : found) {
			b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"title\":\"").append(e.title)
					.append("\",\"category\":\"").append(SitePages.category(e)[10]).append("\",\"download\":\"")
					.append(e.magnet()).append("\",\"seeders\":").append(e.seeders).append(",\"leechers\":")
					.append(e.leechers).append(",\"size\":").append(e.size).append(",\"pubdate\":\"")
					.append(utc.format(e.uploaded())).append("\",\"ranked\":").append(e.seeders > 200 ? 1 : 0)
					.append(",\"info_page\":\"https://torrentapi.org/info/").append(e.hash).append("\"}");
		}
		return b.append("]}").toString();
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		return params;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
