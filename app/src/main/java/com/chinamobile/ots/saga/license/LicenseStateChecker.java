/*
 * Caches whether the local license verified, as a singleton. init asks LicenseHelper for a fresh
 * license object once and keeps its verified flag. isLicenseValid returns that cached flag until
 * close resets it to false, so LicenseHelper.init must run before init for the real paths to be
 * checked.
 */
package com.chinamobile.ots.saga.license;

import android.content.Context;

import com.chinamobile.ots.saga.license.util.LicenseHelper;

/**
 * License状态检查（单例）
 */
public class LicenseStateChecker {

	private static LicenseStateChecker instance = new LicenseStateChecker();

	private Context context = null;

	private boolean isLicenseValid = false;

	private LicenseStateChecker() {
	}

	public static LicenseStateChecker getInstance() {
		return instance;
	}

	/**
	 * 读取并校验本地License
	 */
	public void init(Context context) {
		this.context = context;
		isLicenseValid = LicenseHelper.getInstance().getLiscenseObject().verified;
	}

	public boolean isLicenseValid() {
		return isLicenseValid;
	}

	public void close() {
		isLicenseValid = false;
		context = null;
	}
}
