/*
 * Runs the first step of opening a new user: the user enters a phone number, requests a
 * verification code, then submits the number and code for checking. Both requests go through async
 * tasks that are given a LoginedUser built from the site config loaded in onCreate and the phone
 * number; for the check, the code is also set in its extend field. An SmsObserver on the SMS
 * provider is registered in onCreate with the code field and unregistered in onDestroy.
 * phoneInputText is read again from the field on each click, and a successful check opens
 * OpenUserSecondActivity with that number.
 */
package net.quatenex.szxy.android.activity.openAccount;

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
import net.quatenex.szxy.android.asynctask.yzm.CheckYzmTask;
import net.quatenex.szxy.android.asynctask.yzm.GetYzmTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.helper.FrameHelper;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.util.SmsObserver;
import net.quatenex.szxy.android.util.StringUtil;

/**
 * <p>
 * 开通新用户界面第一步
 * </p>
 */
public class OpenUserFirstActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.btnNext)
	private Button btnNext;

	@InjectView(R.id.btnGetYzm)
	private Button btnGetYzm;

	@InjectView(R.id.mobilePhoneInput)
	private EditText mobilePhoneInput;

	@InjectView(R.id.yzmInput)
	private EditText yzmInput;

	/**
	 * Chosen by the custom edition in onCreate and attached to both requests sent from this
	 * screen.
	 */
	private WebsiteConfig websiteConfig;

	/**
	 * Last phone number read from the input; it is refreshed on each click, so the number passed
	 * to the next step is the one sent with the check.
	 */
	private String phoneInputText = "";

	private String yzmInputText = "";

	/**
	 * Created with the activity, so it posts to the main thread; it is used to start the resend
	 * countdown there.
	 */
	private final Handler handler = new Handler();

	// 监听短信内容，自动填入验证码
	private SmsObserver content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_first);
		websiteConfig = new WebsiteConfigs().findConfig(ApplicationConfigHelper.getCustomEdition());

		// 监听短信变化，自动填入验证码
		content = new SmsObserver(new Handler(), this, yzmInput);
		// 参数2为true，子URI变化时也通知
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);

		initWidgets();
	}

	private void initWidgets() {
		title.setText("开通新用户");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		// 获取验证码按钮
		btnGetYzm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FrameHelper.showSoftInput(OpenUserFirstActivity.this, mobilePhoneInput, false);
				// Clears any earlier code so that a stale one is not submitted after a new code is
				// requested.
				yzmInput.setText("");
				phoneInputText = mobilePhoneInput.getText().toString();
				// 判断手机号
				boolean isPhoneNotEmpty = checkPhone(phoneInputText);
				if (isPhoneNotEmpty) {
					GetYzmTask getYzmTask = new GetYzmTask(OpenUserFirstActivity.this);
					getYzmTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result result) {
							ToastUtils.displayTextShort(OpenUserFirstActivity.this, "验证码已发送");
							// The timer is built inside a posted Runnable so that it is created on
							// the main looper thread and its ticks can update the button.
							handler.post(new Runnable() {
								@Override
								public void run() {
									// 点击发送，1分钟内不能点击
									new CountDownTimer(60000, 1000) {

										// Runs for 60000 ms with 1000 ms ticks; each tick shows
										// the whole seconds left by integer division, e.g. 59400
										// ms gives 59秒后可重发, and keeps the button grey and
										// disabled.
										@Override
										public void onTick(long millisUntilFinished) {
											btnGetYzm.setBackgroundResource(R.drawable.btn_grey20);
											btnGetYzm.setText(millisUntilFinished / 1000 + "秒后可重发");
											btnGetYzm.setEnabled(false);
										}

										@Override
										public void onFinish() {
											// Once the minute ends, re-enables the button and
											// restores its label and style.
											btnGetYzm.setEnabled(true);
											btnGetYzm.setText("获取验证码");
											btnGetYzm.setBackgroundResource(R.drawable.btn_style_two);
										}
									}.start();
								}
							});
						}
					});
					getYzmTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
						@Override
						public void failCallback(Result result) {
							// Shows the message from the result; the countdown is not started, so
							// the button stays enabled and the user can retry at once.
							ToastUtils.displayTextShort(OpenUserFirstActivity.this, result.getMessage());
						}
					});
					// This request carries only the site config and the phone number.
					LoginedUser loginedUser = new LoginedUser();
					loginedUser.setWebsiteConfig(websiteConfig);
					loginedUser.setPhone(phoneInputText);
					Params params = new Params(loginedUser);
					getYzmTask.execute(params);

				}
			}
		});

		// 下一步
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FrameHelper.showSoftInput(OpenUserFirstActivity.this, mobilePhoneInput, false);
				phoneInputText = mobilePhoneInput.getText().toString();
				yzmInputText = yzmInput.getText().toString();
				// Only emptiness is checked on this path; the phone format is not validated again
				// here.
				if (Validators.isEmpty(phoneInputText)) {
					ToastUtils.displayTextShort(OpenUserFirstActivity.this, "请先输入手机号");
				} else if (Validators.isEmpty(yzmInputText)) {
					ToastUtils.displayTextShort(OpenUserFirstActivity.this, "请先输入验证码");
				} else {
					CheckYzmTask checkYzmTask = new CheckYzmTask(OpenUserFirstActivity.this);
					checkYzmTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

						@Override
						public void successCallback(Result result) {
							// 验证码校验通过，跳转到第二步
							Intent intent = new Intent();
							// 跳转不视为用户操作，不回调当前Activity的onUserLeaveHint()
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							// 0为开通新用户
							intent.putExtra("type", OpenUserSecondActivity.OPENACCOUNT);
							// Passes the number read at this click to the second step under this
							// key.
							intent.putExtra("mobile.phone.number", phoneInputText);
							intent.setClass(OpenUserFirstActivity.this, OpenUserSecondActivity.class);
							startActivity(intent);

						}
					});
					checkYzmTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
						@Override
						public void failCallback(Result result) {
							ToastUtils.displayTextShort(OpenUserFirstActivity.this, result.getMessage());
						}
					});
					// The code travels in the extend field, alongside the phone number and the
					// site config.
					LoginedUser loginedUser = new LoginedUser();
					loginedUser.setWebsiteConfig(websiteConfig);
					loginedUser.setPhone(phoneInputText);
					loginedUser.setExtend(yzmInputText);
					checkYzmTask.execute(new Params(loginedUser));
				}
			}
		});
	}

	/**
	 * 判断手机号
	 */
	private boolean checkPhone(String phoneStr) {
		boolean isValid = false;
		// Emptiness is tested before format, so only one message appears per click.
		if (Validators.isEmpty(phoneStr)) {
			ToastUtils.displayTextShort(this, "请输入手机号码");
		} else if (!StringUtil.isPhoneNumber(phoneStr)) {
			ToastUtils.displayTextShort(this, "你输入的手机号码有误，请重新输入");
		} else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the observer stops receiving SMS changes
		// once the screen is destroyed.
		getContentResolver().unregisterContentObserver(content);
	}
}
