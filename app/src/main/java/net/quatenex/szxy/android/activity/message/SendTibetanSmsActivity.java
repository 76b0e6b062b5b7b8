/*
 * Lets a user send an SMS to one or more classes. It reuses the class-notice layout and hides the
 * parts this screen does not use. On create it loads the current user's classes in the background.
 * A multi-choice dialog writes its picks into a boolean array that shares indexes with the class
 * list. The send button joins the ids of the picked classes and passes them, with the content and
 * signature, to a send task, then closes the screen when the send succeeds.
 */
package net.quatenex.szxy.android.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.asynctask.message.ClassListTibetanTask;
import net.quatenex.szxy.android.asynctask.message.SendTibetanSmsTask;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.view.SlipButton;

/**
 * 发送藏区短信
 */
public class SendTibetanSmsActivity extends TitleBaseActivity {

    @InjectView(R.id.sendTypeView)
    private RelativeLayout sendTypeLayout; //发送方式layout
    @InjectView(R.id.gradeClassText)
    private TextView classLabel; //班级label
    @InjectView(R.id.gradeClassInput)
    private TextView classInput; //班级input
    @InjectView(R.id.gradeClassSelect)
    private ImageButton classSelectButton; //选择班级
    @InjectView(R.id.signInput)
    private EditText signEditText; //签名
    @InjectView(R.id.saveTemplateBtn)
    private SlipButton saveTemplateSwitch; //保存模板，本页不用
    @InjectView(R.id.sendGroupView)
    private RelativeLayout sendGroupLayout; //发送到微信群，本页不用
    @InjectView(R.id.contentInput)
    private EditText contentEditText; //信息内容
    @InjectView(R.id.noticeTemplateSelect)
    private ImageButton templateButton; //模板，本页不用

    /**
     * classList and checkedClasses are read by the same index, so both must always have the same
     * length. Before the load finishes, both are empty.
     */
    private List<Clazz> classList = new ArrayList<Clazz>(); //班级列表
    private boolean[] checkedClasses = new boolean[0]; //选中的班级

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.send_class_notice);

        // These views belong to the shared layout and have no role in sending an SMS.
        sendTypeLayout.setVisibility(View.GONE);
        sendGroupLayout.setVisibility(View.GONE);
        saveTemplateSwitch.setVisibility(View.GONE);
        templateButton.setVisibility(View.GONE);
        classLabel.setText("班级：");
        classInput.setHint("请选择班级");

        // The text field and the button open the same dialog.
        View.OnClickListener selectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassDialog();
            }
        };
        classInput.setOnClickListener(selectListener);
        classSelectButton.setOnClickListener(selectListener);

        loadClasses();
    }

    @Override
    protected TitleConfig initTitle() {
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        };
        View.OnClickListener sendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        };
        return new TitleConfig("发送短信", backListener, "发送", sendListener);
    }

    /**
     * 加载班级列表
     */
    private void loadClasses() {
        ClassListTibetanTask task = new ClassListTibetanTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Clazz>>() {
            @Override
            public void successCallback(Result<List<Clazz>> result) {
                // A new list gives a new all-false array, so any earlier picks are dropped and the
                // lengths stay equal.
                classList = result.getValue();
                checkedClasses = new boolean[classList.size()];
            }
        });
        task.execute(getCurrentUser());
    }

    /**
     * 多选班级
     */
    private void showClassDialog() {
        // This also covers a tap made before the load has finished, because the list is still
        // empty then.
        if (classList.isEmpty()) {
            ToastHelper.showShortToast(this, "暂无班级");
            return;
        }
        String[] names = new String[classList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = classList.get(i).getName();
        }
        // checkedClasses sets the initial ticks, so earlier picks show again when the dialog
        // reopens. Each tap writes straight into the array. The text field changes only when OK is
        // pressed, and it then shows names, not ids.
        new AlertDialog.Builder(this).setTitle("选择班级")
                .setMultiChoiceItems(names, checkedClasses, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checkedClasses[which] = isChecked;
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        classInput.setText(joinSelected(false));
                    }
                }).show();
    }

    /**
     * 选中班级的id或名称，以逗号分隔
     */
    private String joinSelected(boolean ids) {
        // Example: checks {true, false, true} with names A, B, C give "A,C". If nothing is
        // checked, the result is "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < checkedClasses.length; i++) {
            if (checkedClasses[i]) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                // ids=true gives the ids used for the request. ids=false gives the names shown in
                // the text field.
                sb.append(ids ? classList.get(i).getId() : classList.get(i).getName());
            }
        }
        return sb.toString();
    }

    private void send() {
        // The class check runs before the content check, so the user is asked for a class first.
        String classIds = joinSelected(true);
        String content = contentEditText.getText().toString();
        if (Validators.isEmpty(classIds)) {
            ToastHelper.showShortToast(this, "请选择班级");
            return;
        }
        if (Validators.isEmpty(content)) {
            ToastHelper.showShortToast(this, "请输入信息内容");
            return;
        }
        SendTibetanSmsTask task = new SendTibetanSmsTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
            @Override
            public void successCallback(Result<String> result) {
                // The message comes from the server's result. The screen closes only on success,
                // so the user's input stays on screen after a failure.
                ToastHelper.showShortToast(SendTibetanSmsActivity.this, result.getMessage());
                finishWithAnim();
            }
        });
        // Arguments go in this order: user, comma-joined class ids, an empty third value, content,
        // signature.
        task.execute(getCurrentUser(), classIds, "", content, signEditText.getText().toString());
    }
}
