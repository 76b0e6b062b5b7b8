/*
 * Turns a batch of log lines into one report URL, then sends it in a separate step. build joins
 * the lines, each ending in a newline, joins the params with commas, and URL-encodes tag, args and
 * content as UTF-8 into the query string of the log/report endpoint. report splits that URL at its
 * first question mark and posts the query part as a form body on a background thread, with a time
 * field appended. report ignores a null URL, so a null result from build sends nothing.
 */
package com.obbelix.live.report;

import com.obbelix.common.config.UrlConfig;
import com.obbelix.common.util.ThreadUtil;
import com.obbelix.common.utils.DensityUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 答疑日志上报
 */
public class LogReporter {

    /**
     * 组装上报地址（日志内容在查询串中），没有日志时返回null
     */
    public static String build(List<String> logs, int type, String tag, String[] params) {
        if (logs == null || logs.isEmpty()) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        for (String log : logs) {
            // Every line, the last one included, ends with a newline; for logs a and b, content is
            // a\nb\n.
            content.append(log).append('\n');
        }
        StringBuilder args = new StringBuilder();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    args.append(',');
                }
                // A null param becomes an empty slot, so {x, null, y} gives x,,y and the positions
                // of the other values stay aligned.
                args.append(params[i] == null ? "" : params[i]);
            }
        }
        try {
            // tag must not be null, because URLEncoder.encode throws on null; type is an int and
            // is appended without encoding.
            return UrlConfig.getApiUrl("log/report") + "?type=" + type
                    + "&tag=" + URLEncoder.encode(tag, "UTF-8")
                    + "&args=" + URLEncoder.encode(args.toString(), "UTF-8")
                    + "&content=" + URLEncoder.encode(content.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this branch exists only to satisfy the checked
            // exception.
            return null;
        }
    }

    /**
     * 后台以表单POST发送（查询串作为正文）
     */
    public static void report(final String url, final long time) {
        if (url == null) {
            return;
        }
        // The network work runs on ThreadUtil's executor, so the caller's thread does not wait on
        // the connection.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Only the first question mark splits address from body. For example,
                // host/log/report?type=1&tag=x with time 5 posts type=1&tag=x&time=5 to
                // host/log/report, and a URL with no question mark posts just time=5.
                int q = url.indexOf('?');
                String address = q < 0 ? url : url.substring(0, q);
                String body = (q < 0 ? "" : url.substring(q + 1) + "&") + "time=" + time;
                HttpURLConnection conn = null;
                OutputStream out = null;
                try {
                    conn = (HttpURLConnection) new URL(address).openConnection();
                    // Ten-second connect and read limits stop a stalled server from holding the
                    // worker thread indefinitely.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    out = conn.getOutputStream();
                    // build has already URL-encoded the body, so writing its UTF-8 bytes matches
                    // the form content type declared above.
                    out.write(body.getBytes("UTF-8"));
                    out.flush();
                    // Reading the response code makes HttpURLConnection complete the exchange; the
                    // code itself is not checked.
                    conn.getResponseCode();
                } catch (IOException e) {
                    // A failure is only printed, and the report is not retried.
                    e.printStackTrace();
                } finally {
                    // Cleanup in finally releases the stream and connection after both success and
                    // failure.
                    DensityUtils.closeQuietly(out);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
