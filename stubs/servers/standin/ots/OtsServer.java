/*
 * Stand-in for the OTS servers the app's event-log library talks to (the CTP test server, its
 * licence service and the report server). Not part of the app: a small in-memory server for tests
 * on 127.0.0.1. It logs the device in and names itself as the heartbeat server, answers each
 * heartbeat with no task (casecount 0), refuses every licence application, and takes report
 * uploads (apply with an UploadApplyRequest XML, then a multipart POST to /ctp/<UploadCode>).
 * Everything it receives is recorded.
 */
package standin.ots;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class OtsServer {

	public static final int DEFAULT_PORT = 18083;

	public static final String LOGIN = "/ctp/service/loginCase.do";
	public static final String HEARTBEAT = "/ctp/service/heartbeat.do";
	public static final String LICENSE_APPLY = "/ctp/license/apply.do";
	public static final String UPLOAD_APPLY = "/ctp/uploadFileApply";

	/** One request as received. */
	public static final class Received {
		public final String method;
		public final String path;
		public final String body;

		Received(String method, String path, String body) {
			this.method = method;
			this.path = path;
			this.body = body;
		}
	}

	/** One uploaded report file: the apply it came under and the file's content. */
	public static final class Report {
		public final String testMode;
		public final String appId;
		public final String fileName;
		public final byte[] content;

		Report(String testMode, String appId, String fileName, byte[] content) {
			this.testMode = testMode;
			this.appId = appId;
			this.fileName = fileName;
			this.content = content;
		}

		/** The entries of the uploaded zip: name -> text (UTF-8 or GB2312 as the caller reads). */
		public Map<String, byte[]> zipEntries() throws IOException {
			Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
			ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(content));
			ZipEntry e;
			while ((e = zin.getNextEntry()) != null) {
				entries.put(e.getName(), readAll(zin));
			}
			zin.close();
			return entries;
		}
	}

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final String baseUrl;
	private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
	private final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
	/** UploadCode -> [testMode, appId] of the apply that issued it. */
	private final Map<String, String[]> uploadCodes = new ConcurrentHashMap<String, String[]>();
	private int nextCode = 1;

	private OtsServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (Exception e) {
					send(exchange, 500, "text/plain", String.valueOf(e));
				}
			}
		});
		http.start();
	}

	public static OtsServer start(int port) {
		try {
			return new OtsServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The requests received on a path, in order. */
	public List<Received> received(String path) {
		List<Received> out = new ArrayList<Received>();
		synchronized (received) {
			for (Received r : received) {
				if (r.path.equals(path)) {
					out.add(r);
				}
			}
		}
		return out;
	}

	/** The report files received, in order. */
	public List<Report> reports() {
		synchronized (reports) {
			return new ArrayList<Report>(reports);
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] raw = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		boolean multipart = contentType != null && contentType.startsWith("multipart/form-data");
		received.add(new Received(exchange.getRequestMethod(), path,
				multipart ? "" : new String(raw, StandardCharsets.UTF_8)));

		if (LOGIN.equals(path)) {
			// the device is logged in; this server also takes its heartbeats
			send(exchange, 200, "application/json", "{\"interval\":2000,\"privilege\":\"\",\"server\":\"" + baseUrl + HEARTBEAT
					+ "\",\"clientid\":\"client-" + received(LOGIN).size() + "\",\"authcookie\":\"cookie-" + received(LOGIN).size()
					+ "\",\"licensestate\":\"0\",\"userstate\":\"1\"}");
		} else if (HEARTBEAT.equals(path)) {
			// no task for the device
			send(exchange, 200, "text/json", "{\"detail\":\"{\\\"casecount\\\":\\\"0\\\"}\"}");
		} else if (LICENSE_APPLY.equals(path)) {
			send(exchange, 200, "application/json", "{\"result\":\"fail\",\"reason\":\"license application refused\"}");
		} else if (UPLOAD_APPLY.equals(path)) {
			String body = new String(raw, StandardCharsets.UTF_8);
			String code;
			synchronized (this) {
				code = "upload" + (nextCode++);
			}
			uploadCodes.put(code, new String[] { element(body, "TestMode"), element(body, "APPID") });
			send(exchange, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><UploadApplyResponse><Status>200</Status><UploadCode>"
					+ code + "</UploadCode></UploadApplyResponse>");
		} else if (path.startsWith("/ctp/") && uploadCodes.containsKey(path.substring(5)) && multipart) {
			String[] apply = uploadCodes.remove(path.substring(5));
			String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
			for (Map.Entry<String, byte[]> part : parts(raw, boundary).entrySet()) {
				reports.add(new Report(apply[0], apply[1], part.getKey(), part.getValue()));
			}
			send(exchange, 200, "text/plain", "Successed");
		} else {
			send(exchange, 404, "text/plain", "not found: " + path);
		}
	}

	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	/** The file parts of a multipart body: file name -> content. */
	private static Map<String, byte[]> parts(byte[] body, String boundary) {
		Map<String, byte[]> out = new LinkedHashMap<String, byte[]>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int pos = text.indexOf(delimiter);
		while (pos >= 0) {
			int headStart = pos + delimiter.length();
			if (text.startsWith("--", headStart)) {
				break;
			}
			int headEnd = text.indexOf("\r\n\r\n", headStart);
			int next = text.indexOf("\r\n" + delimiter, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(headStart, headEnd));
			if (m.find()) {
				out.put(m.group(1), text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
			}
			pos = next + 2;
		}
		return out;
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + ";charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}
}
