/*
 * Backs the list inside a "more" popup. Row 0 is a header with the logged-in user's avatar, name
 * and class-group ids, and each later row shows one EtohShowModule and binds a click action chosen
 * by that module's weight. Weights 1, 2, 4, 5 and 6 dismiss the popup and open a screen. Weight 3
 * asks for confirmation and then deletes the account's chat records on a worker thread, reporting
 * back through DelWeixinMsgListener. Weight 7 logs out, opens the login screen and then posts
 * logOutUpdate. The shared Handler receives the work that follows each background step.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.ChangeAccountActivity;
import net.quatenex.szxy.android.activity.EditionActivity;
import net.quatenex.szxy.android.activity.FeedbackActivity;
import net.quatenex.szxy.android.activity.LoginActivity;
import net.quatenex.szxy.android.activity.profile.ProfileActivity;
import net.quatenex.szxy.android.activity.sx.MsgSettingsActivity;
import net.quatenex.szxy.android.asynctask.LogOutUpdateTask;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.interfaces.Callback;
import net.quatenex.szxy.android.model.LoginModel;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.android.model.weixin.MsgListModel;
import net.quatenex.szxy.android.util.BitmapUtils;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.weixinserver.entity.MsgType;

/**
 * 更多popup list
 */
public class MorePopupListAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private final Activity context;
    /**
     * 登陆用户
     */
    private final LoginedUser loginedUser;
    /**
     * more list view module.
     */
    private final List<EtohShowModule> moreShowModules;
    /**
     * more menu.
     */
    private final PopupWindow morePopupWindow;
    /**
     * Handler.
     */
    private final Handler handler;
    /**
     * delete weixin msg list listener.
     */
    private final DelWeixinMsgListener delWeixinMsgListener;

    /**
     * 构造函数。
     * 
     * @param context
     *            context
     * @param loginedUser
     *            loginedUser
     * @param moreShowModules
     *            moreShowModules
     * @param morePopupWindow
     *            morePopupWindow
     * @param handler
     *            handler
     * @param delWeixinMsgListener
     *            delWeixinMsgListener
     */
    public MorePopupListAdapter(Activity context, LoginedUser loginedUser,
            List<EtohShowModule> moreShowModules, PopupWindow morePopupWindow,
            Handler handler, DelWeixinMsgListener delWeixinMsgListener) {
        // All references are stored as given, so the adapter reads moreShowModules directly;
        // changes to that list appear in rows rebuilt after the next data-set refresh.
        this.context = context;
        this.loginedUser = loginedUser;
        this.moreShowModules = moreShowModules;
        this.morePopupWindow = morePopupWindow;
        this.handler = handler;
        this.delWeixinMsgListener = delWeixinMsgListener;
    }

    @Override
    public int getCount() {
        // One extra row for the header at position 0, so modules fill positions 1 to size; for
        // example, 3 modules give 4 rows.
        return moreShowModules.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; every row is built straight from loginedUser or
        // moreShowModules inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not used. The icon and text
        // views come from the setting-row layout before the position check, and only the
        // non-header branch uses them.
        View view = LayoutInflater.from(context).inflate(
                R.layout.listview_setting_item, null);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView text = (TextView) view.findViewById(R.id.text);
        // The header replaces the setting row with its own layout, so the icon and text found
        // above are not part of the returned view here.
        if (position == 0) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.listview_setting_head_item, null);
            ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
            TextView t1 = (TextView) view.findViewById(R.id.t1);
            TextView t2 = (TextView) view.findViewById(R.id.t2);
            // With no avatar URL, no image load is started and the header icon keeps whatever the
            // layout gives it.
            if (!Validators.isEmpty(loginedUser.getHeadIcon())) {
                // An avatar URL ending in _60.jpg is rewritten to its _160.jpg form for a larger
                // picture; for example, .../u_60.jpg becomes .../u_160.jpg. String.replace changes
                // every occurrence of _60.jpg, not just the one at the end.
                if (loginedUser.getHeadIcon().endsWith("_60.jpg")) {// 大图像
                    BitmapUtils.loadImg4Url(context, leftIcon, loginedUser
                            .getHeadIcon().replace("_60.jpg", "_160.jpg"),
                            R.drawable.photo_default_imassgelist);
                } else {// 头像直接加载
                    BitmapUtils.loadImg4Url(context, leftIcon, loginedUser
                            .getHeadIcon(), R.drawable.photo_default_imassgelist);
                }
            }
            t1.setText(loginedUser.getName());
            String groupsStr = loginedUser.getClassGroupIds();
            // An empty group string is shown as a blank line instead of passing an empty or null
            // value to setText.
            if (Validators.isEmpty(groupsStr)) {
                groupsStr = "";
            }
            t2.setText(groupsStr);
        } else {
            // Offset by one because position 0 is the header; for example, position 1 shows module
            // 0.
            final EtohShowModule etohShowModule = moreShowModules
                    .get(position - 1);
            icon.setImageResource(etohShowModule.getAppItemImageRes());
            text.setText(etohShowModule.getAppItemText());
            // The module's weight picks the click action; a weight outside 1 to 7 reaches the
            // default case and the row gets no click listener.
            switch (etohShowModule.getWeight()) {
            case 1: {// 个人设置
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every action first closes the popup if it is still open, so it does not
                        // stay over the next screen or dialog.
                        if (morePopupWindow.isShowing()) {
                            morePopupWindow.dismiss();
                        }
                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_NO_USER_ACTION keeps this switch from calling the current
                        // activity's onUserLeaveHint, as if the user had not left on their own.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, ProfileActivity.class);
                        context.startActivity(intent);
                        // The new screen slides in from the right while the current one slides out
                        // to the left.
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
                break;
            }
            case 2: {// 系统版本
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (morePopupWindow.isShowing()) {
                            morePopupWindow.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, EditionActivity.class);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
                break;
            }
            case 3: {// 清除所有聊天记录
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (morePopupWindow.isShowing()) {
                            morePopupWindow.dismiss();
                        }
                        // The deletion starts only when the confirm button is pressed; the cancel
                        // button has a null listener and just closes the dialog.
                        AlertDialogUtils.displayAlert4Choice(context, "提示",
                                "清空你手机上所有单人和群聊的聊天记录", "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // The progress dialog is shown on the UI thread before the
                                        // worker starts, and the worker's finally block dismisses
                                        // it.
                                        final ProgressDialog progressDialog = ProgressDialogUtils
                                                .showProgressDialog(context,
                                                        "正在删除请稍候...");
                                        // Database and file deletion run on a plain background
                                        // thread so the UI thread is not blocked while records and
                                        // files are removed.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Removes the chat list entries for this account
                                                    // first; message details and their files are handled
                                                    // next.
                                                    MsgListModel.instance(
                                                            context)
                                                            .removeAllMsgListByAcccountId(loginedUser
                                                                    .getAccountId());
                                                    // Details are read before they are removed so the
                                                    // image and voice files they refer to can still be
                                                    // found. Swapping this call with the removal below
                                                    // would leave those files on disk.
                                                    List<MsgDetail> msgDetailList = MsgDetailModel
                                                            .instance(context)
                                                            .getMsgDetailsByAccountId(
                                                                    loginedUser
                                                                            .getAccountId());
                                                    MsgDetailModel
                                                            .instance(context)
                                                            .removeAllMsgDetailByAccountId(
                                                                    loginedUser
                                                                            .getAccountId());
                                                    // Only image and voice messages own a file; any
                                                    // other message type is skipped here.
                                                    for (MsgDetail msgDetail : msgDetailList) {
                                                        // Image messages keep the drawable's path in
                                                        // getContent, while voice messages keep theirs in
                                                        // getContentObj, which is cast to String.
                                                        if (MsgType.IMAGE
                                                                .getValue() == msgDetail
                                                                .getMsgType()) {
                                                            FileUtils
                                                                    .deleteDrawable(msgDetail
                                                                            .getContent());
                                                        } else if (MsgType.VOICE
                                                                .getValue() == msgDetail
                                                                .getMsgType()) {
                                                            FileUtils
                                                                    .deleteVoice((String) msgDetail
                                                                            .getContentObj());
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // Any exception stops the remaining deletions and is
                                                    // only logged; nothing is rethrown, and the finally
                                                    // block still runs.
                                                    LogUtils.error(
                                                            e.getMessage(), e);
                                                } finally {
                                                    // In finally, so the dialog is closed and the
                                                    // listener is notified even when deletion failed
                                                    // part way through.
                                                    ProgressDialogUtils.dismissProgressDialog(
                                                            progressDialog,
                                                            handler);
                                                    // Posted through the handler rather than called from
                                                    // this worker thread; the listener is told after
                                                    // every attempt, successful or not, so it can
                                                    // refresh the shown messages.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            delWeixinMsgListener
                                                                    .deleteWeixinMsgList();
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    }
                                }, "取消", null);
                    }
                });
                break;
            }
            case 4: {// 反馈
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (morePopupWindow.isShowing()) {
                            morePopupWindow.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, FeedbackActivity.class);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
                break;
            }
            case 5: {// 设置消息提醒
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (morePopupWindow.isShowing()) {
                            morePopupWindow.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, MsgSettingsActivity.class);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
                break;
            }
            case 6: {// 切换用户
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (morePopupWindow.isShowing()) {
                            morePopupWindow.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, ChangeAccountActivity.class);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
                break;
            }
            case 7: {// 退出登陆
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (morePopupWindow.isShowing()) {
                            morePopupWindow.dismiss();
                        }
                        // The popup is closed before logout starts; LoginModel.logout gets the
                        // handler and calls back when it is done.
                        LoginModel.logout(context, handler, new Callback() {
                            @Override
                            public void callback() {
                                // Opens the login screen with "system.auto.login" set to "false"
                                // and the logged-out user under "logout.user" for LoginActivity to
                                // read. The user object therefore has to be storable as an intent
                                // extra.
                                Intent intent = new Intent(context,
                                        LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                Bundle bundle = new Bundle();
                                bundle.putString("system.auto.login", "false");
                                intent.putExtra("logout.user", loginedUser);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                                context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                                // logOutUpdate is posted rather than called inline, so it runs
                                // later on the handler's thread, after this callback has started
                                // the login screen.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        logOutUpdate();
                                    }
                                });
                            }
                        });
                    }
                });
                break;
            }
            default:
                break;
            }
        }
        return view;
    }

    /**
     * 注销通知后台更新信息.
     */
    public void logOutUpdate() {
        // Reads the log id saved under "login_logId"; an empty or missing value means there is
        // nothing to report, and the method returns without starting a task.
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        String logId = (String) preferenceStore.get(
                "login_logId", "", Types.STRING);
        if (!Validators.isEmpty(logId)) {
            // The user object is the task's only input, so the log id has to be copied onto it
            // before execute.
            loginedUser.setAccountId(loginedUser.getAccountId());
            loginedUser.setLogId(logId);
            LogOutUpdateTask logOutUpdateTask = new LogOutUpdateTask(context, false);
            // Success needs no action; only a failure is surfaced, as a short toast with the
            // result's message.
            logOutUpdateTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {

                }
            });
            logOutUpdateTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Result result) {
                    ToastUtils.displayTextShort(context, result.getMessage());
                }
            });
            // The stored id is cleared before the task runs, whatever its outcome, so a second
            // call finds it empty and does not report the same logout again.
            preferenceStore.put("login_logId",
                    "", Types.STRING);
            // Starts the update with the user that now carries the account id and the stored log
            // id.
            logOutUpdateTask.execute(loginedUser);
        }
    }

    /**
     * 清除微信收到的信息接口
     */
    public interface DelWeixinMsgListener {
        /**
         * 删除微信消息.
         */
        void deleteWeixinMsgList();
    }
}
