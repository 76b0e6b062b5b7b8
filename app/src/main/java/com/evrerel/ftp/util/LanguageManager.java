/*
 * Shared singleton that records which plugin class and language code are in use; each init call
 * replaces both values.
 */
package com.evrerel.ftp.util;

import android.text.TextUtils;

/**
 * 插件使用的语言
 */
public class LanguageManager {

	private static LanguageManager instance;

	private Class<?> owner;
	private String languageCode;

	/**
	 * Created lazily under the class lock, so concurrent first calls get the same instance.
	 */
	public static synchronized LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	/**
	 * @param owner 使用语言的插件类
	 * @param languageCode 语言代码，为空时用 "zh"
	 */
	public void init(Class<?> owner, String languageCode) {
		this.owner = owner;
		this.languageCode = TextUtils.isEmpty(languageCode) ? "zh" : languageCode;
	}
}
