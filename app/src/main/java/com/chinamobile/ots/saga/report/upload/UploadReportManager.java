/*
 * Manages how zipped test-result reports and recorded audio are uploaded, and counts the traffic
 * those uploads use. One lazily created singleton holds the context, the app ID, the running flags
 * and a shared ReceiveReportUploadStatusHandler; call init before any upload or background
 * searcher uses them. Explicit uploads run through the uploadResult overloads into upload. upload
 * zips each path, optionally deletes the source, and passes the zip list to UploadFilewrapper.
 * Results come back as Messages to the shared handler, which routes audio results to the
 * registered IUploadWavListener and report results to an optional caller Handler.
 */
package com.chinamobile.ots.saga.report.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.saga.report.lookup.FileSearching;
import com.chinamobile.ots.saga.report.uploadutil.UploadFilewrapper;
import com.chinamobile.ots.saga.report.uploadwav.FileSearchingWav;
import com.chinamobile.ots.saga.report.uploadwav.IUploadWavListener;
import com.chinamobile.ots.saga.report.uploadwav.UploadWavFilewrapper;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.ZipUtil;
import com.evrerel.monitorlibrary.util.handler.HandlerWorkingManager;
import com.evrerel.monitorlibrary.util.handler.OnHandlerWorking;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：上传测试结果报告管理类
 */
public class UploadReportManager {

    /**
     * Set again on every init call, and cleared by close.
     */
    private Context context = null;
    private static UploadReportManager instance = null;
    /**
     * Shared result handler for report and audio uploads; its uiHandler is replaced whenever an
     * uploadResult overload that takes a Handler runs.
     */
    private ReceiveReportUploadStatusHandler receiveReportUploadStatusHandler = null;
    private IUploadWavListener onUploadWavListener = null;
    private HandlerWorkingManager receiveReportWorker = null;

    /**
     * Guard flags so each background search thread is started only once until
     * stopTestReportUploadThread clears them.
     */
    private boolean isStartUpload = false;
    private boolean isStartUploadWAV = false;
    private FileSearching myFS;
    private FileSearchingWav myFSWav;
    /**
     * Makes repeated init calls keep the first app ID and handler; only close resets it.
     */
    private boolean isInit = false;

    /**
     * Byte totals split by the network type that is active when traffic is reported; close zeroes
     * both.
     */
    private long uploadReportMobileTraffic = 0L;
    private long uploadReportWifiTraffic = 0L;
    
    private String appID = "";

    public long getUploadReportMobileTraffic() {
        return uploadReportMobileTraffic;
    }

    public long getUploadReportWifiTraffic() {
        return uploadReportWifiTraffic;
    }

    /**
     * 添加上传测试报告的流量，上层组件在上传逻辑域中增加了上传测试报告的流量后，需要调用该接口，也仅在此调用
     * 
     * @param traffic
     */
    public synchronized void addUploadReportTraffic(long traffic) {
        // The mobile check comes first, so mobile wins if both checks pass; if neither network is
        // connected the traffic is not counted anywhere.
        if (NetworkUtil.isMobileConnected(context)) {
            uploadReportMobileTraffic += traffic;
        } else if (NetworkUtil.isWifiConnected(context)) {
            uploadReportWifiTraffic += traffic;
        }
    }

    private UploadReportManager() {
    }

    public static synchronized UploadReportManager getInstance() {
        if (instance == null) {
            instance = new UploadReportManager();
        }
        return instance;
    }

    /**
     * Always replaces the context, even when already initialised, so a later call can supply a
     * fresh one while the app ID and handler stay as first set.
     */
    public UploadReportManager init(Context context,String appID) {
        this.context = context;
        if (!isInit) {
            this.appID = appID;
            receiveReportUploadStatusHandler = initReceiveReportUploadStatusHandler();
            isStartUpload = false;
            isStartUploadWAV = false;
            isInit = true;
        }
        // Returns the static instance field, not this.
        return instance;
    }

    /**
     * Dropping the static reference makes the next getInstance build a fresh manager; this does
     * not stop the search threads or the worker.
     */
    public void close() {
        isInit = false;
        context = null;
        receiveReportUploadStatusHandler = null;
        uploadReportMobileTraffic = 0L;
        uploadReportWifiTraffic = 0L;
        instance = null;
    }

    public void uploadManualReports(boolean isDeleteScrFile, String... reports) {

        // Zips go to the manual-report folder under external storage, with a trailing separator.
        String report_upload_path = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MANUAL_REPORT_ZIP_DIR + File.separator;
        boolean isUploadReportAuto = true;
        if (isUploadReportAuto) {
            List<String> reportPaths = new ArrayList<String>();
            for (String report : reports) {
                // Null and empty entries are skipped, so an all-empty call reaches upload with an
                // empty list and nothing is sent.
                if (report != null && !report.equals("")) {
                    reportPaths.add(report);
                }
            }

            boolean isUploadAnyNetwork = true;
            // Manual reports are sent with an empty app ID and test type "manualtask", always on a
            // new thread.
            uploadResult("", "manualtask", reportPaths, report_upload_path, true, isUploadAnyNetwork, isDeleteScrFile);
        }
    }

    public void uploadResult(String appID,String testType, String reportOutputFilePath, String reportZipFileDir, boolean isUploadInNewThread,
            boolean isUploadAnyNW, Handler receiveHandler, boolean isDeleteScrFile) {
        List<String> reportOutputFilePaths = new ArrayList<String>();
        reportOutputFilePaths.add(reportOutputFilePath);
        uploadResult(appID,testType, reportOutputFilePaths, reportZipFileDir, isUploadInNewThread, isUploadAnyNW, receiveHandler, isDeleteScrFile);
    }

    public void uploadResult(String appID,String testType, List<String> reportOutputFilePaths, String reportZipFileDir, boolean isUploadInNewThread,
            boolean isUploadAnyNW, Handler receiveHandler, boolean isDeleteScrFile) {
        // init(receiveHandler) rewires the shared handler, so this caller's Handler also receives
        // the results of later uploads that use the shared handler, until another caller replaces
        // it.
        upload(appID,testType, reportOutputFilePaths, reportZipFileDir, isUploadInNewThread, receiveReportUploadStatusHandler == null ? null
                : receiveReportUploadStatusHandler.init(receiveHandler), isDeleteScrFile);
    }

    public void uploadResult(String appID,String testType, String reportOutputFilePath, String reportZipFileDir, boolean isUploadInNewThread,
            boolean isUploadAnyNW, boolean isDeleteScrFile) {
        List<String> reportOutputFilePaths = new ArrayList<String>();
        reportOutputFilePaths.add(reportOutputFilePath);
        uploadResult(appID,testType, reportOutputFilePaths, reportZipFileDir, isUploadInNewThread, isUploadAnyNW, isDeleteScrFile);
    }

    public void uploadResult(String appID,String testType, List<String> reportOutputFilePaths, String reportZipFileDir, boolean isUploadInNewThread,
            boolean isUploadAnyNW, boolean isDeleteScrFile) {
        // Uses the shared handler as it is, so results go to whichever uiHandler was last
        // installed, or only to the log when there is none.
        upload(appID,testType, reportOutputFilePaths, reportZipFileDir, isUploadInNewThread, receiveReportUploadStatusHandler == null ? null
                : receiveReportUploadStatusHandler, isDeleteScrFile);
    }

    private synchronized ReceiveReportUploadStatusHandler initReceiveReportUploadStatusHandler() {
        // The callback assigns the field itself; a Handler binds to the Looper of the thread that
        // constructs it, which ties the handler to whatever thread the worker runs the callback
        // on.
        receiveReportWorker = new HandlerWorkingManager(new OnHandlerWorking() {
            @Override
            public Object handlerWorking(Object[] objs) {
                receiveReportUploadStatusHandler = new ReceiveReportUploadStatusHandler();
                return true;
            }
        });

        receiveReportWorker.work(-1L, false, null);

        // Returns whatever the field holds once work returns, so the result depends on the
        // callback having already run.
        return receiveReportUploadStatusHandler;
    }

    /**
     * 上传测试结果报告msgHandler
     */
    class ReceiveReportUploadStatusHandler extends Handler {
        private Handler uiHandler = null;

        public ReceiveReportUploadStatusHandler() {
            uiHandler = null;
        }

        public ReceiveReportUploadStatusHandler(Handler uiHandler) {
            this.uiHandler = uiHandler;
        }

        public ReceiveReportUploadStatusHandler init(Handler uiHandler) {
            this.uiHandler = uiHandler;
            return this;
        }

        /**
         * isUploadOject is non-null here, so uploadFiles must be non-null or the loop throws. For
         * ["/a/r1.zip", "", "/b/r2.zip"] the log gets "r1.zip,r2.zip,", with empty paths skipped
         * and a trailing comma left.
         */
        private void uploadMsgHandler(Object isUploadOject, String[] uploadFiles) {

            if (isUploadOject != null) {

                String filesName = "";
                for (String str : uploadFiles) {
                    if (str != null && !str.equals("")) {
                        File file = new File(str);
                        filesName += file.getName() + ",";
                    }
                }

                if ((Boolean) isUploadOject) {
                    OTSLog.e("", "---上传成功---filesName->" + filesName);
                } else {
                    OTSLog.e("", "---上传失败---filesName->" + filesName);
                }

                // The caller gets a fresh Message carrying the same success flag and the full,
                // unfiltered path array.
                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isUpload", (Boolean) isUploadOject);
                    bundle.putStringArray("uploadFiles", uploadFiles);
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {

            // 判断上传的是音频还是报告
            boolean isUploadWav = msg.getData().getBoolean("isUploadWav", false);
            // A missing key reads as false, so a message without it is treated as a failure.
            boolean isUploadSuccess = msg.getData().getBoolean("isUpload", false);
            String[] result;
            // Audio results carry one file path and an ID, packed as [path, id] for the listener;
            // with no listener registered they are dropped.
            if (isUploadWav) {
                String uploadWavFilePath = msg.getData().getString("uploadWavFile");
                String id = msg.getData().getString("uploadWavId");
                result = new String[2];
                result[0] = uploadWavFilePath;
                result[1] = id;
                if (onUploadWavListener != null) {
                    onUploadWavListener.onUploadFinish(isUploadSuccess, result);
                }
            } else {
                result = msg.getData().getStringArray("uploadFiles");
                uploadMsgHandler(isUploadSuccess, result);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Synchronized, so concurrent calls zip and start uploads one at a time. testType must be
     * non-null because it is lower-cased.
     */
    private synchronized void upload(String appid,String testType, List<String> reportOutputFilePaths, String reportZipFileDir, boolean isUploadInNewThread, Handler receiveHandler,
            boolean isDeleteSrcFile) {

        List<String> reportOutputFilePath_zip = new ArrayList<String>();
        for (String reportOutputFilePath : reportOutputFilePaths) {
            // Each source is zipped into reportZipFileDir, and the returned zip path is queued
            // even when it is null.
            String logFilePath = ZipUtil.doZipFile(reportOutputFilePath, reportZipFileDir);

            reportOutputFilePath_zip.add(logFilePath);

            // The source is deleted only after its zip call returns, so the zip is built before
            // the original goes.
            if (isDeleteSrcFile) {
                File file = new File(reportOutputFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        String[] uploadFilePaths = reportOutputFilePath_zip.toArray(new String[reportOutputFilePath_zip.size()]);
		// An empty path list skips the upload completely, and no message reaches the handler.
		if (uploadFilePaths != null && !uploadFilePaths.equals("") && uploadFilePaths.length != 0) {
			// 此处应该判断数据类型写数据类型
			UploadFilewrapper uploadFileWrapper = new UploadFilewrapper(appid,
					testType.toLowerCase(), "Mobile", DeviceInfoUtil.getDeviceModel(), "MAC_Adr", DeviceInfoUtil.getIMEI(context),
					SagaUrl.REPORT_UPLOAD_IP, SagaUrl.REPORT_UPLOAD_PORT,
					uploadFilePaths, receiveHandler);
			uploadFileWrapper.uploadFile(appid, isUploadInNewThread);
		}
    }

	public void startTestReportUploadThread() {

		// A second call while the flag is set does nothing.
		if (!isStartUpload) {
			isStartUpload = true;
			// 此处应该判断数据类型写数据类型
			UploadFilewrapper uploadFileWrapper = new UploadFilewrapper(
					appID, "other", "Mobile",
					DeviceInfoUtil.getDeviceModel(), "MAC_Adr", DeviceInfoUtil.getIMEI(context),
					SagaUrl.REPORT_UPLOAD_IP, SagaUrl.REPORT_UPLOAD_PORT);
			// This wrapper gets no file list or handler; FileSearching supplies the files it finds
			// and uploads them under type "other" with the app ID from init.
			myFS = new FileSearching(uploadFileWrapper, context);

			myFS.start();
		}
	}

    /**
     * 上传监听文件录音回放音频的线程
     */
    public void startTestReportUploadWavThread() {
        // A second call while the flag is set does nothing.
        if (!isStartUploadWAV) {
            isStartUploadWAV = true;

            String md5Str = "";
            try {
                // If MD5 is unavailable, md5Str stays "" and the audio upload still starts.
                md5Str = MD5Builder.getMD5(ComponentUtil.getSelfVersionName(context));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Audio uses the general server address, not the report upload address, and sends its
            // results to the shared handler's isUploadWav branch.
            UploadWavFilewrapper uploadWavFileWrapper = new UploadWavFilewrapper(context, "Mobile", DeviceInfoUtil.getDeviceModel(),
                    DeviceInfoUtil.getIMEI(context), SagaUrl.IP, SagaUrl.PORT, md5Str, receiveReportUploadStatusHandler);
            myFSWav = new FileSearchingWav(context, uploadWavFileWrapper);

            myFSWav.start();
        }
    }

    public void setOnUploadWavListener(IUploadWavListener onUploadWavListener) {
        this.onUploadWavListener = onUploadWavListener;
    }

    public void stopTestReportUploadThread() {

        // Clearing both flags lets the start methods create new threads afterwards.
        this.isStartUpload = false;
        this.isStartUploadWAV = false;
        if (myFS != null) {
            myFS.stopThread();
        }

        if (myFSWav != null) {
            myFSWav.stopThread();
        }

        if (receiveReportWorker != null) {
            // After quitting, the same worker object stays referenced and is not created again
            // until init runs on a fresh instance.
            receiveReportWorker.quite();
        }
    }
}
