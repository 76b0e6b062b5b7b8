/*
 * First step of the family network flow: the user asks for an SMS verification code, types it, and
 * after the server verifies it moves to the next screen. The "family.group.type" extra read in
 * onCreate picks the mode: creating a network leads to InventOpenSecondActivity, inviting a member
 * leads to InventOpenThirdActivity. When SMS reading is permitted, an SmsObserver holding the code
 * field watches the SMS provider; it is re-registered on orientation change and unregistered in
 * onDestroy. A send whose result carries a non-empty string disables the send button for a
 * 60-second countdown.
 */
package net.quatenex.szxy.android.activity.invent;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.FamilyGroupEnum;
import net.quatenex.szxy.android.family.SendFamilyGroupCodeRequest;
import net.quatenex.szxy.android.family.VerifyCodeRequest;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.SmsObserver;

/**
 * 邀请或创建家庭网
 * 
 */
public class InventOpenFirstActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private Button returnButton;// 返回按钮

    @InjectView(R.id.title)
    private TextView titleView;// 标题

    @InjectView(R.id.yzm)
    private EditText codeInput;// 验证码输入框

    @InjectView(R.id.yzmBtn)
    private Button sendCodeButton;// 发送验证码按钮

    @InjectView(R.id.nextBtn)
    private Button nextButton;// 下一步按钮

    /**
     * Null until registration succeeds; the null checks in onOrientationChanged and onDestroy rely
     * on this.
     */
    private SmsObserver smsObserver;

    /**
     * Built while the activity is constructed, so posted work runs on that thread's looper
     * whichever thread delivers a request callback.
     */
    private final Handler handler = new Handler();

    // 家庭网状态
    private int familyGroupType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invent_first);
        // -1 is used when the extra is missing; the value decides both the title and the screen
        // opened after verification.
        familyGroupType = this.getIntent().getIntExtra("family.group.type", -1);
        // 已有读取短信权限时监听短信，自动填入验证码
        if (PermissionUtils.requestPermission(this, Manifest.permission.READ_SMS, 1)) {
            // Reached only when requestPermission returns true; otherwise no observer exists until
            // an orientation change creates one.
            smsObserver = new SmsObserver(new Handler(), this, codeInput);
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        }

        initViews();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        // The old observer is unregistered before a new one replaces it, so only one stays
        // registered.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        smsObserver = new SmsObserver(new Handler(), this, codeInput);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    private void initViews() {
        // Values matching neither enum constant leave the title from the layout unchanged.
        if (familyGroupType == FamilyGroupEnum.HASNOTBEENORDER.getValue()) {// 1.创建家庭网
            titleView.setText("创建家庭网");
        } else if (familyGroupType == FamilyGroupEnum.HASBEENORDER.getValue()) {// 2.邀请成员订购
            titleView.setText("邀请家庭网成员订购");
        }
        returnButton.setVisibility(View.VISIBLE);// 返回按钮
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 发送验证码
        sendCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获取当前用户
                KeyValuePair currentUser = new KeyValuePair(getCurrentUser());
                // A new request is built on each click and its success callback is attached before
                // execute sends it.
                SendFamilyGroupCodeRequest sendCodeRequest = new SendFamilyGroupCodeRequest(InventOpenFirstActivity.this);
                sendCodeRequest.setSuccessCallback(new SuccessCallback() {

                    @Override
                    public void onSuccess(Result result) {
                        // 返回值不为空时开始倒计时
                        if (!Validators.isEmpty((String) result.getObject())) {
                            // The countdown and the button updates are posted to the handler
                            // rather than run straight from the request callback.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // 定时器,1分钟内不能再发送验证码
                                    new CountDownTimer(60 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // Runs about once per second; the remaining time is
                                            // shown in whole seconds by integer division, e.g.
                                            // 59400 ms / 1000 = 59.
                                            sendCodeButton.setBackgroundResource(R.drawable.btn_inoperable);
                                            sendCodeButton.setText(millisUntilFinished / 1000 + "秒后可重发");
                                            sendCodeButton.setEnabled(false);
                                        }

                                        @Override
                                        public void onFinish() {
                                            // After 60 seconds the button is enabled again and
                                            // gets its original text and background back.
                                            sendCodeButton.setEnabled(true);
                                            sendCodeButton.setText("获取验证码");
                                            sendCodeButton.setBackgroundResource(R.drawable.btn_style_two);
                                        }
                                    }.start();
                                }
                            });
                        }
                    }

                });
                // The current user is the only execute parameter; the request also holds this
                // activity.
                sendCodeRequest.execute(new KeyValuePair[]{currentUser});
            }
        });

        // 下一步按钮
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获取验证码
                String code = codeInput.getText().toString();
                // 验证码为空时，弹出提示框
                if (Validators.isEmpty(code)) {
                    // With an empty code nothing is sent and the screen stays.
                    ToastUtils.displayTextShort(InventOpenFirstActivity.this, "请输入验证码");
                } else {
                    // 获取当前用户
                    KeyValuePair currentUser = new KeyValuePair(getCurrentUser());
                    // The typed code goes into the constructor, while the user goes in as the
                    // execute parameter.
                    VerifyCodeRequest verifyRequest = new VerifyCodeRequest(InventOpenFirstActivity.this, code);
                    verifyRequest.setSuccessCallback(new SuccessCallback() {

                        @Override
                        public void onSuccess(Result result) {
                            Intent intent = new Intent();
                            // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from being called
                            // on this activity as the next one comes to the front.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            // The target depends on familyGroupType as read in onCreate: creating
                            // goes to the payment step, inviting skips straight to adding a
                            // member.
                            if (familyGroupType == FamilyGroupEnum.HASNOTBEENORDER.getValue()) {// 创建家庭网
                                intent.setClass(InventOpenFirstActivity.this, InventOpenSecondActivity.class);
                            } else if (familyGroupType == FamilyGroupEnum.HASBEENORDER.getValue()) {// 邀请家庭成员
                                intent.setClass(InventOpenFirstActivity.this, InventOpenThirdActivity.class);
                            }
                            startActivity(intent);
                        }

                    });
                    verifyRequest.execute(new KeyValuePair[]{currentUser});
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if an observer was registered, so a denied permission causes no
        // unregister call.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }
}
