/*
 * Handles taps on third-party module tiles. Each tile's view carries a ModuleType tag, and onClick
 * logs the tap for a signed-in user, then picks a destination by that type. Several types open
 * WebViewActivity with a fixed URL and title. Eight types go through setHejyClick, which chains
 * two tasks to fetch a launch URL. A few start another installed app after GetTokenTask returns a
 * token, or download its package when it is missing. The Activity and user from the constructor
 * are shared by every branch and callback, and a null user ends the tap in LoginActivity.
 */
package net.quatenex.szxy.android.listener.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chinamobile.ots.eventlogger.OTSEngine;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.asynctask.GetTokenTask;
import net.quatenex.szxy.android.asynctask.hejy.GetHejyExtendTask;
import net.quatenex.szxy.android.asynctask.hejy.HejyTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.model.ModuleMiningModel;
import net.quatenex.szxy.android.model.StartActivityModel;
import net.quatenex.szxy.android.model.SystemConfigModel;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.util.UpdateManagerUtils;

public class ThirdModuleOnClickListener implements View.OnClickListener {

    /**
     * Held as an Activity rather than a plain Context because each launch calls
     * overridePendingTransition, which only Activity offers. It also serves as the context for the
     * tasks and toasts.
     */
    private final Activity context;
    /**
     * May be null. A null user skips usage logging and the token-based app launches, and makes
     * onClick finish by opening LoginActivity.
     */
    private final LoginedUser loginedUser;

    /**
     * Only stores the two references; no work happens until a click arrives.
     */
    public ThirdModuleOnClickListener(Activity context, LoginedUser loginedUser) {
        super();
        this.loginedUser = loginedUser;
        this.context = context;
    }

    @Override
    public void onClick(View v) {

        // The tapped view must carry a ModuleType as its tag, since any other tag type fails this
        // cast with ClassCastException. Every branch below compares this one value.
        ModuleType moduleType = (ModuleType) v.getTag();
        // For a signed-in user the tap is recorded twice: once in the per-module click count kept
        // by ModuleMiningModel, and once as a custom event sent through OTSEngine.
        if (loginedUser != null) {
            // 记录用户点击单一模块的次数
            ModuleMiningModel.instance(context).addMpModuleMining(moduleType, loginedUser);
            // 加入统计代码
            HashMap<String, String> map = new HashMap<String, String>();
            // Fixed key names read by the event logger. The event name comes from the module's
            // description, the tag from ModuleType.getModuleTagByType, and the custom type is left
            // empty.
            map.put("EVENT_LOG_TYPE", "TYPE_CUSTOM");
            map.put("EVENT_NAME", moduleType.getDescription());
            map.put("EVENT_TAG", ModuleType.getModuleTagByType(moduleType));
            map.put("CUSTOM_EVENT_TYPE", "");
            OTSEngine.addEventLogger(map);
        }
        // One intent is shared by the plain web-view branches and the login fallback, while the
        // token and setHejyClick paths build their own. The no-user-action flag keeps the current
        // activity from receiving onUserLeaveHint for this switch.
        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        // 特殊模块或者有之前跳转不同的模块写在这里

        // 同步课堂
        if (moduleType == ModuleType.SYCHRONOUS_CLASSROOM) {
            // Runs whether or not a user is signed in. The version code from SystemConfigModel is
            // appended to the URL, and the token parameter is left without a value.
            SystemConfigModel systemConfigModel = SystemConfigModel.instance(context);
            intent.putExtra("titileName", "同步课堂");
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("webUrl", "http://203.0.113.10/toWapIndex.action?fromPlatform=android&versionCode="
                    + systemConfigModel.getVersionCode() + "&token=");
            context.startActivity(intent);
            // Every launch in this class pairs startActivity with the same slide-in-right,
            // push-out-left animation. overridePendingTransition has to follow startActivity to
            // apply to that transition.
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

        // Each external-app branch first checks that the package is installed. If it is, a token
        // is fetched and the app is started from the success callback; if not, its package is
        // downloaded and installed instead.
        if (loginedUser != null) {
            // e辅导
            if (moduleType == ModuleType.E_COACH) {
                boolean result = StartActivityModel.isAppInstalled("com.efudao", context);
                if (result) {
                    // 为了跳转其它应用，需要token
                    Params params = new Params(loginedUser);
                    GetTokenTask getTokenTask = new GetTokenTask(context, false);

                    getTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Result result) {

                            // The token is cast from the result object. An empty token only shows
                            // a toast; the external app is still launched and receives that empty
                            // value.
                            String token = (String) result.getObject();
                            if (Validators.isEmpty(token)) {
                                ToastUtils.displayTextShort(context, "获取到的token为空");
                            }
                            Intent mIntent = new Intent();
                            // Explicit component: both the package and the activity class must
                            // exist in the installed app, otherwise startActivity throws
                            // ActivityNotFoundException.
                            ComponentName comp = new ComponentName("com.efudao", "com.efudao.MainActivity");
                            mIntent.setComponent(comp);
                            mIntent.setAction("android.intent.action.VIEW");
                            mIntent.putExtra("token", token);
                            context.startActivity(mIntent);
                            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    });

                    // On failure only the task's message is shown as a short toast, and nothing is
                    // launched.
                    getTokenTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                        @Override
                        public void failCallback(Result result) {
                            ToastUtils.displayTextShort(context, result.getMessage());
                        }
                    });
                    // Both callbacks are attached before this call, so they are in place whenever
                    // the task reports back; the app launch happens only in the success callback.
                    getTokenTask.execute(params);

                } else {
                    // App not installed: the tap starts a download of its package instead of
                    // opening anything. This branch is reached only for a signed-in user.
                    UpdateManagerUtils.downloadAndInstallApk(context, "http://one.efudao.cn/android/sx/efudao.apk", null);
                }
            }
        }

        // 优满分
        if (moduleType == ModuleType.EXCELLENT_FULLMARKS) {
            // Same pattern as the classroom branch: a fixed title and URL go into the shared
            // intent, with no signed-in check and an empty token parameter.
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("titileName", "优满分");
            intent.putExtra("webUrl", "http://www.umfun.com/xxt_sx_login?token=");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

        // 家长宝典
        if (moduleType == ModuleType.PARENT_COLLECTION) {
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("titileName", "家长宝典");
            intent.putExtra("webUrl", "http://jz.aqzzzqa.com/token.php?token=");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

        // 语文报
        if (moduleType == ModuleType.CHINESE_PAPER) {
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("titileName", "语文报");
            intent.putExtra("webUrl", "http://203.0.113.20:8080/ywb?token=");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

        // 智学宝
        if (moduleType == ModuleType.WISDOM_STUDY) {
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("titileName", "智学宝");
            intent.putExtra("webUrl", "http://www.talrorel.com.cn/sx/wap/login?token=");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

        // 名师导学
        if (moduleType == ModuleType.TEACHER_STUDY) {
            // The eight types from here to STUDY_RESOURCE differ only in product id and title.
            // Each call starts the two-step lookup in setHejyClick, which opens the resulting URL
            // in WebViewActivity. None of them checks loginedUser first.
            setHejyClick("1", "名师导学");
        }

        // 在线作业
        if (moduleType == ModuleType.ONLINE_WORK) {
            setHejyClick("zxzy", "在线作业");
        }

        // 新东方考点精讲
        if (moduleType == ModuleType.NEW_EAST_POINT) {
            setHejyClick("xdfkdjj", "新东方考点精讲");
        }

        // 新东方名师优课
        if (moduleType == ModuleType.NEW_EAST_LESSON) {
            setHejyClick("xdfmsyk", "新东方名师优课");
        }

        // 在线答疑
        if (moduleType == ModuleType.ONLINE_ANSWER) {
            setHejyClick("zxdy", "在线答疑");
        }

        // 教育资讯
        if (moduleType == ModuleType.EXAM_MSG) {
            setHejyClick("jyzx", "教育资讯");
        }

        // E辅导
        if (moduleType == ModuleType.HJY_E_COACH) {
            setHejyClick("yfd_ad", "E辅导");
        }

        // 学科资源
        if (moduleType == ModuleType.STUDY_RESOURCE) {
            setHejyClick("xkzy", "学科资源");
        }

        if (moduleType == ModuleType.GROW_HELPER) {
            intent.setClass(context, WebViewActivity.class);
            // The title is the enum constant's toString, whereas the other web-view branches pass
            // a literal title.
            intent.putExtra("titileName", ModuleType.GROW_HELPER.toString());
            intent.putExtra("webUrl", "http://qk100.com/sxoauth.jsp?Type=2&Token=");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

        // 家长听书
        if (loginedUser != null) {
            // Same install-check and token flow as E_COACH. Here the token goes in the content_id
            // extra together with an outFromFlag of "1", not in a token extra.
            if (moduleType == ModuleType.PARENT_LISTEN) {
                boolean result = StartActivityModel.isAppInstalled("com.qinzicp.client", context);
                if (result) {
                    // 为了跳转其它应用，需要token
                    Params params = new Params(loginedUser);
                    GetTokenTask getTokenTask = new GetTokenTask(context, false);
                    getTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Result result) {

                            String token = (String) result.getObject();
                            if (Validators.isEmpty(token)) {
                                ToastUtils.displayTextShort(context, "获取到的token为空");
                            }
                            Intent mIntent = new Intent();
                            ComponentName comp = new ComponentName("com.qinzicp.client", "com.eris.activity.AppFakeActivity");
                            mIntent.setComponent(comp);
                            mIntent.setAction("android.intent.action.VIEW");
                            mIntent.putExtra("content_id", token);
                            mIntent.putExtra("outFromFlag", "1");
                            context.startActivity(mIntent);
                            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    });

                    getTokenTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                        @Override
                        public void failCallback(Result result) {
                            ToastUtils.displayTextShort(context, result.getMessage());
                        }
                    });
                    getTokenTask.execute(params);

                } else {
                    UpdateManagerUtils.downloadAndInstallApk(context, "http://wap.cmread.com/tingmedia/apk/heTingShu_2.1.3_L0040041.apk", null);
                }
            }
        }

        if (loginedUser != null) {
            if (moduleType == ModuleType.HAPPY_SCHOOL) {
                boolean result = StartActivityModel.isAppInstalled("com.tianying.xuequyouer.activity", context);
                if (result) {
                    // 为了跳转其它应用，需要token
                    Params params = new Params(loginedUser);
                    GetTokenTask getTokenTask = new GetTokenTask(context, false);
                    getTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Result result) {

                            String token = (String) result.getObject();
                            if (Validators.isEmpty(token)) {
                                ToastUtils.displayTextShort(context, "获取到的token为空");
                            }
                            Intent mIntent = new Intent();
                            // Implicit launch by a custom action, so the target is resolved
                            // through intent filters. FLAG_ACTIVITY_NEW_TASK starts it in its own
                            // task.
                            mIntent.setAction("com.tianying.xuequyouer.action.Authorize");
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The token and an oauthType of "3" travel in a nested Bundle stored
                            // under the userInfo extra, not as top-level extras.
                            Bundle mBundle = new Bundle();
                            mBundle.putString("oauthor.token", token);
                            mBundle.putString("userInfo.oauthType", "3");
                            mIntent.putExtra("userInfo", mBundle);
                            context.startActivity(mIntent);
                            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    });

                    getTokenTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                        @Override
                        public void failCallback(Result result) {
                            ToastUtils.displayTextShort(context, result.getMessage());
                        }
                    });
                    getTokenTask.execute(params);

                } else {
                    UpdateManagerUtils.downloadAndInstallApk(context, "http://www.dadashi.cn/app/GetAPPFile", null);
                }
            }
        } else {
            // Signed-out fallback, reached for every module type when loginedUser is null. That
            // includes the web-view types above, whose branch has already called startActivity
            // with this same intent object. setFlags repeats the flag set when the intent was
            // created.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    // 获取和教育跳转地址
    private void setHejyClick(final String productId, final String titileName) {
        // 为了跳转到和教育需要先获取得到的到接口产生的生成的扩展字段
        final Params params = new Params(loginedUser);
        // Step one fetches an extension string that HejyTask needs. The second task is therefore
        // built only inside this task's success callback, and it cannot start until the string is
        // known.
        GetHejyExtendTask getHejyExtendTask = new GetHejyExtendTask(context, true);
        getHejyExtendTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Result result) {
                // The extension string is passed on unchecked, together with the product id chosen
                // by the caller. The same Params built from loginedUser is reused for the second
                // request.
                String extend = (String) result.getObject();
                HejyTask hejyTask = new HejyTask(context, false, productId, extend);
                hejyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                    @Override
                    public void successCallback(Result result) {
                        // The second task's result object is the final URL, opened in
                        // WebViewActivity under the caller's title. A fresh intent is built here,
                        // independent of the one in onClick.
                        String url = (String) result.getObject();
                        final Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("titileName", titileName);
                        intent.putExtra("webUrl", url);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });

                // A failure at either step ends the chain with a short toast of that step's
                // message. No retry follows and no page opens.
                hejyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                    @Override
                    public void failCallback(Result result) {
                        ToastUtils.displayTextShort(context, result.getMessage());
                    }
                });
                hejyTask.execute(params);
            }
        });

        getHejyExtendTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Result result) {
                ToastUtils.displayTextShort(context, result.getMessage());
            }
        });
        // Starts the chain with the Params built from loginedUser. Both callbacks are attached
        // before this call, so a result at either outcome is handled.
        getHejyExtendTask.execute(params);

    }
}
