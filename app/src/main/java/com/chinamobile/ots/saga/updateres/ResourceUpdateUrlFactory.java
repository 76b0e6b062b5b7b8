/*
 * Builds resource request URLs by appending a key, version, type or language to base addresses
 * from SagaUrl.ResourceUpdateUrl, read at each call.
 */
package com.chinamobile.ots.saga.updateres;

import com.chinamobile.ots.saga.url.SagaUrl;

/**
 * 云端资源请求地址（地址取自SagaUrl.ResourceUpdateUrl，调用时读取）
 */
public class ResourceUpdateUrlFactory {

	/**
	 * Uses the same base as getTestServerFullUri, so equal keys give equal URLs.
	 */
	public static String getCTPServerFullUri(String key) {
		return SagaUrl.ResourceUpdateUrl.SERVER_INFO + key;
	}

	public static String getDeviceListFullUri(String ver) {
		// Only spaces are escaped: "V 2.1 beta" becomes "V%202.1%20beta" before it is appended.
		if (ver.contains(" ")) {
			ver = ver.replace(" ", "%20");
		}
		return SagaUrl.ResourceUpdateUrl.DEVICE_INFO + ver;
	}

	public static String getLicenseInfoUri(int type) {
		return SagaUrl.ResourceUpdateUrl.ROOT_ORGS + type;
	}

	public static String getTestServerFullUri(String key) {
		return SagaUrl.ResourceUpdateUrl.SERVER_INFO + key;
	}

	public static String getVideoUri(String language) {
		return SagaUrl.ResourceUpdateUrl.VIDEO_LIST + language;
	}

	public static String getWebUri(String language) {
		return SagaUrl.ResourceUpdateUrl.WEB_LIST + language;
	}
}
