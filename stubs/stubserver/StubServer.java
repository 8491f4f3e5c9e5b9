/*
 * Stand-in for the game's servers: one small HTTP server on 127.0.0.1. It serves the update
 * files (version file, zip and apk) from a folder, with Content-Length and byte ranges, and
 * hands every other path to the routes registered on it (the account server's routes).
 */
package stubserver;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
	/** A route answers the requests whose path starts with its prefix. */
	public interface Route {
		void handle(HttpExchange exchange, Map<String, String> params) throws IOException;
	}

	private final HttpServer server;
	/** One thread a request: a client that reads only the headers of a big file must not hold up the rest. */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File filesDir;
	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();

	private StubServer(File filesDir, int port) throws IOException {
		this.filesDir = filesDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::dispatch);
		server.setExecutor(executor);
		server.start();
	}

	/** Starts the server on a free port of 127.0.0.1, serving files from filesDir (may be null). */
	public static StubServer start(File filesDir) throws IOException {
		return new StubServer(filesDir, 0);
	}

	public static StubServer start(File filesDir, int port) throws IOException {
		return new StubServer(filesDir, port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public File getFilesDir() {
		return filesDir;
	}

	public synchronized void route(String pathPrefix, Route route) {
		routes.put(pathPrefix, route);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Route match = null;
			String best = "";
			synchronized (this) {
				for (Map.Entry<String, Route> e : routes.entrySet()) {
					if (path.startsWith(e.getKey()) && e.getKey().length() > best.length()) {
						best = e.getKey();
						match = e.getValue();
					}
				}
			}
			if (match != null) {
				match.handle(ex, params(ex));
			} else {
				serveFile(ex, path);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Query and form parameters of a request. */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> out = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), out);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), out);
		}
		return out;
	}

	private static void parse(String query, Map<String, String> out) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		File f = filesDir == null ? null : new File(filesDir, path);
		if (f == null || !f.isFile() || path.contains("..")) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long length = f.length();
		long start = 0;
		long end = length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		// Takes one range, "start-" or "start-end"; HTTP also allows suffix ranges (bytes=-N) and
		// lists, which this does not take: an empty start fails to parse and answers 500.
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-", 2);
			start = Long.parseLong(bounds[0].trim());
			if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
				end = Math.min(end, Long.parseLong(bounds[1].trim()));
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		long count = end - start + 1;
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, count);
		OutputStream os = ex.getResponseBody();
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
			raf.seek(start);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				os.write(buf, 0, n);
				count -= n;
			}
		} finally {
			raf.close();
			os.close();
		}
	}
}
