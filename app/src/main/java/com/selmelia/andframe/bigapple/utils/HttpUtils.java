/*
 * Performs blocking HTTP calls over HttpURLConnection: GET returning text, form-encoded POST
 * returning text or null, and download to a file. Each call opens its own connection and
 * disconnects in finally. Every response first goes through checkResponseCode, which turns any
 * status outside 200–299 into an IOException. readResponse then buffers the body and decodes it
 * with the given charset, or utf-8 when none is given.
 */
package com.selmelia.andframe.bigapple.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * HTTP 工具（HttpURLConnection）
 */
public abstract class HttpUtils {

    private static final String TAG = "HttpUtils";
    private static final String DEFAULT_CHARSET = "utf-8";
    private static final int DEFAULT_TIMEOUT = 30000;

    /**
     * GET 请求，返回响应内容；响应码不是2xx时抛出 IOException
     */
    public static String requestURL(String url, String charset, int connTimeout, int soTimeout) throws IOException {
        // Timeouts are in milliseconds, and 0 means no timeout, as HttpURLConnection defines.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(soTimeout);
            conn.setRequestMethod("GET");
            return readResponse(conn, charset);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 表单 POST 请求（utf-8），返回响应内容；失败时返回null
     */
    public static String requestURLPost(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Pairs are joined with & in the map's iteration order, with keys and values
                    // URL-encoded as utf-8. For example, {q="a b", x=null} gives q=a+b&x=.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), DEFAULT_CHARSET)).append('=');
                    if (entry.getValue() != null) {
                        body.append(URLEncoder.encode(entry.getValue(), DEFAULT_CHARSET));
                    }
                }
            }
            // Encoding the body before opening the connection lets setFixedLengthStreamingMode
            // send the exact length without buffering the output.
            byte[] data = body.toString().getBytes(DEFAULT_CHARSET);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + DEFAULT_CHARSET);
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(data);
            } finally {
                os.close();
            }
            // A non-2xx status throws here and is caught below, so callers get null for both
            // network and HTTP errors.
            return readResponse(conn, DEFAULT_CHARSET);
        } catch (IOException e) {
            Log.e(TAG, "POST " + url + " 失败", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载到文件（覆盖），父目录不存在时创建
     */
    public static void downloadURLToFile(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_TIMEOUT);
            // The status is checked before any directory or file is touched, so a failed request
            // leaves the disk unchanged.
            checkResponseCode(conn);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is ignored; a failure shows up as FileNotFoundException from
                // FileOutputStream.
                parent.mkdirs();
            }
            InputStream is = conn.getInputStream();
            // FileOutputStream truncates an existing file.
            OutputStream os = new FileOutputStream(file);
            try {
                IOUtils.copy(is, os);
            } finally {
                // Close errors are swallowed, but copy errors still propagate.
                IOUtils.closeQuietly(os);
                IOUtils.closeQuietly(is);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String readResponse(HttpURLConnection conn, String charset) throws IOException {
        checkResponseCode(conn);
        InputStream is = conn.getInputStream();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            IOUtils.copy(is, baos);
            // The whole body is held in memory before it is decoded.
            return new String(baos.toByteArray(), Validators.isEmpty(charset) ? DEFAULT_CHARSET : charset);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    private static void checkResponseCode(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // For example, 204 passes while 304 or 404 throws.
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + "：" + conn.getURL());
        }
    }
}
