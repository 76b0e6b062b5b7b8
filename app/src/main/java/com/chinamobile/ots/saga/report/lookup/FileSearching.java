/*
 * Background uploader: after a 6 s start delay it scans the upload directory tree every time ms
 * (30 s by default) while the loop flag is set, as long as any-network upload is enabled or the
 * current network is 3G, LTE or WIFI. Each file found, other than the Upload_State.txt record, is
 * zipped unless it already ends in .zip. It is tagged with a test mode taken from its name and an
 * app id looked up in Upload_State.txt, then passed to the UploadFilewrapper. After a successful
 * upload the scanned file is deleted, its size is added to UploadReportManager's traffic count and
 * its entry is dropped from Upload_State.txt.
 */
package com.chinamobile.ots.saga.report.lookup;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.conf.TestTypeManager;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.report.uploadutil.UploadFilewrapper;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.ZipUtil;

import java.io.File;
import java.util.Map;

/**
 * @ClassName: FileSearching
 * @Description: 搜索文件进行上传操作
 */

public class FileSearching extends Thread {

    private Context mContext = null;

    /**
     * Scan root under external storage with a trailing separator; the three-argument constructor
     * overrides it and setRoot changes it for the next scan.
     */
    private String root = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_UPLOAD_DIR
            + System.getProperty("file.separator");

    private UploadFilewrapper uploadWrapper = null;

    /**
     * Pause in milliseconds between scans; a new value from setTime applies after the sleep in
     * progress.
     */
    private long time = 30 * 1000;

    /**
     * Read at the top of each pass; clearing it during a scan still lets that scan and its sleep
     * finish before the thread ends.
     */
    private boolean isInterval = true;

    /**
     * @param uploadFilewrapper
     * @param context
     */
    public FileSearching(UploadFilewrapper uploadFilewrapper, Context context) {
        mContext = context;
        this.uploadWrapper = uploadFilewrapper;
        root = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_UPLOAD_DIR
                + System.getProperty("file.separator");
    }

    /**
     * @param root
     * @param uploadFilewrapper
     * @param context
     */
    public FileSearching(String root, UploadFilewrapper uploadFilewrapper, Context context) {
        mContext = context;
        this.root = root;
        this.uploadWrapper = uploadFilewrapper;
    }

    /**
     * 获取root
     * 
     * @return the root
     */

    public String getRoot() {
        return root;
    }

    /**
     * 设置root
     * 
     * @param root
     *            the root to set
     */

    public void setRoot(String root) {
        this.root = root;
    }

    /**
     * 获取uploadWrapper
     * 
     * @return the uploadWrapper
     */

    public UploadFilewrapper getUploadWrapper() {
        return uploadWrapper;
    }

    /**
     * 设置uploadWrapper
     * 
     * @param uploadWrapper
     *            the uploadWrapper to set
     */

    public void setUploadWrapper(UploadFilewrapper uploadWrapper) {
        this.uploadWrapper = uploadWrapper;
    }

    /**
     * 获取time
     * 
     * @return the time
     */

    public long getTime() {
        return time;
    }

    /**
     * 设置time
     * 
     * @param time
     *            the time to set
     */

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 获取isInterval
     * 
     * @return the isInterval
     */

    public boolean isInterval() {
        return isInterval;
    }

    /**
     * 设置isInterval
     * 
     * @param isInterval
     *            the isInterval to set
     */

    public void setInterval(boolean isInterval) {
        this.isInterval = isInterval;
    }

    /**
     * 清空线程标志位，线程结束
     */
    public void stopThread() {
        isInterval = false;
    }

    /**
     * An interrupt only cuts the current sleep short; the loop goes on while the flag is set.
     */
    @Override
    public void run() {
        try {
            Thread.sleep(6000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String netWorkType = "";
        while (isInterval) {
            // 若不允许任意网络上传，且当前不是3G/LTE/WIFI，不搜索文件
            if (mContext != null) {
                // Without a context netWorkType stays "", so scans then happen only when
                // any-network upload is enabled; with one it is refreshed on each pass.
                netWorkType = NetworkUtil.getCurrentConnectedNetworkType(mContext);
            }
            if (GlobalConf.BasicConfiguration.isUploadAnyNetwork
                    || (netWorkType.equalsIgnoreCase("3G") || netWorkType.equalsIgnoreCase("LTE") || netWorkType
                            .equalsIgnoreCase("WIFI"))) {
                findFile();
            }
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @Title: findFile
     * @Description: 递归搜索目录下的文件，压缩后上传
     * @param line 搜索的目录
     * @return void
     */
    public void findFile(String line) {
        File file = new File(line);
        // listFiles returns null for a path that is not a readable directory, which ends this
        // branch with nothing done.
        File[] list = file.listFiles();
        String myZipFile[] = null;
        String myFile[];
        long m_fileSize = 0;
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                File temp = list[i];
                if (temp == null) {
                    continue;
                }
                if (list[i].isDirectory()) {
                    // Depth-first: each subdirectory is fully scanned before the remaining entries
                    // at this level.
                    findFile(list[i].getAbsolutePath());
                } else {
                    // Any name containing Upload_State.txt is skipped, as that file holds
                    // path-to-app-id records rather than data to upload.
                    if (list[i].isFile() && !list[i].getName().contains("Upload_State.txt")) {
                        myFile = new String[1];
                        myZipFile = new String[1];
                        // A .zip file is uploaded as is with myFile[0] left null; any other file
                        // is zipped into its own directory and both paths are passed. The new zip
                        // is not in the listing already taken, so this scan does not visit it.
                        if (list[i].getAbsolutePath().endsWith(".zip")) {
                            myZipFile[0] = list[i].getAbsolutePath();
                        } else {
                            myFile[0] = list[i].getAbsolutePath();
                            String logFilePath = ZipUtil.doZipFile(myFile[0], list[i].getParentFile().getAbsolutePath());
                            myZipFile[0] = logFilePath;
                        }
                        String fileName = new File(myZipFile[0]).getName();
                        String testMode = "others";
                        // 调用文件上传接口进行上传 上传时注意要获取登录的appid
                        testMode = anlyseDataFileName(fileName); // 获取testMode
                        String appID = ""; // 获取appID
                        appID = anlyseAppId(myZipFile[0]); // 获取appid
                        uploadWrapper.setTestMode(testMode);
                        // Traffic counted is the length of the scanned file; for a non-zip file
                        // that is the file before zipping.
                        m_fileSize = list[i].length();// 统计上传流量
                        // The returned flag alone decides whether the local file and its record
                        // are removed; a failed upload leaves both for the next scan.
                        boolean isSucess = uploadWrapper.uploadFile(appID, myFile, myZipFile);// 上传
                        if (isSucess) {
                            UploadReportManager rm = UploadReportManager.getInstance(); // 添加上传流量到流量统计类中
                            rm.addUploadReportTraffic(m_fileSize);
                            // Deletes the scanned file, which for a non-zip file is the original,
                            // then drops the zip path's record from Upload_State.txt.
                            list[i].delete(); // 上传成功删除日志结果文件
                            removeUploadedFile(myZipFile[0]); // 上传成功则删除上传状态中的文件名
                        }
                    }
                }
            }
        }
    }

    /**
     * @Title: anlyseAppId
     * @Description: 解析得到对应上传的appID
     * @param uploadPath
     * @return String
     */
    private String anlyseAppId(String uploadPath) {
        String appid = "";
        String uploadStates = FileUtils.ReadFile(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR) + File.separator
                + "Upload_State.txt", "UTF-8");
        // With no record file or an empty one, the wrapper's configured app id is used, or "" when
        // no wrapper is set.
        if (uploadStates == null || uploadStates.equals("")) {
            if (uploadWrapper != null) {
                appid = uploadWrapper.getAppID(); // 当获取不到时，用配置的appID
            }
            return appid;
        }
        // Records are path&appid pairs ended by ';'. The first record whose path equals uploadPath
        // exactly wins: with "/u/x.zip&A1;/u/y.zip&B2;" and uploadPath "/u/y.zip" the result is
        // "B2". Records without '&' are skipped, and no match returns "" rather than the wrapper's
        // app id.
        String[] uploadpair = uploadStates.split(";");
        for (String upload : uploadpair) {
            String[] pathAppid = null;
            String tempPath = "";// 记录文件路径
            String tempAppid = ""; // 记录appID
            if (upload.contains("&")) {
                pathAppid = upload.split("&");
            }
            if (pathAppid != null) {
                if (pathAppid.length >= 1) {
                    tempPath = pathAppid[0];// 记录文件路径
                }
                if (pathAppid.length >= 2) {
                    tempAppid = pathAppid[1]; // 记录appID
                }
                if (uploadPath.equals(tempPath)) {
                    appid = tempAppid;
                    break;
                }
            }
        }
        return appid;
    }

    /**
     * @Title: removeUploadedFile
     * @Description: 移除已经上传过的文件路径
     * @param fileName
     * @return void
     */
    private void removeUploadedFile(String fileName) {
        String uploadStates = FileUtils.ReadFile(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR) + File.separator
                + "Upload_State.txt", "UTF-8");
        // A record file without ';' holds no complete record and is left untouched.
        if (uploadStates == null || !uploadStates.contains(";")) {
            return;
        }
        String log = "";// 未上传文件列表
        String[] uploadpair = uploadStates.split(";");
        for (int i = 0; i < uploadpair.length; i++) {
            String[] pair = null;
            String tempPath = "";// 记录文件路径
            String tempAppid = ""; // 记录appID
            if (uploadpair[i].contains("&")) {
                pair = uploadpair[i].split("&");
            }
            if (pair != null) {
                if (pair.length >= 1) {
                    tempPath = pair[0];// 记录文件路径
                }
                if (pair.length >= 2) {
                    tempAppid = pair[1]; // 记录appID
                }
                // Rebuilds the list from every record except those for fileName, dropping records
                // without '&'; e.g. "/u/x.zip&A1;/u/y.zip&B2;" with fileName "/u/x.zip" becomes
                // "/u/y.zip&B2;".
                if (!fileName.equals(tempPath)) { // 不添加已经上传的文件，只添加未上传文件列表
                    log += tempPath + "&" + tempAppid + ";";
                }
            }
        }
        // The old file is deleted before the rebuilt list is written back under the same name.
        FileUtils.delFile(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR) + File.separator + "Upload_State.txt");
        FileUtils.WriteFile(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR), "Upload_State.txt", log, true);
    }

    /**
     * @Title: findFile
     * @Description: 从root目录开始搜索文件
     * @return void
     */
    public void findFile() {
        findFile(root);
    }

    /**
     * @Title: anlyseDataFileName
     * @Description: 根据文件名中的SERVICEID得到testMode
     * @param dataFileName
     * @return String
     */
    public String anlyseDataFileName(String dataFileName) {
        String testMode = "others";
        // Parses with the default file-name template; a name whose token count does not match
        // yields null and so "others".
        Map<String, String> result = FileAttrsSplit.fileNameSpilt(FileAttrsSplit.fileNamePattern, dataFileName,
                FileAttrsSplit.regexName);
        if (result != null) {
            // Not null here: a non-null result holds every template key, and the default template
            // includes SERVICEID; an ID matching no branch leaves "others".
            String taskid = result.get("SERVICEID");
            if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_SPEEDTEST)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_SPEEDTEST;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_BROWSE)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_BROWSE;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_VIDEO)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_VIDEO;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_WEIBO)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_WEIBO;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_OTT)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_OTT;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_IFLY)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_IFLY;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_HTTP)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_HTTP;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_FTP)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_FTP;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_TCP)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_TCP;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_UDP)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_UDP;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_MONITOR)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_MONITOR;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_DNS)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_DNS;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_TRACEROUTE)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_TRACEROUTE;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_MTU)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_MTU;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_PING)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_PING;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_NETWORKLINGERING)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_NETWORKLINGERING;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_EMAIL)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_EMAIL;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_DIAL)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_DIAL;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_ANSWER)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_ANSWER;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_SMS)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_SMS;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_MMS)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_MMS;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_PCAP)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_PCAP;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_LIBPCAP)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_LIBPCAP;
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_DIAL_NEW)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_DIAL_NEW; //语音拨打测试新架构
            } else if (taskid.equals(TestTypeManager.OTS_CACAPABILITY_ID_ANSWER_NEW)) {
                testMode = TestTypeManager.OTS_CACAPABILITY_TYPE_ANSWER_NEW; //语音接听测试新架构
            }
        }
        return testMode;
    }
}
