/*
 * Payment step used when a new family network is created. The radio group stores the choice in
 * payType, and Next sends it as a string in an OpenGroupRequest together with the current user. On
 * success InventOpenThirdActivity opens so members can be added.
 */
package net.quatenex.szxy.android.activity.invent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.family.OpenGroupRequest;

/**
 * 
 * 创建家庭网时用到此类
 * 
 */
public class InventOpenSecondActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private Button returnButton;// 返回按钮

    @InjectView(R.id.title)
    private TextView titleView;// 标题

    @InjectView(R.id.payRadioGroup)
    private RadioGroup payTypeGroup;// 付费方式选择框
    @InjectView(R.id.nextBtn2)
    private Button nextButton;// 下一步按钮

    /**
     * Starts at 0, the same value as payTypeEach, so Next with no selection sends "0".
     */
    private int payType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invent_second);
        initViews();
    }

    private void initViews() {
        titleView.setText("创建家庭网");
        returnButton.setVisibility(View.VISIBLE);// 返回按钮
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 选择付费方式
        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // payTypeMain maps to 1 and payTypeEach to 0; any other id leaves payType as it
                // was.
                switch (checkedId) {
                case R.id.payTypeMain:
                    payType = 1;
                    break;
                case R.id.payTypeEach:
                    payType = 0;
                    break;
                default:
                    break;
                }
            }

        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获取当前用户
                KeyValuePair currentUser = new KeyValuePair(getCurrentUser());
                // payType goes in as a string, e.g. 1 becomes "1"; the current user goes in as the
                // execute parameter.
                OpenGroupRequest openGroupRequest = new OpenGroupRequest(InventOpenSecondActivity.this, payType + "");
                openGroupRequest.setSuccessCallback(new SuccessCallback() {

                    @Override
                    public void onSuccess(Result result) {
                        Intent intent = new Intent();
                        // Same flag as in the first step, so onUserLeaveHint is not called on this
                        // activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(InventOpenSecondActivity.this, InventOpenThirdActivity.class);
                        startActivity(intent);
                    }

                });
                openGroupRequest.execute(new KeyValuePair[]{currentUser});
            }
        });
    }
}
