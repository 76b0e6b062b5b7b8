/*
 * Handles the steps after a login succeeds and the two ways of logging out, all through one shared
 * instance bound to the latest Activity passed to instance(). doLoginAfter registers the user with
 * OTS, reports the login, saves the logged-in flag and last user, gives the user to the base
 * screen classes, then opens FrameActivity. logout and logoutForLogin both call logOutUpdate and
 * upload module minings first. logout then exits on the caller's thread. logoutForLogin does the
 * reporting on a worker thread, then returns to the caller's thread to reset state and open
 * LoginActivity. The "login.logid" preference is sent by logOutUpdate and cleared after sending.
 */
package net.quatenex.szxy.android.helper;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.chinamobile.ots.eventlogger.OTSEngine;
import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.frame.BaseFragmentActivity;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.frame.fragment.BaseFragment;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.asynctask.ImeiTask;
import net.quatenex.szxy.android.asynctask.LogOutUpdateTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.model.ActivityManager;
import net.quatenex.szxy.android.model.ModuleMiningModel;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.DeviceInfo;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.util.SzxyHttpUtils;

/**
 * 登录和注销的帮助类 
 */
public class LoginHelper {
    /**
     * Created eagerly once; all callers get this same object.
     */
    private static final LoginHelper instance = new LoginHelper();

    /**
     * Overwritten by every instance() call, so a caller holding the instance works against
     * whichever activity was passed last.
     */
    Activity activity;

    /**
     * This must be called before any other instance method, since they all read the activity
     * field.
     */
    public static LoginHelper instance(Activity activity) {
        if (instance.activity != activity) {
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * 向OTS登记登录用户（地市、手机号、身份）
     */
    static void registerCTP(LoginedUser loginedUser) {
        // getRegionId() must not be null, because length() is called on it.
        HashMap<String, String> map = new HashMap<String, String>();
        // 地市编码 区域码超过5位时取前4位
        map.put("CITY_CODE", loginedUser.getRegionId().length() > 5 ? loginedUser.getRegionId()
                .substring(0, 4) : loginedUser.getRegionId());
        //登录用户的手机号码
        map.put("PHONE_NUMBER", loginedUser.getPhone());
        //用户身份描述
        map.put("ROLE", loginedUser.getUserType().toString());
        OTSEngine.registerCTPByUserInfo(map);
    }

    /**
     * 登录成功后 事件处理
     * 
     * @param loginedUser
     */
    public void doLoginAfter(LoginedUser loginedUser) {
        // The key is "new.user.to.record.info" plus the account id. Its default of true makes the
        // first login on an account read true, and the flag is then stored as false.
        PreferenceStore preferenceStore = PreferenceStore.getInstance(activity);
        registerCTP(loginedUser);
        //该账号首次登录时为true，之后置为false
        if ((Boolean) preferenceStore.get("new.user.to.record.info"+loginedUser.getAccountId(), true, Types.BOOLEAN)) {
            preferenceStore.put("new.user.to.record.info"+loginedUser.getAccountId(), false, Types.BOOLEAN);
        }
        // 获取imei码 将imei码重新赋值
        String imei = DeviceInfo.getInstance(activity).getImei();
        // The IMEI is set on the user before the task and the login log below receive that same
        // object.
        loginedUser.setImei(imei);

        // 登陆统计
        ImeiTask imeiTask = new ImeiTask(activity, false);
        imeiTask.execute(loginedUser);

        // 登陆统计 记录日志
        SzxyHttpUtils.logLogin(activity, loginedUser, loginedUser.getAccountId());
        // 保存已登陆标记
        preferenceStore.put("has_logined.state", true, Types.BOOLEAN);
        // 保存上次登陆用户信息
        ApplicationConfigHelper.setLastLoginUserInfo(activity, loginedUser);
        // 设置登陆用户
        BaseActivity.setCurrentUser(loginedUser);
        // The user is given to all three base classes before the home screen is started, so the
        // screens opened next can read it.
        BaseFragment.setLoginedUser(loginedUser);
        BaseFragmentActivity.setLoginedUser(loginedUser);

        // The cache is cleared and the other activities are finished before FrameActivity starts;
        // the current activity's class is the one that is spared.
        MemoryCacheUtils.clearAll();
        ActivityManager.finishAllActivitiesExceptOneActivity(activity.getClass());
        // 进入首页
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NO_USER_ACTION keeps the activity being left from receiving
        // onUserLeaveHint for this switch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(activity, FrameActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Everything here runs on the caller's thread, and the logout report and uploads are started
     * before exitApplication finishes the activities.
     */
    public void logout(LoginedUser loginedUser) {
        logOutUpdate(loginedUser);
        ModuleMiningModel.instance(activity).uploadMpModuleMiningsForLogout(loginedUser);
        exitApplication(activity);
    }

    /**
     * 退出登录
     */
    public void logoutForLogin(final LoginedUser loginedUser) {
        // The dialog is shown on the caller's thread, and the Handler below binds to that same
        // thread's Looper, so the caller's thread must have one.
        final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(activity, "正在退出登录，请稍候...");

        final Handler handler = new Handler();
        // The logout report and module upload run on a plain thread, so the caller is not blocked
        // while they run.
        new Thread() {
            @Override
            public void run() {

                // 退出登录统计
                logOutUpdate(loginedUser);
                ModuleMiningModel.instance(activity).uploadMpModuleMiningsForLogout(loginedUser);

                // The cleanup is posted back to the Handler's thread, because it dismisses the
                // dialog and starts activities.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();

                        MemoryCacheUtils.clearAll();
                        NotificationManager notificationMgr = (NotificationManager) activity
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationMgr != null) {
                            // 取消通知栏通知
                            notificationMgr.cancelAll();
                        }

                        // 其他的activity关闭
                        ActivityManager.finishAllActivitiesExceptOneActivity(activity.getClass());

                        // 设置已退出状态
                        PreferenceStore.getInstance(activity).put("has_logined.state",
                                false, Types.BOOLEAN);

                        // 重新跳转到 登录界面
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        // The transition is applied right after startActivity, so it animates the
                        // switch to LoginActivity.
                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        
                        //添加打点日志 退出登录/退出程序 
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("EVENT_LOG_TYPE", "TYPE_PAGE");
                        map.put("PAGE_EVENT_TYPE", PageEvent.Values.VALUE_APP_END);
                        map.put("EVENT_NAME", "退出登录");
                        map.put("EVENT_TAG", activity.getClass().getSimpleName());
                        // The event is added before the logger is stopped and closed; after close
                        // it would not be recorded.
                        OTSEngine.addEventLogger(map);
                        OTSEngine.stopEventLogger();
                        OTSEngine.close();
                        
                        // The current activity is finished last, after LoginActivity has been
                        // launched.
                        activity.finish();
                    }
                });
            }
        }.start();
    }

    public void logOutUpdate(LoginedUser loginedUser) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(activity);
        String logId = (String) preferenceStore.get("login.logid", "", Types.STRING);
        // Nothing is sent when no log id is stored or the user is null. An empty stored value,
        // including the default, counts as absent.
        if (!Validators.isEmpty(logId) && loginedUser != null) {
            // This is the same object, not a copy, so the caller's user gets the log id set on it.
            LoginedUser updateloginedUser = loginedUser;
            updateloginedUser.setAccountId(loginedUser.getAccountId());
            updateloginedUser.setLogId(logId);
            LogOutUpdateTask logOutUpdateTask = new LogOutUpdateTask(activity, false);
            logOutUpdateTask.execute(updateloginedUser);
            // The stored id is cleared after the task starts, so a second call sends nothing until
            // a new id is written.
            preferenceStore.put("login.logid", "", Types.STRING);
        }
    }
    
    /**
     * 退出应用程序 
     */
    protected void exitApplication(Activity activity) {
        // This uses the activity parameter, not the field; when called from logout the two are the
        // same.
        LogUtils.debug(activity.getPackageName());
        MemoryCacheUtils.clearAll();
        NotificationManager notificationMgr = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationMgr != null) {
            notificationMgr.cancelAll();
        }
        
        //添加打点日志 退出登录/退出程序 
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("EVENT_LOG_TYPE", "TYPE_PAGE");
        map.put("PAGE_EVENT_TYPE", PageEvent.Values.VALUE_APP_END);
        map.put("EVENT_NAME", "退出程序");
        map.put("EVENT_TAG", activity.getClass().getSimpleName());
        // As in logoutForLogin, the exit event is logged before the OTS logger is stopped and
        // closed, and the activities are finished only after that.
        OTSEngine.addEventLogger(map);
        OTSEngine.stopEventLogger();
        OTSEngine.close();
        ActivityManager.finishAllActivities();
    }

}
