package net.quatenex.szxy.android.activity.login;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.ShareHelper;
import net.quatenex.szxy.android.task.verify.GetPasswordTask;
import net.quatenex.szxy.android.task.verify.SendPhoneVerifyCodeTask;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.SmsObserver;

/**
 * 忘记密码
 */
public class PasswordActivity extends TitleBaseActivity {

	/** 手机号 */
	@InjectView(R.id.phoneInput)
	private EditText phoneInput;

	/** 验证码 */
	@InjectView(R.id.yzmInput)
	private EditText yzmInput;

	/** 获取验证码 */
	@InjectView(R.id.getYzmBtn)
	private Button getYzmButton;

	/** 找回密码 */
	@InjectView(R.id.findPasswordBtn)
	private Button findPasswordButton;

	/** 网站配置 */
	private WebsiteConfig websiteConfig;

	/** 验证码监听 */
	private SmsObserver smsObserver;

	/** 手机号 */
	private String phone;

	/** 验证码 */
	private String verifyCode;

	/**
	 * A no-argument Handler binds to the looper of the thread creating the activity, so the timers
	 * posted to it are created on the UI thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		// Looked up once per creation; a region change takes effect only when the activity is
		// created again.
		websiteConfig = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode());
		// smsObserver stays null when requestPermission returns false, which is why onDestroy
		// checks it before unregistering.
		if (PermissionUtils.requestPermission(this, Manifest.permission.READ_SMS, 1)) {
			smsObserver = new SmsObserver(new Handler(), this, yzmInput);
			getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
		}
		bindClickListeners();
	}

	/**
	 * 重新注册短信验证码监听
	 */
	@Override
	public void onOrientationChanged(int requestCode) {
		super.onOrientationChanged(requestCode);
		if (null != smsObserver) {
			// The old observer is unregistered before the replacement is made, so at most one
			// stays registered. Unlike onCreate, this path registers without checking the
			// permission result.
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		smsObserver = new SmsObserver(new Handler(), this, yzmInput);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}

	/**
	 * 初始化标题配置
	 */
	@Override
	protected TitleConfig initTitle() {
		// The title's back action closes the screen with the same animation used elsewhere through
		// finishWithAnim.
		TitleConfig config = new TitleConfig("找回帐号密码", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		return config;
	}

	private void bindClickListeners() {
		getYzmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.setKeyboardVisible(PasswordActivity.this, yzmInput, false);
				// Any old code is cleared before a new one is requested, so stale input is not
				// submitted.
				yzmInput.setText("");
				phone = phoneInput.getText().toString();
				// On an empty number checkPhoneNumber shows its own toast, and no request is sent.
				if (checkPhoneNumber(phone)) {
					// A fresh task is built on every tap, with its callbacks attached before
					// execute.
					SendPhoneVerifyCodeTask sendTask = new SendPhoneVerifyCodeTask(PasswordActivity.this);
					sendTask.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(Result result) {
							ToastUtils.displayTextShort(PasswordActivity.this, "验证码已发送");
							handler.post(new Runnable() {
								@Override
								public void run() {
									// 60000 ms with 1000 ms ticks gives a one-minute wait. The
									// button stays disabled until onFinish re-enables it and
									// restores its text and background.
									new CountDownTimer(60000, 1000) {
										@Override
										public void onTick(long millisUntilFinished) {
											// The disabled look is reapplied on every tick. For
											// example, with 45000 ms left the label reads
											// "45秒后可重发".
											getYzmButton.setBackgroundResource(R.drawable.btn_grey20);
											getYzmButton.setText(millisUntilFinished / 1000 + "秒后可重发");
											getYzmButton.setEnabled(false);
										}

										@Override
										public void onFinish() {
											// Enabling comes first, so the button accepts taps
											// again as soon as the wait ends.
											getYzmButton.setEnabled(true);
											getYzmButton.setText("获取验证码");
											getYzmButton.setBackgroundResource(R.drawable.btn_style_two);
										}
									}.start();
								}
							});

						}
					});
					sendTask.setErrorCallback(new ErrorCallback() {
						@Override
						public void onError(Result result) {
							ToastUtils.displayTextShort(PasswordActivity.this, result.getMessage());
						}
					});
					// The request payload carries only the region config and the phone number.
					LoginedUser loginedUser = new LoginedUser();
					loginedUser.setWebsiteConfig(websiteConfig);
					loginedUser.setPhone(phone);
					// The whole request travels as one KeyValuePair that wraps the LoginedUser.
					sendTask.execute(new KeyValuePair[] { new KeyValuePair(loginedUser) });
				}
			}
		});
		findPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the inputs are read and the request is sent.
				ShareHelper.setKeyboardVisible(PasswordActivity.this, phoneInput, false);
				phone = phoneInput.getText().toString();
				verifyCode = yzmInput.getText().toString();
				// Only one toast is shown per tap: the phone is checked first, then the code.
				if (Validators.isEmpty(phone)) {
					ToastUtils.displayTextShort(PasswordActivity.this, "请先输入手机号");
				} else if (Validators.isEmpty(verifyCode)) {
					ToastUtils.displayTextShort(PasswordActivity.this, "请先输入验证码");
				} else {
					// No timer or button state is involved here, so repeated taps each send a new
					// request.
					GetPasswordTask getPasswordTask = new GetPasswordTask(PasswordActivity.this);
					getPasswordTask.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(Result result) {
							// On success the message is only shown, and the activity stays open.
							ToastUtils.displayTextShort(PasswordActivity.this, result.getMessage());
						}
					});
					getPasswordTask.setErrorCallback(new ErrorCallback() {
						@Override
						public void onError(Result result) {
							ToastUtils.displayTextShort(PasswordActivity.this, result.getMessage());
						}
					});
					// Unlike the send-code request, this payload also carries the entered
					// verification code.
					LoginedUser loginedUser = new LoginedUser();
					loginedUser.setWebsiteConfig(websiteConfig);
					loginedUser.setPhone(phone);
					// The verification code rides in the extend field, since LoginedUser is reused
					// as the payload.
					loginedUser.setExtend(verifyCode);
					getPasswordTask.execute(new KeyValuePair[] { new KeyValuePair(loginedUser) });
				}
			}
		});
	}

	/**
	 * 校验手机号
	 * 
	 * @param phoneNumber
	 * @return
	 */
	private boolean checkPhoneNumber(String phoneNumber) {
		// Only emptiness is checked; a number of any format or length passes and goes to the
		// server.
		if (Validators.isEmpty(phoneNumber)) {
			ToastUtils.displayTextShort(this, "请输入手机号码");
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// smsObserver is null when the permission request returned false and no orientation change
		// re-registered it.
		if (null != smsObserver) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
	}

}
