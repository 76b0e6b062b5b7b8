/*
 * Static facade for an event logger that writes one CSV file per monitoring session and uploads it
 * at the end. The calls must run in order: initial() fills the shared static identity fields and
 * starts the core library, startEventLogger() creates the monitor, names the file and writes its
 * title line, addEventLogger() or the injected WebView interface appends rows, and
 * stopEventLogger() writes the footer and hands the file to the upload manager. close() clears
 * every field so the whole sequence can run again. All file writes go through the synchronized
 * addLog(), so each line is written whole, in call order.
 */
package com.chinamobile.ots.eventlogger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.OTSLibraryInit;
import com.chinamobile.ots.OTSLibraryInitInfo;
import com.chinamobile.ots.OTSMonitorRecoder;
import com.chinamobile.ots.OTSRegister;
import com.chinamobile.ots.conf.TestTypeManager;
import com.chinamobile.ots.data_record.UserInfoRecorder;
import com.chinamobile.ots.domain.UserMap;
import com.chinamobile.ots.event_record.SummaryRecordControler;
import com.chinamobile.ots.ifunction.EventLoggerJsInterface;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.utils.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OTSEngine {


    /**
     * Default name, replaced in startEventLogger() before any line is written.
     */
    private static String EventLoggerFileName = "USER_EVENT_LOG.csv";
    /**
     * Default directory, replaced by the non-empty path returned from the core library's init().
     */
    private static String EventLoggerFilePath = "mnt/sdcard/";
    private static String APP_ID;
    private static String CHANNEL_ID;
    private static String IMEI;
    private static String APP_VERSION;

    public static final String TAG = OTSEngine.class.getSimpleName();

    private static Context ctx;
    /**
     * Set only at the end of the three-argument initial() and cleared by close(); every other
     * public step checks it.
     */
    private static boolean hasInitial;
    /**
     * Set by startEventLogger(); addEventLogger() and initialWebViewLogger() refuse to run without
     * it.
     */
    private static boolean hasCallMonitor;
    /**
     * Created in startEventLogger(); addEventLogger() and stopEventLogger() read its monitor data.
     */
    private static OTSMonitorRecoder monitorRecoder;


    // 手工注册模式,合并字段:
    public static void registerCTPByUserInfo(HashMap<String, String> map) {
    	// Registration with the core library happens first; the same map is then kept by the
    	// user-info recorder.
    	registerCTP(map);
        UserInfoRecorder.getInstance().record(map);
    }

    /**
     * Only PHONE_NUMBER, PROVINCE_CODE, CITY_CODE and ROLE are read; a missing key passes null to
     * its setter, and the other registration fields are set to "".
     */
    private static void registerCTP(Map<String, String> map) {

        //1、取出userInfo的四个字段
        String phoneNumber = map.get("PHONE_NUMBER");
        String provinceCode = map.get("PROVINCE_CODE");
        String cityCode =  map.get("CITY_CODE");
        String role = map.get("ROLE");

        //2、设置注册信息
        OTSRegister ri = new OTSRegister();
        ri.setDepartment("");
        ri.setDescription("");
        ri.setDistrict(cityCode);
        ri.setOrgCode("");
        ri.setOrgName("");
        ri.setPhoneNum(phoneNumber);
        ri.setProjectCode("");
        ri.setProvince(provinceCode);
        ri.setSubDepartment("");
        ri.setUserRole(role);

        //3、向Core层注册
        OTSLibraryInit.getInstance().registerCTP(ri, null);
    }


    /**
     * context获取写法： appContext = this.getApplicationContext();
     * 注意：方法只允许执行一次
     */
    public static boolean initial(Context context) {


        // A second call returns false and changes nothing until close() clears the flag.
        if (hasInitial) {
            Log.e(TAG, "has been initial already");
            return false;
        }

        // The context is stored first because the package manager lookup below goes through it.
        ctx = context;

        try {
            //从配置文件中读取APP_ID
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);

            // metaData is null when the manifest declares no meta-data, so APP_ID keeps its old
            // value and the package-name fallback below applies.
            if (appInfo.metaData != null) {

                APP_ID = appInfo.metaData.getString("APP_ID");
                CHANNEL_ID = appInfo.metaData.getString("CHANNEL_ID");
            } else {
                Log.e(TAG, "meteData param is not found in manifest");
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup only shows a toast and logs; initialisation continues with the
            // package-name fallback.
            Toast.makeText(ctx, "target package node is not found in manifest", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "找不到" + ctx.getPackageName(), e);
        }

        // isEmpty covers both null and "", so a missing or blank APP_ID entry falls back to the
        // package name.
        if (TextUtils.isEmpty(APP_ID)) {
            //未配置APP_ID时使用包名
            APP_ID = ctx.getPackageName();
        }

        //调用core层的初始化操作
        return initial(ctx, APP_ID, CHANNEL_ID);
        
    }

    /**
     * Can also be called directly; here appId is used as given, with no package-name fallback.
     */
    public static boolean initial(Context context, String appId, String channelId) {

        // Needed for direct callers, since the one-argument overload checks the flag only for its
        // own path.
        if (hasInitial) {
            Log.e(TAG, "has been initial already");
            return false;
        }

        ctx = context;
        APP_ID = appId;
        CHANNEL_ID = channelId;

        //调用core层的初始化操作
        
        OTSLibraryInitInfo initInfo = new OTSLibraryInitInfo();

        initInfo.setAppID(APP_ID);
        initInfo.setAppName("");
        // ComponentUtil returns "" when the version name can't be read, so APP_VERSION is never
        // null after this line.
        APP_VERSION = ComponentUtil.getAPPVersionName(context, context.getPackageName());
        initInfo.setAppVersion(APP_VERSION);
        initInfo.setDescription("校讯通");
        initInfo.setDistrict("");
        initInfo.setPhoneNum("");
        initInfo.setProjectCode("");
        initInfo.setProvince("");
        // The core init returns the directory for report files; a null or empty result keeps the
        // previous directory.
        String filePath = OTSLibraryInit.getInstance().init(ctx, initInfo);
        if (!TextUtils.isEmpty(filePath)) {
            EventLoggerFilePath = filePath;
        }

        // The flag is set only after core init returns, so an exception from init leaves the
        // engine uninitialised.
        hasInitial = true;
        return hasInitial;
    }

    /**
     * 生成追踪ID（当前时间戳）
     */
    public static long registEventLogger(UserMap map) {
        // The ID is only the current time in milliseconds, so two calls within the same
        // millisecond return the same value.
        long tracerID = System.currentTimeMillis();
        return tracerID;
    }

    /**
     * 为WebView注入名为eventLoggerJs的JS接口
     *
     * @param webview
     */
    public static void initialWebViewLogger(WebView webview) {

        // Both initial() and startEventLogger() must have run; otherwise the JS interface is not
        // injected and the call only logs.
        if (!hasInitial) {
            Log.e(TAG, "please call initial() first");
            return;
        } else if (!hasCallMonitor) {
            Log.e(TAG, "please call startEventLogger() first");
            return;
        }

        // Page scripts reach the interface object under the name eventLoggerJs.
        webview.addJavascriptInterface(new EventLoggerJsInterface(), "eventLoggerJs");

    }

    /**
     * 唤醒eventLogger,以便监测页面事件
     */
    public static void startEventLogger() {

        // Uninitialised, or already started: both cases only log, so the file name and title line
        // are set up once per session.
        if (!hasInitial) {
            Log.e(TAG, "please call initial() first");
            return;

        } else if (hasCallMonitor) {
            Log.e(TAG, "has wake up monitor already");
            return;
        }

        //开启监控
        monitorRecoder = new OTSMonitorRecoder(ctx);
        // Start-of-session monitor data is captured before the file is named.
        monitorRecoder.recordAtBeging();
        // Timestamp name of 14 digits plus the suffix; the core library's report-name prefix
        // replaces it below.
        EventLoggerFileName = DateFormater.format4(System.currentTimeMillis()) + ".eventlogger.csv";

        String name = OTSLibraryInit.getInstance().getPrefixOfReportName() + ".eventlogger.csv";
        if (!TextUtils.isEmpty(name)) {
            EventLoggerFileName = name;
        }

        hasCallMonitor = true;
        TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The device ID is kept for both the title line and the footer written in
        // stopEventLogger().
        IMEI = mTelephonyManager.getDeviceId();
        String title = JsonUtils.getFileTitle(APP_ID, CHANNEL_ID, IMEI, APP_VERSION);
        // Passing null for both maps selects the branch in addLog() that writes the given text as
        // a whole line.
        addLog(null, null, title); //新建文件时写入标题


    }

    /**
     * 写入一条事件日志（附带监控信息）
     */
    public static void addEventLogger(Map<String, String> map) {

        // Rows are dropped, with only a log message, when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.e(TAG,
                    "can not write to SDcard , it's generally caused by a lack of permissions");
            return; // 无读写权限
        }

        if (!(hasInitial && hasCallMonitor)) {
            Log.e(TAG, "initial environment is not ready or monitor is not work");
            return;
        }

        // Each row carries a fresh snapshot of the monitor data alongside the caller's event map.
        Map<String, String> monitorMap = monitorRecoder.getMonitorMap();
        addLog(map, monitorMap, null);

    }

    /**
     * 关闭监测，保存监测数据并上报。
     */
    public static void stopEventLogger() {

        if (!hasCallMonitor && !hasInitial) {
            Log.e(TAG, "has stopped monitor already");
        }

        // The empty map is the fallback when recordAtEnding() throws, so a footer is still
        // written.
        Map<String, String> endRecord = new LinkedHashMap<String, String>();
        try {
            endRecord = monitorRecoder.recordAtEnding();
        } catch (Exception e) {
            Log.e(TAG, "recordAtEnding exception-->" + e.getMessage());
        }
        // The footer goes through addLog() and is written before the upload below reads the file.
        addLog(null, null, JsonUtils.getFileEnd(endRecord, APP_ID, CHANNEL_ID, IMEI, APP_VERSION));

        // Target directory passed to the upload manager, under external storage.
        String monitor_report_upload_path = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;

        List<String> filePaths = new ArrayList<String>();
        // Only the current session's file is uploaded, built from the same directory and name that
        // addLog() writes to.
        filePaths.add(EventLoggerFilePath + File.separator + EventLoggerFileName);

        UploadReportManager.getInstance().uploadResult(APP_ID, TestTypeManager.OTS_CACAPABILITY_TYPE_MONITOR, filePaths,
                monitor_report_upload_path, true, true, false);

    }

    /**
     * 关闭 EventLogger
     *
     */
    public static void close() {
        if (monitorRecoder != null) {
            monitorRecoder.clear();
        }

        // Resetting the flags lets initial() and startEventLogger() run again after close.
        hasInitial = false;
        ctx = null;
        APP_ID = null;
        CHANNEL_ID = null;
        IMEI = null;
        APP_VERSION = null;
        hasCallMonitor = false; //重置是否调用过"唤醒eventlogger"操作
        //关闭 埋点日志的容器
        SummaryRecordControler.release();

        //关闭core层的相关操作
        OTSLibraryInit.getInstance().close();
    }

    /**
     * The line is written on the caller's thread inside the lock, so lines land in call order and
     * the footer is in the file before stopEventLogger() uploads it.
     */
    private synchronized static void addLog(Map<String, String> logMap, Map<String, String> other, String fileTitle) {

        // Final copies allow the anonymous Runnable to capture the arguments.
        final Map<String, String> f_logMap = logMap;
        final Map<String, String> f_other = other;
        final String f_fileTitle = fileTitle;
        // The row time is taken when addLog() is called, before the write.
        final String f_time = JsonUtils.getCurrentTime();

        new Runnable() {
            public void run() {
                // Title and footer calls pass both maps as null; their text is written as is,
                // followed by CRLF.
                if ((f_logMap == null) && (f_other == null)) {
                    String str = f_fileTitle + "\r\n";
                    gb2312Write(EventLoggerFilePath, EventLoggerFileName, str);
                } else {
                    // Event rows join the caller's map, the monitor map and the call time into one
                    // line.
                    String str = JsonUtils.wrapperInfo(f_logMap, f_other, f_time) + "\r\n";
                    gb2312Write(EventLoggerFilePath, EventLoggerFileName, str);
                }

            }
        }.run();
    }


    /**
     * Appends one string to the file in GB2312 encoding, opening and closing the file on each
     * call. Characters that GB2312 can't encode are replaced by String.getBytes.
     */
    protected static void gb2312Write(String fileCatlog, String fileName, String contentStr) {
        FileOutputStream out = null;
        try {
            // Append mode makes the title, rows and footer accumulate in one file across calls.
            out = new FileOutputStream(fileCatlog + File.separator + fileName, true);
            out.write(contentStr.toString().getBytes("GB2312"), 0, contentStr.toString().getBytes("GB2312").length);


        } catch (UnsupportedEncodingException e) {
            // Errors are only printed, so callers can't tell that a line was not written.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // out stays null if the constructor failed, so there is nothing to flush or close.
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
