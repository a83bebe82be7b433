/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on this machine that
 * answers the app's service URLs (InterfaceConstants) from the data set in stubs/server/data and
 * serves the images in stubs/server/images.
 *
 * Run from the project's root: java stubs/server/src/stub/BackendServer.java
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {
	/** The port of InterfaceConstants.SERVER_URL. */
	public static final int PORT = 18086;
	static final Path DATA = Paths.get("stubs", "server", "data");
	static final Path IMAGES = Paths.get("stubs", "server", "images");
	static final String[] ASSET_FIELDS = { "assetid", "assettype", "assetname", "totalhit", "weekhit", "vote",
			"votetotal", "finished", "total", "showtime" };

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("backend stand-in listening on http://localhost:" + port + "/");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/ranking", ex -> send(ex, 200, "text/xml", rankingXml(ex, null)));
		server.createContext("/search", ex -> send(ex, 200, "text/xml", rankingXml(ex, query(ex).get("keyword"))));
		server.createContext("/images/", ex -> {
			Path file = IMAGES.resolve(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
			if (Files.isRegularFile(file))
				send(ex, 200, "image/png", Files.readAllBytes(file));
			else
				send(ex, 404, "text/plain", bytes("not found"));
		});
		server.createContext("/login", ex -> {
			Map<String, String> q = query(ex);
			boolean accepted = rows("users.tsv").stream()
					.anyMatch(r -> r[0].equals(q.get("username")) && r[1].equals(q.get("password")));
			send(ex, accepted ? 200 : 403, "text/plain", bytes(accepted ? "ok" : "refused"));
		});
		server.createContext("/favorite/updates", ex -> sendCount(ex, "favorites.tsv", 2, "1"));
		server.createContext("/message/unread", ex -> sendCount(ex, "messages.tsv", 1, "0"));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** The assets whose names hold the keyword (all for null), most hits this week first. */
	static byte[] rankingXml(HttpExchange ex, String keyword) throws IOException {
		List<String[]> assets = new ArrayList<>(rows("assets.tsv"));
		assets.removeIf(a -> keyword != null && !a[2].contains(keyword));
		assets.sort(Comparator.comparingLong((String[] a) -> Long.parseLong(a[4])).reversed());
		String photo = "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DOCUMENT>\n");
		for (String[] a : assets) {
			xml.append("<asset>");
			for (int i = 0; i < ASSET_FIELDS.length; i++)
				if (i < a.length && !a[i].isEmpty())
					xml.append('<').append(ASSET_FIELDS[i]).append('>').append(escape(a[i])).append("</")
							.append(ASSET_FIELDS[i]).append('>');
			for (String name : new String[] { "oplusphoto", "smallphoto", "oplusthumb" })
				xml.append('<').append(name).append('>').append(photo).append(a[0]).append(".png</").append(name).append('>');
			xml.append("</asset>\n");
		}
		return bytes(xml.append("</DOCUMENT>\n").toString());
	}

	/** Answers how many rows of the file belong to the user and hold value in the given column. */
	static void sendCount(HttpExchange ex, String file, int column, String value) throws IOException {
		String user = query(ex).get("username");
		long count = rows(file).stream().filter(r -> r[0].equals(user) && r[column].equals(value)).count();
		send(ex, 200, "text/plain", bytes(String.valueOf(count)));
	}

	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8))
			if (!line.isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\t", -1));
		return rows;
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
