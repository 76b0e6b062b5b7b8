/*
 * Finds the ftp/task folder on external storage, creating it if it is absent, and reads whole
 * files as UTF-8 through the library FileUtils.
 */
package com.evrerel.ftp.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * FTP测试的文件工具
 */
public class FileUtils {

	/**
	 * @return 参数文件和报告所在的目录（以分隔符结尾）
	 */
	public static String getTaskDir() {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "ftp" + File.separator + "task" + File.separator;
		// The result of mkdirs is not checked; the path is returned even if creating it failed.
		new File(dir).mkdirs();
		return dir;
	}

	/**
	 * 读出整个文件（UTF-8）；路径为空时返回 null，文件不存在或读取失败时返回 ""
	 */
	public static String parseFile2String(String path) {
		// A null or empty path gives null, which callers can tell apart from a failed read.
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// Fully qualified because this class has the same simple name.
		return com.chinamobile.ots.util.common.FileUtils.ReadFile(path, "UTF-8");
	}
}
