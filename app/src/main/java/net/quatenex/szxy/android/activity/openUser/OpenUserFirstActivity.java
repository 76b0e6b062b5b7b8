/*
 * Runs the first step of opening a new user: the user enters a phone number and an SMS
 * verification code. onCreate looks up the region's website config and requests READ_SMS. If that
 * call returns true, it registers an SmsObserver on the SMS content URI and gives it the code
 * field. The get-code button sends a code for the phone and, on success, starts a 60-second
 * countdown that locks the button. The next button checks both inputs, verifies the code, and on
 * success opens OpenUserSecondActivity with the phone number. The observer is re-registered on
 * orientation change and removed in onDestroy.
 */
package net.quatenex.szxy.android.activity.openUser;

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
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.ShareHelper;
import net.quatenex.szxy.android.task.verify.CheckVerifyCodeTask;
import net.quatenex.szxy.android.task.verify.SendVerifyCodeTask;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.SmsObserver;

/**
 * 新用户开通
 */
public class OpenUserFirstActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnButton;
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.btnGetYzm)
	private Button getCodeButton;
	@InjectView(R.id.btnNext)
	private Button nextButton;
	@InjectView(R.id.mobilePhoneInput)
	private EditText phoneInput;
	@InjectView(R.id.yzmInput)
	private EditText codeInput;

	/**
	 * Looked up by the stored region code and attached to every request this screen sends.
	 */
	private WebsiteConfig websiteConfig;
	/**
	 * Stays null when the permission call returns false; the null checks before unregistering rely
	 * on that.
	 */
	private SmsObserver smsObserver;

	private String phone = "";
	private String code = "";

	/**
	 * Created with the activity, so runnables posted to it run on the thread that built the
	 * activity; the countdown timer is created there.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.open_first);

		websiteConfig = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode());

		if (PermissionUtils.requestPermission(OpenUserFirstActivity.this, Manifest.permission.READ_SMS, 1)) {
			smsObserver = new SmsObserver(new Handler(), OpenUserFirstActivity.this, codeInput);
			getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
		}
		this.initWidgets();
	}

	@Override
	public void onOrientationChanged(int deviceOrientation) {
		super.onOrientationChanged(deviceOrientation);
		// The old observer is removed before a new one is registered, so only one observer is
		// active at a time.
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		smsObserver = new SmsObserver(new Handler(), OpenUserFirstActivity.this, codeInput);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}

	private void initWidgets() {
		titleView.setText("开通新用户");
		returnButton.setVisibility(View.VISIBLE);

		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.setKeyboardVisible(OpenUserFirstActivity.this, phoneInput, false);
				// Clears any earlier code before a new one is requested.
				codeInput.setText("");
				phone = phoneInput.getText().toString();

				if (checkPhone(phone)) {
					SendVerifyCodeTask sendVerifyCodeTask = new SendVerifyCodeTask(OpenUserFirstActivity.this);
					sendVerifyCodeTask.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(Result r) {
							ToastUtils.displayTextShort(OpenUserFirstActivity.this, "验证码已发送");
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Counts down 60000 ms in 1000 ms steps. Example: 30500 ms
									// left shows 30 on the button, because the division truncates.
									CountDownTimer timer = new CountDownTimer(60000, 1000) {
										@Override
										public void onTick(long millisUntilFinished) {
											// The button is disabled again on every tick and
											// re-enabled only in onFinish.
											getCodeButton.setBackgroundResource(R.drawable.btn_grey20);
											getCodeButton.setText(millisUntilFinished / 1000 + "秒后可重发");
											getCodeButton.setEnabled(false);
										}

										@Override
										public void onFinish() {
											getCodeButton.setEnabled(true);
											getCodeButton.setText("获取验证码");
											getCodeButton.setBackgroundResource(R.drawable.btn_login_blue_normal);
										}
									};
									timer.start();
								}
							});
						}
					});
					sendVerifyCodeTask.setFailureCallback(new ErrorCallback() {
						@Override
						public void onError(Result r) {
							ToastUtils.displayTextShort(OpenUserFirstActivity.this, r.getMessage());
						}
					});
					// LoginedUser only carries the request data here: the website config and
					// phone, plus the code in `extend` for the check request.
					LoginedUser loginedUser = new LoginedUser();
					loginedUser.setWebsiteConfig(websiteConfig);
					loginedUser.setPhone(phone);
					KeyValuePair keyValuePair = new KeyValuePair(loginedUser);
					sendVerifyCodeTask.execute(new KeyValuePair[] {keyValuePair});
				}
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.setKeyboardVisible(OpenUserFirstActivity.this, phoneInput, false);
				phone = phoneInput.getText().toString();
				code = codeInput.getText().toString();

				// Only emptiness is checked here; the code itself is validated by
				// CheckVerifyCodeTask on the server side.
				if (Validators.isEmpty(phone)) {
					ToastUtils.displayTextShort(OpenUserFirstActivity.this, "请先输入手机号");
					return;
				}
				if (Validators.isEmpty(code)) {
					ToastUtils.displayTextShort(OpenUserFirstActivity.this, "请先输入验证码");
					return;
				}
				CheckVerifyCodeTask checkCodeTask = new CheckVerifyCodeTask(OpenUserFirstActivity.this);
				checkCodeTask.setSuccessCallback(new SuccessCallback() {
					@Override
					public void onSuccess(Result r) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// The second step receives type 0 and the verified phone number under
						// these extra keys.
						intent.putExtra("type", 0);
						intent.putExtra("mobile.phone.number", phone);
						intent.setClass(OpenUserFirstActivity.this, OpenUserSecondActivity.class);
						OpenUserFirstActivity.this.startActivity(intent);
					}
				});
				checkCodeTask.setFailureCallback(new ErrorCallback() {
					@Override
					public void onError(Result r) {
						ToastUtils.displayTextShort(OpenUserFirstActivity.this, r.getMessage());
					}
				});
				LoginedUser loginedUser = new LoginedUser();
				loginedUser.setWebsiteConfig(websiteConfig);
				loginedUser.setPhone(phone);
				loginedUser.setExtend(code);
				KeyValuePair keyValuePair = new KeyValuePair(loginedUser);
				checkCodeTask.execute(new KeyValuePair[] {keyValuePair});
			}
		});
	}

	/**
	 * Rejects only an empty number, showing a toast; any non-empty text is accepted.
	 */
	private boolean checkPhone(String phone) {
		if (Validators.isEmpty(phone)) {
			ToastUtils.displayTextShort(OpenUserFirstActivity.this, "请输入手机号码");
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when an observer was registered, since a refused permission leaves the
		// field null.
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
	}
}
