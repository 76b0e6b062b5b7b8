/*
 * Screen where a teacher picks a subject and one of that subject's classes from drop-down popups,
 * types homework text and a signature, and sends it through an asynchronous task. On start it
 * reads the subject list, where each subject carries its own classes, from an in-memory cache
 * keyed by the logged-in account, or fetches it with a task that fills that cache. The send button
 * checks the three required fields and then runs the send task. The task's success callback shows
 * a result banner for three seconds and, when the group switch is on, also stores a text message
 * locally and pushes it to the chosen class's group chat. A template chosen in a separate screen
 * comes back through onActivityResult and replaces the message text.
 */
package net.quatenex.szxy.android.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.android.view.SlipButton;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter4.PopupTextAdapter;
import net.quatenex.szxy.android.asynctask.message.SendHomeworkTask;
import net.quatenex.szxy.android.asynctask.message.SubjectClassListTask;
import net.quatenex.szxy.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.clazz.ClazzSubject;
import net.quatenex.szxy.android.helper.FrameHelper;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.StringUtil;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 发家庭作业
 * 
 */
public class SendHomeworkActivity extends TitleBaseActivity {
    /**
     * Banner text, icon and container used to show the send result; the container is hidden again
     * three seconds after each result.
     */
    @InjectView(R.id.text)
    private TextView text;
    @InjectView(R.id.flag)
    private ImageView flag;
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;
    @InjectView(R.id.subjectInput)
    private TextView subjectInput;
    @InjectView(R.id.classInput)
    private TextView classInput;
    @InjectView(R.id.contentInput)
    private EditText contentInput;
    @InjectView(R.id.signInput)
    private EditText signInput;
    @InjectView(R.id.subjectSelect)
    private ImageButton subjectSelect;
    @InjectView(R.id.classSelect)
    private ImageButton classSelect;
    
    @InjectView(R.id.homeworkTemplateSelect)
    private ImageButton homeworkTemplateSelect;
    
    @InjectView(R.id.saveTemplateBtn)
    private SlipButton saveTemplateBtn;
    @InjectView(R.id.sendGroupBtn)
    private SlipButton sendGroupBtn;
    
    
    /**
     * Adapters and popups are rebuilt on every click of their select button rather than reused.
     */
    private PopupTextAdapter subjectListAdapter, classListAdapter;
    private PopupWindow subjectSelectWindow, classSelectWindow;
    
    /**
     * Subjects available to the logged-in teacher, read from the cache or filled by
     * getSubjectClassList; classList is always the class list of the subject picked last.
     */
    private List<ClazzSubject> subjectList;
    private List<Clazz> classList;
    
    /**
     * Set only by the popup item clicks; the send button reads their ids, so the send path relies
     * on a subject and class having been picked through the popups.
     */
    private ClazzSubject selectedSubject;
    private Clazz selectedClass;
    
    private ListView subjectsListView, classListView;
    
    private MessageClient msgClient;
    /**
     * Milliseconds added to the device clock when stamping synced chat messages, read from the
     * cache entry "time.difference" or 0 when absent.
     */
    private long timeDifference;
    private static final int REQUESTCODE_GET_TEMPLATE = 1;
    private final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
    /**
     * Message from a failed subject-list fetch, shown when the subject button is pressed and no
     * subjects are loaded.
     */
    private String errorMessage;
    /**
     * Created while the activity is constructed on the main thread, so the delayed banner-hiding
     * runnables run on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_homework);
        // Must follow setContentView so the injected views are available to the listeners set up
        // there.
        initWidgits();
    }

    @Override
    protected TitleConfig initTitle() {
        String titleTxt = "发家庭作业";
        String rightBtnTxt = "发送";
        View.OnClickListener returnBtnListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //返回
                onBackPress();
            }
        };
        
        View.OnClickListener rightBtnListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before validating, so that validation toasts and the
                // result banner are not covered.
                FrameHelper.showSoftInput(SendHomeworkActivity.this, contentInput, false);
                final String subjectName = subjectInput.getText().toString();
                final String clazzName = classInput.getText().toString();
                final String content = contentInput.getText().toString();
                final String smsSign = signInput.getText().toString();
                // Nothing is sent unless subject, class and content are all filled in;
                // validateIsNotEmpty has already shown the reason when this is false.
                final boolean isNotEmpty = validateIsNotEmpty(subjectName, clazzName, content);
                if(isNotEmpty) {
                    SendHomeworkTask task = new SendHomeworkTask(SendHomeworkActivity.this, true);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                        @Override
                        public void successCallback(Result<String> result) {
                            msgFlagLayout.setVisibility(View.VISIBLE);
                            flag.setBackgroundResource(R.drawable.icon_success);
                            text.setText("发送成功");
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    msgFlagLayout.setVisibility(View.INVISIBLE);
                                }
                            }, 3000);
                            
                            // With the template switch on, the cached entry for this account's
                            // homework templates is dropped, so the next read of that key misses
                            // the cache.
                            if(saveTemplateBtn.isChecked()) {
                                MemoryCacheUtils.removeFromObjectCache("teacher.homework.template" + getLoginedUser().getAccountId());
                            }
                            //同步发送到微信群聊
                            if(sendGroupBtn.isChecked()) {
                                String fromAccountId = getCurrentUser().getAccountId();
                                String toAccountId = "";
                                int toType = ToType.GROUP.getValue();
                                String toGroupId = selectedClass.getId();
                                boolean isRead = true;
                                int msgType = MsgType.TEXT.getValue();
                                String txtContent = content;
                                // Server-adjusted timestamp: with a cached difference of 5000, the
                                // message is stamped five seconds ahead of the device clock.
                                Date createTime = new Date(new Date().getTime() + timeDifference);
                                boolean isSend = true;
                                boolean isSave = false;
                                String voiceContent = "";
                                // The message is stored before it is sent, so that modifyMsgSent
                                // below has a row with this generated id to update.
                                MsgDetail msgDetail = new MsgDetail(UUIDUtils.createId(), fromAccountId, toAccountId, toType, toGroupId, isRead, msgType, txtContent, createTime, isSend, isSave, voiceContent, getLoginedUser().getAccountId());
                                msgDetailDaoAdapter.addDetails(msgDetail);
                                // The same text is encoded as UTF-8 bytes and addressed to the
                                // class id as a group target.
                                FromClientMsgMessage fromClientMsgMessage = new FromClientMsgMessage(fromAccountId, ToType.GROUP, toGroupId, MsgType.TEXT, StringUtil.getBytes(txtContent, "utf-8"), "");
                                boolean sendSuccess = msgClient.sendMessage(null, null, fromClientMsgMessage);
                                // Only a successful hand-off marks the stored message as sent; on
                                // failure it stays stored and only a short toast reports the
                                // failed sync.
                                if(sendSuccess) {
                                    msgDetailDaoAdapter.modifyMsgSent(msgDetail.getId());
                                } else {
                                    ToastUtils.displayTextShort(SendHomeworkActivity.this, "同步微信群聊失败");
                                }
                            }
                        }
                    });
                    // Failure shows the same banner as success but with the failure icon and text,
                    // hidden after three seconds.
                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                        
                        @Override
                        public void failCallback(Result<String> result) {
                            msgFlagLayout.setVisibility(View.VISIBLE);
                            flag.setBackgroundResource(R.drawable.icon_failure);
                            text.setText("发送失败");
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    msgFlagLayout.setVisibility(View.INVISIBLE);
                                }
                            }, 3000);
                        }
                    });
                    // Arguments are the logged-in user, subject id, class id, signature, template
                    // flag and content, in the order the task expects them.
                    task.execute(getLoginedUser(), selectedSubject.getSubjectId(), selectedClass.getId(), smsSign, saveTemplateBtn.isChecked(), content);
                }
            }
        };
        
        return new TitleConfig(titleTxt, returnBtnListener, rightBtnTxt, rightBtnListener);
    }
    
    /**
     * Sets up cached state, the switch defaults, both drop-down popups, the signature hint and the
     * template picker.
     */
    private void initWidgits() {
        msgClient = MessageClient.getInstance();
        if(MemoryCacheUtils.get2("time.difference") != null) {
            timeDifference = (Long) MemoryCacheUtils.get2("time.difference");
        } else {
            timeDifference = 0l;
        }
        
        // A cache hit fills subjectList at once; otherwise the list stays null until the
        // background fetch succeeds, and the subject button shows errorMessage meanwhile.
        Object cacheSubjectList = MemoryCacheUtils.get2("teacher.homework.subject"
                + getLoginedUser().getAccountId());
        if(cacheSubjectList != null) {
            subjectList = (List<ClazzSubject>) cacheSubjectList;
        } else {
            getSubjectClassList();
        }
        
        // Both the template switch and the group-sync switch start switched on.
        saveTemplateBtn.setChecked(true);
        sendGroupBtn.setChecked(true);
        
        subjectSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or not yet loaded subject list shows the last fetch error instead of
                // opening a popup.
                if (Validators.isEmpty(subjectList)) {
                    ToastUtils.displayTextLong(SendHomeworkActivity.this, errorMessage);
                } else {
                    subjectSelectWindow = initPopupWindow();
                    subjectsListView = (ListView) subjectSelectWindow.getContentView().findViewById(R.id.listView);
                    if (subjectSelectWindow.isShowing()) {
                        subjectSelectWindow.dismiss();
                    } else {
                        // The popup spans the text field plus its button, for example 300 + 60 =
                        // 360 pixels, and drops below the field shifted 15 pixels left.
                        subjectSelectWindow.setWidth(subjectInput.getWidth() + subjectSelect.getWidth());
                        subjectSelectWindow.showAsDropDown(subjectInput, -15, 0);
                        
                        final List<String> subjectNameList = new ArrayList<String>();
                        for (ClazzSubject subject : subjectList) {
                            subjectNameList.add(subject.getSubjectName());
                        }
                        subjectListAdapter = new PopupTextAdapter(SendHomeworkActivity.this, subjectNameList);
                        subjectsListView.setAdapter(subjectListAdapter);
                        subjectsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Position indexes the name list built in the same order as
                                // subjectList, so it maps back to the clicked subject's name.
                                String selectedSubjectName = subjectNameList.get(position);
                                subjectInput.setText(selectedSubjectName);
                                subjectSelectWindow.dismiss();
                                // Changing subject clears the class text, so the class has to be
                                // picked again from the new subject's classes.
                                classInput.setText("");
                                // The loop does not stop at the first match, so if two subjects
                                // share a name the later one becomes selectedSubject.
                                for (ClazzSubject subject : subjectList) {
                                    if (selectedSubjectName.equals(subject.getSubjectName())) {
                                        selectedSubject = subject;
                                        //选择科目后，联动显示科目对应的班级列表
                                        classList = subject.getClazzList();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        
        classSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class popup needs a subject first, because its entries come from the chosen
                // subject's class list.
                if(StringUtils.isEmpty(subjectInput.getText().toString())) {
                    ToastUtils.displayTextShort(SendHomeworkActivity.this, "请选择科目");
                } else {
                    classSelectWindow = initPopupWindow();
                    classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
                    if (classSelectWindow.isShowing()) {
                        classSelectWindow.dismiss();
                    } else {
                        classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
                        classSelectWindow.showAsDropDown(classInput, -15, 0);
                        
                        final List<String> classNameList = new ArrayList<String>();
                        for (Clazz clazz : classList) {
                            classNameList.add(clazz.getName());
                        }
                        classListAdapter = new PopupTextAdapter(SendHomeworkActivity.this, classNameList);
                        classListView.setAdapter(classListAdapter);
                        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String selectedClassName = classNameList.get(position);
                                classInput.setText(selectedClassName);
                                classSelectWindow.dismiss();
                                
                                // Matching is by class name; with duplicate names the last
                                // matching class is kept.
                                for (Clazz clazz : classList) {
                                    if (selectedClassName.equals(clazz.getName())) {
                                        selectedClass = clazz;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        
        
        // The user's own name is shown as the hint, so an empty signature field still displays it.
        signInput.setHint(getLoginedUser().getName());
        
        homeworkTemplateSelect.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //选择模板
                Intent intent = new Intent();
                // Marks the launch as not caused by the user, so this activity does not get the
                // onUserLeaveHint callback when the template screen opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Extra "type" = 1 is passed to the template screen together with the request code
                // used to match its reply.
                intent.putExtra("type", 1);
                intent.setClass(SendHomeworkActivity.this, SelectTemplateActivity.class);
                startActivityForResult(intent, REQUESTCODE_GET_TEMPLATE);
            }
        });
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled template pick leaves the content
        // unchanged.
        if(resultCode == Activity.RESULT_OK) {
        switch(requestCode) {
        case REQUESTCODE_GET_TEMPLATE:
            // The returned "template" string replaces any typed content rather than being
            // appended, and focus moves to the field for editing.
            if(data != null) {
                String template = data.getStringExtra("template");
                contentInput.setText(template);
                contentInput.requestFocus();
            }
            break;
        }}
    }

    /**
     * Inflates the shared list layout into a new popup whose width is later reset by the caller;
     * it is focusable, so it takes touch and key input while shown.
     */
    private PopupWindow initPopupWindow() {
        LayoutInflater popupInflater = getLayoutInflater();
        View popupView = popupInflater.inflate(R.layout.popupwindow_list, null);
        PopupWindow popupWindow = new PopupWindow(popupView, subjectInput.getMeasuredWidth(),
                LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));
        return popupWindow;
    }
    
    /**
     * Checks in order subject, class, then content, and shows a toast only for the first empty
     * one; it returns true only when all three are non-empty.
     */
    private boolean validateIsNotEmpty(String subjectName, String className,String content) {
        boolean flag = false;
        if(StringUtils.isEmpty(subjectName)) {
            ToastUtils.displayTextShort(SendHomeworkActivity.this, "请选择科目");
        } else if(StringUtils.isEmpty(className)) {
            ToastUtils.displayTextShort(SendHomeworkActivity.this, "请选择班级");
        } else if(StringUtils.isEmpty(content)) {
            ToastUtils.displayTextShort(SendHomeworkActivity.this, "请填写发送内容");
        } else {
            flag = true;
        }
        return flag;
    }
    
    /**
     * Fetches the teacher's subjects with their classes in the background for the logged-in user.
     */
    private void getSubjectClassList() {
        SubjectClassListTask task = new SubjectClassListTask(SendHomeworkActivity.this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<ClazzSubject>>() {
            
            @Override
            public void successCallback(Result<List<ClazzSubject>> result) {
                List<ClazzSubject> resultSubjectList = result.getValue();
                // The result is cached under the account-specific key read in initWidgits, so
                // later openings of this screen skip the fetch.
                MemoryCacheUtils.put2("teacher.homework.subject" + 
                        getLoginedUser().getAccountId(), resultSubjectList);
                subjectList = resultSubjectList;
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<ClazzSubject>>() {
            
            @Override
            public void failCallback(Result<List<ClazzSubject>> result) {
                // Only the message is kept; subjectList stays unset, so the subject button keeps
                // showing this error.
                errorMessage = result.getMessage();
            }
        });
        task.execute(getLoginedUser());
    }
    
}
