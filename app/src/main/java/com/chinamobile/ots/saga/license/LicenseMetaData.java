/*
 * Holds three file paths for the whole process: the function capacities file, the license file and
 * the license public key. The single instance is created eagerly, and every path is an empty
 * string until its setter replaces it. Values are stored as given, with no checks.
 */
package com.chinamobile.ots.saga.license;

/**
 * License相关文件的路径（单例）
 */
public class LicenseMetaData {

	private static LicenseMetaData instance = new LicenseMetaData();

	private String function_capacities_file_path = "";
	private String license_file_path = "";
	private String public_key_for_license_file_path = "";

	private LicenseMetaData() {
	}

	public static LicenseMetaData getInstance() {
		return instance;
	}

	public String getFunction_capacities_file_path() {
		return function_capacities_file_path;
	}

	public void setFunction_capacities_file_path(String function_capacities_file_path) {
		this.function_capacities_file_path = function_capacities_file_path;
	}

	public String getLicense_file_path() {
		return license_file_path;
	}

	public void setLicense_file_path(String license_file_path) {
		this.license_file_path = license_file_path;
	}

	public String getPublic_key_for_license_file_path() {
		return public_key_for_license_file_path;
	}

	public void setPublic_key_for_license_file_path(String public_key_for_license_file_path) {
		this.public_key_for_license_file_path = public_key_for_license_file_path;
	}
}
