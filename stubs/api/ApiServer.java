// Stands in for the app's API server (which cannot be had): a small working replacement on 127.0.0.1 that serves
// the "<Name>.html" endpoints (GET query, POST urlencoded or multipart), static pages from stubs/api/pages/ and
// uploaded files under /app/upload/, and tag icons under /app/tagicon/ (a solid square in the tag's colour).
// Replies are JSON objects with "code" (0 = success) and "errMsg" on errors.
package api;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {
	public static Store store;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private HttpServer server;
	private ExecutorService executor;

	public interface Handler {
		Object handle(Req req) throws ApiError;
	}

	public static class ApiError extends Exception {
		public final int code;

		public ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		public Map<String, String> params() {
			return params;
		}

		public Map<String, byte[]> files() {
			return files;
		}

		/** The session row of the request's sessionId, or null. */
		public JSONObject session() {
			String sid = params.get("sessionId");
			return sid == null || sid.isEmpty() ? null : store.find("sessions", "sessionId", sid);
		}

		public JSONObject user() {
			JSONObject s = session();
			return s == null || s.get("meeUserId") == null ? null : store.find("users", "meeUserId", s.get("meeUserId"));
		}

		public JSONObject requireUser() throws ApiError {
			JSONObject u = user();
			if (u == null)
				throw new ApiError(-3, "请重新登录");
			return u;
		}
	}

	public static ApiServer start(int port) throws IOException {
		ApiServer s = new ApiServer();
		store = new Store("stubs/api/seed.json");
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.executor = Executors.newFixedThreadPool(8);
		s.server.setExecutor(s.executor);
		s.server.createContext("/app/", s::serve);
		for (String t : new String[] { "tags", "services", "activities", "fastProducts" })
			for (JSONObject r : store.table(t))
				r.put("tagIconUrl", s.tagIcon(store.find("tags", "tagId", r.get("tagId")).getString("tagColor")));
		LoginApi.register(s);
		MapApi.register(s);
		CommunityApi.register(s);
		OrderApi.register(s);
		TaskApi.register(s);
		SocialApi.register(s);
		UserApi.register(s);
		s.server.start();
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
	}

	/** The address of a tag's icon in the given colour ("37bc9b"). */
	public String tagIcon(String color) {
		return baseUrl() + "tagicon/" + color + ".png";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public void on(String name, Handler h) {
		handlers.put(name, h);
	}

	/** Keeps an uploaded file and returns the address it is served at. */
	public synchronized String saveUpload(String ext, byte[] data) {
		String name = UUID.randomUUID().toString().replace("-", "") + "." + ext;
		uploads.put(name, data);
		return baseUrl() + "upload/" + name;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/app/".length());
			File page = new File("stubs/api/pages", path);
			if (path.startsWith("upload/")) {
				byte[] data;
				synchronized (this) {
					data = uploads.get(path.substring("upload/".length()));
				}
				reply(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
				return;
			}
			if (path.startsWith("tagicon/")) {
				BufferedImage icon = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
				Graphics g = icon.getGraphics();
				g.setColor(new Color(Integer.parseInt(path.substring(8, path.length() - 4), 16)));
				g.fillRect(0, 0, 96, 96);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(icon, "png", png);
				reply(ex, 200, "image/png", png.toByteArray());
				return;
			}
			if (!path.contains("..") && page.isFile()) {
				reply(ex, 200, "text/html; charset=UTF-8", Files.readAllBytes(page.toPath()));
				return;
			}
			Handler h = handlers.get(path.endsWith(".html") ? path.substring(0, path.length() - 5) : path);
			if (h == null) {
				System.err.println("ApiServer: no endpoint " + path);
				reply(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req req = new Req();
			parseForm(ex.getRequestURI().getRawQuery(), req.params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), req.params);
			JSONObject out;
			try {
				Object r;
				synchronized (store) {
					r = h.handle(req);
				}
				out = new JSONObject();
				if (r instanceof JSONObject)
					out.putAll((JSONObject) r);
				if (!out.containsKey("code"))
					out.put("code", 0);
			} catch (ApiError e) {
				out = new JSONObject();
				out.put("code", e.code);
				out.put("errMsg", e.getMessage());
			}
			reply(ex, 200, "application/json; charset=UTF-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart body on its boundary: parts with a filename go to files, the others to params. */
	private static void parseMultipart(byte[] body, String boundary, Req req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary.replace("\"", ""))) {
			int sep = part.indexOf("\r\n\r\n");
			if (sep < 0)
				continue;
			String head = part.substring(0, sep);
			String value = part.substring(sep + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attr(head, "name");
			if (name == null)
				continue;
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (attr(head, "filename") != null)
				req.files.put(name, bytes);
			else
				req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int start = i + key.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}
}
