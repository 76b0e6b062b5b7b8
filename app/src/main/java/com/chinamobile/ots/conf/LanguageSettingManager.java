/*
 * Stores a language code in private SharedPreferences behind a lazily created synchronized
 * singleton that holds only the application context.
 */
package com.chinamobile.ots.conf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * 测试语言设置（"zh"或"en"），未设置时取系统语言
 */
public class LanguageSettingManager {
	private static final String SP_NAME = "OTSLanguageSetting";
	private static final String KEY_LANGUAGE = "language";
	private static LanguageSettingManager instance = null;
	private SharedPreferences sp;

	private LanguageSettingManager(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized LanguageSettingManager getInstance(Context context) {
		if (instance == null) {
			instance = new LanguageSettingManager(context);
		}
		return instance;
	}

	public String getCurrentLanguageValue() {
		// The locale fallback applies only when nothing is stored. Any Chinese locale such as
		// zh_TW gives zh, and every other language gives en.
		String def = Locale.getDefault().getLanguage().toLowerCase().startsWith("zh") ? "zh" : "en";
		return sp.getString(KEY_LANGUAGE, def);
	}

	public void setCurrentLanguageValue(String language) {
		// commit writes synchronously on the calling thread, and any string is stored as given.
		sp.edit().putString(KEY_LANGUAGE, language).commit();
	}
}
