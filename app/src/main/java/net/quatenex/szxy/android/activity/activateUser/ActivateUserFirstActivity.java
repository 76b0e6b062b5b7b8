/*
 * Runs the first step of account activation: it verifies a phone number by SMS code, then fetches
 * the orders tied to that phone and opens the next screen. Sending a code starts a 60-second
 * lockout on the send button. Pressing Next runs CheckVerifyCodeTask, and only on its success runs
 * OrderInfoTask, whose order list picks the next screen. An SmsObserver, given codeInput, watches
 * the SMS content URI; it is registered in onCreate after the permission check, replaced on
 * orientation change and unregistered in onDestroy. The phone and code fields are rewritten on
 * each click, and the async callbacks read phone when they run.
 */
package net.quatenex.szxy.android.activity.activateUser;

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

import java.io.Serializable;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.activateUser.ExHallsOrder;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.ShareHelper;
import net.quatenex.szxy.android.task.order.OrderInfoTask;
import net.quatenex.szxy.android.task.verify.CheckVerifyCodeTask;
import net.quatenex.szxy.android.task.verify.SendVerifyCodeTask;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.SmsObserver;

public class ActivateUserFirstActivity extends BaseActivity {

    /**
     * Intent extra key for the order list; ActivateUserSecondActivity and
     * ActivateUserThirdActivity read it back under the same key.
     */
    public static String ORDER_LIST_KEY = "param.ex.halls.order.list";
    /**
     * Intent extra key for the verified phone; the second step forwards it under this same key,
     * and the third step reads it.
     */
    public static String PHONE_KEY = "param.phone";
    @InjectView(R.id.returnBtn)
    private Button returnButton;
    @InjectView(R.id.title)
    private TextView titleView;
    @InjectView(R.id.btnGetYzm)
    private Button sendCodeButton;
    @InjectView(R.id.btnNext)
    private Button nextButton;
    @InjectView(R.id.mobilePhoneInput)
    private EditText phoneInput;
    @InjectView(R.id.yzmInput)
    private EditText codeInput;
    /**
     * Resolved once in onCreate from the stored region code and attached to every LoginedUser
     * request built here.
     */
    private WebsiteConfig websiteConfig;
    /**
     * Stays null when the permission request returns false, which is why both unregister calls
     * check for null first.
     */
    private SmsObserver smsObserver;
    /**
     * Overwritten from phoneInput on every button click; the order-lookup callbacks read this
     * field when they fire, so they see the latest value, not the value from when the request was
     * sent.
     */
    private String  phone = "";
    private String  code="";
    /**
     * Bound to the looper of the thread that constructs the activity; the send-code success
     * callback posts the countdown start through it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_first);

        // The config is looked up before any request can be sent, because both button handlers
        // copy it into their LoginedUser.
        websiteConfig = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode());
        // The observer is created and registered only when PermissionUtils.requestPermission
        // returns true for READ_SMS with request code 1; otherwise smsObserver stays null.
        if (PermissionUtils.requestPermission(this,Manifest.permission.READ_SMS,1)) {
            smsObserver = new SmsObserver(new Handler(), this, codeInput);
            this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),true, smsObserver);
        }

        // Runs after setContentView because initViews dereferences the injected views of the
        // open_first layout.
        initViews();
    }

    @Override
    public void onOrientationChanged(int direction) {
        // Any existing observer is unregistered before a new one is built, so two observers are
        // never registered together; this path registers without going through the permission
        // check used in onCreate.
        super.onOrientationChanged(direction);
        if (smsObserver != null)
            this.getContentResolver().unregisterContentObserver(smsObserver);
        smsObserver = new SmsObserver(new Handler(), this, codeInput);
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),true, smsObserver);
    }

    private void initViews()
    {
        titleView.setText("手机号码验证");
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithAnim();
            }
        });

        //发送验证码
        sendCodeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShareHelper.setKeyboardVisible(ActivateUserFirstActivity.this, phoneInput, false);
                // Clears any earlier code so a stale value is not paired with the new request.
                codeInput.setText("");
                phone = phoneInput.getText().toString();
                // checkPhone only rejects empty input, with a toast; the number's format is not
                // checked here.
                if (checkPhone(phone))
                {
                    SendVerifyCodeTask sendCodeTask = new SendVerifyCodeTask(ActivateUserFirstActivity.this);
                    sendCodeTask.setSuccessCallback(new SuccessCallback()
                    {
                        @Override
                        public void onSuccess(Result result)
                        {
                            ToastUtils.displayTextShort(ActivateUserFirstActivity.this, "验证码已发送");
                            // Posting through the handler creates the CountDownTimer on that
                            // handler's looper, whatever thread delivers the success callback.
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // 60000 ms total with 1000 ms ticks; the label uses integer
                                    // division, so with 42,300 ms left it reads 42. The button
                                    // stays disabled until onFinish, which blocks a second send
                                    // during the countdown.
                                    new CountDownTimer(60000, 1000)
                                    {
                                        @Override
                                        public void onTick(long millisUntilFinished)
                                        {
                                            // Background, label and enabled state are reapplied on
                                            // every tick, so the locked look holds for the whole
                                            // countdown.
                                            sendCodeButton.setBackgroundResource(R.drawable.btn_grey20);
                                            sendCodeButton.setText(millisUntilFinished / 1000 + "秒后可重发");
                                            sendCodeButton.setEnabled(false);
                                        }

                                        @Override
                                        public void onFinish()
                                        {
                                            // Restores the enabled state, label and background
                                            // that onTick replaced.
                                            sendCodeButton.setEnabled(true);
                                            sendCodeButton.setText("获取验证码");
                                            sendCodeButton.setBackgroundResource(R.drawable.btn_login_blue_normal);
                                        }
                                    }.start();
                                }
                            });
                        }
                    });
                    sendCodeTask.setFailureCallback(new ErrorCallback()
                    {

                        @Override
                        public void onError(Result result)
                        {
                            ToastUtils.displayTextShort(ActivateUserFirstActivity.this, result.getMessage());
                        }
                    });
                    // The send request carries only the region config and phone, wrapped in a
                    // KeyValuePair.
                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setWebsiteConfig(websiteConfig);
                    loginedUser.setPhone(phone);
                    sendCodeTask.execute(new KeyValuePair(loginedUser));
                }
            }
        });
        //下一步
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShareHelper.setKeyboardVisible(ActivateUserFirstActivity.this, phoneInput, false);
                phone = phoneInput.getText().toString();
                code=codeInput.getText().toString();
                // Phone is checked before code, so only the first missing field is reported.
                if (Validators.isEmpty(phone))
                {
                    ToastUtils.displayTextShort(ActivateUserFirstActivity.this, "请先输入手机号");
                }
                else if (Validators.isEmpty(code))
                {
                    ToastUtils.displayTextShort(ActivateUserFirstActivity.this, "请先输入验证码");
                }
                else
                {
                    // Starts a two-stage chain: the order lookup below runs only inside this
                    // task's success callback.
                    CheckVerifyCodeTask checkCodeTask = new CheckVerifyCodeTask(ActivateUserFirstActivity.this);
                    checkCodeTask.setSuccessCallback(new SuccessCallback()
                    {
                        @Override
                        public void onSuccess(Result result)
                        {
                            OrderInfoTask orderInfoTask=new OrderInfoTask(ActivateUserFirstActivity.this,false);
                            orderInfoTask.setSuccessCallback(new SuccessCallback()
                            {
                                @Override
                                public void onSuccess(Result result)
                                {
                                    Intent intent=new Intent();
                                    // FLAG_ACTIVITY_NO_USER_ACTION stops this launch from
                                    // triggering onUserLeaveHint on the current activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    // The result data is cast unchecked to a list of ExHallsOrder
                                    // and put into the intent as a Serializable.
                                    List<ExHallsOrder> orders=(List<ExHallsOrder>)result.getData();
                                    intent.putExtra(ORDER_LIST_KEY,(Serializable)orders);
                                    intent.putExtra(PHONE_KEY,phone);
                                    // Exactly one order skips the selection screen, and the third
                                    // step takes orders.get(0). Zero or several orders go to the
                                    // second step, for example 3 orders give a three-item picker.
                                    if (orders.size()==1)//直接进入第三步
                                    {
                                        intent.setClass(ActivateUserFirstActivity.this,ActivateUserThirdActivity.class);
                                    }
                                    else
                                    {
                                        intent.setClass(ActivateUserFirstActivity.this,ActivateUserSecondActivity.class);
                                    }
                                    // This activity is not finished, so Back from the next screen
                                    // returns here.
                                    startActivity(intent);
                                }
                            });
                            orderInfoTask.setFailureCallback(new ErrorCallback()
                            {
                                @Override
                                public void onError(Result result)
                                {
                                   ToastUtils.displayTextShort(ActivateUserFirstActivity.this,result.getMessage());
                                }
                            });

                            // The order lookup is keyed by the phone alone; the code was already
                            // checked by the outer task.
                            orderInfoTask.execute(new KeyValuePair(phone));
                        }
                    });
                    checkCodeTask.setFailureCallback(new ErrorCallback()
                    {

                        @Override
                        public void onError(Result result)
                        {
                            ToastUtils.displayTextShort(ActivateUserFirstActivity.this, result.getMessage());
                        }
                    });
                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setWebsiteConfig(websiteConfig);
                    loginedUser.setPhone(phone);
                    // The entered code travels in the extend field, next to the phone and region
                    // config.
                    loginedUser.setExtend(code);
                    checkCodeTask.execute(new KeyValuePair(loginedUser));
                }
            }
        });
    }

    private boolean checkPhone(String phone)
    {
        // Returns false and shows a toast on empty input; any non-empty string passes.
        if (Validators.isEmpty(phone))
        {
            ToastUtils.displayTextShort(this, "请输入手机号码");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if an observer was registered, covering the case where onCreate skipped
        // it.
        if(smsObserver != null)
            this.getContentResolver().unregisterContentObserver(smsObserver);
    }
}
