/*
 * Holds the script URL and task ID for one download, and builds the JSON POST body from them plus
 * the client ID and auth cookie held by HeartbeatBean.
 */
package com.chinamobile.ots.saga.downloadtask;

import com.chinamobile.ots.saga.heartbeat.HeartbeatBean;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadBean {

	private String downloadUrl="";
	private String taskid="";
	
	
	
	public String getDownloadUrl() {
		return downloadUrl;
	}



	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}



	public String getTaskid() {
		return taskid;
	}



	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}



	/**
	 * A null taskid is sent as an empty string; a JSONException gives an empty body.
	 */
	public String postStr(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("clientid", HeartbeatBean.getInstance().getCliendID());
			jsonObject.put("taskid", taskid !=null ? taskid : "");
			jsonObject.put("authcookie", HeartbeatBean.getInstance().getAuthcookie());
			System.out.println("POST信息为："+ jsonObject.toString());
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
}
