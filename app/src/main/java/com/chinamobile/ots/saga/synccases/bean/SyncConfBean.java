/*
 * Holds the settings for one sync request and turns them into the request URL through toString,
 * adding device and tool details read from EnvironmentInfo.
 */
package com.chinamobile.ots.saga.synccases.bean;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.MD5Builder;

import java.security.NoSuchAlgorithmException;

/**
 * 
 * 同步用例的配置信息
 * 
 *
 */
public class SyncConfBean {

	/**
	 * user ： 用户名，默认使用 admin
	 */
	private String user;
	/**
	 * pwd ： 密码，默认使用password
	 */
	private String pwd;
	/**
	 * ids ：需要同步的用例，默认使用all 表示所有用例
	 */
	private String ids;
	/**
	 * remoteServer ：同步的路径
	 */
	private String remoteServer;

	/**
	 * caseId
	 */
	private String caseId;
	/**
	 * appID 终端上的应用的包名
	 */
	private String appID;

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getRemoteServer() {
		return remoteServer;
	}

	public void setRemoteServer(String remoteServer) {
		this.remoteServer = remoteServer;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	@Override
	public String toString() {
		// Result shape: remoteServer, then
		// user=..&&ids=..&&pwd=..&&[caseId=..&&]imei=..&&appid=..&&toolVersion=..&&reVersion=..;
		// nothing is inserted after remoteServer, so any query separator has to be part of
		// remoteServer itself.
		StringBuilder builder = new StringBuilder();
		builder.append(this.getRemoteServer());
		builder.append("user=" + this.getUser() + "&&");
		builder.append("ids=" + this.getIds() + "&&");
		builder.append("pwd=" + this.getPwd() + "&&");
		// caseId is appended only when it is neither null nor empty.
		if (!(this.getCaseId() == null || this.getCaseId().equals(""))) {
			builder.append("caseId=" + this.getCaseId() + "&&");
		}
		builder.append("imei=" + EnvironmentInfo.getInstance().getDeviceInfo().getImei() + "&&");
		// appid starts as the tool's package name and is replaced by appID when that is non-null
		// and non-empty; the chosen value is then sent as its MD5 digest, or unhashed if MD5 is
		// unavailable.
		String appid = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
		if (!(this.getAppID() == null || this.getAppID().equals(""))) {
			appid = this.getAppID();
		}
		try {
			appid = MD5Builder.getMD5(appid);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		builder.append("appid=" + appid + "&&");
		builder.append("toolVersion=" + EnvironmentInfo.getInstance().getOtsInfo().getOtsVersion() + "&&");
		builder.append("reVersion=" + EnvironmentInfo.getInstance().getOtsInfo().getOtsRevision());
		return builder.toString();
	}

}
