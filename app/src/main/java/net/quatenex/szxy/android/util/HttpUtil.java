/*
 * Sends form-encoded POST requests over HttpURLConnection and, on the higher-level paths, verifies
 * the JSON reply before returning it. postWithKeyAndTimeout and postWithLogging add platform
 * fields to the caller's map, send it through postForm and httpPost, then apply two checks. First,
 * the reply's timestamp must be later than the one stored in ApiTimestampStore for the same URL.
 * Second, a "check" field, when present, must equal SignUtils2's signature of the rest of the
 * reply. A reply that passes the signature check replaces the stored timestamp for its URL. A
 * failed check returns a JSON string with success "0" instead of the server body, and a network
 * failure returns null.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.HttpUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import net.quatenex.szxy.android.AppApplication;
import net.quatenex.szxy.android.config.ApiTimestampStore;
import net.quatenex.szxy.android.entity.apirequest.ApiTimestamp;

import org.apache.commons.lang.StringUtils;

public abstract class HttpUtil {

    private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Uses 30000 ms for both the connect timeout and the read timeout.
     */
    public static String postWithKey(String url, Map<String, String> params, String key) {
        return postWithKeyAndTimeout(url, params, key, 30000, 30000);
    }

    /**
     * This post, request and requestUrl all take a key and are identical aliases of postWithKey.
     */
    public static String post(String url, Map<String, String> params, String key) {
        return postWithKey(url, params, key);
    }

    public static String request(String url, Map<String, String> params, String key) {
        return postWithKey(url, params, key);
    }

    public static String requestUrl(String url, Map<String, String> params, String key) {
        return postWithKey(url, params, key);
    }

    /**
     * A non-null context makes postWithLogging show the request and the reply as toasts; the
     * two-argument post passes null and shows none.
     */
    public static String postWithContext(String url, Map<String, String> params, Context context) {
        return postWithLogging(url, params, 30000, 30000, context);
    }

    public static String post(String url, Map<String, String> params) {

        return postWithLogging(url, params, 30000, 30000, null);
    }

    public static String postWithKeyAndTimeout(String url, Map<String, String> params,
            String dynamicKey, int timeoutConnection, int timeoutSocket) {
        // These entries are written into the caller's map, so the map must be mutable and it keeps
        // them after the call.
        params.put("platformType", "4");
        params.put("appVersion",
                String.valueOf(AppUtil.getVersionCode(AppApplication.getInstance())));

        if (!StringUtils.isEmpty(dynamicKey)) {
            // The request is signed after the platform fields are added, so signParams sees them
            // too. A null or empty key sends the request unsigned.
            params.put("securyKey", SignUtils2.signParams(params, dynamicKey));
        }
        String res = null;

        try {
            // Any exception is printed and swallowed, leaving res null. A null res skips both
            // checks and is returned as it is.
            res = postForm(url, params, timeoutConnection, timeoutSocket);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!Validators.isEmpty(res)) {
            Map responseMap = JSONObject.parseObject(res);
            if (responseMap.get("timestamp") != null) {
                ApiTimestamp apiTimestamp = ApiTimestampStore.getInstance().findByApiName(url);
                // The empty branch accepts the reply when there is no stored time for this URL,
                // the stored time is blank, or the reply's timestamp is strictly later. Both
                // values are epoch milliseconds parsed from text. With a stored 1000, a reply of
                // 1000 is rejected because after is strict, while 1001 passes.
                if (apiTimestamp == null
                        || Validators.isEmpty(apiTimestamp.getRequestTime())
                        || new Date(Long.parseLong(String.valueOf(responseMap.get("timestamp"))))
                                .after(new Date(Long.parseLong(apiTimestamp.getRequestTime())))) {

                } else {
                    // An equal or older timestamp rejects the reply with a "timestamp check
                    // failed, please retry" message.
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("success", "0");
                    errorObject.put("message", "校验时间戳失败，请重试");
                    errorObject.put("error", "校验时间戳失败，请重试");
                    return errorObject.toString();
                }

            }

            if (responseMap.get("check") != null) {
                String receivedSign = (String) responseMap.get("check");
                // "check" is removed before signing so the recomputed signature covers every other
                // field. The reply's own timestamp text is used as the signing key.
                responseMap.remove("check");
                String checkState = SignUtils2.signParams(responseMap,
                        responseMap.get("timestamp") + "");

                // A mismatch returns the parameter-check error object instead of res.
                if (!checkState.equals(receivedSign)) {
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("success", "0");
                    errorObject.put("message", "校验参数失败，请重试");
                    errorObject.put("error", "校验参数失败，请重试");
                    return errorObject.toString();
                } else {
                    // Only a reply with a matching check stores its timestamp. Replies without
                    // "check" leave the stored time unchanged. Each save gets a fresh id from
                    // UUIDUtils.
                    ApiTimestamp apiTimestamp = new ApiTimestamp();
                    apiTimestamp.setApiName(url);
                    apiTimestamp.setId(UUIDUtils.createId());
                    apiTimestamp.setCreationTime(new Date());
                    apiTimestamp.setModifyTime(new Date());
                    apiTimestamp.setRequestTime(responseMap.get("timestamp") + "");
                    ApiTimestampStore.getInstance().saveTimestamp(apiTimestamp);
                }
            }
        }

        // Returns the raw body text, not the parsed map with "check" removed.
        return res;
    }

    /**
     * Follows the same flow as postWithKeyAndTimeout, with three differences: it never signs the
     * request, it also sends appPlatform, and it reads the reply's timestamp by casting it to Long
     * instead of parsing its text.
     */
    public static String postWithLogging(String url, Map<String, String> params, int timeoutConnection, int timeoutSocket,
            Context context) {
        params.put("platformType", "4");
        params.put("appPlatform", "4");
        params.put("appVersion", String.valueOf(AppUtil.getVersionCode(AppApplication.getInstance())));

        String res = null;

        try {
            if (context != null) {
                // The toasts show the full URL and parameters, then the raw reply.
                ToastHelper.showShortToast(context, "访问参数" + url + params.toString());
            }
            res = postForm(url, params, timeoutConnection, timeoutSocket);
            if (context != null) {
                ToastHelper.showShortToast(context, "返回值" + res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!Validators.isEmpty(res)) {
            Map responseMap = JSONObject.parseObject(res);
            Map<String, Object> tempMap = new HashMap<String, Object>();
            if (responseMap.get("timestamp") != null) {
                ApiTimestamp apiTimestamp = ApiTimestampStore.getInstance().findByApiName(url);
                if (apiTimestamp == null
                        || Validators.isEmpty(apiTimestamp.getRequestTime())
                        || new Date((Long) responseMap.get("timestamp")).after(new Date(Long
                                .parseLong(apiTimestamp.getRequestTime())))) {

                } else {
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("success", "0");
                    errorObject.put("message", "校验时间戳失败，请重试");
                    errorObject.put("error", "校验时间戳失败，请重试");
                    return errorObject.toString();
                }

            }

            if (responseMap.get("check") != null) {
                String receivedSign = (String) responseMap.get("check");
                responseMap.remove("check");
                String checkState = SignUtils2.signParams(responseMap,
                        responseMap.get("timestamp") + "");

                if (!checkState.equals(receivedSign)) {
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("success", "0");
                    errorObject.put("message", "校验参数失败，请重试");
                    errorObject.put("error", "校验参数失败，请重试");
                    return errorObject.toString();
                } else {
                    ApiTimestamp apiTimestamp = new ApiTimestamp();
                    apiTimestamp.setApiName(url);
                    apiTimestamp.setId(UUIDUtils.createId());
                    apiTimestamp.setCreationTime(new Date());
                    apiTimestamp.setModifyTime(new Date());
                    apiTimestamp.setRequestTime(responseMap.get("timestamp") + "");
                    ApiTimestampStore.getInstance().saveTimestamp(apiTimestamp);
                }
            }
        }

        return res;
    }

    public static String postForm(String requestUrl, Map<String, String> params,
            int timeoutConnection, int timeoutSocket) throws IOException {
        // Builds key=value pairs joined by '&', in the map's iteration order, and skips entries
        // with empty values. For example, {a=1, b="x y", c=""} gives "a=1&b=x+y".
        StringBuilder content = new StringBuilder();

        Iterator<Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (!Validators.isEmpty(value)) {
                content.append(key);
                content.append("=");
                // Only values are URL-encoded; keys are sent as given.
                content.append(URLEncoder.encode(value));
                content.append("&");
            }
        }

        if (!params.isEmpty()) {
            // Drops the trailing '&' that the loop leaves after the last pair.
            content.deleteCharAt(content.length() - 1);
        }

        // An empty user agent means no User-agent header is set.
        return httpPost(requestUrl, content.toString(), "utf-8", timeoutConnection, timeoutSocket, "");
    }

    /**
     * http请求，可设置超时时长
     * 
     * @param url
     *            请求地址
     * @param postBody
     *            请求内容
     * @param responseCharset
     *            返回内容的编码,默认值:utf-8
     * @param timeoutForConnectMs
     *            连接超时时长（毫秒），0为无超时时间，-1为默认值
     * @param readTimeoutMs
     *            请求超时时长（毫秒），0为无超时时间，-1为默认值
     * @param userAgent
     *            header的User-Agent
     * @return 响应内容，请求失败时为null
     */
    private static String httpPost(String url, String postBody, String responseCharset,
            int timeoutForConnectMs, int readTimeoutMs, String userAgent) {
        long start = System.currentTimeMillis();
        LogUtils.debug("sxzy", "请求地址:" + url + " 参数:" + postBody);
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String response = null;

        // -1 selects 30000 ms, while 0 is passed through to HttpURLConnection, where it means no
        // timeout.
        if ((-1) == timeoutForConnectMs) {
            timeoutForConnectMs = 30000;
        }

        if ((-1) == readTimeoutMs) {
            readTimeoutMs = 30000;
        }

        if (Validators.isEmpty(responseCharset)) {
            responseCharset = "utf-8";
        }

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setConnectTimeout(timeoutForConnectMs);
            conn.setReadTimeout(readTimeoutMs);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Gzip is requested explicitly, so the body may arrive compressed and is unwrapped
            // below when Content-Encoding says gzip.
            conn.setRequestProperty("Accept-Encoding", "gzip");

            if (!Validators.isEmpty(userAgent)) {
                conn.setRequestProperty("User-agent", userAgent);
            }
            conn.setRequestMethod("POST");

            OutputStream os = conn.getOutputStream();
            // The body is encoded with the platform default charset; only the response charset can
            // be set.
            os.write(postBody.getBytes());
            os.flush();
            os.close();

            // getResponseCode sends the request and waits for the status line.
            LogUtils.debug("sxzy", "HttpURLConnection responseCode." + conn.getResponseCode());

            // 网络编程-客户端处理服务端压缩返回内容
            if ("gzip".equals(conn.getContentEncoding())) { // 内容被gzip压缩
                // The gzip stream is placed under the reader, so text is decoded with
                // responseCharset after decompression.
                GZIPInputStream gzin = new GZIPInputStream(conn.getInputStream());

                reader = new BufferedReader(new InputStreamReader(gzin, responseCharset), 8 * 1024);
            } else { // 未被压缩
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),
                        responseCharset), 8 * 1024);
            }

            StringBuilder buffer = new StringBuilder();
            // Lines are joined with "\n" between them, so the original line endings become "\n"
            // and no trailing newline is kept.
            String line = reader.readLine();
            if (line != null) {
                buffer.append(line);
            }
            String retLine = null;
            while ((retLine = reader.readLine()) != null) {
                buffer.append("\n" + retLine);
            }

            response = buffer.toString();

        } catch (IOException e) {
            // An error status makes getInputStream throw an IOException subtype, so such replies
            // also come back as null.
            LogUtils.error("sxzy", "HTTP请求失败" + e.getMessage());
            e.printStackTrace();

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

            if (conn != null) {
                // The connection is released after the reader is closed.
                conn.disconnect();
            }
        }

        LogUtils.debug("sxzy", "请求结果:" + response);
        LogUtils.debug("sxzy", "请求:" + url + "耗时:" + (System.currentTimeMillis() - start)
                          + "毫秒");

        return response;
    }

    /**
     * A plain post through postForm, without the added platform fields and without any checks on
     * the reply.
     */
    public static String post(String url, Map<String, String> params, int timeoutConnection,
            int timeoutSocket) throws IOException {
        return postForm(url, params, timeoutConnection, timeoutSocket);
    }

    /**
     * get and request with timeouts both delegate to fetchUrl.
     */
    public static String get(String url, int connTimeout, int soTimeout) throws IOException {
        return fetchUrl(url, connTimeout, soTimeout);
    }

    public static String request(String url, int connTimeout, int soTimeout) throws IOException {
        return fetchUrl(url, connTimeout, soTimeout);
    }

    public static String fetchUrl(String url, int connTimeout, int soTimeout) throws IOException {
        LogUtils.debug("sxzy", url);
        // Logs the URL, then delegates to the library's requestURL with utf-8.
        return HttpUtils.requestURL(url, "utf-8", connTimeout, soTimeout);
    }
}
