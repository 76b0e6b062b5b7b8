/*
 * Singleton that holds a license file path and a public key path, and reports whether the license
 * counts as verified. init sets both paths and close resets them to empty strings.
 * getLiscenseObject builds a new result on each call by running verify against the current paths.
 */
package com.chinamobile.ots.saga.license.util;

import java.io.File;

/**
 * License文件读取（单例）。<br>
 * License文件须由公钥校验签名后才算有效；本库没有OpenPGP校验实现，
 * 因此任何License都不会被当作已校验，licenseid始终为空。
 */
public class LicenseHelper {

	private static LicenseHelper instance = new LicenseHelper();

	private String licenseFilePath = "";
	private String publicKeyFilePath = "";

	private LicenseHelper() {
	}

	public static LicenseHelper getInstance() {
		return instance;
	}

	public void init(String licenseFilePath, String publicKeyFilePath) {
		this.licenseFilePath = licenseFilePath;
		this.publicKeyFilePath = publicKeyFilePath;
	}

	public void close() {
		licenseFilePath = "";
		publicKeyFilePath = "";
	}

	/**
	 * 已校验的License信息，未校验通过时各字段为空
	 */
	public LiscenseObject getLiscenseObject() {
		// A new object on each call, so callers never share a result, and an earlier result does
		// not change when the paths change.
		LiscenseObject object = new LiscenseObject();
		object.verified = verify();
		return object;
	}

	/**
	 * License文件和公钥都存在且签名校验通过才返回true
	 */
	private boolean verify() {
		// If either file is missing, the check ends here.
		if (!new File(licenseFilePath).exists() || !new File(publicKeyFilePath).exists()) {
			return false;
		}
		// 没有签名校验实现：不认可任何License
		return false;
	}

	/**
	 * License信息
	 */
	public static class LiscenseObject {
		public String licenseid = "";
		public boolean verified = false;
	}
}
