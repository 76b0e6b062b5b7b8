/*
 * Merges user key-value maps into one synchronized singleton and skips null input.
 * getUserInfoRecord returns a copy, so callers can change the result without touching the stored
 * map or racing with record.
 */
package com.chinamobile.ots.data_record;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录用户信息，写入埋点日志尾部。后一次记录的同名字段覆盖前一次
 */
public class UserInfoRecorder {

	private static UserInfoRecorder userInfoRecorder;

	private HashMap<String, String> record = new HashMap<String, String>();

	private UserInfoRecorder() {
	}

	public static synchronized UserInfoRecorder getInstance() {
		if (userInfoRecorder == null) {
			userInfoRecorder = new UserInfoRecorder();
		}
		return userInfoRecorder;
	}

	public synchronized void record(Map<String, String> userInfo) {
		if (userInfo != null) {
			record.putAll(userInfo);
		}
	}

	public synchronized HashMap<String, String> getUserInfoRecord() {
		return new HashMap<String, String>(record);
	}
}
