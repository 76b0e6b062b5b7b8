/*
 * Sends files as one multipart/form-data POST and returns the HTTP status followed by the reply
 * body. Each existing file becomes a part named "file" with its own filename header and raw bytes.
 * The closing boundary ends the body before the status is read.
 */
package com.chinamobile.ots.saga.report.uploadutil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以multipart/form-data方式上传文件
 */
public class UploadFile {

	/**
	 * This fixed boundary must not appear inside any file's bytes, because the receiver splits the
	 * parts on it.
	 */
	private static final String BOUNDARY = "----OTSUploadBoundary";
	private static final String LINE_END = "\r\n";

	/**
	 * 上传文件，返回"状态码 应答内容"，出错返回null
	 */
	public String execute(String url, File[] files) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (File file : files) {
				// Skips null entries, which UploadFilewrapper leaves for blank paths, and files
				// that do not exist. If none remain, the body holds only the closing boundary.
				if (file == null || !file.exists()) {
					continue;
				}
				out.writeBytes("--" + BOUNDARY + LINE_END);
				out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
				out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
				// Copied in 4096-byte chunks straight into the request body.
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.writeBytes(LINE_END);
			}
			out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			StringBuilder sb = new StringBuilder();
			// A status of 400 or above reads the error stream, which can be null. For example, a
			// 404 with no body returns "404 ", and the null check avoids reading from null.
			InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
			}
			// For example, status 200 with body Successed gives "200 Successed"; UploadFilewrapper
			// searches this text for its success markers.
			return status + " " + sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
