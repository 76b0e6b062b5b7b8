/*
 * Fetches server, device, license, web-list and video-list settings as JSON text over HTTP GET.
 * Each response is cached in the private SharedPreferences file cloudInfo.xml under a key per
 * type. UriFactory builds the request URLs from static base URLs, and updateCTPServer can
 * overwrite those bases for every instance. The get* methods read the cache and, depending on the
 * method, fetch fresh data; the update* methods always fetch and store. Requests made on the main
 * thread run on a joined CloudFetchThread, and updateAll runs a full refresh through updater,
 * reporting failure if any fetch comes back empty.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Looper;

import com.chinamobile.ots.saga.url.SagaUrl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类主要负责获取服务器地址信息，包括从配置文件中获取，同时也可从平台获取。
 */
public class CloudInfoObtainManager {

    /**
     * 所有测试的请求服务器
     */
    public static final String ALLTESTSERVER = "all";
    /**
     * CTP服务器的键名
     */
    public static final String CTPSERVER = "ctp";
    /**
     * FTP测试服务器的键名
     */
    public static final String FTPSERVER = "ftp";
    /**
     * Language codes accepted by the license, video and web methods; any other value falls back to
     * the Chinese parameter.
     */
    public static final String LANGUAGE_PARAM = "zh";
    public static final String LANGUAGE_PARAM_EN = "en";
    /**
     * License请求参数：101是中文，10001是英文
     */
    public static final int LICENSE_PARAM = 101;

    public static final int LICENSE_PARAM_EN = 10001;
    /**
     * 数据存储所用Value的键名
     */
    public static final String LICENSEINFOJSON = "license";

    public static final String SPEEDTESTSERVER = "speedtest";
    /**
     * Preference keys under which the video-list and web-list responses are stored.
     */
    public static final String VIDEOJSON = "video";
    public static final String WEBJSON = "web";
    /**
     * The base URLs are static, so updateCTPServer changes them for all instances and every later
     * request; UriFactory appends one parameter to each.
     */
    static String deviceInfoUrl = SagaUrl.ResourceUpdateUrl.DEVICE_INFO;
    /**
     * Set by getInstance and cleared by releaseResource. The public constructor builds separate
     * instances that share the same preferences file.
     */
    private static CloudInfoObtainManager instance = null;
    static String rootOrgsUrl = SagaUrl.ResourceUpdateUrl.ROOT_ORGS;
    static String serverInfoUrl = SagaUrl.ResourceUpdateUrl.SERVER_INFO;
    static String videoListUrl = SagaUrl.ResourceUpdateUrl.VIDEO_LIST;
    static String webListUrl = SagaUrl.ResourceUpdateUrl.WEB_LIST;
    private Context mContext = null;
    /**
     * Several methods rebuild this from mContext when it is null, so those methods need a live
     * context and must run before releaseResource; getDeviceListJsonStr returns "" once the
     * context is gone.
     */
    SharedPreferences prefs = null;

    private CloudInfoObtainManager() {
    }

    public CloudInfoObtainManager(Context context) {
        mContext = context;
        prefs = mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when neither mobile data nor Wi-Fi reports CONNECTED, when the status is not 200,
     * or when there is no body. Lines are joined without separators, so a body "a\nb" gives "ab".
     */
    final String httpGet(String downloadURL) {
        try {
            String response = "";
            String dataOn = UtilsMethod.getDataState(mContext);
            String wifiOn = UtilsMethod.getWifiState(mContext);
            if (dataOn.equalsIgnoreCase("CONNECTED")
                    || wifiOn.equalsIgnoreCase("CONNECTED")) {

                // 设置超时的时间参数
                HttpParams httpParameters = new BasicHttpParams();
                // Connecting and reading each time out after 3 seconds, which also bounds how long
                // a joined CloudFetchThread blocks per phase.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                HttpConnectionParams.setSoTimeout(httpParameters, 3000);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpGet httpget = new HttpGet(downloadURL);// 新建一个get请求
                HttpResponse httpResponse = httpclient.execute(httpget);
                if (httpResponse != null) {
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = httpResponse.getEntity().getContent();

                        if (inputStream != null) {
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(inputStream));
                            String line = "";
                            while ((line = reader.readLine()) != null) {
                                response += line;
                            }
                        }
                    }
                }
            }
            return response;
        } catch (Throwable ex) {
            // sneakyThrow lets checked exceptions such as IOException leave a method that declares
            // none; the callers here catch Exception to absorb them.
            throw CloudInfoObtainManager.<RuntimeException>sneakyThrow(ex);
        }
    }

    /**
     * Removes every cached key, not just one type; commit writes to disk before returning.
     */
    private synchronized void clearData() {
        if (prefs == null) {
            prefs = mContext.getSharedPreferences("cloudInfo.xml",
                    Context.MODE_PRIVATE);
        }
        Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The Context passed on the first call is kept; later calls ignore their argument until
     * releaseResource resets instance.
     */
    public static synchronized CloudInfoObtainManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudInfoObtainManager.class) {
                if (instance == null) {
                    instance = new CloudInfoObtainManager(context);
                }
            }
        }
        return instance;
    }

    private synchronized void saveData(String key, String value) {
        if (prefs == null) {
            prefs = mContext.getSharedPreferences("cloudInfo.xml",
                    Context.MODE_PRIVATE);
        }
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void clear() {
        clearData();
    }

    /**
     * 获取CTP服务器设定
     *
     * @param refresh 当没有记录时是否主动进行更新操作
     */
    public String getCloudServerJsonStr(boolean refresh) {
        if (prefs == null) {
            prefs = mContext.getSharedPreferences("cloudInfo.xml",
                    Context.MODE_PRIVATE);
        }
        // The network is used only when refresh is true and nothing is cached. An empty fetch
        // result is saved as well, so the next refreshing call tries again.
        String cloudJsonStr = prefs.getString(CTPSERVER, "");
        if (refresh) {
            if (cloudJsonStr == null || cloudJsonStr.equals(""))
                try {
                    cloudJsonStr = getInfoFromCloud(UriFactory
                            .getCTPServerFullUri(CTPSERVER));
                    saveData(CTPSERVER, cloudJsonStr);
                } catch (Exception e) {
                }
        }
        return cloudJsonStr;

    }

    /**
     * 获取已记录的设定
     *
     * @param hardName 硬件型号
     */
    public synchronized String getDeviceListJsonStr(String hardName) {
        if (mContext == null) {
            return "";
        } else {
            if (prefs == null)
                prefs = mContext.getSharedPreferences("cloudInfo.xml",
                        Context.MODE_PRIVATE);
            // Returns what updateBasic saved under this same hardware name, or "" if nothing was
            // saved.
            return prefs.getString(hardName, "");
        }
    }

    public String getInfoFromCloud(final String urlStr) {
        String resp = "";

        // Android forbids network access on the main thread, so the request runs on a helper
        // thread. Joining it still blocks the main thread for up to the HTTP timeouts. On that
        // path failures come back as "" instead of throwing, while off the main thread httpGet's
        // exceptions reach the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 主线程中不进行网络请求，在子线程中获取并等待结果
            CloudFetchThread ta = new CloudFetchThread(this, urlStr);
            ta.start();
            try {
                ta.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            resp = ta.getResult();
        } else {
            resp = httpGet(urlStr);
        }

        return resp;
    }

    /**
     * 获取License信息
     */
    public String getLicenseJsonStr(String language) {
        // Always fetches; the cached copy is returned only if the fetch throws. On the main thread
        // a failed fetch returns "", which is then saved over the cache. Unlike the other getters
        // this reads prefs without rebuilding it.
        int param = 101;
        if (language.equals(LANGUAGE_PARAM_EN)) {
            param = 10001;
        } else if (language.equals(LANGUAGE_PARAM)) {
            param = 101;
        }
        String licenseInfoJsonStr = prefs.getString(LICENSEINFOJSON, "");
        try {
            licenseInfoJsonStr = getInfoFromCloud(UriFactory
                    .getLicenseInfoUri(param));
            saveData(LICENSEINFOJSON, licenseInfoJsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return licenseInfoJsonStr;
    }

    /**
     * 从传入的json字符串中获取到接收方或召回服务器信息
     *
     * @param cloudServer 服务器
     * @param type        传入的类型如speedtest_tcp_server或者ftp_test_server或者speedtest_udp_server
     * @return data 服务器信息列表
     */
    public List getServerObjects(String cloudServer, String type) {
        // Expects {status, message, detail: {type: [{id, name, value}]}}. An empty list comes back
        // when message is not 成功. On a missing key or malformed JSON, the items added before the
        // error are returned.
        List out = new ArrayList();
        if (cloudServer.equals("")) return out;
        try {
            JSONObject serObject = new JSONObject(cloudServer);
            // The status value is ignored; the call only fails when the key is missing or not
            // numeric.
            serObject.getInt("status");
            final String st = serObject.getString("message");

            if (st.equals("成功")) {

                JSONObject detail = serObject.getJSONObject("detail");
                JSONArray jArray = detail.getJSONArray(type);

                for (int i = 0; i < jArray.length(); i++) {
                    ServerObject unit = new ServerObject(this);
                    JSONObject jobj = jArray.getJSONObject(i);
                    unit.id = jobj.getString("id");
                    unit.name = jobj.getString("name");
                    unit.value = jobj.getString("value");
                    out.add(unit);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return out;
    }

    /**
     * 获取接受方或召回服务器设定
     *
     * @param type        服务器
     * @param willRequest 当记录为空时是否直接向CTP服务器获取相应设定
     */
    public String getTestServerJsonStr(String type, boolean willRequest) {
        if (prefs == null) {
            prefs = mContext.getSharedPreferences("cloudInfo.xml",
                    Context.MODE_PRIVATE);
        }
        // Same cache-then-fetch rule as getCloudServerJsonStr, with the type itself as the key,
        // e.g. type "all" is stored under "all".
        String cloudJsonStr = prefs.getString(type, "");
        if (willRequest) {
            if (cloudJsonStr == null || cloudJsonStr.equals(""))
                try {
                    cloudJsonStr = getInfoFromCloud(UriFactory
                            .getTestServerFullUri(type));
                    saveData(type, cloudJsonStr);
                } catch (Exception e) {
                }
        }
        return cloudJsonStr;
    }

    /**
     * 获取视频URL地址信息
     */
    public String getVideoJsonStr(String language) {
        // param is "en" only for exactly "en" and "zh" otherwise. As with the license getter, a
        // fetch result always replaces the cache.
        String param = "zh";
        if (language.equals(LANGUAGE_PARAM_EN)) {
            param = LANGUAGE_PARAM_EN;
        } else if (language.equals(LANGUAGE_PARAM)) {
            param = LANGUAGE_PARAM;
        }
        String videoJsonStr = prefs.getString(VIDEOJSON, "");
        try {
            videoJsonStr = getInfoFromCloud(UriFactory.getVideoUri(param));
            saveData(VIDEOJSON, videoJsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoJsonStr;
    }

    /**
     * 获取WEB URL地址信息
     */
    public String getWebJsonStr(String language) {
        String param = "zh";
        if (language.equals(LANGUAGE_PARAM_EN)) {
            param = LANGUAGE_PARAM_EN;
        } else if (language.equals(LANGUAGE_PARAM)) {
            param = LANGUAGE_PARAM;
        }
        String webJsonStr = prefs.getString(WEBJSON, "");
        try {
            webJsonStr = getInfoFromCloud(UriFactory.getWebUri(param));
            saveData(WEBJSON, webJsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return webJsonStr;
    }

    /**
     * Resets the singleton so the next getInstance builds a new one; references already handed out
     * keep working on a null context.
     */
    public synchronized void releaseResource() {
        instance = null;
        mContext = null;
        prefs = null;
    }

    /**
     * 更新所有设定
     *
     * @param hardName 硬件型号
     * @param needJoin 是否在新线程中执行更新
     */

    public boolean updateAll(String hardName, boolean needJoin) {
        // With needJoin true the work runs on a new thread, and isCrash is read after joining
        // it. With false it runs on the calling thread before isCrash is read.
        updater myupdater = new updater(this, hardName);

        if (needJoin) {
            myupdater.start();
            try {
                myupdater.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag and reports failure without reading isCrash, even
                // though the updater thread may still be running.
                Thread.currentThread().interrupt();
                return false;
            }
        } else
            myupdater.run();

        return !myupdater.isCrash();
    }

    /**
     * Stores the device info under the hardware name itself, where getDeviceListJsonStr reads it.
     * Returns false only when the fetch throws, so an empty response counts as success here.
     */
    public boolean updateBasic(String version) {
        boolean result = true;
        try {
            String ret = getInfoFromCloud(UriFactory
                    .getDeviceListFullUri(version));
            saveData(version, ret);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * 更新CTP服务器地址信息
     *
     * @param ip   服务器地址
     * @param port 服务器端口
     */
    public void updateCTPServer(String ip, String port) {
        serverInfoUrl = "http://" + ip + ":" + port + "/ctp/getServerInfo.do?type=";
        deviceInfoUrl = "http://" + ip + ":" + port + "/ctp/device/findDeviceInfor.do?deviceModel=";
        rootOrgsUrl = "http://" + ip + ":" + port + "/ctp/orginfo/v3/query/getRootOrgs.do?cmp=";
        webListUrl = "http://" + ip + ":" + port + "/ctp/sagav3/resource/getGlobalRes.do?type=weblist_";
        videoListUrl = "http://" + ip + ":" + port + "/ctp/sagav3/resource/getGlobalRes.do?type=videolist_";

    }

    /**
     * 获取CTP服务器设定
     */
    public String updateCloudServerJsonStr() {
        // Unlike getCloudServerJsonStr this always fetches and overwrites the cache, even with an
        // empty response; it returns "" when the fetch throws.
        String cloudJsonStr = "";
        try {
            cloudJsonStr = getInfoFromCloud(UriFactory.getCTPServerFullUri(CTPSERVER));
            saveData(CTPSERVER, cloudJsonStr);
        } catch (Exception e) {
        }
        return cloudJsonStr;
    }

    /**
     * 获取License信息
     */
    public String updateLicenseJsonStr(String language) {
        // Same language mapping as getLicenseJsonStr, but it returns "" instead of the cached copy
        // when the fetch throws.
        int param = 101;
        if (language.equals(LANGUAGE_PARAM_EN)) {
            param = 10001;
        } else if (language.equals(LANGUAGE_PARAM)) {
            param = 101;
        }
        String licenseInfoJsonStr = "";
        try {
            licenseInfoJsonStr = getInfoFromCloud(UriFactory
                    .getLicenseInfoUri(param));
            saveData(LICENSEINFOJSON, licenseInfoJsonStr);
        } catch (Exception e) {

        }
        return licenseInfoJsonStr;
    }

    /**
     * 获取接受方或召回服务器设定
     *
     * @param type 服务器类型
     */
    public String updateTestServerJsonStr(String type) {
        String cloudJsonStr = "";
        try {
            cloudJsonStr = getInfoFromCloud(UriFactory.getTestServerFullUri(type));
            saveData(type, cloudJsonStr);
        } catch (Exception e) {
        }
        return cloudJsonStr;
    }

    /**
     * 获取WEB视频地址信息
     */
    public String updateVideoJsonStr(String language) {
        String param = "zh";
        if (language.equals(LANGUAGE_PARAM_EN)) {
            param = LANGUAGE_PARAM_EN;
        } else if (language.equals(LANGUAGE_PARAM)) {
            param = LANGUAGE_PARAM;
        }
        String videoJsonStr = "";
        try {
            videoJsonStr = getInfoFromCloud(UriFactory.getVideoUri(param));
            saveData(VIDEOJSON, videoJsonStr);
        } catch (Exception e) {
        }
        return videoJsonStr;
    }

    /**
     * 获取WEBLIST地址信息
     */
    public String updateWebJsonStr(String language) {
        String param = "zh";
        if (language.equals(LANGUAGE_PARAM_EN)) {
            param = LANGUAGE_PARAM_EN;
        } else if (language.equals(LANGUAGE_PARAM)) {
            param = LANGUAGE_PARAM;
        }
        String webJsonStr = "";
        try {
            webJsonStr = getInfoFromCloud(UriFactory.getWebUri(param));
            saveData(WEBJSON, webJsonStr);
        } catch (Exception e) {
        }
        return webJsonStr;
    }

    // 不声明受检异常而直接重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // the RuntimeException return type lets callers write "throw".
        throw (T) thrown;
    }

    /**
     * 在子线程中执行请求，join后通过getResult取得应答（失败为""）
     */
    static class CloudFetchThread extends Thread {
        private final CloudInfoObtainManager manager;
        private final String urlStr;
        /**
         * Stays "" if httpGet throws. getInfoFromCloud reads it only after join, which makes this
         * thread's write visible.
         */
        private String result = "";

        CloudFetchThread(CloudInfoObtainManager manager, String urlStr) {
            this.manager = manager;
            this.urlStr = urlStr;
        }

        @Override
        public void run() {
            try {
                result = manager.httpGet(urlStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * 更新所有设定，有一项取不到内容即记为失败
     */
    static class updater extends Thread {
        private final CloudInfoObtainManager manager;
        private final String hardName;
        /**
         * Written by run and read only after join, or on the same thread when run is called
         * directly.
         */
        private boolean crash = false;

        updater(CloudInfoObtainManager manager, String hardName) {
            this.manager = manager;
            this.hardName = hardName;
        }

        @Override
        public void run() {
            // Runs in a fixed order and keeps going after a failure, so every item is attempted.
            // All requests use "zh" and test server type "all". Device info is judged by
            // updateBasic's result, not by empty content.
            crash = false;
            check(manager.updateCloudServerJsonStr());
            if (!manager.updateBasic(hardName)) {
                crash = true;
            }
            check(manager.updateLicenseJsonStr(LANGUAGE_PARAM));
            check(manager.updateTestServerJsonStr(ALLTESTSERVER));
            check(manager.updateVideoJsonStr(LANGUAGE_PARAM));
            check(manager.updateWebJsonStr(LANGUAGE_PARAM));
        }

        private void check(String content) {
            if (content == null || content.equals("")) {
                crash = true;
            }
        }

        public boolean isCrash() {
            return crash;
        }
    }

    public static class ServerObject {
        public String id;
        public String name;
        public String value;
        final CloudInfoObtainManager manager;

        public ServerObject(CloudInfoObtainManager manager) {
            super();
            this.manager = manager;
        }
    }

    public static class UriFactory {
        // 0、1：服务器信息；2：设备信息；3：License信息；4：WEB列表；5：视频列表
        private static String getUrlForType(int type) {
            String myUrl = "";
            switch (type) {
                case 0:
                    myUrl = CloudInfoObtainManager.serverInfoUrl;
                    break;
                case 1:
                    myUrl = CloudInfoObtainManager.serverInfoUrl;
                    break;
                case 2:
                    myUrl = CloudInfoObtainManager.deviceInfoUrl;
                    break;
                case 3:
                    // Type 3, used by getLicenseInfoUri, maps to rootOrgsUrl. An unknown type
                    // gives "", so the URI becomes just the suffix.
                    myUrl = CloudInfoObtainManager.rootOrgsUrl;
                    break;
                case 4:
                    myUrl = CloudInfoObtainManager.webListUrl;
                    break;
                case 5:
                    myUrl = CloudInfoObtainManager.videoListUrl;
                    break;
                default:
                    break;
            }
            return myUrl;
        }

        public static String getCTPServerFullUri(String key) {
            return getUrlForType(0) + key;
        }

        public static String getDeviceListFullUri(String ver) {
            // Only spaces are escaped, e.g. "Model X 1" becomes "Model%20X%201"; other reserved
            // characters pass through unchanged.
            if (ver.contains(" ")) {
                ver = ver.replace(" ", "%20");

            }
            return getUrlForType(2) + ver;
        }

        public static String getLicenseInfoUri(int type) {
            // The int is appended as decimal text, e.g. 101 gives the base URL followed by "101".
            return getUrlForType(3) + type;
        }

        public static String getTestServerFullUri(String key) {
            return getUrlForType(1) + key;
        }

        public static String getVideoUri(String language) {
            return getUrlForType(5) + language;
        }

        public static String getWebUri(String language) {
            return getUrlForType(4) + language;
        }

    }

}
