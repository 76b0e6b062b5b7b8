/*
 * Process-wide singleton over one private preferences file; the first getInstance call opens it
 * through the application context, and later calls ignore their context.
 */
package com.talrorel.school.add.xxt.jar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK自己的配置存储
 */
public class SharedPreferenceUtil {
	private static final String NAME = "xy_sdk_config";
	private static SharedPreferenceUtil instance;
	private SharedPreferences sp;

	private SharedPreferenceUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferenceUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferenceUtil(context);
		}
		return instance;
	}

	/**
	 * 没有时为0
	 */
	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	/**
	 * 没有时为null
	 */
	public String getString(String key) {
		return sp.getString(key, null);
	}

	public void putString(String key, String value) {
		// commit writes synchronously on the calling thread, and its boolean result is dropped.
		sp.edit().putString(key, value).commit();
	}
}
