/*
 * Runs HTTP GET and POST requests and file downloads through two shared static clients. Both
 * clients build a new DefaultHttpClient through createClient for each request. The async client
 * starts one thread per call and passes the response to an AsyncHttpResponseHandler. The sync
 * client blocks the calling thread and turns every outcome into a return value: "" from get,
 * "error: …" text from post, and a status string or null from download.
 */
package com.chinamobile.ots.util.http.manager;

import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * OTS的HTTP客户端：异步客户端在新线程中请求并回调，同步客户端直接返回结果
 */
public class OTSHttpClientManager {

	/**
	 * In milliseconds, and used as both the connection timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 10000;

	private static OTSAsyncHttpClient asyncHttpClient = new OTSAsyncHttpClient();
	private static OTSSyncHttpClient syncHttpClient = new OTSSyncHttpClient();

	public static OTSAsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}

	public static OTSSyncHttpClient getSyncHttpClient() {
		return syncHttpClient;
	}

	/**
	 * Each call makes a new client, so no connection or cookie state carries over between
	 * requests.
	 */
	private static HttpClient createClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	public static class OTSAsyncHttpClient {

		public void get(final String url, final AsyncHttpResponseHandler responseHandler) {
			new Thread() {
				public void run() {
					try {
						HttpResponse response = createClient().execute(new HttpGet(url));
						responseHandler.handleResponse(response);
					} catch (Exception e) {
						// This also catches exceptions thrown by handleResponse itself. For
						// example, if onSuccess runs inline because the handler has no Looper and
						// it throws, onFailure is then called as well.
						responseHandler.sendFailureMessage(e, null);
					}
				}
			}.start();
		}

		/**
		 * POST实体（context未使用），应答交给responseHandler
		 */
		public void post(Object context, final String url, final HttpEntity entity, final String contentType,
				final AsyncHttpResponseHandler responseHandler) {
			new Thread() {
				public void run() {
					try {
						HttpPost post = new HttpPost(url);
						post.setEntity(entity);
						// With a null contentType, no Content-Type header is set at this point.
						if (contentType != null)
							post.setHeader("Content-Type", contentType);
						HttpResponse response = createClient().execute(post);
						responseHandler.handleResponse(response);
					} catch (Exception e) {
						responseHandler.sendFailureMessage(e, null);
					}
				}
			}.start();
		}
	}

	public static class OTSSyncHttpClient {

		/**
		 * GET请求，状态码为200时返回内容，否则返回""
		 */
		public String get(String url) {
			String result = "";
			try {
				HttpResponse response = createClient().execute(new HttpGet(url));
				// Only an exact 200 with a body returns content. A 204, a 404 or a thrown
				// exception all give "", which callers can't tell apart from an empty body.
				if (response.getStatusLine().getStatusCode() == 200 && response.getEntity() != null) {
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * POST实体（context未使用），返回应答内容；出错时返回含"error"的说明
		 */
		public String post(Object context, String url, HttpEntity entity, String contentType) {
			try {
				HttpPost post = new HttpPost(url);
				post.setEntity(entity);
				if (contentType != null)
					post.setHeader("Content-Type", contentType);
				HttpResponse response = createClient().execute(post);
				int code = response.getStatusLine().getStatusCode();
				// The body is read before the status is checked, so a 500 returns "error: status
				// 500 " followed by the server's text.
				String content = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
				if (code != 200) {
					return "error: status " + code + " " + content;
				}
				return content;
			} catch (Exception e) {
				// When the exception has no message, the result is "error: null".
				return "error: " + e.getMessage();
			}
		}

		/**
		 * 下载文件到saveFile，返回HTTP状态码文本（如"200"），出错返回null
		 */
		public String download(String url, String saveFile) {
			InputStream in = null;
			OutputStream out = null;
			try {
				HttpResponse response = createClient().execute(new HttpGet(url));
				int code = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				// A non-200 code returns its text, such as "404", without creating the file, so
				// callers must compare the result with "200".
				if (code == 200 && entity != null) {
					File file = new File(saveFile);
					if (file.getParentFile() != null) {
						// Missing parent directories are created so that FileOutputStream can open
						// the path.
						file.getParentFile().mkdirs();
					}
					in = entity.getContent();
					out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				}
				// A failure partway through the copy returns null, and the bytes already written
				// stay in the file.
				return String.valueOf(code);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Both streams are closed whether the download succeeds or fails, and errors from
				// closing are ignored.
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
