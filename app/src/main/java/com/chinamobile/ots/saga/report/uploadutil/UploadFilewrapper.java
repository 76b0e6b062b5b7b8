/*
 * Uploads report zip archives to a CTP server in two steps and reports the result to a Handler.
 * apply4upload POSTs an XML request built from the device and app fields to the uploadFileApply
 * endpoint, and returns the reply's Status and UploadCode. uploadFile then posts the zip files
 * through UploadFile to a URL ending in that code, and checks the reply text. The outcome goes to
 * the handler as a Bundle. Only the ten-argument constructor supplies both the files and the
 * handler used by the two-argument uploadFile.
 */
package com.chinamobile.ots.saga.report.uploadutil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 报告上传工具类。<br>
 * 流程：申请上传得到Status和UploadCode，再把压缩包上传到 http://IP:Port/ctp/UploadCode
 */
public class UploadFilewrapper {
	/**
	 * Replaced by any non-empty appid passed to uploadFile; the apply request then uses the new
	 * value.
	 */
	private String appid = "";
	private String testMode = "";
	private String devType = "Mobile";
	private String devModel = "";
	private String devMAC = "";
	private String devImei = "";
	private String ip;
	private String port;
	/**
	 * Stays null with the eight-argument constructor. The two-argument uploadFile then returns
	 * false at once and posts no message, because handler is also null.
	 */
	private String[] srcZipFile = null;
	private Handler handler;

	public UploadFilewrapper(String appid, String testMode, String devType, String devModel, String devMAC, String devImei,
			String ip, String port) {
		this.appid = appid;
		this.testMode = testMode;
		this.devType = devType;
		this.devModel = devModel;
		this.devMAC = devMAC;
		this.devImei = devImei;
		this.ip = ip;
		this.port = port;
	}

	public UploadFilewrapper(String appid, String testMode, String devType, String devModel, String devMAC, String devImei,
			String ip, String port, String[] srcZipFile, Handler handler) {
		this(appid, testMode, devType, devModel, devMAC, devImei, ip, port);
		this.srcZipFile = srcZipFile;
		this.handler = handler;
	}

	public String getAppID() {
		return appid;
	}

	public void setTestMode(String testMode) {
		this.testMode = testMode;
	}

	/**
	 * 上传构造时传入的压缩包，结果通过handler发出
	 */
	public void uploadFile(final String appid, boolean isUploadInNewThread) {
		// In the background form the boolean result is dropped, and only the handler message
		// carries it.
		if (isUploadInNewThread) {
			new Thread() {
				public void run() {
					uploadFile(appid, null, srcZipFile);
				}
			}.start();
		} else {
			uploadFile(appid, null, srcZipFile);
		}
	}

	/**
	 * 上传压缩包
	 * 
	 * @return 是否上传成功
	 */
	public boolean uploadFile(String appid, String[] strSrcReportFile, String[] strSrcZipFile) {
		boolean isUpload = false;
		// A null or empty list returns false before any request and without a handler message.
		if (strSrcZipFile == null || strSrcZipFile.length == 0) {
			return isUpload;
		}
		// A null or empty argument keeps the appid given at construction.
		if (appid != null && !appid.equals("")) {
			this.appid = appid;
		}
		String[] strTemp = apply4upload(ip, port);
		// 申请上传成功，上传申请返回：[申请状态, UploadCode]
		if (strTemp != null && strTemp[0].equals("200") && !strTemp[1].equals("")) {
			String uploadURL = "http://" + ip + ":" + port + "/ctp/" + strTemp[1];
			File[] files = new File[strSrcZipFile.length];
			for (int i = 0; i < files.length; i++) {
				// A blank path leaves a null slot, which UploadFile skips.
				if (strSrcZipFile[i] != null && !strSrcZipFile[i].equals("")) {
					files[i] = new File(strSrcZipFile[i]);
				}
			}
			String res = new UploadFile().execute(uploadURL, files);
			// Success needs both "200" and "Successed" somewhere in the "status body" text; a null
			// result, which UploadFile returns after an exception, counts as failure.
			isUpload = res != null && res.contains("200") && res.contains("Successed");
		}
		// Sent on every path past the empty-list check, including a failed apply.
		sendFlag(isUpload, strSrcZipFile);
		return isUpload;
	}

	private void sendFlag(boolean isUpload, String[] uploadFiles) {
		if (handler == null) {
			return;
		}
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		// isUploadWav is false on every message from this class.
		bundle.putBoolean("isUploadWav", false);
		bundle.putBoolean("isUpload", isUpload);
		// The path array is passed back as given, so the receiver knows which files the result
		// covers.
		bundle.putStringArray("uploadFiles", uploadFiles);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 申请上传
	 * 
	 * @return [申请状态, UploadCode]，失败返回null
	 */
	public String[] apply4upload(String ip, String port) {
		String url = "http://" + ip + ":" + port + "/ctp/uploadFileApply";
		// The last slot starts empty and is filled after the first build.
		String[] meta = new String[] { testMode, devType, devModel, devMAC, devImei, appid, "" };
		// 校验码由申请内容计算
		String[] md5AndDir = DataParser.getInstance().parseXMLContent(UpdateApplyReqXML.BuildXML(meta));
		if (md5AndDir != null) {
			meta[6] = md5AndDir[0];
		}
		String content = UpdateApplyReqXML.BuildXML(meta);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.addRequestProperty("Content-type", "application/xml");
			conn.addRequestProperty("Accept", "application/xml");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			// The request body is encoded as UTF-8; the reply below is read with the platform's
			// default charset.
			OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "utf8");
			out.write(content);
			out.flush();
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
				}
				br.close();
				// Status comes first and UploadCode second, the order in which uploadFile reads
				// them.
				return new String[] { DataParser.getInstance().parseXMLContent(text.toString(), "Status"),
						DataParser.getInstance().parseXMLContent(text.toString(), "UploadCode") };
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached after a non-200 status and after any exception.
		return null;
	}
}
