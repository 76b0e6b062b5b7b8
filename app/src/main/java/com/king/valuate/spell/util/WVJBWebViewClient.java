/*
 * Bridges calls between page JavaScript and Java over a WebView. The constructor enables
 * JavaScript and registers BridgeInterface. onPageFinished injects BRIDGE_JS and flushes the
 * messages that callHandler or sendResponse queued before then. Outgoing messages pass through
 * queueMessage and dispatchMessage, which posts a loadUrl of the script's receive function.
 * Incoming messages reach BridgeInterface.send, which either completes a stored response callback
 * or runs a registered handler. handlers and responseCallbacks each have their own lock, and
 * startupMessages is guarded by this.
 */
package com.king.valuate.spell.util;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明 : H5 与 Android 互相调用的桥。
 * 页面加载完成后注入 window.WebViewJavascriptBridge（registerHandler / callHandler），并派发
 * document 事件 WebViewJavascriptBridgeReady。消息是 json：
 * 调用 {handlerName, data, callbackId}，应答 {responseId, responseData}。
 * JS → Android 经 JavascriptInterface "_WebViewJavascriptBridge".send(json)，
 * Android → JS 经 WebViewJavascriptBridge._handleMessageFromJava(json)。
 */
public class WVJBWebViewClient extends WebViewClient {
	private static final String TAG = "WVJBWebViewClient";
	private static final String INTERFACE = "_WebViewJavascriptBridge";

	/**
	 * The script returns early if the bridge object already exists, so a repeated injection keeps
	 * the page's handlers and pending callbacks. Page callback ids join a counter and the current
	 * time, as js_cb_1_ followed by milliseconds.
	 */
	private static final String BRIDGE_JS = "(function(){"
			+ "if(window.WebViewJavascriptBridge){return;}"
			+ "var handlers={},callbacks={},uid=1;"
			+ "function _send(m){window." + INTERFACE + ".send(JSON.stringify(m));}"
			+ "window.WebViewJavascriptBridge={"
			+ "registerHandler:function(n,h){handlers[n]=h;},"
			+ "callHandler:function(n,d,cb){var m={handlerName:n,data:d};"
			+ "if(cb){var id='js_cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}_send(m);},"
			+ "_handleMessageFromJava:function(json){var m=JSON.parse(json);"
			+ "if(m.responseId){var c=callbacks[m.responseId];if(c){delete callbacks[m.responseId];c(m.responseData);}return;}"
			+ "var r=m.callbackId?function(d){_send({responseId:m.callbackId,responseData:d});}:function(){};"
			+ "var h=handlers[m.handlerName];if(h){h(m.data,r);}}"
			+ "};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
			+ "document.dispatchEvent(e);"
			+ "})();";

	private final WebView webView;
	private final Map<String, WVJBHandler> handlers = new HashMap<String, WVJBHandler>();
	private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<String, WVJBResponseCallback>();
	/** 页面注入桥之前要发给 JS 的消息 */
	private List<String> startupMessages = new ArrayList<String>();
	/**
	 * This is incremented under the responseCallbacks lock, so Java callback ids run java_cb_1,
	 * java_cb_2 and so on.
	 */
	private long uniqueId = 0;
	private boolean logging = false;

	public interface WVJBResponseCallback {
		void callback(Object data);
	}

	public interface WVJBHandler {
		void request(Object data, WVJBResponseCallback callback);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public WVJBWebViewClient(WebView webView) {
		this.webView = webView;
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.addJavascriptInterface(new BridgeInterface(), INTERFACE);
	}

	public void enableLogging() {
		logging = true;
	}

	public void registerHandler(String handlerName, WVJBHandler handler) {
		synchronized (handlers) {
			handlers.put(handlerName, handler);
		}
	}

	/**
	 * 调用 H5 注册的 handler
	 * @param data JSONObject、String、数字等
	 * @param responseCallback 可为 null
	 */
	public void callHandler(String handlerName, Object data, WVJBResponseCallback responseCallback) {
		JSONObject message = new JSONObject();
		try {
			message.put("handlerName", handlerName);
			if (data != null) {
				message.put("data", data);
			}
			// Only a non-null callback gets an id. Without one, the script gives the page handler
			// a no-op responder and its reply is dropped.
			if (responseCallback != null) {
				String callbackId;
				synchronized (responseCallbacks) {
					callbackId = "java_cb_" + (++uniqueId);
					responseCallbacks.put(callbackId, responseCallback);
				}
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			Log.e(TAG, "callHandler: " + e.getMessage());
			return;
		}
		queueMessage(message.toString());
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The script loads first. dispatchMessage only posts its loadUrl, so flushed messages run
		// after the injection.
		view.loadUrl("javascript:" + BRIDGE_JS);
		List<String> messages;
		synchronized (this) {
			// startupMessages becomes null after the first finished page, and from then on
			// queueMessage sends at once instead of queueing.
			messages = startupMessages;
			startupMessages = null;
		}
		if (messages != null) {
			for (String m : messages) {
				dispatchMessage(m);
			}
		}
	}

	private void queueMessage(String json) {
		synchronized (this) {
			if (startupMessages != null) {
				startupMessages.add(json);
				return;
			}
		}
		dispatchMessage(json);
	}

	private void dispatchMessage(String json) {
		if (logging) {
			Log.d(TAG, "send to js: " + json);
		}
		// JSONObject.quote turns the message into a JS string literal, which the script parses
		// with JSON.parse. Posting runs loadUrl on the WebView's thread even when this is called
		// from the JavaBridge thread.
		final String js = "javascript:WebViewJavascriptBridge._handleMessageFromJava(" + JSONObject.quote(json) + ");";
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(js);
			}
		});
	}

	private void sendResponse(String responseId, Object data) {
		JSONObject message = new JSONObject();
		try {
			message.put("responseId", responseId);
			if (data != null) {
				message.put("responseData", data);
			}
		} catch (JSONException e) {
			Log.e(TAG, "sendResponse: " + e.getMessage());
			return;
		}
		queueMessage(message.toString());
	}

	/**
	 * JS 侧调用（运行在 JavaBridge 线程）
	 */
	private class BridgeInterface {
		@JavascriptInterface
		public void send(String json) {
			if (logging) {
				Log.d(TAG, "receive from js: " + json);
			}
			JSONObject message;
			try {
				message = new JSONObject(json);
			} catch (JSONException e) {
				Log.e(TAG, "bad message from js: " + json);
				return;
			}
			// A responseId marks a reply to an earlier callHandler. Its callback is removed, so it
			// fires at most once, and an unknown id is ignored.
			String responseId = message.optString("responseId", null);
			if (responseId != null) {
				WVJBResponseCallback callback;
				synchronized (responseCallbacks) {
					callback = responseCallbacks.remove(responseId);
				}
				if (callback != null) {
					callback.callback(message.opt("responseData"));
				}
				return;
			}
			// The handler gets this responder. If the page sent no callbackId, calling it does
			// nothing.
			final String callbackId = message.optString("callbackId", null);
			WVJBResponseCallback responseCallback = new WVJBResponseCallback() {
				@Override
				public void callback(Object data) {
					if (callbackId != null) {
						sendResponse(callbackId, data);
					}
				}
			};
			String handlerName = message.optString("handlerName", null);
			WVJBHandler handler;
			synchronized (handlers) {
				handler = handlerName == null ? null : handlers.get(handlerName);
			}
			// A message with no handlerName or an unregistered one is logged and dropped, and the
			// page gets no reply.
			if (handler == null) {
				Log.e(TAG, "no handler for " + handlerName);
				return;
			}
			handler.request(message.opt("data"), responseCallback);
		}
	}
}
