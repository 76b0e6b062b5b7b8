/*
 * Drives one WAV upload from a file path to the server. It derives an app id from the file name,
 * reads the matching record from Mos_Database, requests an upload code with an XML POST, and then
 * uploads the file to a URL built from that code. Device fields from the constructor and fields
 * loaded from the database row are kept on the instance and read by apply4upload, so the database
 * step must run before the request is built. On success the row is updated, the file is deleted
 * and a Message is posted to the Handler. Every path past the empty-array check ends with the
 * listener callback.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.saga.moscheck.db.Mos_Database;
import com.chinamobile.ots.saga.report.uploadutil.UploadFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件上传工具类。
 *
 */
public class UploadWavFilewrapper {
	/**
	 * 个人中心，加测模式
	 */
	private String testMode = "";
	/**
	 * 设置类型
	 */
	private String devType = "Mobile";
	/**
	 * 设备型号
	 */
	private String devModel = "";
	/**
	 * 设备IMEI
	 */
	private String devImei = "";
	/**
	 * 测试模块代码
	 */
	private String code = "";
	/**
	 * appid
	 */
	private String appid = "";
	
	/**
     * 模拟通话要上传的声音文件在数据库中的id
     */
    private String audioid;
	/**
	 * 源文件列表
	 */
	private String[] srcZipFile = null;
	/**
	 * ip地址
	 */
	private String ip;
	/**
	 * 端口号
	 */
	private String  port;
	/**
	 * handler
	 */
	private Handler handler;
	/**
	 * Used only to open Mos_Database when looking up and updating records.
	 */
	private Context mContext;

	/**
	 * 构造方法
	 * @param devType 设备类型
	 * @param devModel 设备型号
	 * @param devImei 设备imei
	 * @param ip
	 * @param port
	 * @param code 
	 * @param handler 
	 */
	public UploadWavFilewrapper(Context context ,String devType, String devModel, String devImei, String ip, String port, String code, Handler handler) {
		this.devModel = devModel;
		this.devImei = devImei;
		this.ip = ip;
		this.port = port;
		this.devType = devType;
		this.code  = code;
		mContext = context;
		this.handler = handler;
	}

	public String getTestMode() {
		return testMode;
	}

	public void setTestMode(String testMode) {
		this.testMode = testMode;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public String getDevModel() {
		return devModel;
	}

	public void setDevModel(String devModel) {
		this.devModel = devModel;
	}

	public String getDevImei() {
		return devImei;
	}

	public void setDevImei(String devImei) {
		this.devImei = devImei;
	}

	/**
	 * Posts a Bundle marked with isUploadWav so the receiving Handler can tell this message apart
	 * from others; handler must be non-null here.
	 */
	private void sendFlag(boolean isUpload ,String uploadFile, String uploadWavId){
		//发消息告诉UI更新
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isUploadWav", true);
		bundle.putBoolean("isUpload", isUpload);
		bundle.putString("uploadWavFile", uploadFile);
		bundle.putString("uploadWavId", uploadWavId);
		msg.setData(bundle);
		handler.sendMessage(msg);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {

		}
	}
	/**
	 * 本方法属于控制流程方法<br>
	 * 流程：<br>
	 * 1）根据文件名从数据库读取appid、测试模式和音频id<br>
	 * 2）调用apply4upload()申请上传，得到 Status 和 UploadCode<br>
	 * 3）URL=IP+Port+/ctp/+UploadCode<br>
	 * 4）调用uploadFile()上传文件，成功后更新数据库并删除文件<br>
	 * 5）通过回调通知上传结果
	 * @param strSrcReportFile
	 * @param strSrcZipFile 路径下的文件的路径  例 ： String[] 1
	 * @param listener 上传成功与否的接口
	 * @return 是否上传成功
	 */
	public boolean uploadFile(String[] strSrcReportFile, String[] strSrcZipFile, IUploadWavListener listener) {
		boolean isUpload = false;
		if (strSrcZipFile == null || strSrcZipFile.length == 0) {
			return isUpload;
		}
		srcZipFile = strSrcZipFile;
		String srcName = new File(strSrcZipFile[0]).getName();
		// A usable name needs at least 33 characters: a 22-character prefix, then the app id, then
		// 11 trailing characters. For a 40-character name the app id is substring(22, 29), which
		// is 7 characters long. Shorter names are reported as failed without touching the
		// database.
		if (srcName.length() < 22 + 7 + 4) {
			if (listener != null) {
				listener.onUploadFinish(isUpload, new String[]{srcName});
			}
			return isUpload;
		}
		String appId = srcName.substring(22, srcName.length()-7-4);
		//赋值个人中心测试模式，sn,ModelType
		Cursor cursor = Mos_Database.getInstance(mContext).selectmostime(appId);
		if (cursor != null && cursor.getCount() != 0) {
			// If several rows match, the values from the last row are kept.
			while(cursor.moveToNext()){
				appid = cursor.getString(3);  
		        testMode = cursor.getString(5);
		        //定义成功后要上传的音频的id
	            audioid = cursor.getString(4);
			}
			// 调用UploadApplyReq.BuildXML()（需填充的字段，测试模式，设备类型，设备型号，设备IMEI，保存模拟通话时上传的声音的路径）
			// 得到XML
			String[] strTemp = apply4upload(ip, port);
			// 申请上传成功，上传申请返回：[申请状态, UploadCode]
			if (strTemp != null && strTemp.length == 2 && strTemp[0].equals("200")) {
				// 拼接URL
				String uploadURL = "http://" + ip + ":" + port + "/ctp/" + strTemp[1];
				// 上传
				isUpload = uploadFile(uploadURL, srcZipFile, true);
				// filename stays empty when the upload fails, which suppresses the UI message
				// below; only a successful upload notifies the Handler.
				String filename = "";
				if (isUpload) {
					File d = new File(srcZipFile[0]);
					filename = d.getName();
					// The row is found by the file name minus its last 11 characters together with
					// appId, and is set to waiting before the local file is deleted.
					Mos_Database.getInstance(mContext).updatemos("waiting",
							filename.substring(0, filename.length()-7-4), appId);
					d.delete();
				}
				if (!filename.equals("")) {
					// The message carries appId in the uploadWavFile field and the upload code in
					// the uploadWavId field.
					sendFlag(isUpload, appId, strTemp[1]);
				}
			}
		}
		// The cursor is closed on every path, including when no row matched or the application
		// failed.
		if(cursor != null){
			cursor.close();
		}
		//回调接口
		if (listener != null) {
			// The listener receives the bare file name, which FileSearchingWav uses as its
			// preference key.
			listener.onUploadFinish(isUpload, new String[]{new File(strSrcZipFile[0]).getName()});
		}
		return isUpload;
	}

	/**
	 * 确定上传
	 * @param ip 请求接口地址 IP
	 * @param port 端口号
	 * @return [申请状态, UploadCode]
	 */
	public String[] apply4upload(String ip, String port) {
		String[] strTemp = null;
		// The parameter order below must match the positions BuildXML reads, because fields are
		// mapped to XML elements by index.
		String url = "http://" + ip + ":" + port + "/ctp/uploadSpecifiedFileApply";
		// sn、app、code、audiosampleid
		String[] strParameter = new String[] {
				testMode, devType, devModel, devImei,appid,code,audioid };
		String content = UpdateApplyReqXMLWav.BuildXML(strParameter);

		OutputStreamWriter out = null;
		BufferedReader br = null;
		try {
			// 设置URL
			URL urlConn = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlConn.openConnection();
			conn.addRequestProperty("Content-type", "application/xml");
			conn.addRequestProperty("Accept", "application/xml");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			// 上传文件信息
			out = new OutputStreamWriter(conn.getOutputStream(), "utf8");
			// 写入文件信息
			out.write(content);
			out.flush();
			// Only HTTP 200 is parsed; any other status, or an exception before this point, leaves
			// strTemp null, which the caller treats as a failed application.
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				// 收到回复
				InputStream is = conn.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));
				String line = null;
				String text = "";
				while ((line = br.readLine()) != null) {
					text += line;
				}
				br.close();
				// 返回申请状态和UploadCode
				strTemp = DataParserWav.getInstance().parseXMLContent(text, "UploadCode");
			}
		}  catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strTemp;
	}

	/**
	 * 上传文件，将已打包好的压缩包上传
	 * @param url 上传路径请求服务器端[ip:port/path]
	 * @param srcZipFile 保存模拟通话时上传的声音的路径
	 * @param isUpload 是否上传
	 * @return true or false
	 */
	public boolean uploadFile(String url, String[] srcZipFile, boolean isUpload) {
		// When isUpload is false nothing is sent, yet true is still returned.
		if (isUpload) {
			return uploadFileAction(url, srcZipFile);
		} else {
			System.out.println("uploadFile-->response：isUpload 字段为FALSE，不进行文件上传。");
		}
		return true;
	}

	/**
	 * 上传文件
	 * @param url 上传路径请求服务器端[ip:port/path]
	 * @param filenames 源文件列表
	 * @return true or false
	 */
	public boolean uploadFileAction(String url, String[] filenames) {
		boolean isUploadSucceed = false;
		File[] file = new File[filenames.length];
		for (int i = 0; i < file.length; i++) {
			// Null or empty paths leave a null slot in the file array that is passed on to
			// UploadFile.
			if (filenames[i] != null && !filenames[i].equals("")) {
				file[i] = new File(filenames[i]);
				System.out.println("-准备上传的文件路径----->" + file[i]);
			}
		}
		String res = new UploadFile().execute(url, file);
		// Success needs the response text to contain both "200" and "Successed"; a null response
		// counts as failure.
		if (res != null && res.contains("200")) {
			if (res.contains("Successed")) {
				isUploadSucceed = true;
			}
		}
		return isUploadSucceed;
	}
}
