package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.zenlalio.android.tracker.CoolpadDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * 监控库通用方法（网络、SIM、文件、时间格式）
 */
public class UtilsMethod {

    public static final DecimalFormat decFormat = new DecimalFormat("##0.00");
    public static final SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static void sleepHelper(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 以UTF-8读出整个文件，失败为""
     */
    public static String ReadFile(String path) {
        String content = FileUtils.ReadFile(path, "UTF-8");
        return content == null ? "" : content;
    }

    public static String getAPPVersionName(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getIMSI(Context context) {
        return SIMUtil.getIMSI(context);
    }

    public static String getMNCByIMSI(String IMSI, String disableV) {
        return SIMUtil.getMNCByIMSI(IMSI, disableV);
    }

    public static String getOperationInfo(Context context) {
        return SIMUtil.getOperatorInfo(context);
    }

    public static boolean isCTRS(Context context) {
        return NetworkUtil.isCTRS(context);
    }

    public static String getLocalIP() {
        return NetworkUtil.getLocalIP();
    }

    public static String getExternalIP(String serverIP) {
        return NetworkUtil.getExternalIP(serverIP);
    }

    public static String getDataState(Context context) {
        return NetworkUtil.getDataState(context);
    }

    public static String getWifiState(Context context) {
        return NetworkUtil.getWifiState(context);
    }

    public static String getwifiSingal(Context context) {
        return NetworkUtil.getWifiSingal(context);
    }

    public static String getServiceState(Context context) {
        return NetworkUtil.getNetworkServiceState(context);
    }

    public static String getCurrentAPN(Context context) {
        return NetworkUtil.getAPNType(context);
    }

    /**
     * 当前数据连接："WIFI"、"2G"、"3G"、"LTE"，未连接为"N/A"
     */
    public static String getcurrentNetwork(Context context) {
        return NetworkUtil.getCurrentConnectedNetworkType(context);
    }

    /**
     * 同getcurrentNetwork（WIFI时为"WIFI"）
     */
    public static String getConnectedNetworkClass(Context context) {
        return NetworkUtil.getCurrentConnectedNetworkType(context);
    }

    /**
     * 不考虑WIFI，当前驻留的移动网络："2G"、"3G"、"LTE"
     */
    public static String getMobileNetworkClass(Context context) {
        return NetworkUtil.getCurrentInUseNetworkType(context);
    }

    /**
     * 驻留网络的代际："2G"、"3G"、"LTE"
     */
    public static String getRadioNetworkType(Context context) {
        return NetworkUtil.getCurrentInUseNetworkType(context);
    }

    /**
     * 具体制式名称，如"TD-LTE"
     */
    public static String getCurrentNetworkUseMethoddispatchNetWorkTypes(Context context) {
        return NetworkUtil.getNetWorkTypes(context);
    }

    /**
     * 是否SVLTE（LTE与2G同时驻留的双待终端）
     */
    public static boolean isSvLte(Context context) {
        try {
            return CoolpadDevice.isDualCardDevice();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * [网络1制式, 网络2制式]；网络2仅在双待且网络1为LTE时为"GSM"，否则为""
     */
    public static String[] getNetWorkArray(Context context) {
        String[] res = new String[] { "", "" };
        String net1 = getCurrentNetworkUseMethoddispatchNetWorkTypes(context);
        res[0] = "N/A".equals(net1) ? "" : net1;
        if (res[0].contains("LTE") && isSvLte(context)) {
            res[1] = "GSM";
        }
        return res;
    }

    /**
     * Callback that receives the external IP as a string once it has been obtained.
     */
    public interface ExternalIpListener {
            void onExternalIpObtain(String externalIp);
        }

    /**
     * Thread that reads a stream line by line, echoes each line to standard output prefixed by type,
     * and optionally copies it to outputStream.
     */
    public static class RuntimeStreamHelper extends Thread {
            private InputStream inputStream;
            private String type;
            private OutputStream outputStream;
            /**
             * Starts true, so either waitForEnd returns at once if called before run has set it false.
             */
            private boolean isFinish = true;
            private String resultLine = "";

            private boolean isFinished() {
                return isFinish;
            }

            private void setFinished(boolean finished) {
                isFinish = finished;
            }

            public RuntimeStreamHelper(InputStream inputStream, String type) {
                this(inputStream, type, null);
            }

            public RuntimeStreamHelper(InputStream inputStream, String type, OutputStream outputStream) {

                this.inputStream = inputStream;
                this.type = type;
                this.outputStream = outputStream;
                isFinish = true;
            }

            /**
             * Lines are joined with no separator, because readLine drops line endings: "a" then "b"
             * gives "ab".
             */
            public synchronized String getResuleLine() {
                return resultLine;
            }

            public void run() {
                setFinished(false);
                BufferedReader bufferedReader = null;
                InputStreamReader inputStreamReader = null;
                PrintWriter printWriter = null;
                try {
                    if (outputStream != null) {
                        // Only wrapped when an output stream was given; otherwise lines are only
                        // collected and echoed.
                        printWriter = new PrintWriter(outputStream);
                    }
                    inputStreamReader = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(inputStreamReader);
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        resultLine += line;
                        if (printWriter != null) {
                            printWriter.println(line); // 将内容作为新的一行输出  
                        }
                        System.out.println(type + ">" + line);
                    } // end of while  
                    // Flush here so copied lines reach outputStream on a normal end of input.
                    if (printWriter != null) {
                        printWriter.flush();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                } finally {
                    // Errors while closing are ignored, so the finish flag below is still set.
                    try {
                        if (printWriter != null) {
                            printWriter.flush();
                            printWriter.close();
                        }
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        if (inputStreamReader != null) {
                            inputStreamReader.close();
                        }
                    } catch (IOException ioe) {
                    }
                }
                // Reached after both a normal end and a caught IOException, so waiters are released in
                // either case.
                setFinished(true);
            }

            /**
             * Polls every 20 ms with no upper limit until run has completed.
             */
            public void waitForEnd(){
                while(!isFinished() ){
                    if (isFinished()) {
                        break;
                    }
                    UtilsMethod.sleepHelper(20);
                }
            }
            /**
             * Polls every 200 ms until finished or timeout_ms has passed; a timeout 1000 gives about
             * six checks. It does not report which happened, so callers must check themselves.
             */
            public void waitForEnd(long timeout_ms){
                long stasrtTime=System.currentTimeMillis();
                long now=System.currentTimeMillis();
                while(now-stasrtTime<=timeout_ms ){
                    if (isFinished()) {
                        break;
                    }
                    UtilsMethod.sleepHelper(200);
                    now=System.currentTimeMillis();
                }
            }
        }
}
