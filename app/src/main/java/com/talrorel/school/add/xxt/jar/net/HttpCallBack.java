package com.talrorel.school.add.xxt.jar.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 网络请求回调
 */
public interface HttpCallBack {
	/**
	 * @param response 原始json
	 * @param responseEntity 按请求时给出的类解析出的对象
	 */
	<T> void onHttpSuccess(JSONObject response, T responseEntity);

	void onHttpError(VolleyError e);
}
