/*
 * Lets the user pick a family relation from radio buttons built from RelationSXEnum, and saves a
 * changed choice to the server. onCreate reads the current relation name from the launching
 * intent. initView then builds one button per enum value and pre-checks the one whose text matches
 * that name, and the change listener records the picked name and id. Saving sends the id through
 * ModifyRelationTask only when the checked text differs from the original name. An unchanged or
 * empty choice just shows the success toast and closes.
 */
package net.quatenex.szxy.android.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.contacts.ModifyRelationTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.RelationSXEnum;
import net.quatenex.szxy.android.util.ToastHelper;

/**
 * 亲属关系
 */
public class RelationActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnBtn;// 返回按钮
    @InjectView(R.id.title)
    private TextView title;// 标题
    @InjectView(R.id.rightBtn)
    private Button rightBtn;// 保存按钮
    @InjectView(R.id.promptText)
    private TextView promptText;// 提示文字
    @InjectView(R.id.radioGroup)
    private RadioGroup radioGroup;// 亲属关系

    /**
     * Relation name as text from the caller; it is compared with each enum's toString, so a button
     * starts checked only when this text matches exactly.
     */
    private String relation;// 从个人资料传过来的关系
    private String selectedRelationName;// 被选中的关系名字
    /**
     * Set only by the change listener, so it holds a real id only after the user changes the
     * selection; the save path reaches the server only in that case.
     */
    private int selectedRelationId;// 被选中的关系ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realtion_select);
        //获取从个人资料中传过来的关系
        Intent intent = getIntent();
        relation = intent.getStringExtra("relation");
        initView();
    }

    /**
     * 画面布局初始化方法
     */
    private void initView() {
        // 标题设置
        title.setText("亲属关系");
        // 返回按钮设置
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
        // 动态设置单选按钮组内容
        for (int i = 0; i < RelationSXEnum.values().length; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(RelationSXEnum.values()[i].toString());
            radioButton.setTextColor(getResources().getColor(R.color.black_1));
            // The tag carries the enum's relation id, read back as an Integer in the listener, so
            // a button's text and tag always come from the same enum value.
            radioButton.setTag(RelationSXEnum.values()[i].getRelationId());
            radioGroup.addView(radioButton, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //判断个人资料中的关系是否和关系列表中的一致，如果一致，则把该按钮设为选中状态
            if (relation.equals(RelationSXEnum.values()[i].toString())) {
                radioButton.setChecked(true);
            }
        }
        radioGroup.invalidate();
        // Attached after the loop, so the initial setChecked does not fire it. RadioGroup gives
        // buttons added without an id a generated one, and findViewById resolves checkedId through
        // it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                selectedRelationName = radioButton.getText().toString();
                selectedRelationId = (Integer) radioButton.getTag();
            }
        });

        // 保存按钮设置
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("保存");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCheckedRadioButtonId returns -1 when nothing is checked, findViewById then
                // yields null, and the check below treats that as no change.
                RadioButton selectedRadioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());

                //如果用户没有改个人资料中给出的关系，那么直接提示“保存成功”，如果改了，那么连接服务器保存
                if (selectedRadioButton == null || relation.equals(selectedRadioButton.getText().toString())) {
                    ToastHelper.showShortToast(RelationActivity.this, "保存成功");
                    promptText.setVisibility(View.VISIBLE);
                    finish();
                    return;
                }

                KeyValuePair userInfoPair = new KeyValuePair(currentUser);

                // The id goes as a string, e.g. relation id 3 becomes "3"; the task runs with the
                // current user as its argument.
                ModifyRelationTask modifyRelationTask = new ModifyRelationTask(RelationActivity.this, false, selectedRelationId + "");
                modifyRelationTask.setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        ToastHelper.showShortToast(RelationActivity.this, "保存成功");
                        Intent intent = getIntent();
                        // The caller sent the relation as a String name under "relation", but the
                        // result carries the int id under the same key, so the receiver must read
                        // it as an int; setResult returns this same intent.
                        intent.putExtra("relation", selectedRelationId);
                        setResult(RESULT_OK, getIntent());
                        promptText.setVisibility(View.VISIBLE);
                        finish();
                    }
                });
                modifyRelationTask.setFailureCallback(new ErrorCallback() {
                    @Override
                    public void onError(Result result) {
                        // On failure the screen stays open with the selection kept, so the user
                        // can save again.
                        ToastHelper.showShortToast(RelationActivity.this, "保存失败");
                    }
                });
                modifyRelationTask.execute(userInfoPair);
            }
        });
    }
}
