package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ad server the SDKs talk to (the real one is not rebuilt). JDK only. It serves
 * the inventory in its data folder, files with byte ranges, and keeps every report it receives.
 *
 *   GET /ad?coo=..&id=N     one ad of ads.json: the one with key N, else the next in turn
 *   GET /list?count=N       the ads of ads.json (the first N)
 *   GET /comments?id=N      the comments of ad N in comments.json
 *   GET /report?...         a report: kept, printed, answered "ok"
 *   GET /reports            every report kept, one a line
 *   GET /files/NAME         data/files/NAME, with Accept-Ranges and Range / Content-Range
 * An account (coo) listed in blocked.txt gets 403. "${base}" in the data becomes this server's
 * address, so the ads point back at it.
 *
 * Run: java stubs/adserver/AdServer.java [port, 8765] [data folder, stubs/data]
 */
public class AdServer {
	private final HttpServer server;
	private final File data;
	private final List<String> reports = new ArrayList<String>();
	private int next = 0;

	public AdServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<String> reports() {
		return new ArrayList<String>(reports);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/files/")) {
				sendFile(ex, new File(new File(data, "files"), path.substring(7)));
				return;
			}
			if (blocked(q.get("coo"))) {
				send(ex, 403, "blocked");
				return;
			}
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			switch (path) {
			case "/ad":
				String ad = pickAd(read("ads.json", base), q.get("id"));
				send(ex, ad == null ? 404 : 200, ad == null ? "" : ad);
				break;
			case "/list":
				send(ex, 200, list(read("ads.json", base), q.get("count")));
				break;
			case "/comments":
				send(ex, 200, comments(read("comments.json", base), q.get("id")));
				break;
			case "/report":
				String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				String report = ex.getRequestURI().getRawQuery() + (body.isEmpty() ? "" : " " + body);
				synchronized (this) {
					reports.add(report);
				}
				System.out.println("report: " + report);
				send(ex, 200, "ok");
				break;
			case "/reports":
				send(ex, 200, String.join("\n", reports()));
				break;
			default:
				send(ex, 404, "");
			}
		} catch (RuntimeException e) {
			send(ex, 500, String.valueOf(e));
		}
	}

	private boolean blocked(String coo) throws IOException {
		File file = new File(data, "blocked.txt");
		if (coo == null || !file.exists())
			return false;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().equals(coo))
				return true;
		}
		return false;
	}

	private String read(String name, String base) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8)
				.replace("${base}", base);
	}

	/** The top-level objects of a JSON array, as text. */
	static List<String> objects(String array) {
		List<String> out = new ArrayList<String>();
		int depth = 0, start = -1;
		boolean inString = false;
		for (int i = 0; i < array.length(); i++) {
			char c = array.charAt(i);
			if (inString) {
				if (c == '\\')
					i++;
				else if (c == '"')
					inString = false;
			} else if (c == '"') {
				inString = true;
			} else if (c == '{') {
				if (depth++ == 0)
					start = i;
			} else if (c == '}') {
				if (--depth == 0)
					out.add(array.substring(start, i + 1));
			}
		}
		return out;
	}

	private static String field(String object, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(object);
		return m.find() ? m.group(1).trim() : null;
	}

	private synchronized String pickAd(String ads, String id) {
		List<String> all = objects(ads);
		if (all.isEmpty())
			return null;
		if (id != null && !id.startsWith("-")) {
			for (String ad : all) {
				if (id.equals(field(ad, "key")))
					return ad;
			}
			return null;
		}
		return all.get(next++ % all.size());
	}

	private static String list(String ads, String count) {
		List<String> all = objects(ads);
		int n = count == null ? all.size() : Math.min(all.size(), Integer.parseInt(count));
		return "[" + String.join(",", all.subList(0, n)) + "]";
	}

	/** comments.json is an array of {"id": ad key, "name", "text", "icon"}. */
	private static String comments(String all, String id) {
		List<String> out = new ArrayList<String>();
		for (String c : objects(all)) {
			if (id != null && id.equals(field(c, "id")))
				out.add(c);
		}
		return "[" + String.join(",", out) + "]";
	}

	private static void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "");
			return;
		}
		long length = file.length();
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
		boolean partial = m != null && m.find();
		if (partial)
			from = Long.parseLong(m.group(1));
		if (from > length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
			send(ex, 416, "");
			return;
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (partial)
			ex.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (length - 1) + "/" + length);
		byte[] body = new byte[(int) (length - from)];
		RandomAccessFile in = new RandomAccessFile(file, "r");
		in.seek(from);
		in.readFully(body);
		in.close();
		ex.sendResponseHeaders(partial ? 206 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		new AdServer(port, data).start();
		System.out.println("ad server stand-in on http://127.0.0.1:" + port + "/ serving " + data);
	}
}
