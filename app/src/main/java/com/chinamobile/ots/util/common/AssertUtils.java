/*
 * Copies one bundled asset to a file path on the device, creating missing parent directories and
 * overwriting any existing file.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * assets文件工具类
 */
public class AssertUtils {

	/**
	 * 把assets中的文件复制到手机上的指定路径（覆盖已有文件）
	 */
	public static void copyDateFromAssetToPhone(Context context, String assetName, String targetPath) throws IOException {
		File target = new File(targetPath);
		// A bare file name has no parent, so nothing is created for it.
		if (target.getParentFile() != null && !target.getParentFile().exists()) {
			target.getParentFile().mkdirs();
		}
		InputStream in = context.getAssets().open(assetName);
		// Without append mode an existing file is truncated and fully replaced.
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Both streams are closed in finally, even when a read or write throws.
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}
}
