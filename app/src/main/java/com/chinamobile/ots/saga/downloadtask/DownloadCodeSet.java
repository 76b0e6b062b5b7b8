/*
 * Keeps a process-wide static map from each downloaded task ID to the file paths saved for it;
 * DownloadTaskManager checks it to skip IDs it has already fetched.
 */
package com.chinamobile.ots.saga.downloadtask;

import java.util.HashMap;
import java.util.List;

/**
 * 已下载任务的ID集合类
 *
 */
public class DownloadCodeSet {

	private static HashMap<String, List<String>> uploadCodeSet = new HashMap<String, List<String>>();
	
	
	
	public static HashMap<String, List<String>> getUploadCode() {
		return uploadCodeSet;
	}



	public static void setUploadCode(HashMap<String, List<String>> uploadCode) {
		DownloadCodeSet.uploadCodeSet = uploadCode;
	}



	public static boolean contains(String uploadCode){
		return uploadCodeSet.containsKey(uploadCode);
	}
	
	public static void add(String uploadCode, List<String> uploadValue){
		uploadCodeSet.put(uploadCode, uploadValue);
	}
	
	
	/**
	 * Returns true whether or not the ID was present; removeAll likewise returns true in every
	 * case.
	 */
	public static boolean remove(String uploadCode){
		uploadCodeSet.remove(uploadCode);
		
		return true;
	}
	
	public static boolean removeAll(){
		uploadCodeSet.clear();
		
		return true;
	}
	
	public static List<String> get(String uploadCode){
		return uploadCodeSet.get(uploadCode);
	}
}
