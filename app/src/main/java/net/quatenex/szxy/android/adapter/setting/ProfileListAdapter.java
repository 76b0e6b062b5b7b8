/*
 * Builds the rows of a personal-center settings list: version info, clearing the chat cache,
 * feedback and, when there is a fee service, online payment. The base adapter asks getCount for
 * the row count and calls setupViewItem for each position. setupViewItem labels the row and
 * attaches a click listener that either starts an activity or, for cache clearing, asks for
 * confirmation and then deletes the account's message lists, message details and media files on a
 * worker thread. The handler, msgLists and contentAreaAdapter come from the caller and are shared
 * with it. notifyDataSetChanged(FeeServiceUser) swaps the fee state that decides whether the
 * payment row exists.
 */
package net.quatenex.szxy.android.adapter.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;

import java.util.List;

import net.quatenex.szxy.android.activity.EditionActivity;
import net.quatenex.szxy.android.activity.FeedbackActivity;
import net.quatenex.szxy.android.adapter.BaseListAdapter;
import net.quatenex.szxy.android.adapter.frame.EtohChatListAdapter;
import net.quatenex.szxy.android.entity.user.FeeServiceUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.msgList.MsgList;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.android.model.weixin.MsgListModel;
import net.quatenex.szxy.android.pay.PayActivity;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.weixinserver.entity.MsgType;

/**
 * 个人中心
 */
public class ProfileListAdapter extends BaseListAdapter {

    /**
     * Its account id keys both the cache deletion and the per-account red-point preference.
     */
    private LoginedUser loginedUser;
    /**
     * Used from the worker thread to dismiss the progress dialog and to run the list clearing on
     * the thread that owns this handler.
     */
    private Handler handler;
    /**
     * Cleared in place rather than replaced, so the caller's reference to the same list also ends
     * up empty.
     */
    private List<MsgList> msgLists;
    /**
     * Refreshed with the emptied msgLists once the cache has been cleared.
     */
    private EtohChatListAdapter contentAreaAdapter;
    /**
     * May be null; null is treated the same as a fee service whose flag is false, which gives
     * three rows.
     */
    private FeeServiceUser orderFeeService;

    /**
     * Keeps references to the caller's objects as given; none of them is copied here.
     */
    public ProfileListAdapter(Activity context, LoginedUser loginedUser, Handler handler,
                              List<MsgList> msgLists, EtohChatListAdapter contentAreaAdapter, FeeServiceUser orderFeeService) {

        super(context);
        this.loginedUser = loginedUser;
        this.handler = handler;
        this.msgLists = msgLists;
        this.contentAreaAdapter = contentAreaAdapter;
        this.orderFeeService = orderFeeService;
    }

    @Override
    public int getCount() {

        // The fourth row, online payment, exists only when a fee service is present and flagged,
        // so case 3 is reached only then.
        return orderFeeService != null && orderFeeService.isHasFeeService() ? 4 : 3;
    }

    /**
     * The position selects one of the four cases below. Any other position keeps the hidden extras
     * and sets no label or listener in this call.
     */
    @Override
    public void setupViewItem(int position, ViewItem viewItem) {

        // ==========加载对应的控件==========
        Button btn = viewItem.getButton();
        TextView leftTextView = viewItem.getLeftTextView();
        final ImageView redPoint = viewItem.getRedPoint();
        TextView rightTextView = viewItem.getRightTextView();

        // Hide both first so rows that don't set them never show them; only row 3 may turn the red
        // point back on.
        rightTextView.setVisibility(View.GONE);
        redPoint.setVisibility(View.GONE);
        switch (position) {
            // Cases 0, 2 and 3 follow the same pattern: the click handler builds a fresh Intent on
            // each tap and starts the target activity.
            case 0:
                leftTextView.setText("版本信息");

                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_NO_USER_ACTION stops Android from calling onUserLeaveHint
                        // on the activity being left.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, EditionActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;

            case 1:
                leftTextView.setText("清理缓存");

                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Only the confirm button starts the deletion; the cancel button has a
                        // null listener, so it just closes the dialog.
                        AlertDialogUtils.displayAlert4Choice(context, "提示",
                                "清空你手机上所有单人和群聊的聊天记录", "确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The dialog is shown on the UI thread and the deletion
                                        // runs on a worker thread, so the list does not freeze.
                                        final ProgressDialog progressDialog = ProgressDialogUtils
                                                .showProgressDialog(context, "正在删除请稍候...");
                                        // A new thread is started for each confirmation; the
                                        // database and file work never runs on the thread that
                                        // handles the click.
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {

                                                try {
                                                    // Message-list rows are removed first; a failure
                                                    // here skips every later step and goes straight to
                                                    // the catch.
                                                    MsgListModel.instance(context).removeAllMsgListByAcccountId(
                                                            loginedUser.getAccountId());
                                                    // Details are fetched before they are removed,
                                                    // because their content is needed afterwards to find
                                                    // the image and voice files to delete.
                                                    List<MsgDetail> msgDetailList = MsgDetailModel.instance(
                                                            context).getMsgDetailsByAccountId(loginedUser.getAccountId());
                                                    // After this line the detail rows are gone, so the
                                                    // loop below relies only on the list fetched just
                                                    // before.
                                                    MsgDetailModel.instance(context).removeAllMsgDetailByAccountId(
                                                            loginedUser.getAccountId());
                                                    for (MsgDetail msgDetail : msgDetailList) {
                                                        // Image files are located through getContent, but
                                                        // voice files through getContentObj.
                                                        if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                                                            // 删除图片文件
                                                            FileUtils.deleteDrawable(msgDetail.getContent());
                                                        } else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                                                            // getContentObj is cast to String. A value of
                                                            // another type throws ClassCastException, which the
                                                            // catch logs, and the remaining files are then left
                                                            // undeleted.
                                                            FileUtils.deleteVoice((String) msgDetail
                                                                    .getContentObj());
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // Any failure is only logged; some records or files
                                                    // may already be gone by then.
                                                    LogUtils.error(e);
                                                } finally {
                                                    // Runs even on failure: the dialog is always
                                                    // dismissed through the handler and msgLists is
                                                    // always emptied.
                                                    ProgressDialogUtils.dismissProgressDialog(progressDialog, handler);
                                                    // The clearing is posted rather than done here, so
                                                    // the list and the adapter are only touched on the
                                                    // handler's thread.
                                                    handler.post(new Runnable() {

                                                        @Override
                                                        public void run() {

                                                            // The list is cleared before the chat adapter is
                                                            // notified, so the adapter receives the empty list.
                                                            msgLists.clear();
                                                            contentAreaAdapter.notifyDataSetChanged(msgLists);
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

            case 2:
                leftTextView.setText("意见反馈");

                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, FeedbackActivity.class);
                        context.startActivity(intent);
                    }
                });

                break;
            // This case is reached only when getCount returned 4.
            case 3:
                leftTextView.setText("在线支付");

                // The flag is stored per account and defaults to true, so the red point shows
                // until the user first taps this row.
                boolean showNews = (Boolean) PreferenceStore.getInstance(context).get("new_login_setting_news"
                        + loginedUser.getAccountId(), true, Types.BOOLEAN);
                // Both branches set the visibility explicitly, so the red point matches the stored
                // flag each time the row is built.
                if (showNews) {
                    redPoint.setVisibility(View.VISIBLE);
                } else {
                    redPoint.setVisibility(View.GONE);
                }

                // The flag is read when the row is built, but it is written only when the row is
                // tapped.
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Saves false before hiding, so the red point stays hidden on later
                        // rebuilds.
                        PreferenceStore.getInstance(context).put(
                                "new_login_setting_news" + loginedUser.getAccountId(), false, Types.BOOLEAN);
                        // Hiding the red point here updates the current row at once, without
                        // waiting for the list to rebuild.
                        redPoint.setVisibility(View.GONE);

                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // The flag has already been saved as false before PayActivity starts, so
                        // returning to this list keeps the red point hidden.
                        intent.setClass(context, PayActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
        }
    }

    /**
     * Replaces the fee-service state before refreshing, so the row count can switch between 3 and
     * 4.
     */
    public void notifyDataSetChanged(FeeServiceUser orderFeeService) {
        // Must be assigned before the refresh, because getCount reads this field when the base
        // adapter redraws.
        this.orderFeeService = orderFeeService;
        // For example, going from a FeeServiceUser with hasFeeService true to null makes getCount
        // drop from 4 to 3, and case 3 is no longer built.
        super.notifyDataSetChanged();
    }

}
