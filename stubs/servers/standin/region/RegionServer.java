/*
 * Stand-in for the region server (the app's HTTP API for region 140000). Not part of the app:
 * a small in-memory server for tests and local runs, on http://127.0.0.1:18080 by default, the
 * address the app's settings name (website_config row in assets/szxy.sql, R.string.dbconfig_update_url).
 * Core: HTTP plumbing, request records, the response timestamp/check rule. Endpoints sit in one
 * file per area (SignInEndpoints, HomeEndpoints, StudyEndpoints, GroupEndpoints, LogEndpoints,
 * UpdateEndpoints); data starts from seed.json beside this file (see Seed).
 */
package standin.region;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class RegionServer {

	public static final int DEFAULT_PORT = 18080;

	/** One endpoint: answers a recorded request. */
	public interface Endpoint {
		Reply handle(Request request) throws Exception;
	}

	/** What an endpoint answers. */
	public static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply json(Map<String, ?> body) {
			return text(GSON.toJson(body), "application/json;charset=utf-8");
		}

		public static Reply text(String text, String contentType) {
			return new Reply(200, contentType, utf8(text));
		}

		public static Reply notFound(String what) {
			return new Reply(404, "text/plain;charset=utf-8", utf8("not found: " + what));
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService executor;
	private final Seed seed;
	private final String baseUrl;
	private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
	private final Map<String, Endpoint> prefixRoutes = new ConcurrentHashMap<String, Endpoint>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private long lastTimestamp;

	private final SignInEndpoints signIn;
	private final HomeEndpoints home;
	private final StudyEndpoints study;
	private final GroupEndpoints groups;
	private final LogEndpoints logs;
	private final UpdateEndpoints update;
	private final WebEndpoints web;
	private final MeEndpoints me;
	private final OrderEndpoints orders;
	private final AlbumEndpoints album;
	private final ChatEndpoints chat;
	private final MessageEndpoints messages;

	private RegionServer(int port, Seed seed) throws IOException {
		this.seed = seed;
		this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "region-standin");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		signIn = new SignInEndpoints(this);
		home = new HomeEndpoints(this);
		study = new StudyEndpoints(this);
		groups = new GroupEndpoints(this);
		logs = new LogEndpoints(this);
		update = new UpdateEndpoints(this);
		web = new WebEndpoints(this);
		me = new MeEndpoints(this);
		orders = new OrderEndpoints(this);
		album = new AlbumEndpoints(this);
		chat = new ChatEndpoints(this);
		messages = new MessageEndpoints(this);
	}

	/** Starts on 127.0.0.1:port with the seed shipped beside this class. */
	public static RegionServer start(int port) {
		return start(port, Seed.load());
	}

	public static RegionServer start(int port, Seed seed) {
		try {
			RegionServer server = new RegionServer(port, seed);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException("region stand-in cannot listen on 127.0.0.1:" + port, e);
		}
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT", the etoh_url/office_url of the website_config row. */
	public String baseUrl() {
		return baseUrl;
	}

	public Seed seed() {
		return seed;
	}

	public SignInEndpoints signIn() {
		return signIn;
	}

	public HomeEndpoints home() {
		return home;
	}

	public StudyEndpoints study() {
		return study;
	}

	public GroupEndpoints groups() {
		return groups;
	}

	public LogEndpoints logs() {
		return logs;
	}

	public MessageEndpoints messages() {
		return messages;
	}

	public ChatEndpoints chat() {
		return chat;
	}

	public AlbumEndpoints album() {
		return album;
	}

	public OrderEndpoints orders() {
		return orders;
	}

	public MeEndpoints me() {
		return me;
	}

	public WebEndpoints web() {
		return web;
	}

	public UpdateEndpoints update() {
		return update;
	}

	/** Adds an endpoint for an exact path such as "/api/loginApp.htm" (other areas add theirs). */
	public void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	/** Adds an endpoint for every path under a prefix such as "/images/". */
	public void routePrefix(String prefix, Endpoint endpoint) {
		prefixRoutes.put(prefix, endpoint);
	}

	/** Every request the app sent, oldest first (also those no endpoint answered). */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The requests sent to one path, e.g. requests("/api/loginApp.htm"); empty when nothing was sent. */
	public List<Request> requests(String path) {
		List<Request> result = new ArrayList<Request>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.path().equals(path)) {
					result.add(r);
				}
			}
		}
		return result;
	}

	public void clearRequests() {
		requests.clear();
	}

	// ---- the app's signing rule (util.SignUtils2.signParams) ----

	/**
	 * Keys sorted, "k=v&" each, then "key=" + apiKey when not empty; MD5 of the UTF-8 bytes in
	 * upper-case hex. The app signs requests with it (securyKey, key = accountId / phone / token
	 * as each task passes) and checks responses with it (check, key = the response timestamp).
	 */
	public static String signParams(Map<String, ?> params, String apiKey) {
		String[] keys = params.keySet().toArray(new String[params.size()]);
		Arrays.sort(keys);
		StringBuilder buffer = new StringBuilder();
		for (String key : keys) {
			buffer.append(key + "=" + params.get(key) + "&");
		}
		if (apiKey != null && apiKey.length() > 0) {
			buffer.append("key=" + apiKey);
		}
		return hex(md5(utf8(buffer.toString()))).toUpperCase();
	}

	/**
	 * Checks the request's securyKey against the other posted params and the key the app used.
	 * The result is kept on the request (Request.signatureValid()).
	 */
	public boolean checkSignature(Request request, String key) {
		String received = request.param("securyKey");
		boolean ok = false;
		if (received != null && key != null && key.length() > 0) {
			Map<String, String> signed = new LinkedHashMap<String, String>(request.params());
			signed.remove("securyKey");
			ok = received.equals(signParams(signed, key));
		}
		request.signatureValid = ok;
		return ok;
	}

	/** A strictly increasing millisecond time, so the app's per-URL replay check passes. */
	public synchronized long nextTimestamp() {
		long now = System.currentTimeMillis();
		lastTimestamp = Math.max(now, lastTimestamp + 1);
		return lastTimestamp;
	}

	/**
	 * A JSON reply carrying "timestamp" (a string, as util.HttpUtil casts it) and "check": the
	 * signature of every other top-level value, computed the way the app recomputes it (the reply
	 * parsed by fastjson, "check" removed, key = timestamp).
	 */
	public Reply signedJson(Map<String, Object> body) {
		String timestamp = String.valueOf(nextTimestamp());
		body.remove("check");
		body.put("timestamp", timestamp);
		Map<String, Object> parsed = com.alibaba.fastjson.JSONObject.parseObject(GSON.toJson(body));
		parsed.remove("check");
		body.put("check", signParams(parsed, timestamp));
		return Reply.json(body);
	}

	/** {"success":"0","message":msg} (most tasks read "message" on failure). */
	public static Reply failure(String message) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("success", "0");
		body.put("message", message);
		return Reply.json(body);
	}

	/** {"success":"1"} plus the given pairs (key, value, key, value ...). */
	public static Reply success(Object... pairs) {
		return Reply.json(successBody(pairs));
	}

	public static Map<String, Object> successBody(Object... pairs) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("success", "1");
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			body.put((String) pairs[i], pairs[i + 1]);
		}
		return body;
	}

	// ---- HTTP plumbing ----

	private void serve(HttpExchange exchange) throws IOException {
		// "//column/x.htm" would parse as the host "column": the path is read with its slashes as one
		String path = java.net.URI.create(exchange.getRequestURI().toString().replaceFirst("^/{2,}", "/")).getPath()
				.replaceAll("/{2,}", "/");
		Map<String, String> params = new LinkedHashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(exchange.getRequestBody());
		if (body.length > 0 && Multipart.isMultipart(exchange.getRequestHeaders().getFirst("Content-Type"))) {
			Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body, params);
		} else if (body.length > 0) {
			parseForm(new String(body, "UTF-8"), params);
		}
		Request request = new Request(exchange.getRequestMethod(), path, params, System.currentTimeMillis());
		requests.add(request);

		Reply reply;
		Endpoint endpoint = find(path);
		try {
			reply = endpoint == null ? Reply.notFound(path) : endpoint.handle(request);
		} catch (Exception e) {
			reply = new Reply(500, "text/plain;charset=utf-8", utf8("stand-in error: " + e));
		}
		request.status = reply.status;
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Endpoint find(String path) {
		Endpoint endpoint = routes.get(path);
		if (endpoint != null) {
			return endpoint;
		}
		String best = null;
		for (String prefix : prefixRoutes.keySet()) {
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		return best == null ? null : prefixRoutes.get(best);
	}

	private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lower-case hex MD5 of the UTF-8 bytes (the app's SignUtils2.md5Hex). */
	public static String md5Hex(String s) {
		return hex(md5(utf8(s)));
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
		}
		return sb.toString();
	}

	/** java -cp <app test classpath> standin.region.RegionServer [port] [seed.json] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Seed seed = args.length > 1 ? Seed.load(new java.io.File(args[1])) : Seed.load();
		final RegionServer server = start(port, seed);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		System.out.println("region stand-in listening on " + server.baseUrl());
		Thread.currentThread().join();
	}
}
