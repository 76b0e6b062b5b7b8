/*
 * Handles taps on a list of app modules: it reads the ModuleType stored as the tapped view's tag,
 * records usage when a user is signed in, then opens whatever that module maps to. Targets are of
 * three kinds: an in-app activity (often WebViewActivity given a title and URL), an external app
 * started with a token fetched by GetTokenTask (or an APK download when that app is absent), and a
 * page URL fetched from a server by setHejyClick or setHjyAppUrl. Async work reports through
 * success and fail callbacks that capture the Activity and perform the launch later. Most activity
 * launches are followed by the same slide transition.
 */
package net.quatenex.szxy.android.listener.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.chinamobile.ots.eventlogger.OTSEngine;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.CheckExamActivity;
import net.quatenex.szxy.android.activity.ParAttendanceActivity;
import net.quatenex.szxy.android.activity.ScheduleActivity;
import net.quatenex.szxy.android.activity.SelectAreaActivity;
import net.quatenex.szxy.android.activity.TeaAttendanceActivity;
import net.quatenex.szxy.android.activity.action.ClientAcListActivity;
import net.quatenex.szxy.android.activity.contact.InvitedUserActivity;
import net.quatenex.szxy.android.activity.flowQuestion.MyAccountIndexActivity;
import net.quatenex.szxy.android.activity.mainPage.SearchOrderActivity;
import net.quatenex.szxy.android.activity.message.SendClassNoticeActivity;
import net.quatenex.szxy.android.activity.message.SendColleagueMessageActivity;
import net.quatenex.szxy.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.android.activity.message.SendMultiHomeworkActivity;
import net.quatenex.szxy.android.activity.message.SendScoreActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.asynctask.GetTokenTask;
import net.quatenex.szxy.android.asynctask.hejy.GetHejyAppUrlTask;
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

/**
 * 我的应用列表-点击事件
 */
public class ModuleOnItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * May be null; in that case usage logging is skipped and the E_COACH and HAPPY_SCHOOL branches
     * do nothing, while the other branches still run and pass it into Params.
     */
    private final LoginedUser loginedUser;
    /**
     * Kept as an Activity, not a plain Context, because overridePendingTransition is an Activity
     * method; every async callback captures it, so delayed launches start from this same Activity.
     */
    private final Activity context;

    /**
     * Both references are stored as given; the listener holds the Activity for as long as the
     * listener itself is referenced.
     */
    public ModuleOnItemClickListener(Activity context, LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // The adapter must put a ModuleType in each item view's tag; a tag of any other type makes
        // this cast throw ClassCastException.
        ModuleType moduleType = (ModuleType) view.getTag();
        if(loginedUser != null){
            // Usage is recorded first, then the event map is built and sent, and both happen only
            // for a signed-in user.
            ModuleMiningModel.instance(context).addMpModuleMining(moduleType, loginedUser);
            // 记录用户使用模块的深层次分析log
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("EVENT_LOG_TYPE", "TYPE_CUSTOM"); // 必填
            map.put("EVENT_NAME", moduleType.getDescription()); // 必填
            map.put("EVENT_TAG", ModuleType.getModuleTagByType(moduleType)); // 必填
            map.put("CUSTOM_EVENT_TYPE", ""); // 可选
            // Hands the filled map to OTSEngine as one custom event, keyed by the module's
            // description and the tag that ModuleType derives for it.
            OTSEngine.addEventLogger(map);
        }
       

        // One Intent serves all in-app branches below; the checks are separate ifs, not else-if,
        // so every test runs, but only the branch whose constant matches touches the Intent.
        Intent intent = new Intent();
        // setFlags replaces any existing flags; FLAG_ACTIVITY_NO_USER_ACTION stops this launch
        // from triggering the current Activity's onUserLeaveHint callback.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        if (moduleType == ModuleType.KONWLEAGE_FLOW) {
            intent.setClass(context, MyAccountIndexActivity.class);
            context.startActivity(intent);
            // Called right after startActivity so it applies to that transition: the new screen
            // slides in from the right while this one slides out to the left.
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

        if (moduleType == ModuleType.PERSON_SHARE) {
            // Requires both a signed-in user and a non-empty phone number; if either is missing, a
            // short toast is shown and nothing opens.
            if (loginedUser != null && !Validators.isEmpty(loginedUser.getPhone())) {
                intent.setClass(context, InvitedUserActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } else {
                ToastUtils.displayTextShort(context, "请维护号码后再使用本功能");
            }
        }

        if (moduleType == ModuleType.SERCH_SUBSCRIPTION) {
            intent.setClass(context, SearchOrderActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.SAFE_SIGN) {
            // SAFE_SIGN and ATTENDANCE_SEARCH both lead to ParAttendanceActivity.
            intent.setClass(context, ParAttendanceActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.SCORE_SEARCH) {// 成绩查询
            intent.setClass(context, CheckExamActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.SCHEDULE) {// 课表
            intent.setClass(context, ScheduleActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.FAMILY_ORIENTATION) {
            // Looks up an external package by name; if installed it is started through
            // StartActivityModel with a null third argument and no transition, otherwise its APK
            // is fetched and installed through UpdateManagerUtils.
            boolean installed = StartActivityModel.isAppInstalled("com.mlocso.qinqingtong",
                    context);
            if (installed) {
                StartActivityModel.startApp(context, "com.mlocso.qinqingtong", null);
            } else {
                UpdateManagerUtils
                        .downloadAndInstallApk(
                                context,
                                "http://203.0.113.10:8372/amnmsg/friendsdown?sysVersion=Android&compId=19&versId=30&shareId=xx",
                                null);
            }
        }
        if (moduleType == ModuleType.SEND_HOMEWORK) {
            intent.setClass(context, SendMultiHomeworkActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.SEND_NOTICE) {
            intent.setClass(context, SendClassNoticeActivity.class);
            // The only in-app branch here that adds a boolean extra, isNotice set to true, before
            // starting SendClassNoticeActivity.
            intent.putExtra("isNotice", true);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.DAIRLY_PERFORMANCE) {
            intent.setClass(context, SendDailyPerformanceActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.SEND_SCORE) {
            intent.setClass(context, SendScoreActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.COLLEAGUE_MESSAGE) {
            intent.setClass(context, SendColleagueMessageActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.ATTENDANCE_STATISTICS) {
            intent.setClass(context, TeaAttendanceActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.ATTENDANCE_SEARCH) {
            intent.setClass(context, ParAttendanceActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

        if (moduleType == ModuleType.CONTACT_TEACHER) {
            // CONTACT_TEACHER opens the same SendDailyPerformanceActivity as DAIRLY_PERFORMANCE,
            // with no extra to tell the two apart.
            intent.setClass(context, SendDailyPerformanceActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

        if (moduleType == ModuleType.SYCHRONOUS_CLASSROOM) {
            // The app version code from SystemConfigModel is concatenated into the page's query
            // string each time this module is tapped.
            SystemConfigModel systemConfigModel = SystemConfigModel.instance(context);
            // The extra key is spelled titileName in every branch and helper, so the spelling must
            // match what WebViewActivity reads.
            intent.putExtra("titileName", "同步课堂");
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra(
                    "webUrl",
                    "http://203.0.113.11/toWapIndex.action?fromPlatform=android&versionCode="
                            + systemConfigModel.getVersionCode() + "&token=");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        
       
        // Both conditions are needed; with no signed-in user this module does nothing at all, not
        // even the download.
        if (loginedUser != null && moduleType == ModuleType.E_COACH) {
            boolean installed = StartActivityModel.isAppInstalled("com.efudao", context);
            if (installed) {

                // Wraps the signed-in user as the request parameters for the token call.
                Params params = new Params(loginedUser);
                GetTokenTask getTokenTask = new GetTokenTask(context, false);
                getTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        // The success result's object is cast to String and used as the token.
                        final String token = (String) result.getObject();
                        if (Validators.isEmpty(token)) {
                            ToastUtils.displayTextShort(context, "获取到的token为空");
                        }
                        Intent mIntent = new Intent();
                        // An explicit ComponentName addresses the external app's activity
                        // directly, sent with the VIEW action and the token under the key token.
                        ComponentName comp = new ComponentName("com.efudao", "com.efudao.MainActivity");
                        mIntent.setComponent(comp);
                        mIntent.setAction("android.intent.action.VIEW");
                        mIntent.putExtra("token", token);
                        context.startActivity(mIntent);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                    }
                });
                // On failure the server's message is toasted and nothing is launched.
                getTokenTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Result result) {
                        ToastUtils.displayTextShort(context, result.getMessage());
                    }
                });
                // execute starts the request; the callbacks above run later, after onItemClick has
                // already returned.
                getTokenTask.execute(params);
               
            } else {
                // When the external app is missing, its APK is downloaded instead, and no token is
                // requested.
                UpdateManagerUtils.downloadAndInstallApk(context,"http://one.efudao.cn/android/sx/efudao.apk", null);
            }
        }
        if (moduleType == ModuleType.EXCELLENT_FULLMARKS) {
            // This branch and the next three follow one pattern: a fixed title and a fixed URL
            // handed to WebViewActivity through the shared Intent.
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("titileName", "优满分");
            intent.putExtra("webUrl", "http://www.umfun.com/xxt_sx_login?token=");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.PARENT_COLLECTION) {
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("titileName", "家长宝典");
            intent.putExtra("webUrl", "http://jz.aqzzzqa.com/token.php?token=");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.CHINESE_PAPER) {
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("titileName", "语文报");
            intent.putExtra("webUrl", "http://203.0.113.13:8080/ywb?token=");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.WISDOM_STUDY) {
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("titileName", "智学宝");
            intent.putExtra("webUrl", "http://www.talrorel.com.cn/sx/wap/login?token=");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.HIGH_EXAM) {
            // A fresh Intent replaces the shared one, so this launch carries no flags, unlike the
            // other WebViewActivity branches.
            intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("titileName", "高考季");
            intent.putExtra("webUrl",
                    "http://203.0.113.12:8069/wxsx_zy/kaoshi/gaokao_index.jsp?areacode=140100&portaltype=2&resourceid=SV140000000200");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

        if (moduleType == ModuleType.TEACHER_STUDY) {
            // Uses the two-stage lookup in setHejyClick with product id 1; the page URL comes back
            // from the server, not from a constant.
            setHejyClick("1", "名师导学");

        }
        if (moduleType == ModuleType.GROW_HELPER) {
            intent.setClass(context, WebViewActivity.class);
            // The title here is the enum constant's toString result, not a literal string.
            intent.putExtra("titileName", ModuleType.GROW_HELPER.toString());
            intent.putExtra("webUrl", "http://qk100.com/sxoauth.jsp?Type=2&Token=");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.ONLINE_WORK) {
            // Each of these five modules passes a product code and a title to setHjyAppUrl, which
            // fetches the page URL and opens it in WebViewActivity.
            setHjyAppUrl("zxzy", "在线作业");
        }
        if (moduleType == ModuleType.NEW_EAST_POINT) {
            setHjyAppUrl("xdfkdjj", "新东方考点精讲");
        }
        if (moduleType == ModuleType.NEW_EAST_LESSON) {
            setHjyAppUrl("xdfmsyk", "新东方名师优课");
        }
        if (moduleType == ModuleType.ONLINE_ANSWER) {
            setHjyAppUrl("zxdy", "在线答疑");
        }
        if (moduleType == ModuleType.EXAM_MSG) {
            setHjyAppUrl("jyzx", "教育资讯");
        }
        if (moduleType == ModuleType.HJY_E_COACH) {
            // When the external app is installed, this follows the same token flow as E_COACH;
            // otherwise it falls back to setHjyAppUrl with the yfd_ad code.
            boolean installed = StartActivityModel.isAppInstalled("com.efudao", context);
            if (installed) {

                Params params = new Params(loginedUser);
                GetTokenTask getTokenTask = new GetTokenTask(context, false);
                getTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        final String token = (String) result.getObject();
                        if (Validators.isEmpty(token)) {
                            ToastUtils.displayTextShort(context, "获取到的token为空");
                        }
                        Intent mIntent = new Intent();
                        ComponentName comp = new ComponentName("com.efudao","com.efudao.MainActivity");
                        mIntent.setComponent(comp);
                        mIntent.setAction("android.intent.action.VIEW");
                        mIntent.putExtra("token", token);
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
                // The yfd_ad code makes setHjyAppUrl treat the returned URL as an APK to download
                // rather than a page to show.
                setHjyAppUrl("yfd_ad", "E辅导");
            }
        }

        if (moduleType == ModuleType.STUDY_RESOURCE) {
            setHjyAppUrl("xkzy", "学科资源");
        }
        if (moduleType == ModuleType.PARENT_LISTEN) {
            boolean installed = StartActivityModel.isAppInstalled("com.qinzicp.client",
                    context);
            if (installed) {

                Params params = new Params(loginedUser);
                GetTokenTask getTokenTask = new GetTokenTask(context, false);
                getTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        final String token = (String) result.getObject();
                        if (Validators.isEmpty(token)) {
                            ToastUtils.displayTextShort(context, "获取到的token为空");
                        }
                        Intent mIntent = new Intent();
                        // Targets a different external app; the token travels under content_id,
                        // together with outFromFlag set to 1, instead of under token.
                        ComponentName comp = new ComponentName("com.qinzicp.client",
                                "com.eris.activity.AppFakeActivity");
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
                UpdateManagerUtils
                        .downloadAndInstallApk(
                                context,
                                "http://wap.cmread.com/tingmedia/apk/heTingShu_2.1.3_L0040041.apk",
                                null);
            }
        }
        // Like E_COACH, this requires a signed-in user; with none, the tap does nothing.
        if (loginedUser != null && moduleType == ModuleType.HAPPY_SCHOOL) {
            boolean installed = StartActivityModel.isAppInstalled("com.tianying.xuequyouer.activity",
                    context);
            if (installed) {

                Params params = new Params(loginedUser);
                GetTokenTask getTokenTask = new GetTokenTask(context, false);
                getTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        final String token = (String) result.getObject();
                        if (Validators.isEmpty(token)) {
                            ToastUtils.displayTextShort(context, "获取到的token为空");
                        }
                        Intent mIntent = new Intent();
                        // No component is set, so Android resolves this implicit Intent by its
                        // custom action to whichever installed activity declares it.
                        mIntent.setAction("com.tianying.xuequyouer.action.Authorize");
                        // FLAG_ACTIVITY_NEW_TASK is added, so the resolved activity is started as
                        // a new task.
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle extras = new Bundle();
                        extras.putString("oauthor.token", token);
                        extras.putString("userInfo.oauthType", "3");
                        // The token and an oauthType of 3 go inside a nested Bundle stored under
                        // the single extra userInfo, not as top-level extras.
                        mIntent.putExtra("userInfo", extras);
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
                UpdateManagerUtils
                        .downloadAndInstallApk(
                                context,
                                "http://www.dadashi.cn/app/GetAPPFile",
                                null);
            }
        }
        if (moduleType == ModuleType.JUNIOR_EXAM) {
            // JUNIOR_EXAM opens SelectAreaActivity first rather than a web page.
            intent.setClass(context, SelectAreaActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.HONGBAO_ACTION) {
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("titileName", ModuleType.HONGBAO_ACTION.toString());
            intent.putExtra("webUrl", "http://www.umfun.com/xxt_sx_login?callback=3&token=");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (moduleType == ModuleType.FLOW_PRESENT) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // FLOW_PRESENT opens ClientAcListActivity with the same flag that the shared Intent
            // already carries.
            intent.setClass(context, ClientAcListActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        }

    }

    /**
     * 名师大讲堂点击事件
     */
    private void setHejyClick(final String productId, final String titileName) {
        // Final so the anonymous callbacks can capture it; the same Params instance is sent to
        // both tasks in the chain.
        final Params params = new Params(loginedUser);
        // Stage one: this task returns an extend string, which stage two needs before it can ask
        // for the page URL.
        GetHejyExtendTask getHejyExtendTask = new GetHejyExtendTask(context, true);
        getHejyExtendTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                String extend = (String) result.getObject();
                // Stage two is built only after stage one succeeds, because it takes the extend
                // value; the product id is passed straight through. For example, TEACHER_STUDY
                // sends 1 here.
                HejyTask hejyTask = new HejyTask(context, false, productId, extend);
                hejyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        String url = (String) result.getObject();
                        Intent intent = new Intent();
                        // A new Intent is built inside the callback, so the flag is set again here
                        // rather than taken from onItemClick's shared Intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("titileName", titileName);
                        intent.putExtra("webUrl", url);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.pull_in_right,
                                R.anim.push_out_left);
                    }
                });
                hejyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Result result) {
                        // A failure at stage two toasts the server message and opens nothing.
                        ToastUtils.displayTextShort(context, result.getMessage());
                    }
                });
                hejyTask.execute(params);
            }
        });
        getHejyExtendTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Result result) {
                // A failure at stage one toasts the server message, and stage two is never
                // created.
                ToastUtils.displayTextShort(context, result.getMessage());
            }
        });
        // Only stage one is started here; stage two starts from inside stage one's success
        // callback.
        getHejyExtendTask.execute(params);
    };

    /**
     * 和教云相关应用
     */
    private void setHjyAppUrl(final String productId, final String titileName) {
        // A single request, unlike setHejyClick: the server returns the final URL directly for the
        // given product code.
        Params params = new Params(loginedUser);
        GetHejyAppUrlTask getHejyAppUrlTask = new GetHejyAppUrlTask(context, true, productId);
        getHejyAppUrlTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                String url = (String) result.getObject();
                // The returned URL is used in one of two ways: for yfd_ad it is an APK to download
                // and install, and for any other code, such as zxzy, it is shown in
                // WebViewActivity under the passed title.
                if (productId.equals("yfd_ad")) {
                    UpdateManagerUtils.downloadAndInstallApk(context, url, null);
                } else {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("titileName", titileName);
                    intent.putExtra("webUrl", url);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }

            }
        });
        // Starts the request; the success callback above performs the download or the page launch
        // once it completes.
        getHejyAppUrlTask.execute(params);
    };

}
