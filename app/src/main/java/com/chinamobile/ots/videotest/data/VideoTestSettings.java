/*
 * Process-wide mutable settings and shared state for the video test, held in public static fields
 * that any class reads and writes directly. Nested Video holds live progress text, and
 * WebviewContainner holds the lists the result fragment displays and refreshes from.
 */
package com.chinamobile.ots.videotest.data;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.conf.TestTypeManager;
import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;

import java.util.ArrayList;
import java.util.List;

public class VideoTestSettings {

    public static int runTime = 1;

    /**
     * Copied from GlobalConf when this class initialises; a later reassignment of ctpServerIP is
     * not reflected here or in url and OTSCloudServerIP.
     */
    public static String server = GlobalConf.ServerConfiguration.ctpServerIP;
    public static String OTSCloudServerPort = "80";
    /**
     * 120000 ms is two minutes.
     */
    public static int timeout = 120000; //超时时 ms
    public static String url = "http://" + GlobalConf.ServerConfiguration.ctpServerIP + "/video/FamilyAlbum1.html";
    public static String urlName = "http://v.youku.com(视频云同步)";

    public static boolean ifGetUrlFromCloud = false;
    public static String taskitemid = TestTypeManager.OTS_CACAPABILITY_ID_VIDEO;
    public static String linkName = "browsefile.txt";
    public static String taskitemname = TestTypeManager.OTS_CACAPABILITY_TYPE_VIDEO;

    public static boolean isMbps = true;
    public static String OTSSummaryReportDir;
    public static String OTSDetailReportDir;

    public static String OTSCloudServerIP = GlobalConf.ServerConfiguration.ctpServerIP;
    public static UtilInterfaceMethod utilInterfaceMethod = null;
    public static String OTSVersionName;

    public static boolean isPressStop = false;
    public static boolean isTestFinish = false;
    public static String testTitle = "";

    /**
     * Resolves to "_1".
     */
    public static String logVersion = "_" + "1"; // Add the version for log

    public static String testDescription = "N/A";

    public static int showRateOfProgress = 80;

    public static int testTime = 80;

    public static int waitSecondsBeforeStart = 0;

    /**
     * 播放页所属网站：1优酷，2搜狐，8乐视；其他值不做跳转
     */
    public static int playOperator = 0;

    /**
     * The three string accessors synchronise on the Video class, but the fields are public too.
     * isFinsh and isrun have no accessors; isrun is read directly by the result refresh to decide
     * auto-scrolling.
     */
    public static class Video {

        public static String testTime = "";
        public static String currentTime = "";
        public static String currenSpeed = "";
        public static boolean isFinsh = true;
        public static boolean isrun = false;


        public static synchronized String getCurrenSpeed() {
            return currenSpeed;
        }

        public static synchronized String getCurrentTime() {
            return currentTime;
        }

        public static synchronized String getTestTime() {
            return testTime;
        }

        public static synchronized void setCurrenSpeed(String currenSpeed) {
            Video.currenSpeed = currenSpeed;
        }

        public static synchronized void setCurrentTime(String currentTime) {
            Video.currentTime = currentTime;
        }

        public static synchronized void setTestTime(String testTime) {
            Video.testTime = testTime;
        }
    }

    /**
     * resultList is the adapter's backing list in the summary fragment, and detailList is copied
     * into that fragment's info list on every refresh; both are raw, untyped lists.
     */
    public static class WebviewContainner {

        public static List webURLDate = new ArrayList();

        //result
        public static List resultList = new ArrayList();
        public static List detailList = new ArrayList();
    }
}
