/*
 * Coordinates the login and logout side effects through one shared instance that holds the most
 * recently supplied Activity. onLogin marks the user as logged in and publishes the user to the
 * static holders. It also starts the event logger, logs the login action, retags push messages by
 * city, and clears other screens and the memory cache. When not yet done that day, it also runs
 * AddChance. Two logout paths first upload pending logs and counters through uploadLoginLog.
 * logoutSilently then finishes every activity, while logoutAndRedirect opens the login screen and
 * stops the event logger.
 */
package net.quatenex.szxy.android.helper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.actionlog.client.ActionLogger;
import com.baidu.android.pushservice.PushManager;
import com.chinamobile.ots.eventlogger.OTSEngine;
import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.frame.BaseFragmentActivity;
import net.quatenex.szxy.android.activity.frame.fragment.BaseFragment;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.changelog.CityUtils;
import net.quatenex.szxy.android.common.PreferenceConstants;
import net.quatenex.szxy.android.config.ActionCounter;
import net.quatenex.szxy.android.config.ActivityCloser;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.config.mining.BannerMiningUploader;
import net.quatenex.szxy.android.config.mining.ModuleMiningUploader;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.study.adapter.MeSettingsAdapter;
import net.quatenex.szxy.android.task.activity.AddChance;
import net.quatenex.szxy.android.task.UpdateLoginLogTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ImageLoader2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;

public class SessionManager {
    /**
     * Created eagerly; there is only one instance, and every caller shares its activity field.
     */
    private static final SessionManager instance = new SessionManager();

    Activity activity;

    /**
     * Each call swaps in the given activity, so every method afterwards uses the activity from the
     * latest get call, not necessarily the one its own caller passed.
     */
    public static SessionManager get(Activity activity) {
        if (instance.activity != activity) {
            instance.activity = activity;
        }

        return instance;
    }

    public void onLogin(LoginedUser loginedUser) { // 登陆时，更新session缓存和其他常用用户信息缓存
        final PreferenceStore preferenceStore = PreferenceStore.getInstance(activity);
        // logoutAndRedirect sets this flag back to false.
        preferenceStore.put("has_logined.state", true, Types.BOOLEAN);

        LoginUserStore.saveLastLoginUser(activity, loginedUser);

        BaseActivity.setCurrentUser(loginedUser);

        BaseFragment.setLoginedUser(loginedUser);
        BaseFragmentActivity.setLoginedUser(loginedUser);

        // 唤醒埋点日志(eventLogger)，退出登录时停止并上报
        OTSEngine.initial(activity.getApplicationContext());
        OTSEngine.startEventLogger();
        LoginHelper.registerCTP(loginedUser);

        Map<String, Object> params2 = new HashMap<String, Object>();
        params2.put("province", "140000");
        params2.put("city", loginedUser.getRegionId());
        params2.put("userId", loginedUser.getUserId());
        String type = "1";
        // Login user types 3, 2 and 6 are reported as the same string; every other value falls
        // back to "1".
        if(loginedUser.getLoginedUserType() == 3) {
            type = "3";
        } else if(loginedUser.getLoginedUserType() == 2) {
            type = "2";
        } else if(loginedUser.getLoginedUserType() == 6) {
            type = "6";
        }
        params2.put("userType", type);
        params2.put("actionId", "108004");
        params2.put("appId", "108");
        ActionLogger.log(activity, params2);

        // Deletes every city tag before setting the tags for the user's region, so tags for a
        // previous region don't stay registered.
        PushManager.delTags(activity, CityUtils.getCityNames());
        PushManager.setTags(activity, CityUtils.getCityNamesByCode(loginedUser.getRegionId()));

        // Finishes every tracked activity except those of the current activity's class, and then
        // clears the in-memory cache.
        ActivityCloser.finishAllExcept(activity.getClass());
        MemoryCacheUtils.clearAll();
        // The key carries the formatted current date, so the flag starts unset again on each new
        // day.
        final String key = "ymf.has.add.chance" + DateUtils2.formatDate(new Date());
        // The stored flag defaults to false, so on the first login of a day AddChance runs.
        boolean has = (Boolean) preferenceStore.get(key,false,Types.BOOLEAN);
        if (!has) {
            AddChance addChance = new AddChance(activity, false);
            addChance.setSuccessCallback(new SuccessCallback() {
                @Override
                public void onSuccess(Result result) {
                    // The flag is written only on success, so a failed AddChance is tried again on
                    // the next login of the same day.
                    preferenceStore.put("ymf.has.add.chance" + DateUtils2.formatDate(new Date()),true,Types.BOOLEAN);
                }
            });
            addChance.execute(new KeyValuePair(loginedUser));
        }

    }

    /**
     * Logs and counters are uploaded, and with cache_clean set the chat records cleared, only for a
     * non-null, logged-in user. cleanup() always runs and closes every activity, with no redirect
     * to login.
     */
    public void logoutSilently(LoginedUser loginedUser) {

        if (loginedUser != null) {
            if (LoginUserStore.isLoggedIn(activity)) {
                uploadLoginLog(loginedUser);
                // 发送模块挖掘
                ModuleMiningUploader.getInstance(activity).uploadAll(loginedUser);
                // 发送Banner挖掘
                BannerMiningUploader.getInstance(activity).uploadAll(loginedUser);
                // 发送点击数
                ActionCounter.getInstance(activity, loginedUser).uploadAll();
                // 退出时清除缓存（设置中勾选时），同"我"-设置-清理缓存
                if ((Boolean) PreferenceStore.getInstance(activity).get(PreferenceConstants.CACHE_CLEAN, false, Types.BOOLEAN)) {
                    MeSettingsAdapter.clearChatRecords(activity, loginedUser);
                }
            }

        }
        cleanup();
    }

    /**
     * 退出登录
     */
    public void logoutAndRedirect(LoginedUser loginedUser) {

        if (loginedUser != null) {
            if (LoginUserStore.isLoggedIn(activity)) {
                // Uploads only when a user is given and the store still reports a login; the
                // cleanup below runs in every case.
                uploadLoginLog(loginedUser);
                ModuleMiningUploader.getInstance(activity).uploadAll(loginedUser);
                // 发送Banner挖掘
                BannerMiningUploader.getInstance(activity).uploadAll(loginedUser);
                // 发送点击数
                ActionCounter.getInstance(activity, loginedUser).uploadAll();
            }

        }
        MemoryCacheUtils.clearAll();
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        // Resets the flag that onLogin set, before the login screen is started.
        PreferenceStore.getInstance(activity).put("has_logined.state", false, Types.BOOLEAN);

        Intent intent = new Intent();
        // Starts the login screen without signalling a user-initiated leave to the current
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);

        // Must follow startActivity so that the custom slide animation applies to this transition.
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        //添加打点日志 退出登录，停止并上报埋点日志
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("EVENT_LOG_TYPE", "TYPE_PAGE");
        map.put("PAGE_EVENT_TYPE", PageEvent.Values.VALUE_APP_END);
        map.put("EVENT_NAME", "退出登录");
        map.put("EVENT_TAG", activity.getClass().getSimpleName());
        OTSEngine.addEventLogger(map);
        OTSEngine.stopEventLogger();
        OTSEngine.close();

        // 退出登陆后,关闭activity
        ActivityCloser.finishAllExcept(LoginActivity.class);
        ImageLoader2.clearCache2();
    }

    /**
     * Sends the stored login log id at most once: it returns early when no id is stored or the
     * user is null.
     */
    public void uploadLoginLog(LoginedUser loginedUser) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(activity);
        String logId = (String) preferenceStore.get("login.logid", "", Types.STRING);

        if (Validators.isEmpty(logId) || loginedUser == null) {
            return;
        }

        // The id travels to UpdateLoginLogTask on the user object, which is modified in place.
        loginedUser.setLogId(logId);

        UpdateLoginLogTask updateLoginLogTask = new UpdateLoginLogTask(activity, false);
        updateLoginLogTask.execute(loginedUser);

        // The stored id is cleared right after the task is queued, not when it finishes, so a
        // second logout can't resend the same id.
        preferenceStore.put("login.logid", "", Types.STRING);
    }

    /**
     * Unlike logoutAndRedirect, this finishes every activity, the current one included, and opens
     * no other screen.
     */
    public void cleanup() {
        LogUtils.debug("sxzy", activity.getPackageName());
        MemoryCacheUtils.clearAll();

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        ActivityCloser.finishAll();
        ImageLoader2.clearCache2();
    }

}
