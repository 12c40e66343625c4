/*
 * Stand-in for the app's backend server (the JSON API under /api, the version file and the share page).
 * Plain JDK HttpServer/HttpsServer on ports 80 and 443, all state in memory (Store). Start alone with
 *   java -cp target/classes:<class path> stubserver.StubServer
 * or in-process from tests with StubServer.start(). Routes are registered by path prefix with route();
 * a handler returns the envelope's data (or a Raw answer) and throws ApiError for errCode != 0.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.net.ssl.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;

public class StubServer {
	public interface Handler { Object handle(Req r) throws Exception; }

	/** An error answer: HTTP 200 with errCode != 0 and a message. */
	public static class ApiError extends RuntimeException {
		public final int code;
		public ApiError(String msg) { this(1, msg); }
		public ApiError(int code, String msg) { super(msg); this.code = code; }
	}

	/** An answer sent as-is, without the envelope. */
	public static class Raw {
		final String type; final byte[] body;
		public Raw(String type, byte[] body) { this.type = type; this.body = body; }
	}

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String KEYSTORE = "target/stub-keystore.jks", PASS = "changeit";
	static StubServer instance;

	final Map<String, Handler> routes = new HashMap<>();
	final Store store = new Store();

	StubServer() {
		AccountApi.register(this);
		EnterpriseApi.register(this);
		ProjectApi.register(this);
		ThingApi.register(this);
		TimingReportApi.register(this);
	}

	public void route(String prefix, Handler h) { routes.put(prefix, h); }

	public static Store store() { return instance == null ? null : instance.store; }

	/** Starts the stand-in once per JVM; null when the ports are taken by a stand-in running outside. */
	public static synchronized StubServer start() {
		if (instance != null) return instance;
		StubServer s = new StubServer();
		try {
			InetAddress at = address();
			HttpServer http = HttpServer.create(new InetSocketAddress(at, 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(at, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer h : new HttpServer[] {http, https}) {
				h.createContext("/", s::serve);
				h.start();
			}
		} catch (BindException e) {
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return instance = s;
	}

	public static void main(String[] args) {
		if (start() == null) { System.out.println("ports 80/443 are already in use"); System.exit(1); }
		System.out.println("server stand-in listening on " + address() + ", ports 80 (http) and 443 (https)");
	}

	/** The address that the hosts file gives the app's hosts, or loopback without one. */
	static InetAddress address() {
		try {
			return InetAddress.getByName("service.example");
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress();
		}
	}

	static SSLContext sslContext() throws Exception {
		if (!new File(KEYSTORE).exists()) {
			new File(KEYSTORE).getParentFile().mkdirs();
			new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stub",
					"-keystore", KEYSTORE, "-storepass", PASS, "-keypass", PASS).inheritIO().start().waitFor();
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(KEYSTORE)) { ks.load(in, PASS.toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String prefix = path;
		while (!prefix.isEmpty() && !routes.containsKey(prefix)) prefix = prefix.substring(0, prefix.lastIndexOf('/'));
		Object out;
		try {
			if (prefix.isEmpty()) throw new ApiError(404, "接口不存在");
			Req r = new Req(this, ex, path.substring(prefix.length()));
			Object data;
			synchronized (store) { data = routes.get(prefix).handle(r); }
			out = data instanceof Raw ? data : Store.map("errCode", 0, "msg", "成功", "data", data);
		} catch (ApiError e) {
			out = Store.map("errCode", e.code, "msg", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			out = Store.map("errCode", 500, "msg", "服务器错误：" + e);
		}
		Raw raw = out instanceof Raw ? (Raw) out : new Raw("application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.sendResponseHeaders(200, raw.body.length == 0 ? -1 : raw.body.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(raw.body); }
	}

	/** One request: path segments after the route, body (JSON or form), query and the caller. */
	public static class Req {
		public final StubServer server;
		public final Store store;
		public final HttpExchange ex;
		/** Path segments after the route ("/a/b/" gives a, b, ""), %-decoded with '+' kept literal. */
		public final List<String> seg = new ArrayList<>();
		/** The body: a JSON object, or the form fields as strings (empty for multipart). */
		public final JsonObject body;
		public final Map<String, String> query = new HashMap<>();
		public final byte[] raw;

		Req(StubServer server, HttpExchange ex, String rest) throws IOException {
			this.server = server; this.store = server.store; this.ex = ex;
			if (rest.startsWith("/")) for (String s : rest.substring(1).split("/", -1)) seg.add(decode(s));
			String q = ex.getRequestURI().getRawQuery();
			form(q, query);
			try (InputStream in = ex.getRequestBody()) { raw = in.readAllBytes(); }
			String text = new String(raw, StandardCharsets.UTF_8).trim();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (text.startsWith("{")) body = JsonParser.parseString(text).getAsJsonObject();
			else {
				body = new JsonObject();
				if (!type.startsWith("multipart/")) {
					Map<String, String> m = new HashMap<>();
					form(text, m);
					m.forEach(body::addProperty);
				}
			}
		}

		static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

		static void form(String s, Map<String, String> into) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (kv.isEmpty()) continue;
				into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}

		/** Path segment i, or null when absent, empty, "null" or "undefined". */
		public String seg(int i) {
			String s = i < seg.size() ? seg.get(i) : null;
			return s == null || s.isEmpty() || s.equals("null") || s.equals("undefined") ? null : s;
		}

		/** Path segment i as an id; ApiError when absent or not a number. */
		public long id(int i) {
			try { return Long.parseLong(seg(i)); } catch (Exception e) { throw new ApiError("参数错误"); }
		}

		/** Body field as a string, null when absent or JSON null. */
		public String s(String key) {
			JsonElement e = body.get(key);
			return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		/** Body field as a required non-blank string. */
		public String need(String key, String msg) {
			String v = s(key);
			if (v == null || v.trim().isEmpty()) throw new ApiError(msg);
			return v.trim();
		}

		/** Body array field as strings (empty list when absent). */
		public List<String> list(String key) {
			List<String> l = new ArrayList<>();
			JsonElement e = body.get(key);
			if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) l.add(x.getAsString());
			return l;
		}

		/** The bytes of the multipart/form-data part with the given field name; ApiError when missing. */
		public byte[] part(String name) {
			String type = String.valueOf(header("Content-Type")), s = new String(raw, StandardCharsets.ISO_8859_1);
			String boundary = "\r\n--" + type.replaceFirst(".*boundary=", "").replace("\"", "");
			int at = s.indexOf("name=\"" + name + "\""), start = at < 0 ? -1 : s.indexOf("\r\n\r\n", at) + 4;
			int end = start < 4 ? -1 : s.indexOf(boundary, start);
			if (end < 0) throw new ApiError("请选择图片");
			return Arrays.copyOfRange(raw, start, end);
		}

		public String header(String name) { return ex.getRequestHeaders().getFirst(name); }

		/**
		 * Sets a response header keeping the name's case: Headers would send "Access-token", but the app reads the
		 * header's text and strips exactly "Access-Token:". So the entry goes straight into Headers' own map.
		 */
		@SuppressWarnings("unchecked")
		public void setHeader(String name, String value) {
			try {
				java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
				f.setAccessible(true);
				sun.misc.Unsafe u = (sun.misc.Unsafe) f.get(null);
				Headers h = ex.getResponseHeaders();
				((Map<String, List<String>>) u.getObject(h, u.objectFieldOffset(Headers.class.getDeclaredField("map")))).put(name, List.of(value));
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}

		/** The caller's token from Authorization (Bearer or bare), Access-Token or ?token=. */
		public String token() {
			String t = header("Authorization");
			if (t != null) t = t.replaceFirst("^Bearer\\s+", "").trim();
			if (t == null || t.isEmpty()) t = header("Access-Token");
			return t == null || t.isEmpty() ? query.get("token") : t.trim();
		}

		/** The calling account; ApiError "请先登录" without a valid token. */
		public Store.Account me() {
			Store.Account a = store.byToken(token());
			if (a == null) throw new ApiError(401, "请先登录");
			return a;
		}

		/** The enterprise of path segment i, which the caller must belong to. */
		public Store.Enterprise ent(int i) {
			if (seg(i) == null) throw new ApiError("请先绑定企业");
			Store.Enterprise e = store.enterprises.get(id(i));
			if (e == null || store.member(e.id, me().id) == null) throw new ApiError("您不是该企业的成员");
			return e;
		}

		/** Like ent(i), but the caller must be its admin. */
		public Store.Enterprise admin(int i) {
			Store.Enterprise e = ent(i);
			if (e.adminId != me().id) throw new ApiError("只有管理员可以操作");
			return e;
		}
	}
}
