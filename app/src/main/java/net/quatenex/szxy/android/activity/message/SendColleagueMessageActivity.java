/*
 * Lets a user write a message to colleagues, choose recipients and a content template in two child
 * screens, and send it through SendColleagueMessageTask. Recipient state lives in three fields: a
 * per-group map of chosen users, a per-group select-all map, and a flat de-duplicated list rebuilt
 * from the group map whenever the recipient picker returns. The picker is given both maps as
 * Bundles and hands them back through onActivityResult. After a successful send, the maps, the
 * list, the signature, the content and both switches are cached for the account, and initViews
 * restores them the next time the screen opens.
 */
package net.quatenex.szxy.android.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.android.view.SlipButton;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.b.message.SendColleagueMessageTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.message.MessageRecipients;
import net.quatenex.szxy.android.helper.ShareHelper;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.ToastHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 给同事留言
 */
public class SendColleagueMessageActivity extends TitleBaseActivity {

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and the delayed runnables it posts may touch views.
     */
    private final Handler handler = new Handler();

    // 收件人选择按钮
    @InjectView(R.id.receiverSelect)
    private ImageButton receiverSelectBtn;
    // 收件人
    @InjectView(R.id.receiverInput)
    private TextView receiverText;

    // 签名模块
    @InjectView(R.id.signView)
    private RelativeLayout signView;
    // 签名
    @InjectView(R.id.signInput)
    private EditText signInput;
    // 保存模板
    @InjectView(R.id.saveTemplateBtn)
    private SlipButton saveTemplateBtn;
    // 是否发送给自己
    @InjectView(R.id.sendSelfBtn)
    private SlipButton sendSelfBtn;
    // 内容
    @InjectView(R.id.contentInput)
    private EditText contentInput;
    // 内容模板选择按钮
    @InjectView(R.id.messageTemplateSelect)
    private ImageButton templateSelectBtn;

    /**
     * Status banner that the task callbacks show and then hide again after 3000 ms.
     */
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;

    /**
     * Its background is switched between the success and failure drawables.
     */
    @InjectView(R.id.flag)
    private ImageView flagIcon;

    /**
     * Shows either a fixed success text or the message carried by the failed Result.
     */
    @InjectView(R.id.text)
    private TextView statusText;

    // 已选中的收件人
    private List<EtohUser> selectedReceivers = new ArrayList<EtohUser>();
    // 每个群组的全选按钮是否被选中：groupId -> isCheckedAll
    @SuppressLint("UseSparseArrays")
    private Map<String, Boolean> isAllSelectedMap = new HashMap<String, Boolean>();
    // 每个群组的已选中的用户列表
    private Map<String, List<EtohUser>> selectedReceiverMap = new HashMap<String, List<EtohUser>>();

    /**
     * setContentView must run before initViews, because initViews reads and configures the views
     * of this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_colleague_message);
        initViews();
    }

    @Override
    protected TitleConfig initTitle() {
        OnClickListener backOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        };

        // Send action: hides the keyboard, validates the form, joins the recipient ids, sets up
        // both callbacks and starts the task.
        OnClickListener sendOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏键盘
                ShareHelper.setKeyboardVisible(SendColleagueMessageActivity.this, contentInput, false);

                // The check below tests the recipient label, not selectedReceivers; the label is
                // set to an empty string whenever the list holds no users.
                String receiver = receiverText.getText().toString();
                String sign = signInput.getText().toString();
                String content = contentInput.getText().toString();

                // 校验
                if (!validateInput(receiver, content)) {
                    // validateInput has already shown a toast naming the missing field, so nothing
                    // else happens.
                    return;
                }

                // 发送给同事
                String receiverIds = "";
                // Each id is followed by a semicolon, so ids 12 and 34 become "12;34;" with a
                // trailing separator; onActivityResult has already removed duplicates from the
                // list.
                for (EtohUser user : selectedReceivers) {
                    receiverIds += user.getUserId() + ";";
                }

                SendColleagueMessageTask task = new SendColleagueMessageTask(SendColleagueMessageActivity.this, true);
                task.setSuccessCallback(new SuccessCallback() {

                    @Override
                    public void onSuccess(Result result) {
                        // A second send inside the 3000 ms window posts another hide, and
                        // whichever hide runs first hides the banner.
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flagIcon.setBackgroundResource(R.drawable.icon_success);
                        statusText.setText("发送成功");
                        handler.postDelayed(new Runnable() {

                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                        // 保存为模板时清除模板缓存
                        if (saveTemplateBtn.isChecked()) {
                            // The key is the prefix plus the account id, so only this account's
                            // cached template entry is removed.
                            MemoryCacheUtils.removeFromObjectCache("message.template" + getCurrentUser().getAccountId());
                        }
                        // MessageRecipients fields are reused to hold form state: keyword holds
                        // the signature, selectAll the save-template switch, hasMore the
                        // send-to-self switch and nextKey the content. initViews reads them back
                        // with the same mapping, so the two places must change together.
                        MessageRecipients recipients = new MessageRecipients();
                        recipients.setCheckedMap(isAllSelectedMap);
                        recipients.setGroupUsers(selectedReceiverMap);
                        recipients.setUsers(selectedReceivers);
                        recipients.setKeyword(sign);
                        recipients.setSelectAll(saveTemplateBtn.isChecked());
                        recipients.setHasMore(sendSelfBtn.isChecked());
                        recipients.setNextKey(content);
                        // This is the same per-account key that initViews reads, so the form
                        // reopens with these recipients, this signature and this text.
                        MemoryCacheUtils.put2("teacher.colleaguemessage" + getCurrentUser().getAccountId(),
                                recipients);
                    }
                });
                task.setFailureCallback(new ErrorCallback() {

                    @Override
                    public void onError(Result result) {
                        // On failure the banner shows the Result's message with the failure icon
                        // and hides after the same 3000 ms.
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flagIcon.setBackgroundResource(R.drawable.icon_failure);
                        statusText.setText(result.getMessage());
                        handler.postDelayed(new Runnable() {

                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                    }
                });
                // The task receives six arguments in this order: current user, joined ids,
                // signature, content, save-template flag and send-to-self flag.
                task.execute(new KeyValuePair(getCurrentUser()),
                        new KeyValuePair(receiverIds), new KeyValuePair(sign), new KeyValuePair(
                                content), new KeyValuePair(saveTemplateBtn.isChecked()), new KeyValuePair(
                                sendSelfBtn.isChecked()));
            }
        };

        return new TitleConfig("给同事留言", backOnClickListener, "发送", sendOnClickListener);
    }

    private void initViews() {
        // 内容输入框获得焦点
        contentInput.requestFocus();
        // Moves the caret to the end of the text the layout starts with.
        contentInput.setSelection(contentInput.getText().toString().length());

        // 如果有选择的收件人，设置显示
        Object obj = MemoryCacheUtils.get2("teacher.colleaguemessage" + getCurrentUser().getAccountId());
        // A cached form exists only after an earlier successful send by this account. The three
        // collections are cleared before they are refilled, so the field initializers leave
        // nothing behind.
        if (obj != null) {
            MessageRecipients recipients = (MessageRecipients) obj;
            isAllSelectedMap.clear();
            selectedReceiverMap.clear();
            selectedReceivers.clear();
            selectedReceiverMap.putAll(recipients.getGroupUsers());
            isAllSelectedMap.putAll(recipients.getCheckedMap());
            selectedReceivers.addAll(recipients.getUsers());

            // Label rule: no users gives an empty string, one user gives that name, and several
            // give the first name plus 等. For example, Li, Wang and Zhao are shown as "Li等".
            String text = "";
            if (selectedReceivers.size() == 1) {
                text = selectedReceivers.get(0).getName();
            } else if (selectedReceivers.size() > 1) {
                text = selectedReceivers.get(0).getName() + "等";
            }
            receiverText.setText(text);
            signInput.setText(recipients.getKeyword());
            saveTemplateBtn.setChecked(recipients.isSelectAll());
            sendSelfBtn.setChecked(recipients.isHasMore());
            contentInput.setText(recipients.getNextKey());
        } else {
            // With no cached form, save-as-template and send-to-self both start switched on.
            saveTemplateBtn.setChecked(true);
            sendSelfBtn.setChecked(true);
        }

        // This runs after the restore. When the signature row is shown, its text is reset to the
        // user's name in place of the cached signature. When the row is hidden, the restored
        // signature stays in the field and is still read at send time.
        if (getCurrentUser().isAllowSendTeacherSms()) {
            signView.setVisibility(View.VISIBLE);
            signInput.setText(getCurrentUser().getName());
        } else {
            signView.setVisibility(View.GONE);
        }

        // 选择收件人点击事件
        receiverSelectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Each map is added as its own Bundle only when it is not empty, so with no
                // earlier selection the picker gets neither extra. Each group's user list is
                // stored as a Serializable under its group id.
                if (selectedReceiverMap.size() != 0) {
                    Bundle bundle = new Bundle();
                    // groupId -> List<EtohUser>
                    for (String groupId : selectedReceiverMap.keySet()) {
                        bundle.putSerializable(groupId, (Serializable) selectedReceiverMap.get(groupId));
                    }
                    intent.putExtra("groupId2SelectedReceiverListMap", bundle);
                }
                if (isAllSelectedMap.size() != 0) {
                    Bundle bundle = new Bundle();
                    // groupId -> isAllSelected
                    for (String groupId : isAllSelectedMap.keySet()) {
                        bundle.putBoolean(groupId, isAllSelectedMap.get(groupId));
                    }
                    intent.putExtra("groupId2IsAllSelectedMap", bundle);
                }
                intent.setClass(SendColleagueMessageActivity.this, SelectColleagueActivity.class);
                // Request code 1 sends the picker's answer to the recipient case of
                // onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        // 内容模板选择点击事件
        templateSelectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Type 4 is passed unchanged to the template picker, and request code 2 sends its
                // answer to the template case.
                intent.putExtra("type", 4);
                intent.setClass(SendColleagueMessageActivity.this, SelectTemplateActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves all selection state and the form unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 选择收件人
            case 1:
                if (data != null) {
                    // The flat list is replaced, while selectedReceiverMap is merged: each
                    // returned group overwrites its entry, and groups missing from the result keep
                    // their earlier users.
                    selectedReceivers = new ArrayList<EtohUser>();
                    Bundle bundle = data.getBundleExtra("groupId2SelectedReceiverListMap");
                    if (bundle != null) {
                        for (String groupId : bundle.keySet()) {
                            // This local variable shadows the field, which is why the loop below
                            // writes this.selectedReceivers.
                            List<EtohUser> selectedReceivers = (List<EtohUser>) bundle.getSerializable(groupId);
                            selectedReceiverMap.put(groupId, selectedReceivers);
                        }
                        // 生成最终的收件人列表
                        for (String groupId : selectedReceiverMap.keySet()) {
                            List<EtohUser> selectedReceivers = selectedReceiverMap.get(groupId);
                            for (EtohUser user : selectedReceivers) {
                                // contains relies on EtohUser equality, so a user chosen in two
                                // groups is listed once. Positions follow HashMap iteration order,
                                // which is unspecified.
                                if (!this.selectedReceivers.contains(user)) {
                                    this.selectedReceivers.add(user);
                                }
                            }
                        }
                    }
                    // Select-all flags are merged per group in the same way as the user map.
                    bundle = data.getBundleExtra("groupId2IsAllSelectedMap");
                    if (bundle != null) {
                        for (String groupId : bundle.keySet()) {
                            isAllSelectedMap.put(groupId, bundle.getBoolean(groupId));
                        }
                    }

                    // Same label rule as in initViews. If no group bundle came back, the list is
                    // empty, the label is blank, and sending is blocked.
                    String text = "";
                    if (selectedReceivers.size() == 1) {
                        text = selectedReceivers.get(0).getName();
                    } else if (selectedReceivers.size() > 1) {
                        text = selectedReceivers.get(0).getName() + "等";
                    }
                    receiverText.setText(text);
                }
                break;
            // 选择内容模板
            case 2:
                if (data != null) {
                    // Replaces the content rather than appending to it; a missing extra gives
                    // null, which setText shows as an empty field.
                    String template = data.getStringExtra("template");
                    contentInput.setText(template);
                    contentInput.requestFocus();
                    contentInput.setSelection(contentInput.getText().toString().length());
                }
                break;
            default:
                break;
        }
    }

    private boolean validateInput(String receiver, String content) {
        // StringUtils.isEmpty is true only for null or zero length, so whitespace-only input
        // passes. The receiver is checked first, so at most one toast appears.
        if (StringUtils.isEmpty(receiver)) {
            ToastHelper.showShortToast(this, "请选择收件人");
            return false;
        }
        if (StringUtils.isEmpty(content)) {
            ToastHelper.showShortToast(this, "请输入内容");
            return false;
        }
        return true;
    }
}
