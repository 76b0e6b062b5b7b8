/*
 * Downloads the task scripts listed in a heartbeat response on a background thread and reports
 * progress through an IDownloadTaskListener. downloadAction reads the mbox array and skips case
 * IDs already in DownloadCodeSet. For each new ID it fills the one shared DownloadBean and calls
 * action, which POSTs the bean's JSON to the script URL and saves the response body under
 * downloadPath. Successful IDs are recorded in DownloadCodeSet so later heartbeats do not fetch
 * them again.
 */
package com.chinamobile.ots.saga.downloadtask;

import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadTaskManager{

	private DownloadBean downloadBean;
	
	private String downloadPath = "";
	
	private IDownloadTaskListener listener;
	
	public DownloadTaskManager(String downloadPath){
		downloadBean = new DownloadBean();
		this.downloadPath = downloadPath;
	}
	
	public DownloadTaskManager(String downloadPath, IDownloadTaskListener listener){
		this(downloadPath);
		this.listener = listener;
	}
	
	
	
	public IDownloadTaskListener getListener() {
		return listener;
	}



	public void setListener(IDownloadTaskListener listener) {
		this.listener = listener;
	}



	/**
	 * Any exception, including a JSON parse error or a missing mbox key, ends the thread after its
	 * stack trace is printed, and the finish callback is then skipped.
	 */
	public void startDownload(final String heartBeatResp){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					downloadAction(heartBeatResp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void downloadAction(String lastResp) throws Exception {

		if(lastResp==null || lastResp.equals("")){
			return ;
		}
		
		JSONObject jsonObject = new JSONObject(lastResp);
		JSONArray jsonArray = jsonObject.getJSONArray("mbox");
		if(jsonArray != null ){
			if(lastResp!=null && !"".equals(lastResp)){
				
				// count only decides whether to notify; onPreDownload receives the full array
				// length, so 3 entries with 1 already downloaded still report 3.
				int count = 0 ;
				for(int i = 0 ; i<jsonArray.length();i++){
					if(!DownloadCodeSet.contains(jsonArray.getJSONObject(i).getString("caseid").trim())){
						count++;
					}
				}
				if(count>0){
					listener.onPreDownload(jsonArray.length());
				}
				
			}
			
			// The TreeMap orders entries by numeric case ID, so downloads run in ascending ID
			// order, and a repeated ID keeps only its last script. A non-numeric caseid throws
			// NumberFormatException and aborts the whole call.
			Map<Integer, String> downDataMap = new TreeMap<Integer, String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				if (lastResp != null && !"".equals(lastResp) && !DownloadCodeSet.contains(jsonArray.getJSONObject(i).getString("caseid").trim())){
					int caseID = Integer.parseInt(jsonArray.getJSONObject(i).getString("caseid"));
					String script = jsonArray.getJSONObject(i).getString("script");
					downDataMap.put(caseID, script);
				}
			}			
			Iterator<Map.Entry<Integer, String>> iter = downDataMap.entrySet().iterator();
			int taskCountIndex = 0;
			ArrayList<String> downloadTaskList =  new ArrayList<String>();
			ArrayList<String> downloadTaskFailList = new ArrayList<String>();
			while (iter.hasNext()) {
				Map.Entry<Integer, String> entry = iter.next();
				String id = "" + String.valueOf(entry.getKey());
				String script = entry.getValue();
				downloadBean.setTaskid(id);
				downloadBean.setDownloadUrl(script);
				boolean isDownload = false;
				ArrayList<String> myFileList = null;
				try{
					myFileList = action();
					if(myFileList != null && myFileList.size()!=0){
						DownloadCodeSet.add(id, myFileList);
						isDownload = true;
						downloadTaskList.addAll(myFileList);
					}else{
						isDownload = false;
						if(myFileList != null){
							downloadTaskFailList.addAll(myFileList);
						}
					}
				}catch(Exception e){
					// When action throws, myFileList is still null, so nothing is added to the
					// fail list and onDownloading receives a null path list.
					isDownload = false;
					if(myFileList != null){
						downloadTaskFailList.addAll(myFileList);
					}
				}
				listener.onDownloading(id,++taskCountIndex, myFileList, isDownload);
			}
			if(!downDataMap.isEmpty()){
				// Waits two seconds before the finish callback, which runs only if at least one
				// new ID was attempted.
				Thread.sleep(2000);
				listener.onDownloadFinish(downloadTaskList, downloadTaskFailList);
			}
		}
}
	private ArrayList<String> action() throws Exception {

		URL url;
		ArrayList<String> myFileList = new ArrayList<String>();
		HttpURLConnection httpConn = null;
		// 处理请求 json格式
		if(downloadBean == null){
			throw new Exception("Download information is not complete!");
		}
		url = new URL(downloadBean.getDownloadUrl());
		httpConn = (HttpURLConnection) url.openConnection();
		httpConn.addRequestProperty("Content-type", "application/json");
		httpConn.addRequestProperty("Accept", "application/x-gzip");
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestMethod("POST");
		OutputStreamWriter outputStream = new OutputStreamWriter(httpConn.getOutputStream(), "utf8");
		outputStream.write(downloadBean.postStr());
		outputStream.flush();

		// 获取文件流
		InputStream inputStream = httpConn.getInputStream();
		// Header names may differ in case, so the loop keeps the actual key that contains
		// content-disposition.
		String filenameKey = "Content-Disposition";
		Map<String, List<String>> headerMap = httpConn.getHeaderFields();
		if (null != headerMap) {
			for (String key : headerMap.keySet()) {
				if (null != key) {
					if (key.toLowerCase().contains("content-disposition")) {
						filenameKey = key;
						break;
					}
				}
			}
		}
		// The timestamp name is kept when the header is absent or malformed, because
		// getHeaderField then returns null and the exception is caught.
		String filename = System.currentTimeMillis()+"";
		try {
			// The header bytes are re-read as UTF-8 to recover non-ASCII names. For attachment;
			// filename="t.xml", the start index skips the 10 characters of filename=" and the end
			// index drops the closing quote, which gives t.xml.
			String filenamedata = new String(httpConn.getHeaderField(filenameKey).getBytes("ISO-8859-1"), "utf8");
			filename = filenamedata.substring(filenamedata.indexOf("filename") + 10, filenamedata.length() - 1);
		} catch ( Exception e) {
			e.printStackTrace();
		}
		// Appends the separator to the field itself, so later calls reuse the normalised path.
		if(!downloadPath.endsWith(File.separator)){
			downloadPath = downloadPath + File.separator;
		}
		writeFile(inputStream, downloadPath, filename);
		myFileList.add(downloadPath + filename);
		return myFileList;
	}

	private void writeFile(InputStream inputStream, String sdpath, String fileName) throws Exception {
		if(!sdpath.endsWith(File.separator)){
			sdpath = sdpath + File.separator;
		}
		if(!isInsideDir(sdpath, fileName)){
			throw new Exception("Invalid file name!");
		}
		// An existing file is not overwritten; the download fails instead.
		if(FileUtils.isExists(sdpath + fileName)){
			throw new Exception("File has existed!");
		}
		File resultFile = FileUtils.WriteFile(sdpath, fileName, inputStream);
		if (resultFile == null) {
			throw new Exception("Writing file error!");
		}
	}

	/**
	 * Compares canonical paths, so ../ segments and links are resolved first. With dir /data/ots/
	 * and name ../x, the target /data/x is rejected. A name that resolves to the directory itself
	 * also fails.
	 */
	private boolean isInsideDir(String dir, String fileName) throws Exception {
		String base = new File(dir).getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		String target = new File(dir, fileName).getCanonicalPath();
		return target.startsWith(base) && target.length() > base.length();
	}

	
	
}
