/*
 * Runs the screen where a teacher writes a class notice, picks who receives it by grade or by
 * class, and submits it through SendClassNoticeTask. Grade and class lists come from
 * MemoryCacheUtils under keys that end with the user id; on a cache miss a task loads them and
 * fills that cache. The popup pickers and the send listener share selectedGrades and
 * selectedClasses, and switching mode clears both. After a successful send the text can also be
 * posted as one group message per selected class through MessageClient, with each message first
 * recorded in MsgDetailDao. Notice templates come back through onActivityResult with request code
 * 1.
 */
package net.quatenex.szxy.android.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.android.view.SlipButton;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter4.ClazzSelectAdapter;
import net.quatenex.szxy.android.adapter4.ClazzCheckAdapter;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.b.message.GradeClassListTask;
import net.quatenex.szxy.android.b.message.SendClassNoticeTask;
import net.quatenex.szxy.android.b.message.TeacherClassListTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgDetailDao;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzGrade;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.StringHelper;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 发班级通知
 */
public class SendClassNoticeActivity extends TitleBaseActivity {
    /**
     * Set in onCreate and used only after a successful send, to check the group connection and
     * post each group message.
     */
    private MessageClient messageClient;

    @InjectView(R.id.sendTypeView)
    private RelativeLayout sendTypeLayout; //发送方式layout
    @InjectView(R.id.sendTypeRadioGroup)
    private RadioGroup sendTypeRadioGroup; //年级、班级按钮
    @InjectView(R.id.gradeRadioBtn)
    private RadioButton gradeRadioButton; //年级按钮
    @InjectView(R.id.gradeClassText)
    private TextView gradeClassLabel; //年级、班级label
    @InjectView(R.id.gradeClassInput)
    private TextView gradeClassInput; //年级、班级input
    @InjectView(R.id.gradeClassSelect)
    private ImageButton gradeClassSelectButton; //选择年级、班级的selector
    @InjectView(R.id.signInput)
    private EditText signEditText; //签名或其他，可编辑
    @InjectView(R.id.saveTemplateBtn)
    private SlipButton saveTemplateSwitch; //保存模板
    @InjectView(R.id.sendGroupView)
    private RelativeLayout sendGroupLayout; //发送到微信群
    @InjectView(R.id.sendGroupBtn)
    private SlipButton sendGroupSwitch; //同步到微信群
    @InjectView(R.id.contentInput)
    private EditText contentEditText; //信息内容
    @InjectView(R.id.noticeTemplateSelect)
    private ImageButton noticeTemplateButton; //选择通知内容模板button
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout; //信息发送结果显示layout
    @InjectView(R.id.flag)
    private ImageView flagImage; //信息发送结果图片
    @InjectView(R.id.text)
    private TextView flagText; //信息发送结果

    private List<Clazz> classList = new ArrayList<Clazz>(); //班级列表
    private List<ClazzGrade> gradeList = new ArrayList<ClazzGrade>(); // 年级列表
    /**
     * The selection that is actually sent. In grade mode it is the union of the class lists of the
     * selected grades, so it can be filled without any class being picked one by one.
     */
    private List<Clazz> selectedClasses = new ArrayList<Clazz>(); //选中的班级列表
    private List<ClazzGrade> selectedGrades = new ArrayList<ClazzGrade>(); //选中的年级列表
    /**
     * Posts the delayed runnables that hide the result banner 3 seconds after each send outcome.
     */
    private final Handler handler = new Handler();

    // 消息Repository
    private final MsgDetailDao msgRepository = DaoRegistry.getMsgDetailDao();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.send_class_notice);

        messageClient = MessageClient.getInstance();
        // 初始化页面
        initViews();
    }

    @Override
    protected TitleConfig initTitle() {
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        };
        // The group-sync row is visible only for users with the group feature. initViews turns its
        // switch off, so users without the row do not enter the sync branch after a send.
        if (getCurrentUser().isWeixinGroupEnabled()) {
            sendGroupLayout.setVisibility(View.VISIBLE);
        } else {
            sendGroupLayout.setVisibility(View.GONE);
        }
        SendClickListener sendListener = new SendClickListener();
        return new TitleConfig("发班级通知", backListener, "发送", sendListener);
    }

    /**
     * Hides the keyboard, checks the inputs, builds the class id string, attaches the result
     * callbacks and starts SendClassNoticeTask.
     */
    class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            String classes = gradeClassInput.getText().toString(); //选中的班级名称
            String sign = signEditText.getText().toString(); //签名或其他，可编辑
            final String content = contentEditText.getText().toString(); //信息内容
            // The check runs on the input's display text, not on selectedClasses, and it stops the
            // send with a toast when the text or the content is empty.
            if (!validateInput(classes, content)) {
                return;
            }
            // 选中班级id列表，用";"分割
            String classesId = "";
            for (Clazz clazz : selectedClasses) {
                classesId += clazz.getId() + ";";
            }
            // 发送班级通知
            SendClassNoticeTask task = new SendClassNoticeTask(SendClassNoticeActivity.this, true);
            task.setSuccessCallback(new SuccessCallback() {
                @Override
                public void onSuccess(Result result) {
                    msgFlagLayout.setVisibility(View.VISIBLE);
                    flagImage.setBackgroundResource(R.drawable.icon_success);
                    flagText.setText("发送成功");
                    // Each outcome posts its own hide runnable, so after two quick sends the first
                    // runnable can hide the banner the second one showed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            msgFlagLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 3000L);

                    // When the notice was also saved as a template, the cached template list for
                    // this user is dropped, so later reads of that key do not return the old list.
                    if (saveTemplateSwitch.isChecked()) {
                        MemoryCacheUtils.removeFromObjectCache("teacher.classnotice.template" + getCurrentUser().getUserId());
                    }
                    // The copies are taken when the callback runs, not when classesId was built.
                    // Any picker change made while the task was running is reflected here.
                    List<Clazz> tempClassList = new ArrayList<Clazz>();
                    tempClassList.addAll(selectedClasses);
                    List<ClazzGrade> tempGradeList = new ArrayList<ClazzGrade>();
                    tempGradeList.addAll(selectedGrades);
                    // 同步到微信群
                    if (sendGroupSwitch.isChecked()) {
                        // Without a group connection only a toast is shown. No message is recorded
                        // or sent for any class.
                        if (!messageClient.isLogined()) {
                            ToastHelper.showShortToast(SendClassNoticeActivity.this,
                                    "同步微信群聊失败,微信服务器连接异常");
                        } else {
                            // 发送信息到微信服务器
                            String msgContent = "[通知]：" + content;
                            // For each class the message is stored locally first and then sent. It
                            // is marked sent only when sendMessage returns true, so a failed send
                            // leaves a stored record that stays unsent.
                            for (Clazz clazz : tempClassList) {
                                // 保存消息
                                MsgDetail msgDetail = new MsgDetail(UUIDUtils.createId(),
                                        currentUser.getAccountId(), "", ToType.GROUP.getValue(),
                                        clazz.getId(), true, MsgType.TEXT.getValue(),
                                        msgContent, new Date(new Date().getTime()),
                                        true, false, "", getCurrentUser().getAccountId());
                                msgRepository.saveDetails(new MsgDetail[]{msgDetail});
                                // 封装信息实体
                                FromClientMsgMessage sendMsg = new FromClientMsgMessage(
                                        currentUser.getAccountId(), ToType.GROUP, clazz.getId(),
                                        MsgType.TEXT, StringHelper.encodeToBytes(msgContent, "utf-8"), "");
                                if (messageClient.sendMessage(null, null, sendMsg)) {
                                    // 修改消息为已发送
                                    msgRepository.markSent(msgDetail.getId(), currentUser.getAccountId());
                                }
                            }
                        }
                    }
                }
            });
            task.setFailureCallback(new ErrorCallback() {
                @Override
                public void onError(Result result) {
                    msgFlagLayout.setVisibility(View.VISIBLE);
                    flagImage.setBackgroundResource(R.drawable.icon_failure);
                    // On failure the banner shows the message text carried by the task result.
                    flagText.setText(result.getMessage());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            msgFlagLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 3000L);
                }
            });
            // LoginedUser is used only to carry parameters. classId holds the id string, name
            // holds the signature, extend holds the content and relation holds "true" or "false"
            // for saving the template.
            LoginedUser params = new LoginedUser();
            params.setAccountId(getCurrentUser().getAccountId());
            params.setWebsiteConfig(getCurrentUser().getWebsiteConfig());
            params.setClassId(classesId);
            params.setName(sign); // 签名或其他
            params.setExtend(content); //信息内容
            params.setRelation(String.valueOf(saveTemplateSwitch.isChecked())); //是否保存模板
            params.setImei(getCurrentUser().getImei());
            params.setAppVersion(AppVersionInfo.getInstance(SendClassNoticeActivity.this).getVersionName());
            task.execute(new KeyValuePair(params));
        }
    }

    /**
     * 初始化布局参数
     */
    private void initViews() {
        // 发送方式
        saveTemplateSwitch.setChecked(false); // 保存模板
        sendGroupSwitch.setChecked(false); // 发送到微信群
        contentEditText.requestFocus();
        // 将焦点放在文字最后
        contentEditText.setSelection(contentEditText.getText().toString().length());

        // Grade-charge teachers get the mode selector with grade mode as the default, and both
        // lists are prepared because they can switch. Other users get class mode only.
        if (getCurrentUser().isGradeChargeTeacher()) {
            sendTypeLayout.setVisibility(View.VISIBLE);

            gradeRadioButton.setChecked(true);
            setupGradeMode();

            // On a miss the list stays empty until the load task returns, and a picker opened in
            // the meantime shows the "nothing to choose" toast.
            Object object = MemoryCacheUtils.get2("teacher.classnotice.grade" + getCurrentUser().getUserId());
            if (object != null) {
                gradeList = (List<ClazzGrade>) object;
            } else {
                loadGrades();
            }

            Object object2 = MemoryCacheUtils.get2("teacher.classnotice.class" + getCurrentUser().getUserId());
            if (object2 != null) {
                classList = (List<Clazz>) object2;
            } else {
                loadClasses();
            }

            // The listener is attached after gradeRadioButton was checked, so the initial check
            // does not run setupGradeMode a second time.
            sendTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each switch calls a setup method that clears the input text and both
                    // selection lists, so selections never carry over between modes.
                    switch (checkedId) {
                        case R.id.gradeRadioBtn:
                            setupGradeMode();
                            break;
                        case R.id.classRadioBtn:
                            setupClassMode();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            sendTypeLayout.setVisibility(View.GONE);
            gradeClassLabel.setText("班级：");
            gradeClassInput.setHint("请选择班级");

            Object object = MemoryCacheUtils.get2("teacher.classnotice.class" + getCurrentUser().getUserId());
            if (object != null) {
                classList = (List<Clazz>) object;
            } else {
                loadClasses();
            }

            setupClassMode();
        }

        // The signature field is filled from the user's saved signature and can be edited before
        // sending.
        signEditText.setText(getCurrentUser().getSignature());
        // 选择模板
        noticeTemplateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 matches the template branch in onActivityResult, and the extra
                // "type" is 3.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("type", 3);
                intent.setClass(SendClassNoticeActivity.this, SelectTemplateActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 切换为年级模式
     */
    private void setupGradeMode() {
        // Sets the label and hint for grades and clears the text. It gives both selection lists
        // new instances, so a copy already taken in the send callback is not affected. It then
        // rebinds the selector button.
        gradeClassLabel.setText("年级：");
        gradeClassInput.setHint("请选择年级");
        gradeClassInput.setText("");
        selectedGrades = new ArrayList<ClazzGrade>();
        selectedClasses = new ArrayList<Clazz>();

        gradeClassSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This also covers the case where loadGrades has not yet returned, because
                // gradeList is read when the button is clicked.
                if (Validators.isEmpty(gradeList)) {
                    ToastHelper.showLongToast(SendClassNoticeActivity.this, "暂无年级可以选择");
                    return;
                }

                final PopupWindow popupWindow = createPopupWindow();
                View contentView = popupWindow.getContentView();
                final ListView listView = (ListView) contentView.findViewById(R.id.listView);

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // The popup spans the input plus the selector button and drops below the
                    // input, shifted 15 pixels left.
                    popupWindow.setWidth(gradeClassInput.getWidth() + gradeClassSelectButton.getWidth());
                    popupWindow.showAsDropDown(gradeClassInput, -15, 0);

                    // The selected flags live on the shared list items, so they are reset from
                    // selectedGrades before each display. After a mode switch selectedGrades is
                    // empty, so every flag is cleared.
                    for (ClazzGrade clazzGrade : gradeList) {
                        clazzGrade.setSelected(selectedGrades.contains(clazzGrade));
                    }
                    final ClazzSelectAdapter adapter = new ClazzSelectAdapter(SendClassNoticeActivity.this, gradeList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Toggling a grade adds or removes all of its classes at once.
                            // Selecting a grade with 3 classes adds 3 entries to selectedClasses,
                            // and deselecting it removes them again.
                            ClazzGrade clazzGrade = gradeList.get(position);
                            if (clazzGrade.isSelected()) {
                                clazzGrade.setSelected(false);
                                selectedGrades.remove(clazzGrade);
                                selectedClasses.removeAll(clazzGrade.getClazzList());
                            } else {
                                clazzGrade.setSelected(true);
                                selectedGrades.add(clazzGrade);
                                selectedClasses.addAll(clazzGrade.getClazzList());
                            }
                            adapter.notifyDataSetChanged();
                            // The text becomes, for example, "Grade 1; Grade 2; ". When the last
                            // grade is deselected it becomes "", which validateInput then rejects.
                            String name = "";
                            for (ClazzGrade grade : selectedGrades) {
                                name += grade.getGradeName() + "; ";
                            }
                            gradeClassInput.setText(name);
                        }
                    });
                }
            }
        });
    }

    /**
     * 切换为班级模式
     */
    private void setupClassMode() {
        // Does the same as setupGradeMode but for single classes, with an empty selection and the
        // selector bound to classList.
        gradeClassLabel.setText("班级：");
        gradeClassInput.setHint("请选择班级");
        gradeClassInput.setText("");
        selectedGrades = new ArrayList<ClazzGrade>();
        selectedClasses = new ArrayList<Clazz>();

        gradeClassSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validators.isEmpty(classList)) {
                    ToastHelper.showLongToast(SendClassNoticeActivity.this, "暂无班级");
                    return;
                }

                final PopupWindow popupWindow = createPopupWindow();
                View contentView = popupWindow.getContentView();
                final ListView listView = (ListView) contentView.findViewById(R.id.listView);//发布范围列表

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                        popupWindow.setWidth(gradeClassInput.getWidth()+gradeClassSelectButton.getWidth());
                    popupWindow.showAsDropDown(gradeClassInput, -15, 0);
                    // 保持之前选中的状态
                    for (Clazz clazz : classList) {
                        // Restores each class's flag from selectedClasses, because flags set in an
                        // earlier popup or before a mode switch remain on the shared objects.
                        clazz.setSelected(selectedClasses.contains(clazz));
                    }
                    final ClazzCheckAdapter adapter = new ClazzCheckAdapter(SendClassNoticeActivity.this, classList);
                    listView.setAdapter(adapter);
                    // 设置listview的item项点中事件
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            // Toggles only this class. The text is rebuilt from selectedClasses in
                            // selection order, for example "Class 3; Class 1; ".
                            Clazz clazz = classList.get(pos);
                            if (clazz.isSelected()) {
                                clazz.setSelected(false);
                                selectedClasses.remove(clazz);
                            } else {
                                clazz.setSelected(true);
                                selectedClasses.add(clazz);
                            }
                            adapter.notifyDataSetChanged();
                            String name = "";
                            for (Clazz cls : selectedClasses) {
                                name += cls.getName() + "; ";
                            }
                            gradeClassInput.setText(name);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results return early, so in that case super.onActivityResult is not
        // called either.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (intent != null) {
                    // The chosen template replaces the whole content rather than being inserted,
                    // and the cursor is then moved to its end.
                    String template = intent.getStringExtra("template");
                    contentEditText.setText(template); // 信息内容
                    contentEditText.requestFocus();
                    contentEditText.setSelection(contentEditText.getText().toString().length());
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 班级列表
     */
    private void loadClasses() {
        // Casts the result value to a class list, caches it under the class key for this user, and
        // replaces classList with it. On failure only a toast is shown and classList keeps its
        // previous contents.
        TeacherClassListTask task = new TeacherClassListTask(SendClassNoticeActivity.this, false);
        task.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result result) {
                List<Clazz> list = (List<Clazz>) result.getValue();
                MemoryCacheUtils.put2("teacher.classnotice.class" + getCurrentUser().getUserId(), list);
                classList = list;
            }
        });
        task.setFailureCallback(new ErrorCallback() {
            @Override
            public void onError(Result result) {
                ToastHelper.showShortToast(SendClassNoticeActivity.this, result.getMessage());
            }
        });
        task.execute(new KeyValuePair(getCurrentUser()));
    }

    /**
     * 年级列表
     */
    private void loadGrades() {
        // Does the same as loadClasses for grades, under the grade key. Each ClazzGrade carries
        // the class list that grade mode adds to selectedClasses.
        GradeClassListTask task = new GradeClassListTask(SendClassNoticeActivity.this, true);
        task.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result result) {
                List<ClazzGrade> list = (List<ClazzGrade>) result.getValue();
                MemoryCacheUtils.put2("teacher.classnotice.grade" + getCurrentUser().getUserId(), list);
                gradeList = list;
            }
        });
        task.setFailureCallback(new ErrorCallback() {
            @Override
            public void onError(Result result) {
                ToastHelper.showShortToast(SendClassNoticeActivity.this, result.getMessage());
            }
        });
        task.execute(new KeyValuePair(getCurrentUser()));
    }

    /**
     * 创建弹出窗口
     */
    private PopupWindow createPopupWindow() {
        // A new popup and content view are inflated on each call, so no popup state is kept
        // between openings of the picker.
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        // The measured width is only an initial value; callers overwrite it with setWidth before
        // showing the popup.
        PopupWindow popupWindow = new PopupWindow(contentView, gradeClassInput.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        // With focus enabled, the popup receives touches and the back key, and the background lets
        // it close when touched outside.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));
        return popupWindow;
    }

    /**
     * 验证输入合法性
     */
    private boolean validateInput(String classes, String content) {
        // The missing-target toast follows the mode, naming grades when the grade radio button is
        // checked and classes otherwise. The content check runs only after the target check
        // passes.
        if (StringUtils.isEmpty(classes)) {
            if (gradeRadioButton.isChecked()) {
                ToastHelper.showShortToast(this, "请选择年级");
            } else {
                ToastHelper.showShortToast(this, "请选择班级");
            }
            return false;
        }
        if (StringUtils.isEmpty(content)) {
            ToastHelper.showShortToast(this, "请输入内容");
            return false;
        }
        return true;
    }
}
