/*
 * Static helpers that derive an archive name or path from a case id and fetch one archive into a
 * local file through the shared synchronous HTTP client.
 */
package com.chinamobile.ots.saga.synccases.util;

import com.chinamobile.ots.conf.TestTypeManager;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;

import java.io.File;

/**
 * 
 * 同步用例下载工具类
 * 
 *
 */
public class SyncCasesDownloadUtil {

	/**
	 * 获得文件的保存名称
	 * 
	 * @param id
	 *            ， 文件编号
	 * @return 文件名称
	 */
	public static String getSaveNameByTaskID(String id) {
		// The id must contain a dash followed by at least five characters, or split or substring
		// throws; the returned name is the whole id plus ".zip", so "T-12345x" becomes
		// "T-12345x.zip".
		String s = id.split("-")[1];
		s = s.substring(0, 5);
		return id + ".zip";
	}

	/**
	 * 下载单个用例文件
	 * 
	 * @param httpUrl
	 *            ， 远程用例地址
	 * @param saveFile
	 *            ， 本地存储的全路径
	 * @return 是否下载成功
	 */
	public static boolean downloadSingleCase(String httpUrl, String saveFile) {

		String res = OTSHttpClientManager.getSyncHttpClient().download(httpUrl, saveFile);
		// Success means the client returned exactly the string "200"; null or any other value
		// counts as failure.
		if (res != null && res.equals("200")) {
			return true;
		}

		return false;
	}

	/**
	 * 生成存储路径的全路径
	 * 
	 * @param rootPath
	 * @param id
	 * @return
	 */
	public static String getSavePathByTaskID(String rootPath, String id) {
		// The five characters after the first dash pick the type folder: "T-12345x" under root
		// "/sd" gives "/sd/", then the folder for "12345", then "/T-12345x.zip".
		String s = id.split("-")[1];
		s = s.substring(0, 5);
		String fileName = id + ".zip";
		String typeFolder = TestTypeManager.convertTestID2Type(s);
		String relativePath = typeFolder + File.separator + fileName;
		if (rootPath.endsWith(File.separator)) {
			s = rootPath + relativePath;
		} else {
			s = rootPath + File.separator + relativePath;
		}
		return s;
	}

}
