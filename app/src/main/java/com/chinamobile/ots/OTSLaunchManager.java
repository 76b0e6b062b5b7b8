/*
 * Boots the library through one shared instance: init stores the Context, then initSystem runs a
 * fixed sequence on it. The sequence checks the working directory and starts service setup through
 * a HandlerWorkingManager worker. It then loads saved preferences into GlobalConf and copies
 * bundled assets (capability packages, license files, zipped test cases) into storage. Finally it
 * picks a server, writes its address into SagaUrl and starts the silent monitor. License file
 * paths set in initGlobalParams are read later by copyConfingFiles, so that order matters. clear
 * stops the monitor and the worker and drops the Context, after which init must be called again.
 */
package com.chinamobile.ots;

import android.content.Context;
import android.content.SharedPreferences;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.device.DeviceInfoManager;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SlientMonitor;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.saga.license.LicenseMetaData;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.updateres.OTSCTPServerCheckManager;
import com.chinamobile.ots.saga.updateres.ResourceUpdateManager;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.ServerStateListener;
import com.chinamobile.ots.saga.version.VersionManager;
import com.chinamobile.ots.util.common.AssertUtils;
import com.chinamobile.ots.util.common.ToastUtil;
import com.chinamobile.ots.util.common.ZipUtil;
import com.evrerel.monitorlibrary.util.handler.HandlerWorkingManager;
import com.evrerel.monitorlibrary.util.handler.OnHandlerWorking;
import com.chinamobile.ots.util.installedpackage.InstalledPackageUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class OTSLaunchManager {
    private WeakReference<Context> contextWR = null;
    /**
     * Worker created by initOTSServers; clear calls quite on it when it exists.
     */
    private HandlerWorkingManager initWorkLooper = null;
    private Context mContext = null;
    /**
     * Created by startSlientMonitor and null until then, which is why stopSlientMonitor checks it.
     */
    private SlientMonitor slientMonitor = null;

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, so the single
     * instance is built lazily, once, under class-initialization locking.
     */
    private static class OTSLaunchManagerContainer {
        private static OTSLaunchManager instance = new OTSLaunchManager();
    }

    private OTSLaunchManager() {
    }

    public static OTSLaunchManager getInstance() {
        return OTSLaunchManagerContainer.instance;
    }

    /**
     * Sets the Context on the shared instance and returns it for chaining, e.g.
     * getInstance().init(ctx).initSystem(); a later call replaces the stored Context.
     */
    public OTSLaunchManager init(Context context) {
        OTSLaunchManager.getInstance().setContext(context);
        return OTSLaunchManager.getInstance();
    }

    private void setContext(Context context) {
        this.contextWR = new WeakReference<>(context);
        // mContext is a strong reference taken from the weak one, so the Context stays reachable
        // until clear nulls it.
        this.mContext = this.contextWR.get();
    }

    /**
     * Stops the monitor before quitting the worker, then drops both Context references, so
     * initSystem needs a fresh init afterwards.
     */
    public void clear() {
        stopSlientMonitor();
        if (this.initWorkLooper != null) {
            this.initWorkLooper.quite();
        }
        this.mContext = null;
        this.contextWR = null;
    }

    /**
     * Returns true only when the directory check passes and every step inside the try finishes;
     * the first exception skips all later steps, is printed, and the result stays false.
     * initOTSServers and deleteTempFiles run before the try, so their exceptions are not caught
     * here.
     */
    public boolean initSystem() {
        boolean result = false;
        // checkDeviceMemory always returns true, so only checkOTSDir decides whether setup runs.
        if (checkDeviceMemory() && checkOTSDir()) {
            initOTSServers();
            deleteTempFiles();
            try {
                initGlobalParams();
                setGlobalConfigure();
                copyCapability();
                copyConfingFiles();
                copyTestData();
                initLicense();
                uploadCrashFiles();
                updateInfosFromServers();
                setOptimumServer();
                startSlientMonitor();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void initOTSServers() {
        // The callback sets up each service singleton with mContext, reading the field when it
        // runs rather than capturing a copy.
        this.initWorkLooper = new HandlerWorkingManager(new OnHandlerWorking() {
            public Object handlerWorking(Object[] objs) {
                ServerStateListener.getInstance().registerServerStateReceiver();
                DeviceInfoManager.getInstance().initDeviceBean(OTSLaunchManager.this.mContext);
                EnvironmentMonitorManager.getInstance().init(OTSLaunchManager.this.mContext).start();
                VersionManager.getInstance().init(OTSLaunchManager.this.mContext).startCheck();
                UploadReportManager.getInstance().init(OTSLaunchManager.this.mContext, "");
                CaseExecutorConf.getInstance().init(OTSLaunchManager.this.mContext);
                InstalledPackageUtil.getInstance().init(OTSLaunchManager.this.mContext).loadInstalledPackages();
                ReportDBCRUDUtil.init(OTSLaunchManager.this.mContext, "");
                LicenseStateChecker.getInstance().init(OTSLaunchManager.this.mContext);
                return Boolean.valueOf(true);
            }
        });
        this.initWorkLooper.work(-1, false, null);
    }

    private boolean checkDeviceMemory() {
        return true;
    }

    private void openWarnDialog(String msg) {
    }

    /**
     * On failure it shows a localized toast and returns false, which makes initSystem skip all
     * setup and return false.
     */
    private boolean checkOTSDir() {
        boolean result = false;
        if (OTSDirManager.initOTSRootDir()) {
            result = true;
        } else {
            ToastUtil.getInstance(this.mContext).showToast(this.mContext.getString(R.string.open_testing_system_sdcard_folder_create_fail), 0);
        }
        return result;
    }

    private void deleteTempFiles() {
    }

    /**
     * Builds three paths under the app-private files directory and stores them in LicenseMetaData;
     * e.g. if getFilesDir() is /x/files the license path is /x/files/lic_ctp.out. The license and
     * public-key paths are then handed to LicenseHelper.
     */
    private void initGlobalParams() {
        LicenseMetaData.getInstance().setFunction_capacities_file_path(this.mContext.getFilesDir() + File.separator + "license_capacities.xml");
        LicenseMetaData.getInstance().setLicense_file_path(this.mContext.getFilesDir() + File.separator + "lic_ctp.out");
        LicenseMetaData.getInstance().setPublic_key_for_license_file_path(this.mContext.getFilesDir() + File.separator + "ctp_pubring.asc");
        LicenseHelper.getInstance().init(LicenseMetaData.getInstance().getLicense_file_path(), LicenseMetaData.getInstance().getPublic_key_for_license_file_path());
    }

    private void initLicense() throws Exception {
    }

    private void copyConfingFiles() throws IOException, XmlPullParserException {
        // The capacities file is copied on every call, while the public key is copied only when no
        // file exists at its path, so an existing key is kept.
        AssertUtils.copyDateFromAssetToPhone(this.mContext, "license_capacities.xml", LicenseMetaData.getInstance().getFunction_capacities_file_path());
        if (!new File(LicenseMetaData.getInstance().getPublic_key_for_license_file_path()).exists()) {
            AssertUtils.copyDateFromAssetToPhone(this.mContext, "ctp_pubring.asc", LicenseMetaData.getInstance().getPublic_key_for_license_file_path());
        }
    }

    /**
     * The last argument is true for the built-in and ad archives, so they are unpacked on every
     * call. The Chinese and English recommended archives are unpacked only when their own language
     * directory is missing or empty, even though both extract into the shared recommended
     * directory.
     */
    public void copyTestData() {
        copyTestDataFromAPK2Phone("buildin.zip", OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR), OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN), OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN), true);
        copyTestDataFromAPK2Phone("recommendedcases.zip", OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR), OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_DIR), OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_CASE_DIR_ZH), false);
        copyTestDataFromAPK2Phone("recommendedcases_en.zip", OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR), OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_DIR), OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_CASE_DIR_EN), false);
        copyTestDataFromAPK2Phone("ad.zip", OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR), OTSDirManager.getFullPath(OTSDirManager.OTS_AD_DIR), OTSDirManager.getFullPath(OTSDirManager.OTS_AD_DIR), true);
    }

    private void checkSelectionData() {
    }

    /**
     * Copies the named asset into copyTargetFolder and unzips it into unzipTargetFolderPath. This
     * happens when dataExistPath is missing, when isCopyIfExist is true, or when it is a directory
     * with no entries. If dataExistPath is a plain file nothing happens; a non-empty directory
     * only prints a marker.
     */
    private void copyTestDataFromAPK2Phone(String copyFileName, String copyTargetFolder, String unzipTargetFolderPath, String dataExistPath, boolean isCopyIfExist) {
        File file_temp = new File(dataExistPath);
        if (!file_temp.exists() || isCopyIfExist) {
            String copyTargetFilePath;
            // Adds a separator only when the folder lacks one, e.g. "/tmp/" gives "/tmp/ad.zip"
            // and "/tmp" gives the same.
            if (copyTargetFolder.endsWith(File.separator)) {
                copyTargetFilePath = copyTargetFolder + copyFileName;
            } else {
                copyTargetFilePath = copyTargetFolder + File.separator + copyFileName;
            }
            try {
                AssertUtils.copyDateFromAssetToPhone(this.mContext, copyFileName, copyTargetFilePath);
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
            ZipUtil.unZip(copyTargetFolder + File.separator + copyFileName, unzipTargetFolderPath);
        } else if (file_temp.isFile()) {
        } else {
            // listFiles returns null when the directory cannot be read, which is treated like an
            // empty directory.
            File[] files = file_temp.listFiles();
            if (files == null || files.length == 0) {
                String copyTargetFilePath2;
                if (copyTargetFolder.endsWith(File.separator)) {
                    copyTargetFilePath2 = copyTargetFolder + copyFileName;
                } else {
                    copyTargetFilePath2 = copyTargetFolder + File.separator + copyFileName;
                }
                try {
                    AssertUtils.copyDateFromAssetToPhone(this.mContext, copyFileName, copyTargetFilePath2);
                } catch (IOException e2) {
                    System.out.println(e2.getMessage());
                }
                ZipUtil.unZip(copyTargetFolder + File.separator + copyFileName, unzipTargetFolderPath);
                return;
            }
            System.out.println("---");
        }
    }

    /**
     * Reads the app-private "configuration" preferences (mode 0) into static GlobalConf fields;
     * absent keys take the defaults shown, so a fresh install gets automatic upload on, monitoring
     * off and a progress value of 80.
     */
    private void setGlobalConfigure() throws XmlPullParserException, IOException {
        SharedPreferences configurationSP = this.mContext.getSharedPreferences("configuration", 0);
        GlobalConf.BasicConfiguration.isUploadReportAuto = configurationSP.getBoolean("isUploadReportAuto_key", true);
        GlobalConf.BasicConfiguration.isUploadAnyNetwork = configurationSP.getBoolean("isUploadAnyNetwork_key", true);
        GlobalConf.BasicConfiguration.isMonitorWhenTesting = configurationSP.getBoolean("isMonitorWhenTesting_key", false);
        GlobalConf.BasicConfiguration.isCapturePacketWhenTesting = configurationSP.getBoolean("isCapturePacketWhenTesting_key", false);
        GlobalConf.BasicConfiguration.isAutoStartAppWhenBooting_value = configurationSP.getBoolean("isAutoStartAppWhenBooting_key", false);
        GlobalConf.BasicConfiguration.isAutoStartTestWhenBooting_value = configurationSP.getBoolean("isAutoStartTestWhenBooting_key", true);
        GlobalConf.BasicConfiguration.showRateOfProgress = configurationSP.getInt("showRateOfProgress", 80);
        GlobalConf.PrivateConfiguration.isUseDefaultSpeedtestServers = configurationSP.getBoolean("isUseDefaultSpeedtestServers_key", true);
        GlobalConf.BasicConfiguration.selfphonenumber = configurationSP.getString("selfphonenumber_key", "");
        GlobalConf.BasicConfiguration.targetphonenumber = configurationSP.getString("targetphonenumber_key", "");
    }

    /**
     * Runs only when GlobalConf.isUseInnerCapacity is set; each listed apk or jar asset is copied
     * to the files directory under the same name.
     */
    public void copyCapability() throws Exception {
        if (GlobalConf.isUseInnerCapacity) {
            copyCapacity("Ots_ping.apk", "Ots_speedtest.apk", "OTS_Monitor.apk", "Ots_http.apk", "Ots_ftp.apk", "Ots_browse.apk", "OTS_SMS.apk", "OTS_MMS.apk", "OTS_Phone.apk", "OTS_Phone.apk", "Ots_email.apk", "OTS_PCAP.apk", "OTS_TraceRoute.jar", "OTS_DnsPlug.jar", "OTS_NewPhone.apk");
        }
    }

    /**
     * An IOException becomes a plain Exception that stops the loop at the first failing asset,
     * leaving earlier copies in place. initSystem then catches it and skips the remaining steps.
     */
    private void copyCapacity(String... capacityCodes) throws Exception {
        for (String capacityName : capacityCodes) {
            String capacityPath = this.mContext.getFilesDir().getAbsolutePath() + File.separator + capacityName;
            try {
                AssertUtils.copyDateFromAssetToPhone(this.mContext, capacityName, capacityPath);
            } catch (IOException e) {
                throw new Exception("复制能力到手机失败！");
            }
        }
    }

    private void uploadCrashFiles() {
    }

    private void updateInfosFromServers() {
        // Initializes ResourceUpdateManager with the Context; setOptimumServer later reuses that
        // instance through getInstance.
        ResourceUpdateManager.getInstance().init(this.mContext).updateDeviceListJsonStr();
    }

    /**
     * DebugCTPType 0 and 1 select fixed addresses. Any other value builds a candidate list, either
     * from the ctpServer_list resource or from the cloud server query, and takes the address
     * chosen by OTSCTPServerCheckManager.
     */
    public void setOptimumServer() {
        List<String> ctpServers;
        switch (GlobalConf.DebugCTPType) {
            case 0:
                SagaUrl.updateIPAndPort("203.0.113.10", "8080");
                SagaUrl.ResourceUpdateUrl.updateResourceUrl("203.0.113.10", "8080");
                SagaUrl.updateRemoteTaskState("203.0.113.10", "8080");
                return;
            case 1:
                SagaUrl.updateIPAndPort("203.0.113.20", "80");
                SagaUrl.ResourceUpdateUrl.updateResourceUrl("203.0.113.20", "80");
                SagaUrl.updateRemoteTaskState("203.0.113.20", "80");
                return;
            default:
                if (GlobalConf.isUseDefaultCTPServers) {
                    ctpServers = Arrays.asList(this.mContext.getResources().getStringArray(R.array.ctpServer_list));
                } else {
                    ctpServers = new ArrayList<>();
                    ResourceUpdateManager ciom = ResourceUpdateManager.getInstance();
                    List<ResourceUpdateManager.ServerObject> serverObjects = ciom.queryServerObjects(ciom.updateCloudServerJsonStr(), "ctp");
                    // Each returned object's value string becomes one candidate.
                    for (ResourceUpdateManager.ServerObject so : serverObjects) {
                        ctpServers.add(so.value);
                    }
                    // Falls back to the bundled resource list when the query yields no candidates.
                    if (ctpServers.isEmpty()) {
                        ctpServers = Arrays.asList(this.mContext.getResources().getStringArray(R.array.ctpServer_list));
                    }
                }
                String ip = "";
                String port = "";
                String optimumServer = OTSCTPServerCheckManager.getAvailableServer(ctpServers);
                // "host:8080" gives ip "host" and port "8080"; without a colon the whole string is
                // the IP and the port stays empty. Only the first two parts of the split are used.
                if (optimumServer.contains(":")) {
                    String[] temp = optimumServer.split(":");
                    ip = temp[0].trim();
                    port = temp[1].trim();
                } else {
                    ip = optimumServer;
                }
                // Empty parts leave the existing SagaUrl.IP or PORT unchanged, so an empty result
                // keeps the previous address.
                if (!ip.equals("")) {
                    SagaUrl.IP = ip;
                }
                if (!port.equals("")) {
                    SagaUrl.PORT = port;
                }
                // All three URL groups are rebuilt from the same IP and port so they point at one
                // server.
                SagaUrl.updateIPAndPort(SagaUrl.IP, SagaUrl.PORT);
                SagaUrl.ResourceUpdateUrl.updateResourceUrl(SagaUrl.IP, SagaUrl.PORT);
                SagaUrl.updateRemoteTaskState(SagaUrl.IP, SagaUrl.PORT);
                return;
        }
    }

    private void updateBuildInCases() {
    }

    /**
     * Last step of initSystem, so the monitor starts only when every earlier step succeeded; it is
     * started with "zh".
     */
    public void startSlientMonitor() {
        this.slientMonitor = new SlientMonitor(this.mContext);
        this.slientMonitor.startSlientMonitor("zh");
    }

    public void stopSlientMonitor() {
        // Makes stop a no-op when the monitor was never started, as when clear runs before
        // initSystem.
        if (this.slientMonitor != null) {
            this.slientMonitor.stopSlientMonitor();
        }
    }
}
