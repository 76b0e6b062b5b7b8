/*
 * Lazily creates one Volley queue for the process from the application context; getInstance is
 * synchronized so concurrent first calls still create only one, and later contexts go unused.
 */
package com.talrorel.school.add.xxt.jar.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的volley请求队列
 */
public class RequestManager {
	private static RequestManager instance;
	private RequestQueue mRequestQueue;

	private RequestManager(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager(context);
		}
		return instance;
	}

	public RequestQueue getmRequestQueue() {
		return mRequestQueue;
	}
}
