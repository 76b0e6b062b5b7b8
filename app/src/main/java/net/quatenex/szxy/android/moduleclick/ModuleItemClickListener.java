/*
 * Dispatches taps on the main module grid, keyed by the ModuleType stored as each cell's view tag.
 * A tap is recorded when a user is present, then passes two gates. Anyone not logged in goes to
 * LoginActivity, and a logged-in user for whom isHjyUser() is false only gets a toast saying the
 * feature is for subscribers. Past the gates, each module type opens its own screen. Some types
 * choose the screen by the user's role or data, three wait for an async task before navigating or
 * showing its error, and two open WebViewActivity.
 */
package net.quatenex.szxy.android.moduleclick;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.StringUtils;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.CheckExamActivity;
import net.quatenex.szxy.android.activity.chat.ClassChatMsgActivity;
import net.quatenex.szxy.android.activity.classPhoto.ChangeClassListActivity;
import net.quatenex.szxy.android.activity.classPhoto.ClassPhotoActivity;
import net.quatenex.szxy.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.android.activity.contact.InvitedUserActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.mainPage.AddLeaveActivity;
import net.quatenex.szxy.android.activity.mainPage.SchoolQRCodeActivity;
import net.quatenex.szxy.android.activity.mainPage.SearchOrderActivity;
import net.quatenex.szxy.android.activity.message.SendClassNoticeActivity;
import net.quatenex.szxy.android.activity.message.SendColleagueMessageActivity;
import net.quatenex.szxy.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.android.activity.message.SendMultiHomeworkActivity;
import net.quatenex.szxy.android.activity.message.SendScoreActivity;
import net.quatenex.szxy.android.activity.message.TeaSaidForParentActivity;
import net.quatenex.szxy.android.activity.message.TeaSaidForTeacherActivity;
import net.quatenex.szxy.android.activity.schedule.ScheduleActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.mining.ModuleMiningUploader;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.HewsUrlTask;
import net.quatenex.szxy.android.request.misc.ChargeIdNameTask;
import net.quatenex.szxy.android.request.misc.SchoolQrCodeTask;
import net.quatenex.szxy.android.util.ToastHelper;

public class ModuleItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * May be null; only the usage recording is skipped for a null user, and the gated branches
     * below read it directly.
     */
    private final LoginedUser user;
    private final Activity activity;

    public ModuleItemClickListener(Activity activity, LoginedUser user) {
        this.user = user;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cells must carry a ModuleType tag; any other object throws ClassCastException before
        // anything is recorded.
        ModuleType tag = (ModuleType) view.getTag();
        // With a null user the tap is not recorded, but the login gate still runs.
        if (user != null) {
            ModuleMiningUploader.getInstance(activity).recordAndUpload(tag, user);
        }
        Intent intent = new Intent();
        // Set once here, this flag is carried by every screen launched through this shared intent,
        // so the current activity gets no onUserLeaveHint. Launches that build their own Intent in
        // a callback do not carry it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Login state comes from LoginUserStore, not from the user field. The branches after this
        // check call methods on user, so they assume a non-null user whenever the store reports a
        // login.
        if (!LoginUserStore.isLoggedIn(activity)) {
            intent.setClass(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else if (!user.isHjyUser()) {
            ToastHelper.showShortToast(activity, "此功能仅针对订购用户开放！");
        } else {
            // Teachers get the teacher view; every other role, parent or not, gets the parent
            // view.
            if (tag == ModuleType.TEACHER_SAID) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                if (user.isTeacher()) {
                    intent.setClass(activity, TeaSaidForTeacherActivity.class);
                } else {
                    intent.setClass(activity, TeaSaidForParentActivity.class);
                }
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
            if (tag == ModuleType.SEND_HOMEWORK) {
                intent.setClass(activity, SendMultiHomeworkActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
            if (tag == ModuleType.SEND_SCORE) {
                intent.setClass(activity, SendScoreActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
            if (tag == ModuleType.CLASS_CHAT_MSG) {
                // The tapped cell's layout must contain R.id.redPoint, otherwise this call fails.
                // The unread dot is hidden before the chat opens.
                ImageView redPoint = (ImageView) view.findViewById(R.id.redPoint);
                redPoint.setVisibility(View.GONE);
                intent.setClass(activity, ClassChatMsgActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
            if (tag == ModuleType.ADDRESS_LIST) {
                intent.setClass(activity, AddressBookActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            // Users who are neither teacher nor parent fall through both branches, and nothing
            // opens for them.
            if (tag == ModuleType.CLASS_PHOTO) {
                if (user.isTeacher()) {
                    // A teacher with no class ids gets a toast saying there is no linked class,
                    // and no screen opens.
                    if (StringUtils.isEmpty(user.getClassId())) {
                        ToastHelper.showShortToast(activity, "暂无关联班级");
                    } else {
                        // A teacher's class ids are a comma-separated list. For example, "12"
                        // splits to one element and opens that class's photos directly with
                        // classId "12". "12,15" splits to two elements and opens the class chooser
                        // with no extras.
                        String[] ss = user.getClassId().split(",");
                        if (ss.length == 1) {
                            intent.setClass(activity, ClassPhotoActivity.class);
                            intent.putExtra("classId", ss[0]);
                            intent.putExtra("className", user.getClassName());
                        } else {
                            intent.setClass(activity, ChangeClassListActivity.class);
                        }
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                } else if (user.isParent()) {
                    // For a parent the class id is passed whole, without splitting.
                    intent.setClass(activity, ClassPhotoActivity.class);
                    intent.putExtra("classId", user.getClassId());
                    intent.putExtra("className", user.getClassName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }
            if (tag == ModuleType.DAIRLY_PERFORMANCE) {
                intent.setClass(activity, SendDailyPerformanceActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
            if (tag == ModuleType.SCORE_SEARCH) {
                intent.setClass(activity, CheckExamActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
            if (tag == ModuleType.SAFE_SIGN) {
                // Appends "/app/queryScheduleRecord.htm" to the stored website URL and opens it
                // via WebViewActivity.start, so the shared intent and its flag are not used here.
                String url = LoginUserStore.getWebsiteUrl();
                WebViewActivity.start(activity, "平安签到", url + "/app/queryScheduleRecord.htm", true, "", "");
            }
            if (tag == ModuleType.COLLEAGUE_MESSAGE) {
                intent.setClass(activity, SendColleagueMessageActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
            if (tag == ModuleType.SCHEDULE) {
                intent.setClass(activity, ScheduleActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            if (tag == ModuleType.PERSON_SHARE) {
                // Inviting needs a phone number on the user; without one, a toast asks the user to
                // add it first.
                if (!Validators.isEmpty(user.getPhone())) {
                    intent.setClass(activity, InvitedUserActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                } else {
                    ToastHelper.showShortToast(activity, "请维护号码后再使用本功能");
                }
            }


            if (tag == ModuleType.SERCH_SUBSCRIPTION) {
                intent.setClass(activity, SearchOrderActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            if (tag == ModuleType.HE_WEI_SHI) {
                // The URL is fetched asynchronously, so this tap returns at once. On success the
                // result object is cast to a String URL and opened in the web view, and on failure
                // the result's message is toasted.
                HewsUrlTask hewsUrlTask = new HewsUrlTask(activity, false);
                hewsUrlTask.setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        String url = (String) result.getObject();
                        WebViewActivity.start(activity, "和卫士", url, false, "", "");
                    }
                });
                hewsUrlTask.setFailureCallback(new ErrorCallback() {
                    @Override
                    public void onError(Result result) {
                        ToastHelper.showShortToast(activity, result.getMessage());
                    }
                });
                // Every task here receives the whole user wrapped in a KeyValuePair.
                hewsUrlTask.execute(new KeyValuePair(user));
            }
            if (tag == ModuleType.QING_JIA) {
                ChargeIdNameTask chargeTask = new ChargeIdNameTask(activity, false);
                chargeTask.setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        // The task's result object is the student id, which AddLeaveActivity
                        // receives under the "studentId" extra.
                        String studentId = (String) result.getObject();
                        // This fresh local Intent shadows the outer one and carries no flags.
                        Intent intent = new Intent();
                        intent.setClass(activity, AddLeaveActivity.class);
                        intent.putExtra("studentId", studentId);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
                chargeTask.setFailureCallback(new ErrorCallback() {

                    @Override
                    public void onError(Result result) {
                        ToastHelper.showShortToast(activity, result.getMessage());
                    }
                });
                chargeTask.execute(new KeyValuePair(user));
            }
            if (tag == ModuleType.FANG_KE) {
                SchoolQrCodeTask qrTask = new SchoolQrCodeTask(activity, true);
                qrTask.setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        // The task returns the QR code image URL, passed on as "photoUrl".
                        String photoUrl = (String) result.getObject();
                        Intent intent = new Intent();
                        intent.setClass(activity, SchoolQRCodeActivity.class);
                        intent.putExtra("photoUrl", photoUrl);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
                qrTask.setFailureCallback(new ErrorCallback() {

                    @Override
                    public void onError(Result result) {
                        ToastHelper.showShortToast(activity, result.getMessage());
                    }

                });
                qrTask.execute(new KeyValuePair(user));
            }

            if (tag == ModuleType.SEND_NOTICE) {
                intent.setClass(activity, SendClassNoticeActivity.class);
                // The "isNotice" extra set to true tells the shared notice screen which mode to
                // open in.
                intent.putExtra("isNotice", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
            if (tag == ModuleType.INTEGRAL_MALL) {
                // The page path depends on role: teachers get jfmall/index.htm, and all others get
                // jfmall/index4Parent.htm. Each path is appended directly to the stored website
                // URL.
                String url = user.isTeacher() ? (LoginUserStore.getWebsiteUrl() + "jfmall/index.htm")
                        : (LoginUserStore.getWebsiteUrl() + "jfmall/index4Parent.htm");
                intent.setClass(activity, WebViewActivity.class);
                // Unlike SAFE_SIGN, this opens WebViewActivity through extras: a title, the URL
                // and a flag asking for a token.
                intent.putExtra("titileName", "积分商城");
                intent.putExtra("webUrl", url);
                intent.putExtra("isNeedToken", true);
                // No overridePendingTransition follows, so this screen opens with the default
                // animation instead of the slide.
                activity.startActivity(intent);
            }
        }
    }
}
