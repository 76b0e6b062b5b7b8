/*
 * The string table is shared through one instance, and every access holds the instance lock. Until
 * init runs, and whenever both the requested table and the "zh" table fail to load, the table is
 * empty and every lookup returns its key. Each init replaces the whole table.
 */
package com.chinamobile.ots.videotest.util;

import com.chinamobile.ots.util.log.OTSLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 插件使用的语言：从插件类所在的类加载器读取 language/<语言代码>.properties（UTF-8），
 * 没有该语言时用"zh"；取不到的键原样返回
 */
public class LanguageManager {

	private static final String TAG = "LanguageManager";

	private static LanguageManager instance;

	private Properties strings = new Properties();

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
	public synchronized void init(Class<?> owner, String languageCode) {
		if (languageCode == null || languageCode.equals("")) {
			languageCode = "zh";
		}
		Properties loaded = load(owner, languageCode);
		if (loaded == null && !languageCode.equals("zh")) {
			loaded = load(owner, "zh");
		}
		strings = loaded == null ? new Properties() : loaded;
	}

	private Properties load(Class<?> owner, String languageCode) {
		// A class with no class loader gives no stream, which is handled like a missing file.
		InputStream in = owner.getClassLoader() == null ? null
				: owner.getClassLoader().getResourceAsStream("language/" + languageCode + ".properties");
		if (in == null) {
			return null;
		}
		try {
			Properties p = new Properties();
			// The reader sets UTF-8, whereas Properties.load on a raw stream would read
			// ISO-8859-1.
			p.load(new InputStreamReader(in, "UTF-8"));
			return p;
		} catch (Exception e) {
			OTSLog.e(TAG, "load language " + languageCode + " failed: " + e);
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 带参数时按 String.format 填入（如 %1$d）
	 */
	public synchronized String getString(String key, Object... formatArgs) {
		String value = strings.getProperty(key, key);
		if (formatArgs == null || formatArgs.length == 0) {
			return value;
		}
		try {
			// A value whose pattern does not fit the arguments is returned unformatted instead of
			// throwing.
			return String.format(value, formatArgs);
		} catch (Exception e) {
			return value;
		}
	}
}
