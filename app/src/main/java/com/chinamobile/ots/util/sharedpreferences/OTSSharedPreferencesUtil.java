/*
 * Wraps one named private SharedPreferences file. Each setter writes at once with commit. Objects
 * are stored as Gson JSON under their runtime class name and read back with the same Class.
 */
package com.chinamobile.ots.util.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences读写工具；对象以JSON保存，键为对象的类名
 */
public class OTSSharedPreferencesUtil {

	private SharedPreferences sp;

	public OTSSharedPreferencesUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void setString(String key, String value) {
		// commit writes synchronously and blocks until the value is saved, so these setters
		// shouldn't run on a thread that must stay responsive.
		sp.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void removeKey(String key) {
		sp.edit().remove(key).commit();
	}

	public void clear() {
		sp.edit().clear().commit();
	}

	/**
	 * 保存对象
	 */
	public void setPreferencesObject(Object object) {
		if (object != null) {
			// The key is the fully qualified runtime class name, so each class keeps only one
			// stored object and a later save replaces it.
			sp.edit().putString(object.getClass().getName(), new Gson().toJson(object)).commit();
		}
	}

	/**
	 * 读取对象，未保存过返回null
	 */
	public Object getPreferencesObject(Class<?> clazz) {
		// The lookup must pass the exact runtime class that was saved. An object stored as a
		// subclass isn't found through its parent class.
		String json = sp.getString(clazz.getName(), null);
		if (json == null) {
			return null;
		}
		try {
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			// Malformed JSON returns null, just like a missing key.
			return null;
		}
	}
}
