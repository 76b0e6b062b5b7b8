/*
 * Builds a Volley string request and queues it on the shared RequestManager queue within the
 * constructor, acting as its own success and error listener. A response body is parsed twice, once
 * as a JSONObject and once by Gson into the given class, and both results go to HttpCallBack.
 * Either parse failing sends a ParseError down the error path instead.
 */
package com.talrorel.school.add.xxt.jar.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.ParseError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrorel.school.add.xxt.jar.LogUtil;
import com.talrorel.school.add.xxt.jar.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单参数的网络请求，返回json。GET时参数拼到url上，POST时作为表单
 */
public class StringRequest<T> extends Request implements Response.Listener<String>,
		Response.ErrorListener {

	private final String TAG = StringRequest.class.getSimpleName();

	private com.android.volley.toolbox.StringRequest request;

	private Class<T> responseClass;

	private HttpCallBack httpCallBack;

	public com.android.volley.toolbox.StringRequest getRequest() {
		return request;
	}

	public StringRequest(Context context, int method, String url, String tag,
			final Map<String, String> requestParam, Class<T> responseClass,
			HttpCallBack httpCallBack) {
		this.responseClass = responseClass;
		this.httpCallBack = httpCallBack;

		// Volley sends getParams only as a request body, which GET does not carry, so for GET the
		// pairs go into the url; e.g. /a with {k=v} becomes /a?k=v.
		if (method == Method.GET && requestParam != null) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> e : requestParam.entrySet()) {
				builder.appendQueryParameter(e.getKey(), e.getValue());
			}
			url = builder.toString();
		}
		request = new com.android.volley.toolbox.StringRequest(method, url, this, this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return StringRequest.this.getRequestHeader();
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return requestParam;
			}
		};
		request.setTag(tag);
		request.setRetryPolicy(new DefaultRetryPolicy());
		LogUtil.d("request...............", request.getUrl());
		// Queuing starts the request, so constructing this object is what sends it; the tag set
		// above lets callers cancel it through the queue.
		RequestManager.getInstance(context).getmRequestQueue().add(request);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (error != null && !StringUtils.isEmpty(error.getMessage()))
			LogUtil.d(TAG, "onHttpError:" + error.toString());
		if (httpCallBack != null) {
			httpCallBack.onHttpError(error);
		}
	}

	@Override
	public void onResponse(String response) {
		// A null body ends here: neither callback fires.
		if (response == null) {
			return;
		}
		LogUtil.d(TAG, "onHttpSuccess:" + response);
		JSONObject json;
		T entity;
		try {
			json = new JSONObject(response);
			// Both parses must succeed before onHttpSuccess is called.
			entity = new Gson().fromJson(response, responseClass);
		} catch (JSONException e) {
			onErrorResponse(new ParseError(e));
			return;
		} catch (JsonSyntaxException e) {
			onErrorResponse(new ParseError(e));
			return;
		}
		if (httpCallBack != null) {
			httpCallBack.onHttpSuccess(json, entity);
		}
	}
}
