/*
 * Holds static storage paths and the evaluation mode. The three folder paths are built once, at
 * class initialization, nested as Root/Res/record, and each ends with the separator.
 * evaluation_Model and the debugging flag are plain static fields that callers set. The Context
 * set by the constructor is used only for internal-storage fallbacks.
 */
package com.king.valuate.spell.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 配置类
 * 
 * 1、存储路径配置 2.录音评测的模式
 * 
 */
public class Configure {
	// 是否开启web页面调试
	public static boolean isH5WebContentsDebuggingEnabled = false ;

	private static Context context;

	// 声明 SD 卡根路径,资源根路径
	public static final String folder_Root = getCreateAndroidSDcardPath(".VoiceEvaluate")
			+ File.separator;
	public static final String folder_Res = folder_Root + "Res" + File.separator;

	/** 录音存放的 本地保存根目录 */
	public static final String FOLDER_RECORD = folder_Res + "record"+ File.separator;
	/**
	 * 评测模式, 输入1~3
	 */
	public static int evaluation_Model;

	public class EvaluationModel {
		// 较难
		public static final int Diffcult = 1;
		// 一般
		public static final int General = 2;
		// 较简单
		public static final int Simple = 3;
	}

	/**
	 * Instances hold no state; constructing one only stores context for later static calls.
	 */
	public Configure(Context context) {
		Configure.context = context;
	}

	/**
	 * 
	 * @param folderName,文件夹名称。
	 * @return 返回SD卡可读写的路径，如果SD内存初始化失败，则返回在内存内建立的相应目录。
	 */
	public static String getCreateAndroidSDcardPath(String folderName) {
		if (folderName == null) {
			return "";
		}

		String fileDir = getExternalSdCardPath(folderName);
		if (fileDir != null) {

			return fileDir;
		} else {

			return context.getFilesDir().getAbsolutePath();
		}
	}

	/**
	 * 获取SD卡可读写的路径，如果SD内存初始化失败，则返回在内存内建立的相应目录。
	 * 
	 * @return
	 */
	public static String getExternalSdCardPath(String folderName) {

		// External storage is used when it is mounted, or when context is null because the
		// fallback needs a context. The path is built under the app's files directory only when a
		// context is set and no storage is mounted.
		if (sdCardExists() || context == null) {
			// SD卡根目录
			File sdDir = Environment.getExternalStorageDirectory();
			return new File(sdDir.getAbsolutePath(), folderName).getAbsolutePath();
		}
		Log.e("U", "SD卡不存在.. 正在app 文件目录下创建文件夹");
		return new File(context.getFilesDir(), folderName)
				.getAbsolutePath();
	}

	/**
	 * 创建目录(如果不存在)
	 * 
	 * @return 传入的路径
	 */
	public static String createSdCardPath(String path) {
		File file = new File(path);
		// 如果文件夹不存在则创建
		if (!file.exists() && !file.isDirectory()) {
			file.mkdirs();
		}

		return path;
	}

	/**
	 * 判断SD卡是否存在
	 * 
	 * @return true:存在，flase:不存在
	 */
	public static boolean sdCardExists() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
