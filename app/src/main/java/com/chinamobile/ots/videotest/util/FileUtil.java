/*
 * Reads a whole file as UTF-8 and writes report text over existing files, turning a failed write
 * into an IOException.
 */
package com.chinamobile.ots.videotest.util;

import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 视频测试的文件读写
 */
public class FileUtil {

	/**
	 * 读出整个文件（UTF-8），不是文件时返回null
	 */
	public static String ReadFile(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		return FileUtils.ReadFile(file.getAbsolutePath(), "UTF-8");
	}

	/**
	 * 写概要报告（覆盖），写入失败时抛出IOException
	 */
	public static File outputAbstract(String path, String content) throws IOException {
		return output(path, content);
	}

	/**
	 * 写详细报告（覆盖），写入失败时抛出IOException
	 */
	public static File outputDetail(String path, String content) throws IOException {
		return output(path, content);
	}

	private static File output(String path, String content) throws IOException {
		File file = new File(path);
		// A bare file name has no parent, so it is written with an empty directory string.
		String dir = file.getParent() == null ? "" : file.getParent();
		// Null content is written as an empty string.
		File written = FileUtils.WriteFile(dir, file.getName(), content == null ? "" : content, false);
		// WriteFile reports failure by returning null.
		if (written == null) {
			throw new IOException("write failed: " + path);
		}
		return written;
	}
}
