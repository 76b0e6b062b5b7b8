/*
 * Sends the login fields plus an app ID as one JSON POST to the license-apply address on a
 * background thread, and reports the outcome through the listener. start spawns the thread that
 * runs apply. apply builds the request, checks the HTTP status, reads the whole body and inspects
 * its result field. Every non-success path goes through onFailure. Set the listener before start,
 * because with a null listener every outcome is dropped silently.
 */
package com.chinamobile.ots.saga.license;

import android.content.Context;

import com.chinamobile.ots.saga.login.LoginBean;
import com.chinamobile.ots.saga.url.SagaUrl;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向License服务器申请License（注册用户信息）。<br>
 * 只有服务器应答200且应答JSON的result为"success"时才算申请成功，其余情况一律失败。
 */
public class LicenseApply {

	private Context mContext;
	private LoginBean loginBean;
	private String appID;
	/**
	 * Null until setOnApplyListener is called; the success and failure paths both check it before
	 * each callback.
	 */
	private LiscenseApplyListener listener;

	public LicenseApply(Context context, LoginBean loginBean, String appID) {
		this.mContext = context;
		this.loginBean = loginBean;
		this.appID = appID;
	}

	public void setOnApplyListener(LiscenseApplyListener listener) {
		this.listener = listener;
	}

	/**
	 * 在新线程中申请，结果通过监听回调
	 */
	public void start() {
		new Thread() {
			public void run() {
				apply();
			}
		}.start();
	}

	private void apply() {
		HttpURLConnection conn = null;
		try {
			// Starts from the login bean's JSON so the body carries all of its fields. The appID
			// key is then overwritten with this object's appID, and a null appID is sent as an
			// empty string.
			JSONObject req = new JSONObject(loginBean.toJson());
			req.put("appID", appID == null ? "" : appID);
			conn = (HttpURLConnection) new URL(SagaUrl.LicenseUrl.LICENSE_APPLY).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(req.toString().getBytes("UTF-8"));
			out.flush();
			out.close();
			int code = conn.getResponseCode();
			// Any other status, for example 500, fails with "response code 500" and the body is
			// never read.
			if (code != HttpURLConnection.HTTP_OK) {
				onFailure("response code " + code);
				return;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			String res = sb.toString();
			JSONObject resObj = new JSONObject(res);
			if ("success".equals(resObj.optString("result"))) {
				if (listener != null)
					listener.onSuccess(res);
			} else {
				// Uses the reply's reason field when it is present, and otherwise the whole reply
				// text.
				onFailure(resObj.optString("reason", res));
			}
		} catch (Exception e) {
			// Catches network errors, a reply that is not a JSON object, and a null login bean.
			// String.valueOf turns a null message into "null".
			onFailure(String.valueOf(e.getMessage()));
		} finally {
			// Runs on every path, including the early return after a bad status.
			if (conn != null)
				conn.disconnect();
		}
	}

	private void onFailure(String reason) {
		if (listener != null)
			listener.onFailure(reason);
	}

	/**
	 * 申请结果回调
	 */
	public interface LiscenseApplyListener {

		public void onSuccess(String res);

		public void onFailure(String reason);
	}
}
