/*
 * Static helpers that start Volley POST and GET calls, handing the tag, URL, parameters, response
 * type and callback to JsonRequest or StringRequest. No reference to the created request is kept,
 * so callers get results only through HttpCallBack.
 */
package com.talrorel.school.add.xxt.jar.net;

import android.content.Context;

import com.android.volley.Request.Method;

import java.util.Map;

public class BaseProtocol {

	/**
	 * The param object is turned into a JSON body by JsonRequest, so any object Gson can serialize
	 * may be passed.
	 */
	protected static void sentPostJsonRequest(Context context, String tag,
			String url, Object param, Class<?> responseClass,
			HttpCallBack httpCallBack) {
		new JsonRequest<>(context, Method.POST, url, tag, param,
				responseClass,httpCallBack);
	}

	protected static void sentPostStringRequest(Context context, String tag,
			String url, Map<String, String> requestParam,
			Class<?> responseClass,HttpCallBack httpCallBack) {
		new StringRequest<>(context, Method.POST, url, tag,
				requestParam, responseClass, httpCallBack);
	}

	/**
	 * Same as the POST string helper but with Method.GET; how requestParam is attached is left to
	 * StringRequest.
	 */
	protected static void sentGetStringRequest(Context context, String tag,
			String url, Map<String, String> requestParam,
			Class<?> responseClass, HttpCallBack httpCallBack) {
		new StringRequest<>(context, Method.GET, url, tag,
				requestParam, responseClass, httpCallBack);
	}

}
