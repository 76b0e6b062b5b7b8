/*
 * Wraps a Volley JsonObjectRequest whose body is built from any Gson-serializable object. The
 * constructor records the HTTP method, builds the request, tags it and adds it to the shared
 * queue, so creating the object sends it. Volley then calls back into this instance, which parses
 * the JSON reply into responseClass and forwards both forms to HttpCallBack.
 */
package com.talrorel.school.add.xxt.jar.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.talrorel.school.add.xxt.jar.LogUtil;
import com.talrorel.school.add.xxt.jar.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json网络请求
 */
public class JsonRequest<T> extends Request implements Response.Listener<JSONObject>,
		Response.ErrorListener {

	private final String TAG = JsonRequest.class.getSimpleName();

	private JsonObjectRequest request;

	private Class<T> responseClass;

	private HttpCallBack httpCallBack;

	private int method = Method.POST;

	public JsonObjectRequest getRequest() {
		return request;
	}

	public JsonRequest(Context context, int method, String url, String tag,
			Object requestParam, Class<T> responseClass,
			HttpCallBack httpCallBack) {
		// The method must be set before init, because getRequest reads this field when building
		// the Volley request.
		this.method = method;
		init(context, url, tag, requestParam, responseClass, httpCallBack);
	}

	private void init(Context context, String url, String tag,
			Object requestParam, Class<T> responseClass,
			HttpCallBack httpCallBack) {
		this.responseClass = responseClass;
		this.httpCallBack = httpCallBack;

		request = getRequest(url, requestParam);

		request.setTag(tag);
		request.setRetryPolicy(new DefaultRetryPolicy());
		LogUtil.d("request...............", request.getUrl());
		// Enqueuing here is what sends the request; the tag set above lets queue-level
		// cancellation find it.
		RequestManager.getInstance(context).getmRequestQueue().add(request);
	}

	private JsonObjectRequest getRequest(String url, Object requestParam) {
		JsonObjectRequest result = null;
		try {
			// The parameter goes object to Gson string to JSONObject; headers come from the
			// inherited getRequestHeader on every send.
			result = new JsonObjectRequest(method, url, new JSONObject(
					new Gson().toJson(requestParam)), this, this) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return JsonRequest.this.getRequestHeader();
				}
			};
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

		// Logging is skipped when the message is empty, but the callback below still receives the
		// error, even a null one.
		if (error != null && !StringUtils.isEmpty(error.getMessage()))
			LogUtil.d(TAG, "onHttpSuccess:" + error.toString());
		if (httpCallBack != null) {
			httpCallBack.onHttpError(error);
		}
	}

	@Override
	public void onResponse(JSONObject response) {

		// A null response ends here without calling the callback.
		if (response != null) {
			LogUtil.d(TAG, "onHttpSuccess:" + response.toString());

			// Gson maps the raw JSON text onto responseClass; fields missing in the reply stay at
			// their defaults.
			T entity = new Gson().fromJson(response.toString(), responseClass);

			if (httpCallBack != null) {
				httpCallBack.onHttpSuccess(response, entity);
			}

		}
	}
}
