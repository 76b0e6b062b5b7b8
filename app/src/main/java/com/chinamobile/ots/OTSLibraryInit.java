/*
 * Sets up and tears down the test SDK as a single shared object. The deprecated init does the
 * work: it prepares directories, copies bundled capability and test data, chooses server URLs,
 * fills environment and user info, logs in, and starts device-info collection, silent monitoring
 * and a basic test engine. The newer init overload derives a capacity code and project code from
 * the app ID and then calls it. Later calls such as monitoring, registration, feedback and case
 * sync read fields that init sets. close stops these services, and a background thread waits for
 * isMonitorStop before it finishes shutting down and drops the singleton.
 */
package com.chinamobile.ots;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.conf.TestTypeManager;
import com.chinamobile.ots.device.DeviceInfoManager;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.IssueReportWriterCsv;
import com.chinamobile.ots.engine.auto.servicetest.ServiceTestConnectionUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.saga.license.LicenseApply;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.login.LoginBean;
import com.chinamobile.ots.saga.login.LoginListener;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.register.RegisterInfoObtain;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.synccases.SyncCaseManager;
import com.chinamobile.ots.saga.synccases.util.ISyncCaseListener;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.log.OTSLog;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 均质化融合测试SDK库初始化类 <br>
 *
 */
public class OTSLibraryInit {

    /**
     * Preferences file that spUtil uses to save the OTSRegister object; getOTSRegisterObject and
     * the login-success check both read from it.
     */
    private static final String SPFILENAME = "OTSSDKLibrarySP";
    /**
     * Lazily created by getInstance and set back to null by close, so the next getInstance builds
     * a new object.
     */
    private static OTSLibraryInit instance = null;

    /**
     * Empty until init runs, then set to the caller's app ID or the package name; it names the
     * report subdirectory and is passed to login, uploads, license apply and case sync.
     */
    private String appID = "";

    private Context mContext;
    /**
     * Set to true only as the last step of init; close does nothing while it is false.
     */
    private boolean isInit = false;
    /**
     * Only the newer init overload sets this. When the deprecated init is called directly it stays
     * null, and the user-info fields fall back to "N/A" or the saved registration.
     */
    private OTSLibraryInitInfo mInitInfo;
    /**
     * Becomes false only when startMonitor runs with a non-null serviceTestUtil, and stopMonitor
     * sets it back to true. The shutdown thread in close polls this flag.
     */
    private boolean isMonitorStop = true;
    /**
     * Replaced on every getAutoEngineManager call, so it holds only the most recently created
     * engine.
     */
    private AutoEngineManager engineController = null;
    private OTSSharedPreferencesUtil spUtil = null;
    /**
     * Built once in init, only while it is null. Its report date and capacity code come from that
     * first init.
     */
    private ServiceTestConnectionUtil serviceTestUtil;
    // 基础测试引擎
    private AutoEngineManager basicAutoEngine = null;
    /**
     * Stays 0 until init stamps it. Both the report-name prefix and the startMonitor file name
     * format this value.
     */
    private long initTime = 0;
    /**
     * Stays empty unless the newer init overload matches one of three known app IDs.
     */
    private String current_capacity_code = "";

    private OTSLibraryInit() {
    }

    /**
     * The second null check inside the lock stops a thread that waited on the lock from replacing
     * an instance another thread just created.
     */
    public static OTSLibraryInit getInstance() {
        if (instance == null) {
            synchronized (OTSLibraryInit.class) {
                if (instance == null) {
                    instance = new OTSLibraryInit();
                }
            }
        }
        return instance;
    }

    /**
     * The steps run in a fixed order: directories and data, server URLs, device and environment
     * info, upload and DB setup, login, then monitoring and the basic test. The method returns the
     * per-app report directory. A null or empty appid falls back to the package name.
     */
    @Deprecated
    public String init(Context context, String appid) {
        mContext = context;
        // spUtil must exist before getOTSRegisterObject is called further down, otherwise that
        // call returns null and the saved-registration branch gets "N/A".
        spUtil = new OTSSharedPreferencesUtil(mContext, SPFILENAME);
        if (appid == null || appid.equals("")) {
            appid = context.getPackageName();
        }
        appID = appid;
        // This path is built from the appID field, set from appid above.
        String appIDPath = OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) +
                File.separator + appID;

        // Creates the root directory before the per-app subdirectory under it is checked.
        OTSDirManager.initOTSRootDir();
        OTSDirManager.checkDir(appIDPath);

        // A failure in copyCapability is printed and init continues; copyTestData still runs
        // afterwards.
        try {
            OTSLaunchManager.getInstance().init(mContext).copyCapability();
        } catch (Exception e) {
            e.printStackTrace();
        }
        OTSLaunchManager.getInstance().copyTestData();
        // DebugCTPType 0 or 1 rewrites the three server endpoints together; any other value leaves
        // SagaUrl's own settings in place.
        switch (GlobalConf.DebugCTPType) {
            case 0: {
                SagaUrl.updateIPAndPort("203.0.113.10", "8080");
                SagaUrl.ResourceUpdateUrl.updateResourceUrl("203.0.113.10", "8080");
                SagaUrl.updateRemoteTaskState("203.0.113.10", "8080");
            }
            break;
            case 1: {
                SagaUrl.updateIPAndPort("203.0.113.20", "80");
                SagaUrl.ResourceUpdateUrl.updateResourceUrl("203.0.113.20", "80");
                SagaUrl.updateRemoteTaskState("203.0.113.20", "80");
            }
            break;
            default:
                break;
        }
        // 设备信息
        DeviceInfoManager.getInstance().initDeviceBean(mContext);

        // 启动采集
        EnvironmentMonitorManager.getInstance().init(mContext).start();
        // 初始化手机号码
        EnvironmentInfo.getInstance().getSimInfo().setPhoneNum(mInitInfo == null ? "N/A" : mInitInfo.getPhoneNum());
        // The area code is taken from the province field of the init info.
        EnvironmentInfo.getInstance().getSimInfo().setAreaCode(mInitInfo == null ? "N/A" : mInitInfo.getProvince());

        // Read here but used only in the else branch, when the init info carries no phone,
        // province or district.
        OTSRegister register = getOTSRegisterObject();
        // Init info wins when any one of phone, province or district is non-empty. For example,
        // phone "" with province "X" takes this branch. Otherwise the saved registration is used,
        // and every field becomes "N/A" if nothing is saved.
        if (mInitInfo != null &&
                (!TextUtils.isEmpty(mInitInfo.getPhoneNum()) || !TextUtils.isEmpty(mInitInfo.getProvince()) || !TextUtils.isEmpty(mInitInfo.getDistrict()))) {
            if (mInitInfo != null &&
                    (!TextUtils.isEmpty(mInitInfo.getPhoneNum()) || !TextUtils.isEmpty(mInitInfo.getProvince()) || !TextUtils.isEmpty(mInitInfo.getDistrict()))) {
                // 使用初始化传入的用户信息
                EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(mInitInfo == null ? "N/A" : mInitInfo.getPhoneNum());
                EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(mInitInfo == null ? "N/A" : mInitInfo.getProvince());
                EnvironmentInfo.getInstance().getThirdPartUserInfo().setDistrict(mInitInfo == null ? "N/A" : mInitInfo.getDistrict());
                EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(mInitInfo == null ? "N/A" : mInitInfo.getDescription());
                EnvironmentInfo.getInstance().getThirdPartUserInfo().setUserRole(mInitInfo == null ? "N/A" : mInitInfo.getUserRole());
            }
        } else {
            // 使用本地保存的注册信息
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(register == null ? "N/A" : register.getPhoneNum());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(register == null ? "N/A" : register.getProvince());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setDistrict(register == null ? "N/A" : register.getDistrict());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(register == null ? "N/A" : register.getDescription());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setUserRole(register == null ? "N/A" : register.getUserRole());
        }

        CaseExecutorConf.getInstance().init(mContext).setDeviceInfoWhenTesting(false);
        // The upload manager is bound to appID here, before the device-info and monitor callbacks
        // try to upload through it.
        UploadReportManager.getInstance().init(mContext, appID);

        // 报告上传网络设置
        GlobalConf.BasicConfiguration.isUploadAnyNetwork = OTSLibraryConf.isUploadReportAnyNetwork;
        // DB设置
        CaseExecutorConf.getInstance().setRecordToDB(OTSLibraryConf.isRecordDB);
        // The DB is opened only under this flag, and the shutdown thread in close checks the same
        // flag before closing it.
        if (OTSLibraryConf.isRecordDB)
            ReportDBCRUDUtil.init(mContext, "");

        // 登录部分
        if (OTSLibraryConf.isCheckLicense) // 如果需要检查License
            LicenseStateChecker.getInstance().init(mContext);
        // 登录
        LoginManager.getInstance().setAppID(appID);
        LoginManager.getInstance().setAppName("");
        LoginManager.getInstance().setAppVersion("");
        // Login result is handled in the listener below. init goes on to the monitoring steps
        // without checking the result.
        LoginManager.getInstance().login(mContext, false, OTSLibraryConf.isCheckLicense, new LoginListener() {

            // After login, the saved registration is compared with the init info. registerCTP is
            // called only when nothing is saved or one of the three key fields differs, and
            // department and organisation fields are sent empty.
            @Override
            public void onSuccess(String reult) {
                // 登录成功后检测注册信息是否未注册或有变化，如果是，重新注册
                if (mInitInfo != null && (!TextUtils.isEmpty(mInitInfo.getPhoneNum()) ||
                        !TextUtils.isEmpty(mInitInfo.getProvince()) || !TextUtils.isEmpty(mInitInfo.getDistrict()))) {
                    OTSRegister registerInfo = getOTSRegisterObject();
                    if (isNeverRegister(registerInfo) || isRegisterInfoChanged(registerInfo)) {
                        OTSRegister ri = new OTSRegister();
                        ri.setDepartment("");
                        ri.setDescription(mInitInfo.getDescription());
                        ri.setDistrict(mInitInfo.getDistrict());
                        ri.setOrgCode("");
                        ri.setOrgName("");
                        ri.setPhoneNum(mInitInfo.getPhoneNum());
                        ri.setProjectCode(mInitInfo.getProjectCode());
                        ri.setProvince(mInitInfo.getProvince());
                        ri.setSubDepartment("");
                        registerCTP(ri, null);
                    }
                }
            }

            /**
             * 未注册
             */
            private boolean isNeverRegister(OTSRegister registerInfo) {
                // Counts as unregistered when nothing is saved, or when phone, province and
                // district are all empty.
                return (registerInfo == null || (TextUtils.isEmpty(registerInfo.getPhoneNum()) &&
                        TextUtils.isEmpty(registerInfo.getProvince()) && TextUtils.isEmpty(registerInfo.getDistrict())));
            }

            /**
             * 注册信息是否修改了
             */
            private boolean isRegisterInfoChanged(OTSRegister registerInfo) {
                // Province is compared ignoring case, so saved "x" against "X" is not a change.
                // Phone and district use the null-tolerant TextUtils.equals, so saved "a" against
                // "b" counts as a change.
                return (!isNeverRegister(registerInfo) &&
                        ((registerInfo.getProvince() == null ? mInitInfo.getProvince() != null
                                : !registerInfo.getProvince().equalsIgnoreCase(mInitInfo.getProvince()))
                                || (!TextUtils.equals(registerInfo.getPhoneNum(), mInitInfo.getPhoneNum()))
                                || (!TextUtils.equals(registerInfo.getDistrict(), mInitInfo.getDistrict()))));
            }

            // A failed login is ignored here, so no registration check runs and init does not
            // react to the failure.
            @Override
            public void onFailuer(String reason) {

            }
        });

        // 获取测试时间
        initTime = System.currentTimeMillis();
        // This copy of initTime is formatted into the date string given to
        // ServiceTestConnectionUtil, which ties monitor reports to this init.
        long init_time = initTime;
        String reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT);
        if (serviceTestUtil == null)
            serviceTestUtil = new ServiceTestConnectionUtil(mContext, reportPath, DateFormater.format4(init_time), current_capacity_code);
        // 设备信息
        doDeviceInfo();
        // 静默测试
        OTSLaunchManager.getInstance().startSlientMonitor();

        // 开启基础测试
        String pingCase = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) +
                File.separator + "OSQ.V1.0-04002.9003.zip";
        ArrayList<String> cases = new ArrayList<>();
        cases.add(pingCase);
        // Runs one built-in case file and keeps the engine so close can stop it through
        // stopBasicTest.
        basicAutoEngine = doBasicTest(cases);

        // Set only after every startup step, so a close that runs before this point skips all
        // teardown.
        isInit = true;
        return appIDPath;
    }

    /**
     * 均质化融合测试接口初始化方法 <br>
     */
    public String init(Context context, OTSLibraryInitInfo initInfo) {
        // When initInfo is null, a default is built from the package name and its version name;
        // with a null context the app ID is "".
        if (initInfo == null) {
            // This local variable shadows the field and only fills the new initInfo; the field
            // itself is set from initInfo further down.
            String appID = "";
            if (context != null)
                appID = context.getPackageName();
            initInfo = new OTSLibraryInitInfo();
            initInfo.setAppID(appID);
            initInfo.setAppVersion(ComponentUtil.getAPPVersionName(context, appID));
        }
        mInitInfo = initInfo;
        appID = initInfo.getAppID();

        String project_code = "";
        // Three known app IDs each select a capacity code and a default project code. Any other ID
        // leaves current_capacity_code unchanged and the default project code "".
        if (appID.equals("com.example.datiba.servey")) {
            current_capacity_code = "09001";
            project_code = "501";
        } else if (appID.equals("net.quatenex.szxy.android")) {
            current_capacity_code = "09003";
            project_code = "09001";
        } else if (appID.equals("zz.dela.cmcc.traffic")) {
            current_capacity_code = "09004";
            project_code = "";
        }
        // A project code the caller supplies is kept; the default is used only when it is empty.
        if (TextUtils.isEmpty(initInfo.getProjectCode()))
            mInitInfo.setProjectCode(project_code);
        // An empty appID here is replaced by the package name inside the deprecated init.
        return init(context, appID);
    }

    /**
     * 测试库回收方法 <br>
     * 终止所有测试线程
     */
    public void close() {
        if (isInit) {
            // Active services stop in sequence: device info, basic test, silent monitor,
            // environment collection, the upload thread, then logout and license checking.
            stopDeviceInfo();
            // 终止基础测试
            stopBasicTest();
            // 停止静默测试
            OTSLaunchManager.getInstance().stopSlientMonitor();
            // 关闭环境采集
            EnvironmentMonitorManager.getInstance().stop();
            //终止其他线程
            UploadReportManager.getInstance().stopTestReportUploadThread();
            // 注销登录登录
            LoginManager.getInstance().logout();
            LoginManager.getInstance().close();
            if (OTSLibraryConf.isCheckLicense) // 如果需要检查License
                LicenseStateChecker.getInstance().close();

            OTSLaunchManager.getInstance().clear();

            // Polls every 80 ms until isMonitorStop becomes true, then closes the service-test
            // utility, the DB and the upload manager. If monitoring is never stopped, this thread
            // keeps polling.
            new Thread() {
                public void run() {
                    while (!isMonitorStop) {
                        try {
                            sleep(80);
                        } catch (InterruptedException e) {

                        }
                    }
                    if (serviceTestUtil != null)
                        serviceTestUtil.stopAll();
                    if (OTSLibraryConf.isRecordDB)
                        ReportDBCRUDUtil.getInstance().close();
                    UploadReportManager.getInstance().close();
                    synchronized (OTSLibraryInit.class) {
                        // The singleton is cleared only if it still refers to this object, so an
                        // instance created by getInstance after close is left alone.
                        if (instance == OTSLibraryInit.this)
                            instance = null;
                    }
                }

                ;
            }.start();
            mContext = null;
            // Dropping the singleton makes the next getInstance build a fresh object. While
            // monitoring it is kept, so stopMonitor reaches this object; the thread drops it then.
            if (isMonitorStop)
                instance = null;
            spUtil = null;
            isInit = false;
        }
    }

    /**
     * Called by stopMonitorInThread on its worker thread once stopMonitor has returned.
     */
    public interface MonitorStopListener {
        public void onStop();
    }

    /**
     * 注册CTP用户信息，申请成功后保存到本地
     *
     * @param register
     */
    public void registerCTP(OTSRegister register, final LicenseApply.LiscenseApplyListener licenseApplyListener) {
        // A null register does nothing, and the listener is never called.
        if (register != null) {
            // 环境信息
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(register.getPhoneNum());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(register.getProvince());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setDistrict(register.getDistrict());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(register.getDescription());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setUserRole(register.getUserRole());
            // 更新
            LoginBean loginBean = LoginManager.getInstance().getLoginBean(mContext);
            loginBean.setPhoneNo(register.getPhoneNum());
            loginBean.setDescription(register.getDescription());
            loginBean.setBelongInfo(register.getProvince());
            loginBean.setDistrictInfo(register.getDistrict());
            loginBean.setDepartment(register.getDepartment());
            loginBean.setSubDepartment(register.getSubDepartment());
            loginBean.setTestProject(register.getProjectCode());
            loginBean.setOrgCode(register.getOrgCode());
            loginBean.setOrgName(register.getOrgName());
            // Registration info is saved to preferences only from the success callback. A failure
            // only forwards the reason, so the next login check still sees the old saved data.
            LicenseApply licenseApply = new LicenseApply(mContext, loginBean, appID);
            licenseApply.setOnApplyListener(new LicenseApply.LiscenseApplyListener() {

                @Override
                public void onSuccess(String res) {
                    // 成功之后保存信息
                    spUtil.setPreferencesObject(register);
                    // Once saved, the data is what getOTSRegisterObject returns and what the next
                    // login compares against.
                    OTSLog.d("", "111-----registerInfo saved!");

                    if (licenseApplyListener != null)
                        licenseApplyListener.onSuccess(res);
                }

                @Override
                public void onFailure(String reason) {
                    if (licenseApplyListener != null)
                        licenseApplyListener.onFailure(reason);
                }
            });

            licenseApply.start();
        }
    }

    /**
     * 获取注册信息本地持久化对象
     *
     * @return
     */
    public OTSRegister getOTSRegisterObject() {
        // Returns null before init, after close (spUtil is null then), or when nothing has been
        // saved.
        OTSRegister register = null;
        if (spUtil != null)
            register = (OTSRegister) spUtil.getPreferencesObject(OTSRegister.class);
        return register;
    }


    /**
     * 异步获取注册信息
     *
     * @param listener
     */
    public void obtainRegisterInfoAsync(RegisterInfoObtain.OnRegisterInfoListener listener) {
        // Uses the context and appID from init, so it is meant to be called after init.
        RegisterInfoObtain obtain = new RegisterInfoObtain(mContext);
        obtain.setAppid(appID);
        obtain.getRegisterInfoAsync(listener);
    }


    /**
     * 同步方法,注意，获取注册信息，需要联网，请在子线程执行
     *
     * @return 返回结果为空""，则项目未配置信息
     */
    public String obtainProjectCodeOfRegisterInfoSync() {
        // Returns the third "||"-separated part of the server description. For example, "a||b||P1"
        // gives "P1", while "a||b" throws an index error that is caught, leaving "". A null
        // description or one with no "||" also gives "".
        String res = "";
        RegisterInfoObtain obtain = new RegisterInfoObtain(mContext);
        obtain.setAppid(appID);

        RegisterInfoObtain.RegisteredInfo registerInfo = obtain.parseRegisterInfoJsonStr(obtain.getRegisterInfo());
        if (registerInfo != null) {
            String desc = registerInfo.description;

            if (desc != null && desc.contains("||")) {
                try {
                    res = desc.split("\\|\\|")[2];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    /**
     * 获取报告前缀 <br>
     * 以便于统一上传报告
     *
     * @return
     */
    public String getPrefixOfReportName() {
        // Builds "00000000_" + capacity code + ".000_0-" + formatted init time, for example
        // "00000000_09001.000_0-" followed by the date. This is the same string startMonitor
        // returns.
        return "00000000" + "_" + current_capacity_code + ".000_" + 0 + "-" + DateFormater.format4(initTime);
    }

    /**
     * 开始监控
     *
     * @return
     */
    public String startMonitor() {
        String fileName = "00000000" + "_" + current_capacity_code + ".000_" + 0 + "-" + DateFormater.format4(initTime);
        // Without serviceTestUtil nothing starts and isMonitorStop stays true, so close does not
        // wait.
        if (serviceTestUtil != null) {
            serviceTestUtil.doMonitor("zh", current_capacity_code);
            isMonitorStop = false;
        }
        return fileName;
    }


    /**
     * 停止监控
     *
     * @return
     */
    public long stopMonitor() {
        // Stops monitoring and queues the monitor report for upload from the local monitor
        // directory.
        if (serviceTestUtil != null) {
            serviceTestUtil.stopMonitor();
            String monitor_report_upload_path = Environment.getExternalStorageDirectory() +
                    OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
            String reportPath = serviceTestUtil.getMonitorReportPath();
            UploadReportManager.getInstance().uploadResult(appID, TestTypeManager.OTS_CACAPABILITY_TYPE_MONITOR, reportPath, monitor_report_upload_path, true, true, false);
        }
        // Set regardless of serviceTestUtil, which also releases the waiting shutdown thread in
        // close.
        isMonitorStop = true;
        long stop_monitor_time = System.currentTimeMillis();
        return stop_monitor_time;
    }

    /**
     * 在线程中停止监控
     *
     * @param listener
     */
    public void stopMonitorInThread(final MonitorStopListener listener) {
        // Runs stopMonitor off the caller's thread; the listener is called on that new thread
        // afterwards.
        Thread t = new Thread() {

            public void run() {
                stopMonitor();
                if (listener != null)
                    listener.onStop();
            }
        };
        t.start();
    }

    /**
     * 获取当前测试代码的引擎管理器，测试引擎，请务必修改初始化测试引擎中设置引擎监听
     *
     * @return
     */
    public AutoEngineManager getAutoEngineManager() {
        // Builds a new engine on every call, bound to appID with language "zh", and records it in
        // engineController.
        engineController = new AutoEngineManager(mContext);
        engineController.setAppID(appID);
        engineController.setLanguage("zh");
        return engineController;
    }

    /**
     * 同步云端用例
     */
    public void doSyncCases(
            ISyncCaseListener syncCaseProgressListener,
            SyncCaseManager.SyncCaseGetListener syncCaseSuccessListener) {
        // The sync URL is built from appID, and downloaded cases are stored under the sync
        // directory in a subfolder named after appID.
        SyncCaseManager util = new SyncCaseManager();
        util.setAppID(appID);
        String url = util.createSyncCaseUrl();
        util.setListener(syncCaseProgressListener);
        String savePath = OTSDirManager.getFullPath(OTSDirManager.OTS_SYNCCASE_DIR
                + File.separator + appID);
        util.doSyncCase(url, savePath, syncCaseSuccessListener);
    }

    /**
     * 执行基础测试
     *
     * @param casePaths
     */
    private AutoEngineManager doBasicTest(ArrayList<String> casePaths) {
        AutoEngineManager engine = null;
        // With a null or empty list, no engine is created and null is returned; stopBasicTest
        // handles that null.
        if (casePaths != null && !casePaths.isEmpty()) {
            engine = getAutoEngineManager();
            engine.startTestEngine("", casePaths, false);
        }
        return engine;
    }

    /**
     * 停止基础测试
     */
    private void stopBasicTest() {
        if (basicAutoEngine != null)
            basicAutoEngine.stopTestEngine();
    }

    public void doDeviceInfo() {
        // Does nothing when serviceTestUtil is missing. When the device-info report is written,
        // its path is uploaded under the "deviceInfo" type.
        if (serviceTestUtil != null)
            serviceTestUtil.doDeviceInfo("zh", new DevicewriteCsv.DeviceInfoWriterListener() {

                @Override
                public void onDeviceInfoWrite(String reportPath) {
                    String monitor_report_upload_path = Environment.getExternalStorageDirectory() +
                            OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
                    UploadReportManager.getInstance().uploadResult(appID,
                            "deviceInfo", serviceTestUtil.getDeviceInfoReportPath(),
                            monitor_report_upload_path, true, true, true);
                }

            });
    }

    public void stopDeviceInfo() {
        // Does nothing when serviceTestUtil is missing; close calls this first in its sequence.
        if (serviceTestUtil != null)
            serviceTestUtil.stopDeviceInfo();
    }

    /**
     * 感知反馈信息上报
     *
     * @param feedbackMap 反馈结果的map集合
     */
    public void reportFeedback(Map<String, String> feedbackMap) {
        // Without serviceTestUtil the feedback map is dropped silently. Otherwise it is written as
        // an issue report, which the callback uploads under the "feedback" type.
        if (serviceTestUtil != null) {
            serviceTestUtil.doIssueReportInfo("zh", feedbackMap, new IssueReportWriterCsv.IssueReportListener() {

                @Override
                public void onIssueReport(String reportPath) {
                    String monitor_report_upload_path = Environment.getExternalStorageDirectory() +
                            OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
                    UploadReportManager.getInstance().uploadResult(appID,
                            "feedback", serviceTestUtil.getIssueReportPath(),
                            monitor_report_upload_path, true, true, false);
                }
            });
        }
    }
}
