/*
 * Fills an FtpConfiguration from two sources: the output and data paths from the launching Bundle,
 * and the server and transfer settings from the "taskitempara" object of the JSON parameter file.
 * Missing keys get defaults. Malformed JSON, or a missing "taskitempara" object, throws before any
 * setter runs, so the configuration is left unchanged and the error is only logged.
 */
package com.evrerel.ftp.util;

import android.os.Bundle;

import com.chinamobile.ots.util.log.OTSLog;
import com.evrerel.ftp.domain.FtpConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把 Bundle 和参数文件的内容填入 FtpConfiguration
 */
public class ConfigurationUtils {

	private static final String TAG = "ConfigurationUtils";

	/**
	 * 读取 Bundle 中的公共参数
	 */
	public static void parseCommonAttr(Bundle bundle, FtpConfiguration cfg) {
		cfg.setSummaryPath(bundle.getString("taskItemOutputPath"));
		cfg.setDataPath(bundle.getString("taskItemDataPath"));
	}

	/**
	 * 解析参数文件，参数在 "taskitempara" 下：
	 * ftptype(download/upload), serverip, serverport, username, password, filepath, uploadfile, threadnum
	 */
	public static void parseString2CFG(String jsonText, FtpConfiguration cfg) {
		try {
			JSONObject para = new JSONObject(jsonText).getJSONObject("taskitempara");
			// optString gives "" for a missing key, so a missing ftptype leaves the configuration
			// incomplete.
			cfg.setType(para.optString("ftptype"));
			cfg.setServerIP(para.optString("serverip"));
			// Defaults are port "21", user "anonymous" and one thread; optInt also falls back to 1
			// when the value is not a number.
			cfg.setServerPort(para.optString("serverport", "21"));
			cfg.setUserName(para.optString("username", "anonymous"));
			cfg.setPassword(para.optString("password"));
			cfg.setRemotePath(para.optString("filepath"));
			cfg.setUploadFile(para.optString("uploadfile"));
			cfg.setThreadNum(para.optInt("threadnum", 1));
		} catch (JSONException e) {
			OTSLog.e(TAG, "参数文件格式不对", e);
		}
	}
}
