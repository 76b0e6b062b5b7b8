/*
 * Reports each HTTP response through the overridable onSuccess or onFailure hooks. A worker thread
 * calls handleResponse, sendResponseMessage reads the body and picks the outcome, and post either
 * queues the callback on the Handler captured at construction or runs it at once. Because the
 * Handler is bound when the object is built, the thread that creates the handler decides where the
 * callbacks run.
 */
package com.chinamobile.ots.util.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 异步请求的回调：收到应答后读出内容，状态码小于300回调onSuccess，否则回调onFailure。
 * 在有Looper的线程中创建时，回调发回该线程执行。
 */
public class AsyncHttpResponseHandler {

	private Handler handler;

	public AsyncHttpResponseHandler() {
		// A Handler created here binds to this thread's Looper. On a thread without one, handler
		// stays null and the callbacks run on whatever thread delivers the response.
		if (Looper.myLooper() != null) {
			handler = new Handler();
		}
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	/**
	 * 客户端收到应答后调用
	 */
	public void handleResponse(HttpResponse response) {
		sendResponseMessage(response);
	}

	/**
	 * 处理应答（子类可重写以拿到HttpResponse）
	 */
	protected void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String content = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// A response with no entity leaves content null, so onSuccess can receive null.
				content = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (IOException e) {
			// If the body can't be read, onFailure gets the IOException with null content, and the
			// status code is never checked.
			sendFailureMessage(e, null);
			return;
		}
		// A redirect such as 302 also counts as failure. A 404 yields HttpResponseException(404,
		// reason) together with the body text that was read.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), content);
		} else {
			sendSuccessMessage(content);
		}
	}

	protected void sendSuccessMessage(final String content) {
		post(new Runnable() {
			public void run() {
				onSuccess(content);
			}
		});
	}

	public void sendFailureMessage(final Throwable error, final String content) {
		post(new Runnable() {
			public void run() {
				onFailure(error, content);
			}
		});
	}

	private void post(Runnable r) {
		if (handler != null) {
			handler.post(r);
		} else {
			r.run();
		}
	}
}
