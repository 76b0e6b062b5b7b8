/*
 * Holds a single eager instance that keeps a Context and the package names of installed apps. init
 * must be called before loadInstalledPackages, or the load finds no context and stores an empty
 * list. clear empties the list and drops the context.
 */
package com.chinamobile.ots.util.installedpackage;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装应用信息（单例）
 */
public class InstalledPackageUtil {

	private static InstalledPackageUtil instance = new InstalledPackageUtil();

	private Context context = null;

	private List<String> installedPackages = new ArrayList<String>();

	private InstalledPackageUtil() {
	}

	public static InstalledPackageUtil getInstance() {
		return instance;
	}

	/**
	 * Returns this so that calls can chain: getInstance().init(ctx).loadInstalledPackages().
	 */
	public InstalledPackageUtil init(Context context) {
		this.context = context;
		return this;
	}

	/**
	 * 读取已安装应用的包名列表
	 */
	public synchronized void loadInstalledPackages() {
		List<String> list = new ArrayList<String>();
		if (context != null) {
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			for (PackageInfo info : packages) {
				list.add(info.packageName);
			}
		}
		// The whole list is replaced rather than appended to, so repeated loads hold no
		// duplicates.
		installedPackages = list;
	}

	public synchronized void clear() {
		installedPackages.clear();
		context = null;
	}
}
