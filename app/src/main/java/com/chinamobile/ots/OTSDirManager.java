/*
 * Builds every OTS storage path as a constant under a version folder, /ots/<OTS_VERSION_CODE>, and
 * creates those folders on external storage. The constants hold paths relative to the storage
 * root, and getFullPath turns them into absolute paths by prefixing SD_PATH. Initializing the
 * class runs checkAllDir once, and initOTSRootDir repeats the same pass on demand. checkDir is the
 * one place where a relative constant becomes a created folder, so a new folder is created only if
 * it is listed in checkAllDir.
 */
package com.chinamobile.ots;

import android.os.Environment;

import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;

/**
 * OTS目录的路径管理类
 *
 */
public class OTSDirManager {
    public final static String LOGVERSION = "_1";

    public final static String OTS_NETWORKDATE_REPORT_MANUAL = "";

    public final static String UPLOAD_STATE_FILENAME = "Upload_State.txt";

    /**
     * Read once when the class is initialized, and every absolute path built by getFullPath uses
     * this value, so a storage location that changes later is not picked up.
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    // 使用该版本号作为sd卡文件夹目录
    public static String OTS_VERSION_CODE = "2.0.0";

    //OTS根目录及其子目录
    public final static String OTS_ROOT_DIR = "/ots";
    /**
     * Example with the default version and the Android separator "/": "/ots" + "/" + "2.0.0" gives
     * "/ots/2.0.0", so OTS_LOG_DIR becomes "/ots/2.0.0/log" and OTS_PCAP_DIR
     * "/ots/2.0.0/log/pcap".
     */
    public final static String OTS_VERSION_DIR = OTS_ROOT_DIR + File.separator + OTS_VERSION_CODE;
    public final static String OTS_AD_DIR = OTS_VERSION_DIR + File.separator + "ad";
    public final static String OTS_LOG_DIR = OTS_VERSION_DIR + File.separator + "log";
    public static final String OTS_TEMP_DIR = OTS_VERSION_DIR + File.separator + "temp";
    public final static String OTS_TASK_DIR = OTS_VERSION_DIR + File.separator + "task";
    public static final String OTS_SYNCCASE_DIR = OTS_VERSION_DIR + File.separator + "synccase";
    public static final String OTS_PLAN_DIR = OTS_VERSION_DIR + "/plan";
    public final static String OTS_DATA_DIR = OTS_VERSION_DIR + "/data";
    public final static String OTS_REPORT_DIR = OTS_VERSION_DIR + "/detail_report";//自动/远程汇报目录
    public final static String OTS_UPLOAD_DIR = OTS_VERSION_DIR + File.separator + "upload";
    public final static String OTS_UPLOADWAV_DIR = OTS_VERSION_DIR + File.separator + "uploadReceivewav";
    public final static String OTS_DOWNLOAD_DIR = OTS_VERSION_DIR + File.separator + "download";
    public final static String OTS_RECOMMENDED_DIR = OTS_VERSION_DIR + "/recommended";//推荐用例根目录
    public final static String OTS_RECOMMENDED_CASE_DIR_ZH = OTS_RECOMMENDED_DIR + "/recommendedcases";//推荐用例目录
    public final static String OTS_RECOMMENDED_CASE_DIR_EN = OTS_RECOMMENDED_DIR + "/recommendedcases_en";//推荐用例目录
    //*******自动本地测试报告目录 detail_report/TestCase_Report*************************
    public final static String OTS_CASE_REPORT = OTS_REPORT_DIR + "/TestCase_Report";//单用例
    public final static String OTS_PLAN_REPORT = OTS_REPORT_DIR + "/RemoteTest_Report";//远程任务本地汇报
    //*******自主汇报目录*************************
    public final static String OTS_REPORT_MANUAL = OTS_REPORT_DIR + "/FreeTest_Report";//自主汇报目录
    //*******后台汇报目录*************************
    public final static String OTS_MONITOR_REPORT = OTS_REPORT_DIR + "/SystemMonitorTask_Report";
    //第三方用例执行报告路径
    public final static String OTS_THIRDPART_REPORT = OTS_REPORT_DIR + "/ThirdPart_Report";
    //*******自动测试根目录*************************
    public final static String OTS_PLAN_EXECUTE_DIR = OTS_PLAN_DIR + "/executedir";
    /**
     * These three folders, for single cases, plans and monitor tasks, share the executedir parent
     * under the plan folder.
     */
    public final static String OTS_CASE_EXECUTE_DIR_LOCAL = OTS_PLAN_EXECUTE_DIR + "/case_temp";
    public final static String OTS_PLAN_EXECUTE_DIR_LOCAL = OTS_PLAN_EXECUTE_DIR + "/plan_temp";
    public final static String OTS_MONITOR_EXECUTE_DIR_LOCAL = OTS_PLAN_EXECUTE_DIR + "/monitor_temp";
    public final static String OTS_CAPACITY_DIR = OTS_DATA_DIR + "/capacities";
    public final static String OTS_STORE_RESOURCE_DIR = OTS_DATA_DIR + "/storeResource";
    public final static String OTS_SYNCCASE_QUICKTEST_DIR = OTS_SYNCCASE_DIR + File.separator + "quicktest";
    /**
     * This path and OTS_VIDEO_REPORT sit under a fixed sub-folder of the case report directory,
     * and checkAllDir lists both of them but not that intermediate folder itself.
     */
    public final static String OTS_CASE_BROWSE = OTS_CASE_REPORT + "/" + "00000000" + "/" + "web";
    public final static String OTS_VIDEO_REPORT = OTS_CASE_REPORT + "/" + "00000000" + "/" + "video";
    public final static String OTS_FETION_REPORT_MANUAL = OTS_REPORT_MANUAL + "/fetion";
    public final static String OTS_ANSWER_REPORT_MANUAL = OTS_REPORT_MANUAL + "/answer";
    public final static String OTS_OTHER_REPORT_MANUAL = OTS_REPORT_MANUAL + "/other";
    public final static String OTS_MANUAL_REPORT_ZIP_DIR = OTS_VERSION_DIR + File.separator + "manualExecDir" + File.separator + "zip";
    public final static String OTS_PCAP_DIR = OTS_LOG_DIR + File.separator + "pcap";

    public final static String OTS_SITEMAP_FOLDER = OTS_VERSION_DIR + File.separator + "/SiteMap";
    public final static String OTS_SITEMAP_DB_FOLDER = OTS_SITEMAP_FOLDER + File.separator + "dataBase";
    //case
    public final static String OTS_CASE_FILE_DIR = OTS_PLAN_DIR + File.separator + "/casefile";
    public final static String OTS_CASE_FILE_SPEEDTEST = OTS_CASE_FILE_DIR + File.separator + "speedtest";
    public final static String OTS_CASE_FILE_BROWSE = OTS_CASE_FILE_DIR + File.separator + "browse";
    public final static String OTS_CASE_FILE_VIDEO = OTS_CASE_FILE_DIR + File.separator + "video";
    public final static String OTS_CASE_FILE_HTTP = OTS_CASE_FILE_DIR + File.separator + "http";
    public final static String OTS_CASE_FILE_FTP = OTS_CASE_FILE_DIR + File.separator + "ftp";
    public final static String OTS_CASE_FILE_TCP = OTS_CASE_FILE_DIR + File.separator + "tcp";
    public final static String OTS_CASE_FILE_UDP = OTS_CASE_FILE_DIR + File.separator + "udp";
    public final static String OTS_CASE_FILE_MONITOR = OTS_CASE_FILE_DIR + File.separator + "monitor";
    public final static String OTS_CASE_FILE_DNS = OTS_CASE_FILE_DIR + File.separator + "dns";
    public final static String OTS_CASE_FILE_TRACEROUTE = OTS_CASE_FILE_DIR + File.separator + "traceroute";
    public final static String OTS_CASE_FILE_PING = OTS_CASE_FILE_DIR + File.separator + "ping";
    public final static String OTS_CASE_FILE_NETWORKLINGERING = OTS_CASE_FILE_DIR + File.separator + "reside";
    public final static String OTS_CASE_FILE_EMAIL = OTS_CASE_FILE_DIR + File.separator + "email";
    public final static String OTS_CASE_FILE_DIAL = OTS_CASE_FILE_DIR + File.separator + "dial";
    public final static String OTS_CASE_FILE_ANSWER = OTS_CASE_FILE_DIR + File.separator + "answer";
    public final static String OTS_CASE_FILE_SMS = OTS_CASE_FILE_DIR + File.separator + "sms";
    public final static String OTS_CASE_FILE_MMS = OTS_CASE_FILE_DIR + File.separator + "mms";
    public final static String OTS_CASE_FILE_PCAP = OTS_CASE_FILE_DIR + File.separator + "pcap";
    public final static String OTS_CASE_FILE_DIAL_NEW = OTS_CASE_FILE_DIR + File.separator + "dial_new";
    public final static String OTS_CASE_FILE_ANSWER_NEW = OTS_CASE_FILE_DIR + File.separator + "answer_new";
    //***********自主测试报告相关路径****************
    public final static String OTS_MONITOR_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "monitor";
    public final static String OTS_SPEEDTEST_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "speedtest";
    public final static String OTS_NETWORKLINGERING_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "reside";
    /**
     * With the separator "/" this resolves to the same string as OTS_TEMP_DIR, so checkAllDir asks
     * for that folder twice.
     */
    public final static String OTS_TEMP = OTS_VERSION_DIR + "/temp";//临时文件目录
    public final static String OTS_CASE_FILE_BUILDIN = OTS_CASE_FILE_DIR + "/buildin";
    public final static String OTS_DNS_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "dns";
    public final static String OTS_PING_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "ping";
    /**
     * Ends in zip/zip, one level below OTS_MANUAL_REPORT_ZIP_DIR, and only this deeper path is
     * passed to checkAllDir.
     */
    public final static String OTS_MANUAL_REPORT_ZIP = OTS_MANUAL_REPORT_ZIP_DIR + "/zip";

    static {
        // Runs when the class is initialized, for example on the first method call or the first
        // read of a path derived from OTS_VERSION_CODE, File.separator or SD_PATH. Under Java's
        // constant rules, reading a plain literal constant such as OTS_ROOT_DIR or
        // UPLOAD_STATE_FILENAME does not initialize the class.
        checkAllDir();
    }

    /**
     * 初始化 OTS所有目录，需要添加初始化新的目录
     */
    public static boolean initOTSRootDir() {
        // Redoes the full creation pass first and then requests the root again. The boolean comes
        // only from this root request, so a failure for any other folder is not reported to the
        // caller.
        checkAllDir();
        return FileUtils.createDirIfNotExists(getFullPath(OTS_ROOT_DIR));
    }

    public static void checkAllDir() {
        // Every entry is relative and is made absolute inside checkDir. Constants left out of this
        // list, such as OTS_UPLOADWAV_DIR and OTS_MANUAL_REPORT_ZIP_DIR, are only path values and
        // are not created by this class.
        checkDir(
                OTS_ROOT_DIR,
                OTS_VERSION_DIR,
                OTS_LOG_DIR,
                OTS_TEMP_DIR,
                OTS_TASK_DIR,
                OTS_SYNCCASE_DIR,
                OTS_PLAN_DIR,
                OTS_DATA_DIR,
                OTS_REPORT_DIR,
                OTS_UPLOAD_DIR,
                OTS_CASE_REPORT,
                OTS_PLAN_REPORT,
                OTS_PLAN_EXECUTE_DIR,
                OTS_CASE_EXECUTE_DIR_LOCAL,
                OTS_PLAN_EXECUTE_DIR_LOCAL,
                OTS_MONITOR_EXECUTE_DIR_LOCAL,
                OTS_REPORT_MANUAL,
                OTS_VIDEO_REPORT,
                OTS_CASE_BROWSE,
                OTS_MONITOR_REPORT,
                OTS_PCAP_DIR,
                OTS_FETION_REPORT_MANUAL,
                OTS_RECOMMENDED_DIR,
                OTS_SITEMAP_FOLDER,
                OTS_SITEMAP_DB_FOLDER,
                OTS_CASE_FILE_DIR,
                OTS_CASE_FILE_SPEEDTEST,
                OTS_CASE_FILE_BROWSE,
                OTS_CASE_FILE_VIDEO,
                OTS_CASE_FILE_HTTP,
                OTS_CASE_FILE_FTP,
                OTS_CASE_FILE_TCP,
                OTS_CASE_FILE_UDP,
                OTS_CASE_FILE_MONITOR,
                OTS_CASE_FILE_DNS,
                OTS_CASE_FILE_TRACEROUTE,
                OTS_CASE_FILE_PING,
                OTS_CASE_FILE_NETWORKLINGERING,
                OTS_CASE_FILE_EMAIL,
                OTS_CASE_FILE_DIAL,
                OTS_CASE_FILE_ANSWER,
                OTS_CASE_FILE_SMS,
                OTS_CASE_FILE_MMS,
                OTS_CASE_FILE_PCAP,
                OTS_CASE_FILE_BUILDIN,
                OTS_CAPACITY_DIR,
                OTS_DOWNLOAD_DIR,
                OTS_STORE_RESOURCE_DIR,
                OTS_SYNCCASE_QUICKTEST_DIR,
                OTS_OTHER_REPORT_MANUAL,
                OTS_ANSWER_REPORT_MANUAL,
                OTS_THIRDPART_REPORT,
                OTS_MONITOR_REPORT_MANUAL,
                OTS_DNS_REPORT_MANUAL,
                OTS_PING_REPORT_MANUAL,
                OTS_NETWORKLINGERING_REPORT_MANUAL,
                OTS_TEMP,
                OTS_SPEEDTEST_REPORT_MANUAL,
                OTS_MANUAL_REPORT_ZIP,
                OTS_RECOMMENDED_CASE_DIR_ZH,
                OTS_RECOMMENDED_CASE_DIR_EN,
                OTS_CASE_FILE_DIAL_NEW,
                OTS_CASE_FILE_ANSWER_NEW,
                OTS_AD_DIR

        );
    }

    /**
     * Each entry is resolved with getFullPath and handed to FileUtils.createDirIfNotExists. The
     * result of each call is ignored, so one folder that cannot be created does not stop the rest.
     * An empty argument list does nothing, and a null entry throws NullPointerException from
     * startsWith in getFullPath.
     */
    public static void checkDir(String... dirs) {
        for (String dir : dirs) {
            FileUtils.createDirIfNotExists(getFullPath(dir));
        }
    }

    /**
     * 获取完整目录
     */
    public static String getFullPath(String path) {
        //相对路径
        if (!path.startsWith(File.separator)) {
            // Example: "ots/log" becomes "/ots/log", so the SD_PATH prefix added below always
            // meets a separator.
            path = File.separator + path;
        }

        //绝对路径
        if (!path.startsWith(SD_PATH)) {
            // Example: "/ots/log" becomes SD_PATH + "/ots/log". A path that already starts with
            // SD_PATH skips this step, so resolving an absolute path again does not double the
            // prefix.
            path = SD_PATH + path;
        }

        return path;
    }
}
