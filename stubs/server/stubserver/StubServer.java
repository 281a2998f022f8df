/*
 * Stand-in for the app's server (MelreVioConfig.URL, STATISTIC_URL, FILE_URL) and for the e-mail/SMS
 * gateway that sends its verification codes and invitations. It listens on 127.0.0.1, keeps its state
 * in memory and answers the JSON envelope {ErrorCode, Message, Data} with the app's date format.
 * The gateway writes each message it would send to target/stub-server.log (and stdout):
 * "CODE <address> <code>" for a verification code, "MAIL <address> <text>" for an invitation e-mail.
 * Endpoints: Accounts, Enterprises, Tasks, Payment; here the probe, the files, the static map, the version file,
 * the agreement and the statistics page under STATISTIC_URL.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls()
			.disableHtmlEscaping().create();
	static final String LOG = "target/stub-server.log";

	/** An API call: returns an Env (sent as JSON) or a Raw answer. */
	interface Api {
		Object handle(Req r) throws Exception;
	}

	/** The envelope every API call answers. */
	static class Env {
		Integer ErrorCode;
		String Message;
		Object Data;

		Env(int code, String message, Object data) {
			ErrorCode = code;
			Message = message;
			Data = data;
		}
	}

	/** A non-JSON answer (files, pages) or a header to add. */
	static class Raw {
		int status;
		String type;
		byte[] body;
		Map<String, String> headers = new HashMap<>();
		Object json;

		Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** No or unknown Access-Token. */
	static class Unauthorized extends Exception {
		private static final long serialVersionUID = 1L;
	}

	static Env ok(Object data) {
		return new Env(0, "成功", data);
	}

	static Env err(int code, String message) {
		return new Env(code, message, null);
	}

	/** The calls whose success is Data == 0 carry the error code in Data too. */
	static Env errData(int code, String message) {
		return new Env(code, message, code);
	}

	static final Map<String, Api> api = new HashMap<>();

	public static synchronized String start() {
		String base = System.getProperty("melrevio.server");
		if (base != null) {
			return base;
		}
		return listen(0);
	}

	public static void main(String[] args) throws Exception {
		String base = listen(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in server at " + base);
		Thread.currentThread().join();
	}

	private static String listen(int port) {
		Accounts.register(api);
		Enterprises.register(api);
		Tasks.register(api);
		Payment.register(api);
		Store.loadRegions();
		final HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", StubServer::serve);
		// the dispatcher thread takes its daemon flag from the thread that starts it
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("melrevio.server", base);
		return base;
	}

	private static void serve(HttpExchange ex) throws IOException {
		Raw out;
		try {
			Req r = new Req(ex);
			String path = ex.getRequestURI().getPath();
			synchronized (Store.class) {
				out = route(path, r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = json(500, err(1001, "服务器错误: " + e));
		}
		for (Map.Entry<String, String> h : out.headers.entrySet()) {
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		ex.getResponseHeaders().add("Content-Type", out.type);
		ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out.body);
		}
	}

	private static Raw route(String path, Req r) throws Exception {
		if (path.equals("/probe")) {
			return text(200, "text/plain; charset=utf-8", "ok");
		}
		if (path.startsWith("/api/")) {
			Api a = api.get(path.substring(4).toLowerCase());
			if (a == null) {
				return json(404, err(404, "没有这个接口: " + path));
			}
			Object res;
			try {
				res = a.handle(r);
			} catch (Unauthorized e) {
				return json(401, err(401, "未登录或登录已失效"));
			}
			if (res instanceof Raw) {
				Raw raw = (Raw) res;
				if (raw.json != null) {
					Raw j = json(raw.status, raw.json);
					j.headers.putAll(raw.headers);
					return j;
				}
				return raw;
			}
			return json(200, res);
		}
		if (path.startsWith("/files/")) {
			byte[] b = Store.files.get(path.substring(7));
			if (b == null) {
				return text(404, "text/plain; charset=utf-8", "not found");
			}
			String type = java.net.URLConnection.guessContentTypeFromName(path);
			return new Raw(200, type == null ? "application/octet-stream" : type, b);
		}
		if (path.equals("/downloads/melrevio_android.json")) {
			return versionFile(r);
		}
		if (path.equals("/agreement")) {
			return text(200, "text/html; charset=utf-8", Pages.agreement());
		}
		if (path.equals("/staticimage")) {
			return staticMap(r);
		}
		if (path.equals("/statistic/byaccount")) {
			return text(200, "text/html; charset=utf-8", Pages.byAccount(r.q("accountid")));
		}
		return text(404, "text/plain; charset=utf-8", "not found");
	}

	/**
	 * The version file names the build this machine serves: versionCode and versionName from the app's
	 * manifest (the working directory is the project), the package under downloads/.
	 */
	private static Raw versionFile(Req r) throws IOException {
		Map<String, String> v = new HashMap<>();
		String code = "1", name = "1.0";
		File manifest = new File("src/main/AndroidManifest.xml");
		if (manifest.isFile()) {
			String xml = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("android:versionCode=\"([^\"]*)\"").matcher(xml);
			if (m.find()) {
				code = m.group(1);
			}
			m = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(xml);
			if (m.find()) {
				name = m.group(1);
			}
		}
		v.put("VersioinCode", code);
		v.put("VersionName", name);
		v.put("URL", r.base() + "/downloads/melrevio_android.apk");
		return text(200, "application/json; charset=utf-8", gson.toJson(v));
	}

	/**
	 * Stands in for the Baidu static map service (a renderer, not rebuilt): a plain map-coloured
	 * picture of the asked size.
	 */
	private static Raw staticMap(Req r) throws IOException {
		int w = r.q("width") == null ? 400 : Integer.parseInt(r.q("width"));
		int h = r.q("height") == null ? 200 : Integer.parseInt(r.q("height"));
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(0xE8, 0xF0, 0xD8));
		g.fillRect(0, 0, w, h);
		g.setColor(new java.awt.Color(0xD3, 0x2F, 0x2F));
		g.fillOval(w / 2 - 8, h / 2 - 8, 16, 16);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return new Raw(200, "image/png", out.toByteArray());
	}

	static Raw json(int status, Object o) {
		return text(status, "application/json; charset=utf-8", gson.toJson(o));
	}

	static Raw text(int status, String type, String s) {
		return new Raw(status, type, s.getBytes(StandardCharsets.UTF_8));
	}

	/** The e-mail/SMS gateway: what it would send goes to the server's log. */
	static synchronized void gateway(String kind, String address, String text) {
		String line = kind + " " + address + " " + text.replace('\n', ' ');
		System.out.println(line);
		File f = new File(LOG);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		try (FileWriter w = new FileWriter(f, StandardCharsets.UTF_8, true)) {
			w.write(line + "\n");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One request: query parameters (repeated keys kept), body, the caller's token. */
	static class Req {
		final HttpExchange ex;
		final Map<String, List<String>> params = new HashMap<>();
		byte[] body;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					if (pair.isEmpty()) {
						continue;
					}
					int i = pair.indexOf('=');
					String k = decode(i < 0 ? pair : pair.substring(0, i));
					String v = i < 0 ? "" : decode(pair.substring(i + 1));
					params.computeIfAbsent(k.toLowerCase(), x -> new ArrayList<>()).add(v);
				}
			}
			try (InputStream in = ex.getRequestBody()) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				in.transferTo(b);
				body = b.toByteArray();
			}
		}

		/** Percent escapes only: the app puts many values in raw, so '+' stays '+'. */
		private static String decode(String s) {
			try {
				return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		/** The parameter (names are matched without case), null when absent. */
		String q(String name) {
			List<String> v = params.get(name.toLowerCase());
			return v == null ? null : v.get(0);
		}

		List<String> all(String name) {
			List<String> v = params.get(name.toLowerCase());
			return v == null ? new ArrayList<>() : v;
		}

		/** An integer parameter, null when absent or not a number. */
		Integer num(String name) {
			String v = q(name);
			if (v == null) {
				return null;
			}
			try {
				return Integer.valueOf(v.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}

		int num(String name, int dflt) {
			Integer v = num(name);
			return v == null ? dflt : v;
		}

		/** The account of the Access-Token header (the app sends it with a leading space). */
		Store.Account me() throws Unauthorized {
			String t = ex.getRequestHeaders().getFirst("Access-Token");
			Integer id = t == null ? null : Store.tokens.get(t.trim());
			Store.Account a = id == null ? null : Store.accounts.get(id);
			if (a == null) {
				throw new Unauthorized();
			}
			return a;
		}

		/** The address the app used to reach this server. */
		String base() {
			String host = ex.getRequestHeaders().getFirst("Host");
			return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
		}
	}

	/** Reads a data file relative to the working directory. */
	static String readData(String name) {
		try {
			return new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server data missing: " + new File(name).getAbsolutePath(), e);
		}
	}
}
