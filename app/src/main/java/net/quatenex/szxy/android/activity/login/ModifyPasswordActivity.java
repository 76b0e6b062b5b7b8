/*
 * Lets a user set a new password, confirmed by a verification code sent to the phone number the
 * caller passed in. The code link sends a request through SendVerifyCodeTask and then locks itself
 * behind a 120-second countdown. The confirm button checks that both inputs are filled and runs
 * ResetPasswordTask for the logged-in user. On success it closes the activities tracked by
 * ActivityCloser, and saveLoginAndEnterMain stores the credentials locally, starts the session and
 * opens FrameActivity. newPassword is shared by the click handler, the error callback and
 * saveLoginAndEnterMain.
 */
package net.quatenex.szxy.android.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.ActivityCloser;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.dao.LoginUserDao;
import net.quatenex.szxy.android.dao.WebsiteConfigDao;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.SessionManager;
import net.quatenex.szxy.android.login.ResetPasswordTask;
import net.quatenex.szxy.android.task.verify.SendVerifyCodeTask;
import net.quatenex.szxy.android.util.UserApi;

/**
 * 修改密码activity
 */
public class ModifyPasswordActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView titleView;

	/** 对密码规则说明 */
	@InjectView(R.id.showWord)
	private TextView showWordView;

	/** 返回按钮 */
	@InjectView(R.id.returnBtn)
	private Button returnButton;

	/** 新密码标题 */
	@InjectView(R.id.phoneTitle)
	private TextView phoneTitleView;

	/** 新密码输入框 */
	@InjectView(R.id.phoneInput)
	private EditText phoneInput;

	/** 验证码 */
	@InjectView(R.id.yzmInput)
	private EditText yzmInput;

	/** 获取验证码按钮 */
	@InjectView(R.id.getYzmText)
	private TextView getYzmText;

	/** 确定修改按钮 */
	@InjectView(R.id.btnNext)
	private Button nextButton;

	/** 新密码 */
	private String newPassword;

	/** 验证码 */
	private String verifyCode = "";

	/** 登录用户 */
	private LoginedUser loggedInUser;

	/** 手机 */
	private String phone = "";

	/** 网站配置 */
	private WebsiteConfig websiteConfig;

	/**
	 * Created while the activity is constructed, which happens on the main thread, so runnables
	 * posted here run on the UI thread.
	 */
	private final Handler handler = new Handler();

	private WebsiteConfigDao configManager = new WebsiteConfigDao();

	private LoginUserDao loginUserDao = new LoginUserDao();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_phone);
		// The caller must supply the "phone" and "loginedUser" extras. This screen has no phone
		// field, so verification codes go only to this number, and loggedInUser is read again in
		// saveLoginAndEnterMain after a successful reset.
		phone = getIntent().getStringExtra("phone");
		loggedInUser = (LoginedUser) getIntent().getSerializableExtra("loginedUser");
		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {

		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();

			}
		});
		// Config for the current region, looked up once; requestVerifyCode attaches it to every
		// code request.
		websiteConfig = configManager.loadConfigMap().get(LoginUserStore.getRegionCode());
		titleView.setText("修改密码");
		showWordView.setText("客户端密码规则说明：密码长度8-18位，需包含大写字母、小写字母、数字及特殊字符中的3种或3种以上");
		phoneTitleView.setText("新密码");
		// Plain text class with no password variation, so the new password is shown unmasked while
		// typed.
		phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
		nextButton.setText("确定修改");
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before validating, so the toasts and the task's feedback are
				// not covered.
				setSoftInputVisible(ModifyPasswordActivity.this, phoneInput, false);
				newPassword = phoneInput.getText().toString();
				verifyCode = yzmInput.getText().toString();
				// The password is checked before the code, so with both fields empty only the
				// password toast appears; the task runs only when both are non-empty.
				if (Validators.isEmpty(newPassword)) {
					ToastUtils.displayTextShort(ModifyPasswordActivity.this, "请先输入新密码");
				} else if (Validators.isEmpty(verifyCode)) {
					ToastUtils.displayTextShort(ModifyPasswordActivity.this, "请先输入验证码");
				} else {
					ResetPasswordTask resetTask = new ResetPasswordTask(ModifyPasswordActivity.this, true, verifyCode, newPassword);
					resetTask.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(Result result) {
							// Shows the server's message, closes the tracked activities, then
							// saves the login and starts the main screen.
							ToastUtils.displayTextShort(ModifyPasswordActivity.this, result.getMessage());
							Intent intent = new Intent();
							ActivityCloser.finishAll();
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.setClass(ModifyPasswordActivity.this, FrameActivity.class);
							saveLoginAndEnterMain();
						}
					});
					resetTask.setErrorCallback(new ErrorCallback() {
						@Override
						public void onError(Result result) {
							// Clearing newPassword makes saveLoginAndEnterMain fall back to the
							// old password if it runs later without a new successful submit.
							newPassword = "";
							ToastUtils.displayTextShort(ModifyPasswordActivity.this, result.getMessage());
						}
					});
					// The logged-in user from the intent is the only parameter sent with the reset
					// request.
					resetTask.execute(new KeyValuePair[] { new KeyValuePair(loggedInUser) });
				}
			}
		});
		returnButton.setVisibility(View.GONE);
		// This listener is removed during each countdown tick and set again when the countdown
		// ends.
		getYzmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVerifyCode();
			}
		});
	}

	/**
	 * 保存登录信息并进入主界面
	 */
	public void saveLoginAndEnterMain() {
		// The saved record is keyed by region code plus username: it is inserted when none exists
		// and has its password updated otherwise. It must run after the reset succeeds, because
		// loggedInUser is changed in place.
		String username = loggedInUser.getUsername();
		String regionCode = LoginUserStore.getRegionCode();
		LoginUser loginUser = loginUserDao.findLoginUser(regionCode, username);
		LoginUser user2 = new LoginUser();
		user2.setRegionId(regionCode);
		user2.setUsername(username);
		// Example: newPassword "" keeps the old password from loggedInUser, while "Abc12345!"
		// replaces it. The same choice is made again for the session user below.
		user2.setPassword(Validators.isEmpty(newPassword) ? loggedInUser.getPassword() : newPassword);
		user2.setAutoLogin(true);
		if (loginUser == null) {
			loginUserDao.saveLoginUser(user2);
		} else {
			loginUserDao.updateLoginPassword(user2);
		}
		loggedInUser.setPassword(Validators.isEmpty(newPassword) ? loggedInUser.getPassword() : newPassword);
		// The session is started before FrameActivity launches, then the login is logged and the
		// "has_logined.state" flag is stored as true.
		SessionManager.get(this).onLogin(loggedInUser);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.setClass(this, FrameActivity.class);
		startActivity(intent);
		UserApi.logLogin(this, loggedInUser);
		PreferenceStore.getInstance(this).put("has_logined.state", true, Types.BOOLEAN);
	}

	/**
	 * 请求验证码
	 */
	private void requestVerifyCode() {
		setSoftInputVisible(this, phoneInput, false);
		yzmInput.setText("");
		// Only emptiness is checked. An empty phone shows a toast and sends no request.
		if (checkPhoneNumber(phone)) {
			SendVerifyCodeTask sendTask = new SendVerifyCodeTask(this, true);
			sendTask.setSuccessCallback(new SuccessCallback() {
				@Override
				public void onSuccess(Result result) {
					ToastUtils.displayTextShort(ModifyPasswordActivity.this, "验证码已发送");
					// Posting to the handler creates the CountDownTimer on the main looper, so its
					// callbacks can touch views.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Runs for 120000 ms and ticks every 1000 ms. Integer division
							// truncates: 119500 ms left shows "119秒后可重发".
							new CountDownTimer(120000, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
									getYzmText.setText(millisUntilFinished / 1000 + "秒后可重发");
									getYzmText.setTextColor(getResources().getColor(R.color.color_hint_text));
									// Dropping the listener on every tick blocks resending until
									// onFinish puts one back.
									getYzmText.setOnClickListener(null);
								}

								@Override
								public void onFinish() {
									getYzmText.setText("获取验证码");
									getYzmText.setTextColor(getResources().getColor(R.color.color_white));
									getYzmText.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											requestVerifyCode();
										}
									});
								}
							}.start();
						}
					});
				}
			});
			sendTask.setErrorCallback(new ErrorCallback() {
				@Override
				public void onError(Result result) {
					ToastUtils.displayTextShort(ModifyPasswordActivity.this, result.getMessage());
				}
			});

			// A temporary user carrying only the region config and phone is sent, not
			// loggedInUser.
			LoginedUser loginedUser = new LoginedUser();
			loginedUser.setWebsiteConfig(websiteConfig);
			loginedUser.setPhone(phone);
			sendTask.execute(new KeyValuePair[] { new KeyValuePair(loginedUser) });
		}
	}

	/**
	 * 校验手机号
	 * 
	 * @param phoneNumber
	 * @return
	 */
	private boolean checkPhoneNumber(String phoneNumber) {
		if (Validators.isEmpty(phoneNumber)) {
			ToastUtils.displayTextShort(this, "请输入手机号码");
			return false;
		}
		return true;
	}

	/**
	 * 控制键盘的显示
	 * 
	 * @param visible
	 */
	public static void setSoftInputVisible(final Activity activity, EditText editText, boolean visible) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Uses the decor view's application window token. With HIDE_NOT_ALWAYS, a keyboard
			// opened with SHOW_FORCED stays visible.
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
