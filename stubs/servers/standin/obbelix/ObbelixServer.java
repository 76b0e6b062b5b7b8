/*
 * Stand-in for the server of the com.obbelix SDK (photo search, one-to-one tutoring, class hours).
 * Not part of the app: a small in-memory HTTP server for tests, on http://127.0.0.1:18082, the
 * address the SDK's own config names (com.obbelix.common.config.UrlConfig, API under api/).
 * It records every request and answers from a small seed (one account, the goods on sale) and
 * from what the SDK sent before (bind codes, orders, uploads, balance spent in live sessions).
 */
package standin.obbelix;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ObbelixServer {

	public static final int DEFAULT_PORT = 18082;

	/** The seed: the one host account and the goods on sale. */
	public static final String SEED_UID = "u1001";
	public static final String SEED_APP_ID = "szxy";
	public static final String SEED_MIGU_USER = "migu-1001";
	public static final int SEED_BALANCE_SECONDS = 90;

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** A recorded request. */
	public static final class Request {
		public final String path;
		public final Map<String, String> params;
		public final byte[] body;

		Request(String path, Map<String, String> params, byte[] body) {
			this.path = path;
			this.params = params;
			this.body = body;
		}

		public String param(String name) {
			return params.get(name);
		}
	}

	/** One of the goods on sale: type 1 class hours, type 2 a monthly package. */
	public static final class Goods {
		public final String no;
		public final String name;
		public final int type;
		public final float price;
		public final int secNum;
		public final int days;

		Goods(String no, String name, int type, float price, int secNum, int days) {
			this.no = no;
			this.name = name;
			this.type = type;
			this.price = price;
			this.secNum = secNum;
			this.days = days;
		}
	}

	/** A paid order. */
	static final class Order {
		String orderNo;
		String uid;
		Goods goods;
		long createTime;
		boolean refunded;
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
	private final Map<String, Integer> balances = new ConcurrentHashMap<String, Integer>();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final List<Order> orders = Collections.synchronizedList(new ArrayList<Order>());
	private final Map<String, Map<String, Object>> feeds = new ConcurrentHashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> fees = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Random random = new Random();
	private int orderSeq = 1000;

	private ObbelixServer(int port) throws IOException {
		goods.put("101", new Goods("101", "60分钟课时", 1, 1990f, 3600, 0));
		goods.put("102", new Goods("102", "300分钟课时", 1, 8990f, 18000, 0));
		goods.put("109", new Goods("109", "包月套餐", 2, 2500f, 0, 30));
		balances.put(SEED_UID, SEED_BALANCE_SECONDS);
		// earlier purchases of the seed account: class hours last month, a monthly package since refunded
		seedOrder("MG900", goods.get("102"), 40L * 24 * 3600, false);
		seedOrder("MG901", goods.get("109"), 3L * 3600, true);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "obbelix-standin");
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
	}

	public static ObbelixServer start(int port) {
		try {
			ObbelixServer server = new ObbelixServer(port);
			server.http.start();
			server.startVoice();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException("obbelix stand-in cannot listen on 127.0.0.1:" + port, e);
		}
	}

	public void stop() {
		http.stop(0);
		try {
			voice.close();
		} catch (IOException e) {
		}
		clock.shutdownNow();
		executor.shutdownNow();
	}

	/** What the SDK sent to this path (e.g. "api/migu_order/add"), oldest first. */
	public List<Request> requests(String path) {
		List<Request> out = new ArrayList<Request>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.path.equals(path)) {
					out.add(r);
				}
			}
		}
		return out;
	}

	/** The bind code last sent by "SMS" to this phone number, or null. */
	public String codeSentTo(String phone) {
		return codes.get(phone);
	}

	public Goods goods(String no) {
		return goods.get(no);
	}

	public int balance(String uid) {
		Integer b = balances.get(uid);
		return b == null ? 0 : b;
	}

	public void setBalance(String uid, int seconds) {
		balances.put(uid, seconds);
	}

	// ---------------------------------------------------------------- plumbing

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> params = new LinkedHashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type, params);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		Request request = new Request(path, params, body);
		requests.add(request);
		byte[] out;
		String contentType = "application/json;charset=utf-8";
		int status = 200;
		try {
			Object answer = answer(request);
			if (answer == null) {
				status = 404;
				out = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
			} else if (answer instanceof byte[]) {
				contentType = "image/jpeg";
				out = (byte[]) answer;
			} else if (answer instanceof String) {
				contentType = "text/html;charset=utf-8";
				out = ((String) answer).getBytes(StandardCharsets.UTF_8);
			} else {
				out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Text parts become params; a file part gives its file name under its field name (bytes in files). */
	private void parseMultipart(byte[] body, String type, Map<String, String> into) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			if (file.find()) {
				into.put(name.group(1), file.group(1));
				files.put(file.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				into.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	static Map<String, Object> success() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("statusCode", 0);
		m.put("msg", "");
		return m;
	}

	static Map<String, Object> failure(int code, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("statusCode", code);
		m.put("msg", msg);
		return m;
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- answers

	private Object answer(Request r) throws Exception {
		String p = r.path;
		String uid = r.param("uid");
		if (p.equals("api/config/getParams")) {
			Map<String, Object> m = success();
			Map<String, String> kv = new LinkedHashMap<String, String>();
			kv.put("liveControl", GSON.toJson(Collections.singletonMap("hosts", Collections.singletonList(
					liveHost()))));
			m.put("kvList", kv);
			return m;
		}
		if (p.equals("api/account/getUserInfo")) {
			if (!balances.containsKey(uid)) {
				return failure(1, "用户不存在");
			}
			Map<String, Object> m = success();
			Map<String, String> kv = new LinkedHashMap<String, String>();
			kv.put("classUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/h5/goods.html?type=1");
			kv.put("worksUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/h5/goods.html?type=2");
			kv.put("purchaseCount", String.valueOf(paidOrders(uid).size()));
			if (SEED_UID.equals(uid)) {
				kv.put("miguUserId", SEED_MIGU_USER);
			}
			m.put("kvList", kv);
			return m;
		}
		if (p.equals("h5/goods.html")) {
			StringBuilder html = new StringBuilder("<html><body>");
			String type = r.param("type");
			for (Goods g : goods.values()) {
				if (type == null || type.startsWith(String.valueOf(g.type))) {
					html.append("<a onclick=\"obbelix.selectGoods('").append(g.no).append("','").append(g.name)
							.append("',").append(g.price).append(")\">").append(g.name).append("</a>");
				}
			}
			return html.append("</body></html>").toString();
		}
		if (p.equals("api/account/getBalance")) {
			if (!balances.containsKey(uid)) {
				return failure(1, "用户不存在");
			}
			Map<String, Object> m = success();
			m.put("secNum", balance(uid));
			int days = 0;
			for (Order o : paidOrders(uid)) {
				if (o.goods.type == 2) {
					days += o.goods.days;
				}
			}
			m.put("freeDays", days);
			m.put("pCardDays", days);
			m.put("pCardStatus", days > 0 ? 1 : 0);
			return m;
		}
		if (p.equals("api/migu_goods/goodsInfo")) {
			Goods g = goods.get(r.param("goodsNo"));
			if (g == null) {
				return failure(1, "商品不存在");
			}
			Map<String, Object> m = success();
			m.put("name", g.name);
			m.put("price", g.price);
			m.put("mark", g.type == 2 ? g.days + "天" : g.secNum / 60 + "分钟");
			return m;
		}
		if (p.equals("api/account/miguSendBindPhoneCode")) {
			String phone = r.param("phoneNo");
			if (phone == null || !phone.matches("1\\d{10}")) {
				return failure(2, "手机号码格式不正确");
			}
			if (!md5("phoneNo=" + phone + "&appId=" + SEED_APP_ID).equals(r.param("token"))) {
				return failure(3, "校验失败");
			}
			codes.put(phone, String.format("%06d", random.nextInt(1000000)));
			return success();
		}
		if (p.equals("api/migu_order/add")) {
			Goods g = goods.get(r.param("goodsNo"));
			String code = codes.get(String.valueOf(r.param("phoneNo")));
			if (g == null) {
				return failure(1, "商品不存在");
			}
			if (code == null || !code.equals(r.param("veriCode"))) {
				return failure(4, "验证码错误");
			}
			codes.remove(r.param("phoneNo"));
			Order o = new Order();
			synchronized (this) {
				o.orderNo = "MG" + (++orderSeq);
			}
			o.uid = uid;
			o.goods = g;
			o.createTime = System.currentTimeMillis() / 1000;
			orders.add(o);
			balances.put(uid, balance(uid) + g.secNum);
			fee(uid, o.createTime, g.type == 2 ? 12 : 1, g.price, g.days);
			Map<String, Object> m = success();
			m.put("orderNo", o.orderNo);
			return m;
		}
		if (p.equals("api/migu_order/tblOrder")) {
			for (Order o : paidOrders(uid)) {
				if (o.orderNo.equals(r.param("orderNo"))) {
					Map<String, Object> m = success();
					m.put("goodsType", o.goods.type);
					m.put("goodsName", o.goods.name);
					m.put("goodsPrice", o.goods.price);
					m.put("secNum", o.goods.secNum);
					m.put("days", o.goods.days);
					return m;
				}
			}
			return failure(1, "订单不存在");
		}
		if (p.equals("api/migu_order/refundMonth")) {
			for (Order o : paidOrders(uid)) {
				if (o.goods.type == 2) {
					o.refunded = true;
					fee(uid, System.currentTimeMillis() / 1000, 22, 0, 0);
					return success();
				}
			}
			return failure(1, "没有可退订的包月");
		}
		if (p.equals("api/fee/getList")) {
			int page = Integer.parseInt(r.param("page") == null ? "1" : r.param("page"));
			int limit = Integer.parseInt(r.param("limit") == null ? "12" : r.param("limit"));
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			synchronized (fees) {
				for (Map<String, Object> fee : fees) {
					if (fee.get("uid").equals(uid)) {
						Map<String, Object> item = new LinkedHashMap<String, Object>(fee);
						item.remove("uid");
						mine.add(0, item);
					}
				}
			}
			int from = Math.max(0, (page - 1) * limit);
			Map<String, Object> m = success();
			m.put("list", new ArrayList<Map<String, Object>>(mine.subList(Math.min(from, mine.size()),
					Math.min(from + limit, mine.size()))));
			return m;
		}
		if (p.startsWith("migu/") || p.startsWith("h5/")) {
			return "<html><body>" + p + "</body></html>";
		}
		return liveOrSearch(r);
	}

	private void seedOrder(String orderNo, Goods g, long ageSeconds, boolean refunded) {
		Order o = new Order();
		o.orderNo = orderNo;
		o.uid = SEED_UID;
		o.goods = g;
		o.createTime = System.currentTimeMillis() / 1000 - ageSeconds;
		o.refunded = refunded;
		orders.add(o);
		fee(SEED_UID, o.createTime, g.type == 2 ? 12 : 1, g.price, g.days);
		if (refunded) {
			fee(SEED_UID, o.createTime + 3600, 22, 0, 0);
		}
	}

	/**
	 * A line of the account's history, oldest first: 1 class hours bought, 12 monthly bought, 22 monthly refunded,
	 * 3 a live session's time spent.
	 */
	void fee(String uid, long time, int status, float amount, int days) {
		Map<String, Object> fee = new LinkedHashMap<String, Object>();
		fee.put("uid", uid);
		fee.put("status", status);
		fee.put("amount", String.valueOf((int) amount));
		fee.put("days", days);
		fee.put("balance", String.valueOf(balance(uid)));
		fee.put("createTime", String.valueOf(time));
		fees.add(fee);
	}

	private List<Order> paidOrders(String uid) {
		List<Order> out = new ArrayList<Order>();
		synchronized (orders) {
			for (Order o : orders) {
				if (o.uid != null && o.uid.equals(uid) && !o.refunded) {
					out.add(o);
				}
			}
		}
		return out;
	}

	private Map<String, Object> liveHost() {
		Map<String, Object> host = new LinkedHashMap<String, Object>();
		host.put("ip", "127.0.0.1");
		host.put("port", http.getAddress().getPort());
		return host;
	}

	/** A question of the seed bank: its printed picture and its answer. */
	public static final class Question {
		public final String aid;
		public final String subject;
		public final String stem;
		public final String answer;
		public final byte[] picture;

		Question(String aid, String subject, String stem, String answer) {
			this.aid = aid;
			this.subject = subject;
			this.stem = stem;
			this.answer = answer;
			this.picture = picture(stem);
		}
	}

	/** The page as a camera would photograph it: the stem printed on white, as a JPEG. */
	static byte[] picture(String text) {
		try {
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 40,
					java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = image.createGraphics();
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, 160, 40);
			g.setColor(java.awt.Color.BLACK);
			g.drawString(text, 4, 24);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private final List<Question> bank = java.util.Arrays.asList(
			new Question("a1", "数学", "3 + 4 × 2 = ?", "先算乘法 4 × 2 = 8，再算加法 3 + 8 = 11"),
			new Question("a2", "数学", "12 ÷ 3 - 1 = ?", "12 ÷ 3 = 4，4 - 1 = 3"));

	public Question question(int index) {
		return bank.get(index);
	}

	/** Photo search and live session endpoints. */
	private Object liveOrSearch(Request r) throws Exception {
		String p = r.path;
		if (p.equals("api/search/upload")) {
			byte[] photo = files.get(String.valueOf(r.param("file")));
			if (photo == null) {
				return failure(1, "没有图片");
			}
			List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
			String text = "";
			for (Question q : bank) {
				if (java.util.Arrays.equals(q.picture, photo)) {
					Map<String, Object> a = new LinkedHashMap<String, Object>();
					a.put("aid", q.aid);
					a.put("subject", q.subject);
					a.put("stem_html", q.stem);
					a.put("answer", q.answer);
					answers.add(a);
					text = q.stem;
				}
			}
			String fid = "f" + (feeds.size() + 1);
			Map<String, Object> m = success();
			m.put("fid", fid);
			m.put("createTime", String.valueOf(System.currentTimeMillis() / 1000));
			m.put("text", text);
			m.put("stats", answers.isEmpty() ? "27" : "0");
			m.put("answers", answers);
			m.put("liveAble", true);
			feeds.put(fid, m);
			return m;
		}
		if (p.equals("api/live/getConfig")) {
			String uid = r.param("uid");
			if (!balances.containsKey(uid)) {
				return failure(1, "用户不存在");
			}
			Map<String, Object> m = success();
			m.put("isOpen", true);
			m.put("isBanned", false);
			m.put("balance", balance(uid));
			m.put("availableBalance", balance(uid));
			m.put("balanceType", 0);
			m.put("isFirstOrder", liveOrders.isEmpty());
			return m;
		}
		if (p.equals("api/live/uploadImg") || p.equals("api/live/uploadQuestion") || p.equals("api/live/uploadDraw")) {
			String name = r.param("file");
			if (name == null || !files.containsKey(name)) {
				return failure(1, "没有图片");
			}
			Map<String, Object> m = success();
			m.put("imgUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/img/" + name);
			m.put("orderId", r.param("orderId"));
			return m;
		}
		if (p.startsWith("img/")) {
			return files.get(p.substring(4));
		}
		if (p.startsWith("api/live/") || p.equals("api/log/report")) {
			return success();
		}
		if (p.startsWith("live/cmd/")) {
			return command(p.substring("live/cmd/".length()),
					GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), com.google.gson.JsonObject.class));
		}
		return null;
	}

	// ---------------------------------------------------------------- the tutoring command server

	/** A live order: who asked, and since when the tutor talks (0 = not yet). */
	static final class LiveOrder {
		String orderId;
		int session;
		String uid;
		long startMillis;
		boolean ended;
	}

	private final Map<Integer, String> sessions = new ConcurrentHashMap<Integer, String>();
	private final Map<Integer, List<Map<String, Object>>> pushes = new ConcurrentHashMap<Integer, List<Map<String, Object>>>();
	final Map<String, LiveOrder> liveOrders = new ConcurrentHashMap<String, LiveOrder>();
	private final java.util.concurrent.ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
	/** The tutor who takes every order. */
	public static final int TEACHER_ID = 7;

	private void push(int session, String method, Map<String, Object> data) {
		Map<String, Object> one = new LinkedHashMap<String, Object>();
		one.put("m", method);
		one.put("d", data);
		synchronized (pushes) {
			List<Map<String, Object>> list = pushes.get(session);
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
				pushes.put(session, list);
			}
			list.add(one);
		}
	}

	private static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 0);
		return m;
	}

	private static Map<String, Object> refused(int code, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("message", message);
		return m;
	}

	/** Ends the tutoring of the order: charges the time talked (at most the balance) and tells the student. */
	private synchronized void endLive(LiveOrder o, boolean notify) {
		if (o.ended) {
			return;
		}
		o.ended = true;
		int talked = o.startMillis == 0 ? 0 : (int) Math.min(balance(o.uid),
				Math.max(1, (System.currentTimeMillis() - o.startMillis + 999) / 1000));
		balances.put(o.uid, balance(o.uid) - talked);
		fee(o.uid, System.currentTimeMillis() / 1000, 3, 0, 0);
		if (notify) {
			Map<String, Object> end = ok();
			end.put("orderId", o.orderId);
			push(o.session, "NotifyTcEndExplain", end);
		}
	}

	private Object command(String name, com.google.gson.JsonObject body) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		int session = body.has("session") ? body.get("session").getAsInt() : -1;
		com.google.gson.JsonArray args = body.getAsJsonArray("args");
		String uid = sessions.get(session);
		Map<String, Object> resp = ok();
		if (name.equals("login")) {
			String who = args.size() > 3 && !args.get(3).isJsonNull() ? args.get(3).getAsString() : "";
			if (!balances.containsKey(who)) {
				resp = refused(1, "用户不存在");
			} else {
				int id = 100 + sessions.size();
				sessions.put(id, who);
				resp.put("sessionId", id);
				resp.put("roomId", "");
			}
		} else if (uid == null) {
			resp = refused(2, "未登录");
		} else if (name.equals("orderImage") || name.equals("orderText")) {
			if (balance(uid) <= 0) {
				resp = refused(3, "可答疑时长不足");
			} else {
				LiveOrder o = new LiveOrder();
				synchronized (this) {
					o.orderId = "L" + (++orderSeq);
				}
				o.session = session;
				o.uid = uid;
				liveOrders.put(o.orderId, o);
				resp.put("orderId", o.orderId);
				Map<String, Object> assigned = ok();
				assigned.put("teacherId", TEACHER_ID);
				assigned.put("orderId", o.orderId);
				push(session, "NotifyGrabOrder", ok());
				push(session, "NotifyOrderResult", assigned);
			}
		} else if (name.equals("voiceChannel")) {
			LiveOrder o = liveOrders.get(args.get(0).getAsString());
			if (o == null) {
				resp = refused(4, "订单不存在");
			} else {
				resp.put("operId", "selfV2");
				resp.put("cid", "s" + session);
				resp.put("callId", Long.parseLong(o.orderId.substring(1)));
			}
		} else if (name.equals("enterRoom")) {
			final LiveOrder o = liveOrders.get(args.get(0).getAsString());
			if (o == null) {
				resp = refused(4, "订单不存在");
			} else if (o.startMillis == 0) {
				o.startMillis = System.currentTimeMillis();
				push(session, "NotifyTcBeginExplain", ok());
				// the tutor stops when the student's balance runs out
				clock.schedule(new Runnable() {
					public void run() {
						endLive(o, true);
					}
				}, balance(uid), java.util.concurrent.TimeUnit.SECONDS);
			}
		} else if (name.equals("endExplain") || name.equals("cancelOrder")) {
			LiveOrder o = liveOrders.get(args.get(0).getAsString());
			if (o != null) {
				endLive(o, false);
			}
		}
		// poll, relogin, logout, suspend, recover, addImage, reportFile: nothing more to do
		answer.put("resp", resp);
		synchronized (pushes) {
			List<Map<String, Object>> list = pushes.remove(session);
			answer.put("notify", list == null ? new ArrayList<Map<String, Object>>() : list);
		}
		return answer;
	}

	// ---------------------------------------------------------------- the voice server (tutor's side)

	public static final int VOICE_PORT = 18083;
	private java.net.ServerSocket voice;

	/** Line protocol of the SDK's voice session: "LOGIN name pwd" / "CALL id" answered "OK ...", then PCM both ways. */
	private void startVoice() throws IOException {
		voice = new java.net.ServerSocket(VOICE_PORT, 8, InetAddress.getByName("127.0.0.1"));
		executor.execute(new Runnable() {
			public void run() {
				while (!voice.isClosed()) {
					try {
						final java.net.Socket s = voice.accept();
						executor.execute(new Runnable() {
							public void run() {
								talk(s);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	private void talk(java.net.Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String session = null;
			StringBuilder line = new StringBuilder();
			int c;
			while ((c = in.read()) >= 0) {
				if (c != '\n') {
					line.append((char) c);
					continue;
				}
				String[] words = line.toString().trim().split(" ");
				line.setLength(0);
				if (words[0].equals("LOGIN") && words.length > 1 && sessions.containsKey(
						Integer.parseInt(words[1].substring(1)))) {
					session = words[1];
					out.write("OK login\n".getBytes(StandardCharsets.UTF_8));
				} else if (words[0].equals("CALL") && session != null && words.length > 1
						&& liveOrders.containsKey("L" + words[1])) {
					out.write("OK call\n".getBytes(StandardCharsets.UTF_8));
					// the tutor's side: hears the student, says nothing
					byte[] buf = new byte[4096];
					while (in.read(buf) >= 0) {
					}
					break;
				} else {
					out.write(("ERR " + words[0] + "\n").getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			// the student hung up
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
