package adserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
 *   GET /fz/NAME?group=&q=  the sprite SDK's data/fz/NAME.json (lists cut by group or text)
 *   POST /fz/report         a report of the sprite SDK: kept and printed
 * An account (coo) listed in blocked.txt gets 403. "${base}" in the data becomes this server's
 * address, so the ads point back at it.
 *
 * Run: java stubs/adserver/AdServer.java [port, 8765] [data folder, stubs/data]
 */
public class AdServer {
	private final ServerSocket socket;
	private final File data;
	private final List<String> reports = new ArrayList<String>();
	private int next = 0;

	public AdServer(int port, File data) throws IOException {
		this.data = data;
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public void start() {
		Thread acceptor = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					new Thread(() -> serve(client)).start();
				} catch (IOException e) {
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		socket.close();
	}

	/** One request a connection, answered with Connection: close. */
	private void serve(Socket client) {
		try (Socket s = client) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] requestLine = line(in).split(" ");
			Map<String, String> headers = new LinkedHashMap<String, String>();
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
			for (int n = 0; n < body.length;)
				n += in.read(body, n, body.length - n);
			String target = requestLine[1];
			int mark = target.indexOf('?');
			Response r = new Response();
			handle(target.substring(0, mark < 0 ? target.length() : mark),
					mark < 0 ? null : target.substring(mark + 1), headers, body, r);
			OutputStream out = s.getOutputStream();
			StringBuilder head = new StringBuilder("HTTP/1.1 " + r.code + " " + (r.code < 300 ? "OK" : "Error") + "\r\n");
			for (Map.Entry<String, String> e : r.headers.entrySet())
				head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			head.append("Content-Length: ").append(r.body.length).append("\r\nConnection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(r.body);
			out.flush();
		} catch (Exception e) {
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r')
				out.write(c);
		}
		return out.toString("UTF-8");
	}

	static class Response {
		int code = 200;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] body = new byte[0];
	}

	public synchronized List<String> reports() {
		return new ArrayList<String>(reports);
	}

	private void handle(String path, String rawQuery, Map<String, String> headers, byte[] body,
			Response r) throws IOException {
		Map<String, String> q = query(rawQuery);
		if (path.startsWith("/files/")) {
			sendFile(headers.get("range"), new File(new File(data, "files"), path.substring(7)), r);
			return;
		}
		if (blocked(q.get("coo"))) {
			send(r, 403, "blocked");
			return;
		}
		String base = "http://" + headers.get("host") + "/";
		if (path.startsWith("/fz/")) {
			sprite(path.substring(4), rawQuery, q, body, base, r);
			return;
		}
		switch (path) {
		case "/ad":
			String ad = pickAd(read("ads.json", base), q.get("id"));
			send(r, ad == null ? 404 : 200, ad == null ? "" : ad);
			break;
		case "/list":
			send(r, 200, list(read("ads.json", base), q.get("count")));
			break;
		case "/comments":
			send(r, 200, comments(read("comments.json", base), q.get("id")));
			break;
		case "/report":
			String text = new String(body, StandardCharsets.UTF_8);
			String report = rawQuery + (text.isEmpty() ? "" : " " + text);
			synchronized (this) {
				reports.add(report);
			}
			System.out.println("report: " + report);
			send(r, 200, "ok");
			break;
		case "/reports":
			send(r, 200, String.join("\n", reports()));
			break;
		default:
			send(r, 404, "");
		}
	}

	/**
	 * The sprite SDK's answers: "report" keeps the posted form; NAME serves fz/NAME.json, an
	 * object whose "b" array is cut to the entries of the asked group ("v") or with the searched
	 * text (q).
	 */
	private void sprite(String name, String rawQuery, Map<String, String> q, byte[] body, String base,
			Response r) throws IOException {
		if (name.equals("report")) {
			String report = "fz " + new String(body, StandardCharsets.UTF_8);
			synchronized (this) {
				reports.add(report);
			}
			System.out.println("report: " + report);
			send(r, 200, "{}");
			return;
		}
		File file = new File(data, "fz/" + name + ".json");
		if (!file.isFile() || name.contains("..")) {
			send(r, 404, "");
			return;
		}
		String answer = read("fz/" + name + ".json", base);
		int at = answer.indexOf("\"b\"");
		if (at >= 0 && (q.containsKey("group") || q.containsKey("q"))) {
			int open = answer.indexOf('[', at), close = open;
			for (int depth = 0; close < answer.length(); close++) {
				char c = answer.charAt(close);
				depth += c == '[' ? 1 : c == ']' ? -1 : 0;
				if (depth == 0)
					break;
			}
			List<String> kept = new ArrayList<String>();
			for (String entry : objects(answer.substring(open, close + 1))) {
				if ((!q.containsKey("group") || q.get("group").equals(field(entry, "v")))
						&& (!q.containsKey("q") || entry.contains(q.get("q"))))
					kept.add(entry);
			}
			answer = answer.substring(0, open) + "[" + String.join(",", kept) + "]" + answer.substring(close + 1);
		}
		send(r, 200, answer);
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

	private static void sendFile(String range, File file, Response r) throws IOException {
		if (!file.isFile()) {
			send(r, 404, "");
			return;
		}
		long length = file.length();
		long from = 0;
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
		boolean partial = m != null && m.find();
		if (partial)
			from = Long.parseLong(m.group(1));
		if (from > length) {
			r.headers.put("Content-Range", "bytes */" + length);
			send(r, 416, "");
			return;
		}
		r.headers.put("Accept-Ranges", "bytes");
		if (partial)
			r.headers.put("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		r.code = partial ? 206 : 200;
		r.body = new byte[(int) (length - from)];
		RandomAccessFile in = new RandomAccessFile(file, "r");
		in.seek(from);
		in.readFully(r.body);
		in.close();
	}

	private static void send(Response r, int code, String text) {
		r.code = code;
		r.headers.put("Content-Type", "application/json; charset=utf-8");
		r.body = text.getBytes(StandardCharsets.UTF_8);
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

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		new AdServer(port, data).start();
		System.out.println("ad server stand-in on http://127.0.0.1:" + port + "/ serving " + data);
		Thread.currentThread().join();
	}
}
