/*
 * Keeps one shared OTSExitManager that holds a weak reference to a Context and, on exit, shuts
 * down the app's long-lived singletons in a fixed sequence. Callers obtain it through getInstance,
 * may attach a Context with init, and call onExit when leaving.
 */
package com.chinamobile.ots;

import android.content.Context;

import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.util.ServerStateListener;
import com.chinamobile.ots.saga.version.VersionManager;
import com.chinamobile.ots.util.common.ToastUtil;
import com.chinamobile.ots.util.installedpackage.InstalledPackageUtil;

import java.lang.ref.WeakReference;

public class OTSExitManager {

    /**
     * Weak, so the Context it refers to can still be collected while this singleton lives.
     */
    private WeakReference<Context> mContext = null;

    private OTSExitManager() {

    }

    /**
     * The holder class is initialized on the first call, so the instance is created exactly once,
     * at that point.
     */
    public static OTSExitManager getInstance() {
        return OTSExitManagerContainer.instance;
    }

    /**
     * Sets the Context on the shared instance rather than on the receiver and returns that
     * instance for chaining. With a private constructor, both are the same object.
     */
    public OTSExitManager init(Context context) {
        getInstance().setmContext(context);

        return getInstance();
    }

    public void clear() {
        mContext = null;
    }

    public void onExit() {
        ServerStateListener.getInstance().unRegisterServerStateReceiver();
        ToastUtil.clear();
        EnvironmentMonitorManager.getInstance().stop();
        VersionManager.getInstance().stopCheck();
        OTSLaunchManager.getInstance().clear();
        InstalledPackageUtil.getInstance().clear();
        // Guarded so that close is called only when an instance exists.
        if (ReportDBCRUDUtil.getInstance()!=null) {
            ReportDBCRUDUtil.getInstance().close();
        }
        LicenseStateChecker.getInstance().close();
        LicenseHelper.getInstance().close();
        // The upload thread is stopped before its manager is closed.
        UploadReportManager.getInstance().stopTestReportUploadThread();
        UploadReportManager.getInstance().close();
        // Drops the Context reference as the last step.
        clear();
    }

    private void setmContext(Context mContext) {
        this.mContext = new WeakReference<Context>(mContext);
    }

    private static class OTSExitManagerContainer {

        private static OTSExitManager instance = new OTSExitManager();
    }
}
