/*
 * Runs a phone-number login screen where the user asks for a verification code and then logs in
 * with it. The get-code button runs GetLoginYzmTask, and its success result fills verifyCode, the
 * per-phone code map and the existing-user flag, then starts a 60-second resend countdown. The
 * login button checks the network and the inputs and compares the typed code with the map entry
 * for the current username. An existing user is logged in by LoginModel.loginVerify on a worker
 * thread; any other user goes through CheckLoginVerifyTask and on to OpenUserSecondActivity.
 * Worker threads hand UI work back through the shared main-thread handler, and in dev mode a
 * region spinner chooses the website config and the remembered username.
 */
package net.quatenex.szxy.android.activity.login;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.SettingActivity;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.mainPage.OpenNewUserActivity;
import net.quatenex.szxy.android.activity.openAccount.OpenUserSecondActivity;
import net.quatenex.szxy.android.activity.sx.BusinessActivity;
import net.quatenex.szxy.android.adapter.MyArrayAdapter;
import net.quatenex.szxy.android.asynctask.ty.CheckLoginVerifyTask;
import net.quatenex.szxy.android.asynctask.ty.GetLoginYzmTask;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.common.DoAfterOperation;
import net.quatenex.szxy.android.db.LoginUserDaoAdapter;
import net.quatenex.szxy.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.ty.VerifyUser;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.helper.FrameHelper;
import net.quatenex.szxy.android.helper.SessionManager;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.interfaces.Callback;
import net.quatenex.szxy.android.model.ActivityManager;
import net.quatenex.szxy.android.model.LoginModel;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.model.SystemConfigModel;
import net.quatenex.szxy.android.model.user.UserModel;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.util.SmsObserver;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 描述：登录页面
 *
 */
public class LoginVerifyActivity extends BaseActivity {

	/**
	 * Intent extra key for a LoginedUser; when present, initWidgets prefills the username field
	 * with that user's phone.
	 */
	public static final String LOGOUT_USER = "logout.user";

	private WebsiteConfigDaoAdapter websiteConfigDaoAdapter;
	private LoginUserDaoAdapter loginUserDaoAdapter;
	/**
	 * Set by a first back press and cleared two seconds later by a posted runnable; a second press
	 * while it is true exits.
	 */
	private volatile boolean backPressed;

	// 选择地区
	@InjectView(R.id.spinnerArea)
	private Spinner spinnerArea;

	// 用户名输入框
	@InjectView(R.id.textUsername)
	private EditText username;
	// 验证码输入框
	@InjectView(R.id.yzmInput)
	private EditText yzmInput;

	// 登录按钮
	@InjectView(R.id.btnLogin)
	private Button btnLogin;
	/**
	 * Created in showLoginingCover; cancelling it interrupts loginThread and restores the login
	 * button.
	 */
	private ProgressDialog loginProgressDialog;
	private Thread loginThread;

	// 获取验证码
	@InjectView(R.id.btnGetYzm)
	private Button btnGetYzm;

	/**
	 * Taken from the last successful code request; at login it chooses direct login (true) or the
	 * server check and account-opening path (false).
	 */
	private boolean isHasExistInEbUser;

	@InjectView(R.id.businessIntrText)
	TextView businessIntrText;

	@InjectView(R.id.openAccountBtn)
	private Button openAccountBtn;

	// 地区的配置信息
	List<WebsiteConfig> websiteConfigList = new ArrayList<WebsiteConfig>();
	/**
	 * Built on the main thread with the activity, so runnables posted from worker threads and task
	 * callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private LoginModel loginModel;

	@InjectView(R.id.regionLayout)
	private RelativeLayout regionLayout;

	private SystemConfigModel systemConfigModel;

	/**
	 * Last code the server returned; it stays empty until a request succeeds, and login refuses
	 * with "请先获取验证码" while it is empty.
	 */
	private String verifyCode = "";
	/**
	 * Codes keyed by the phone typed when the code was requested, so a code only matches that
	 * username; a new request for the same phone replaces the entry.
	 */
	Map<String, String> phone2verifyCode = new HashMap<String, String>();
	/**
	 * Username captured when the get-code button is clicked; the success callback uses it as the
	 * map key, so edits made while the request runs don't change the key.
	 */
	private String usernameText = "";
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private SmsObserver content;
	
	private PreferenceStore preferenceModel;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_verify);
		// The region picker row is made visible only in dev mode.
		if (ApplicationConfigHelper.isDevMode()) {
			regionLayout.setVisibility(View.VISIBLE);
		}
		this.preferenceModel = PreferenceStore.getInstance(this);
		this.systemConfigModel = SystemConfigModel.instance(this);
		this.websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();
		this.loginUserDaoAdapter = new LoginUserDaoAdapter(getApplicationContext());
		// In dev mode, applying the edition's region here saves it as the selected region and
		// fills the username from the first stored user of that region.
		if (ApplicationConfigHelper.isDevMode()) {
			spinnerAreaAction(ApplicationConfigHelper
					.getCustomEdition());
		}
		// The observer gets the code input field; it is registered on the SMS provider URI with
		// descendants included, so changes under any child URI notify it too.
		content = new SmsObserver(new Handler(), this, yzmInput);
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
		// Must run after the DAO adapters and preferenceModel are set, because initWidgets reads
		// both.
		initWidgets();
	}

	private void initWidgets() {
		LoginedUser logoutUser = (LoginedUser) getIntent().getSerializableExtra(LOGOUT_USER);
		if (logoutUser != null) {
			username.setText(logoutUser.getPhone());
		}
		// 自动去空格
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the whole text is selected; on losing focus only the username
				// field is trimmed.
				if (hasFocus) {
					((EditText) v).selectAll();
				} else {
					if (v.equals(username)) {
						username.setText(StringUtils.trim(username.getText()
								.toString()));
					}
				}
			}
		};

		username.setOnFocusChangeListener(onFocusChangeListener);
		yzmInput.setOnFocusChangeListener(onFocusChangeListener);
		// The adapter and onItemSelected both index this same list, so spinner positions map
		// straight to configs.
		websiteConfigList = websiteConfigDaoAdapter.getAllWebsiteConfigs();
		MyArrayAdapter<WebsiteConfig> adapter = new MyArrayAdapter<WebsiteConfig>(
				getApplicationContext(), websiteConfigList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerArea.setAdapter(adapter);
		String selectedRegion = null;
		// Dev mode restores the last saved region, defaulting to "330000"; otherwise the build's
		// custom edition is the region.
		if (ApplicationConfigHelper.isDevMode()) {
			// 更新地区选择
			selectedRegion = (String) preferenceModel.get(
					"szxy.selectedRegion", "330000", Types.STRING);
		} else {
			selectedRegion = ApplicationConfigHelper.getCustomEdition();
		}
		// 默认选中当前地区
		int defaultIndex = 0;
		// If no config matches the region, defaultIndex stays 0 and the first entry is selected.
		for (int i = 0; i < websiteConfigList.size(); i++) {
			if (selectedRegion.equals(websiteConfigList.get(i).getRegionId())) {
				defaultIndex = i;
				break;
			}
		}
		spinnerArea.setSelection(defaultIndex);

		spinnerArea.setPrompt("选择地区");
		spinnerArea.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, choosing position 2 saves that config's regionId and replaces the
				// username with the first stored user for it.
				String selectedRegionId = websiteConfigList.get(position)
						.getRegionId();
				spinnerAreaAction(selectedRegionId);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnGetYzm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FrameHelper.showSoftInput(LoginVerifyActivity.this, username,
						false);
				// The config is chosen the same way as at login: the edition's entry outside dev
				// mode, the spinner selection in dev mode.
				WebsiteConfig websiteConfig = null;
				if (!ApplicationConfigHelper.isDevMode()) {
					Map<String, WebsiteConfig> websiteConifgsMap = websiteConfigDaoAdapter
							.getAllWebsiteConifgsMap();

					websiteConfig = websiteConifgsMap
							.get(ApplicationConfigHelper
									.getCustomEdition());
				} else {
					websiteConfig = (WebsiteConfig) spinnerArea
							.getSelectedItem();
				}
				// Clearing the field keeps an older code from being submitted against the new
				// request.
				yzmInput.setText("");
				usernameText = username.getText().toString();
				LoginedUser loginedUser = new LoginedUser();
				loginedUser.setWebsiteConfig(websiteConfig);
				Params params = new Params(loginedUser);
				// The task is given the typed phone directly; params only carry the website
				// config.
				GetLoginYzmTask getLoginYzmTask = new GetLoginYzmTask(
						LoginVerifyActivity.this, usernameText);
				getLoginYzmTask
						.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
							public void successCallback(Result result) {
								ToastUtils.displayTextShort(
										LoginVerifyActivity.this, "验证码已发送");
								VerifyUser verifyUser = (VerifyUser) result
										.getObject();
								verifyCode = verifyUser.getVerifyCode();
								isHasExistInEbUser = verifyUser.isHasExistInEbUser();
								phone2verifyCode.put(usernameText,
										verifyUser.getVerifyCode());
								// Posting to the handler creates and starts the timer on the main
								// thread, so its ticks can change the button.
								handler.post(new Runnable() {
									public void run() {
										// 1分钟内只能重发一次
										new CountDownTimer(
												60000, 1000) {
											public void onTick(
													long millisUntilFinished) {
												btnGetYzm
														.setBackgroundResource(R.drawable.btn_grey20);
												btnGetYzm.setText(millisUntilFinished / 1000
														+ "秒后可重发");
												btnGetYzm.setEnabled(false);
											}

											// When the minute is over, the button is re-enabled
											// and its label and style are restored.
											public void onFinish() {
												btnGetYzm.setEnabled(true);
												btnGetYzm.setText("获取验证码");
												btnGetYzm
														.setBackgroundResource(R.drawable.btn_style_two);
											}
										}.start();
									}
								});

							}
						});
				getLoginYzmTask.execute(params);
			}
		});

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 手机无网络连接，弹出提示框
				if (!ContextUtils.hasNetwork(LoginVerifyActivity.this)) {
					Builder builder = new Builder(LoginVerifyActivity.this)
							.setCancelable(true)
							.setTitle("无网络连接")
							.setMessage("此应用程序需要网络接入，请启动移动网络或WIFI连接网络。")
							.setPositiveButton("设置",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
											Intent intent = new Intent(
													Settings.ACTION_WIRELESS_SETTINGS);
											LoginVerifyActivity.this
													.startActivity(intent);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
											arg0.dismiss();
										}
									});
					AlertDialog networkDialog = builder.create();
					networkDialog.show();
				} else {
					// Checks run in this order: empty username, empty code, no code requested yet,
					// wrong code. A LoginUser is only built when every check passes.
					String uname = username.getText().toString();
					if (StringUtils.isEmpty(uname)) {
						ToastUtils.displayTextShort(LoginVerifyActivity.this,
								"请输入用户名或手机号码");
					} else {
						String yzmInputStr = yzmInput.getText().toString();
						if (StringUtils.isEmpty(yzmInputStr)) {
							ToastUtils.displayTextShort(
									LoginVerifyActivity.this, "请输入验证码");
						} else if (Validators.isEmpty(verifyCode)) {
							ToastUtils.displayTextShort(
									LoginVerifyActivity.this, "请先获取验证码");

						} else if (!yzmInputStr.equals(phone2verifyCode
								.get(uname))) {
							ToastUtils.displayTextShort(
									LoginVerifyActivity.this, "验证码输入有误");
						} else {
							WebsiteConfig websiteConfig = null;
							if (!ApplicationConfigHelper.isDevMode()) {
								Map<String, WebsiteConfig> websiteConifgsMap = websiteConfigDaoAdapter
										.getAllWebsiteConifgsMap();
								websiteConfig = websiteConifgsMap
										.get(ApplicationConfigHelper
												.getCustomEdition());
							} else {
								websiteConfig = (WebsiteConfig) spinnerArea
										.getSelectedItem();
							}
							final LoginUser loginUser = new LoginUser();
							loginUser.setUsername(StringUtils.trim(uname));
							loginUser
									.setVerifyCode(StringUtils.trim(yzmInputStr));
							loginUser.setWebsiteConfig(websiteConfig);
							// Existing users log in directly; other users get a server check of
							// the code before account opening.
							if (isHasExistInEbUser) {
								showLoginingCover();
								doLogin(loginUser);
							} else {
								CheckLoginVerifyTask checkLoginVerifyTask = new CheckLoginVerifyTask(
										LoginVerifyActivity.this);
								checkLoginVerifyTask
										.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
											public void successCallback(
													Result result) {
												Intent intent = new Intent();
												intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
												// OpenUserSecondActivity receives the NEWACCOUNT
												// type, the phone and the LoginUser; this activity
												// is not finished, so Back returns here.
												intent.putExtra("type", OpenUserSecondActivity.NEWACCOUNT);
												intent.putExtra("mobile.phone.number", loginUser.getUsername());
												intent.putExtra("mobile.phone.number", loginUser.getUsername());
												intent.putExtra("login.user", loginUser);
												intent.setClass(LoginVerifyActivity.this, OpenUserSecondActivity.class);
												LoginVerifyActivity.this
														.startActivity(intent);
											}
										});
								checkLoginVerifyTask
										.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
											@Override
											public void failCallback(
													Result result) {
												ToastUtils
														.displayTextShort(
																LoginVerifyActivity.this,
																"验证码验证失败！");
											}
										});
								Params params = new Params(loginUser);
								checkLoginVerifyTask.execute(params);
							}
						}
					}
				}
			}
		});

		
		// 显示用户名下次自动登录
		LoginUser rememberLoginUser = new UserModel(this)
				.getLoginUser(selectedRegion);
		if (rememberLoginUser != null
				&& !Validators.isEmpty(rememberLoginUser.getUsername())) {
			username.setText(rememberLoginUser.getUsername());
		}

		businessIntrText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(LoginVerifyActivity.this,
						BusinessActivity.class);
				startActivity(intent);
			}
		});
		
		openAccountBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(LoginVerifyActivity.this,
						OpenNewUserActivity.class);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Builds a new LoginModel for each attempt and runs loginVerify on loginThread. On success it
	 * saves the username, may post first-login work, finishes all activities, starts FrameActivity
	 * and finishes this one. hideLoginingCover runs after success and failure alike.
	 */
	private void doLogin(final LoginUser loginUser) {
		loginModel = new LoginModel(this, loginUser.getWebsiteConfig(),
				loginUser, true);
		loginThread = new Thread() {
			@Override
			public void run() {
				if (loginModel.loginVerify()) {
					saveUsername();
					final String accountId = getLoginedUser().getAccountId();
					PreferenceStore preferenceModel = PreferenceStore.getInstance(LoginVerifyActivity.this);
					// The key is per account and defaults to true, so an account with no stored
					// value is treated as a first login.
					Boolean newOpen = (Boolean) preferenceModel.get("new_login" + accountId, true, Types.BOOLEAN);
					if (newOpen) {
						final String userId = getLoginedUser().getUserId();
						final WebsiteConfig websiteConfig2 = getLoginedUser().getWebsiteConfig();
						// The first-login work is posted to the main thread, and the worker thread
						// goes on to the navigation steps.
						handler.post(new Runnable() {
							public void run() {
								/**
								 * 首次登陆
								 * 执行的操作
								 */
								DoAfterOperation doAfterOperation = new DoAfterOperation();
								doAfterOperation.doAfter(accountId, userId, websiteConfig2, LoginVerifyActivity.this);
								
							}
						});
					}
					Intent intent = new Intent();
					// Earlier activities are finished before FrameActivity is started, so it
					// becomes the only screen.
					ActivityManager.finishAllActivities();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(LoginVerifyActivity.this,
							FrameActivity.class);
					startActivity(intent);
					loginProgressDialog.dismiss();
					finish();
				}
				// After a success the dialog is already dismissed, so only the posted re-enable of
				// the button has an effect.
				hideLoginingCover();
			}
		};
		loginThread.start();
	}

	/**
	 * Saves the region as the selected one and shows the first stored login user for it; with no
	 * stored users, a new LoginUser's username is used.
	 */
	private void spinnerAreaAction(String selectedRegionId) {
		// 更新地区选择
		preferenceModel.put("szxy.selectedRegion",
				selectedRegionId, Types.STRING);

		// 设置用户名
		List<LoginUser> userList = loginUserDaoAdapter
				.getLoginUsers(selectedRegionId);
		LogUtils.info("userList:" + userList.size());
		LoginUser temp = null;
		if (!userList.isEmpty()) {
			temp = userList.get(0);
		} else {
			temp = new LoginUser();
		}
		username.setText(temp.getUsername());
	}
	
	/**
	 * Inserts or updates the stored user keyed by the spinner's region and the typed username,
	 * with auto-login on. The spinner still holds a selection outside dev mode because initWidgets
	 * always sets one.
	 */
	private void saveUsername() {
		String regionId = ((WebsiteConfig) spinnerArea.getSelectedItem()).getRegionId();
		String uname = username.getText().toString();

		LoginUser loginUser = loginUserDaoAdapter.getLoginUser(regionId, uname);
		
		LoginUser user = new LoginUser();
		user.setRegionId(regionId);
		user.setUsername(uname);
		user.setAutoLogin(true);
		

		// getLoginUser finds out whether a row already exists; the same user object is then either
		// added or used to modify it.
		if (loginUser == null) {
			loginUserDaoAdapter.addLoginUser(user);
		} else {
			loginUserDaoAdapter.modifyLoginUser(user);
		}
	}

	/**
	 * Called from the login click on the main thread; disabling the button is posted, while the
	 * dialog is built and shown directly.
	 */
	private void showLoginingCover() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				btnLogin.setEnabled(false);
			}
		});
		loginProgressDialog = new ProgressDialog(this);
		loginProgressDialog.setMessage("正在为您登录，请稍候...");
		loginProgressDialog.setCancelable(true);
		loginProgressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Interrupting only signals the thread; hideLoginingCover restores the button
				// right away.
				loginThread.interrupt();
				hideLoginingCover();
			}
		});
		loginProgressDialog.show();
	}

	/**
	 * Can be called from a worker thread and when no dialog was ever shown; the button is
	 * re-enabled through the handler.
	 */
	private void hideLoginingCover() {
		if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
			loginProgressDialog.dismiss();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				btnLogin.setEnabled(true);
			}
		});
	}

	@Override
	protected void onUserLeaveHint() {
		// Leaving the screen by user action, such as pressing Home, runs the same logout as the
		// "退出程序" menu item, which closes this screen.
		logout(new Callback() {
			public void callback() {
				SessionManager.get(LoginVerifyActivity.this).cleanup();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the observer does not outlive the activity.
		this.getContentResolver().unregisterContentObserver(content);
	}

	@Override
	public void onBackPress() {
		if (backPressed) {
			finish();
			// The session is cleaned up after finish() is called.
			SessionManager.get(this).cleanup();
		} else {
			ToastUtils.displayTextShort(getApplicationContext(), "再按一次退出程序!");
			backPressed = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressed = false;
				}
			}, 2000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Any notification with the app's icon id is cleared each time this screen comes to the
		// foreground.
		notificationManager.cancel(Constants.NOTIFICATION_ICON_ID);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 3 are the cases handled in onOptionsItemSelected.
		menu.add(0, 1, 0, "设置");

		menu.add(0, 2, 0, "关于");

		menu.add(0, 3, 0, "退出程序");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case 1:
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;

		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("关于");
			// The version shown comes from systemConfigModel.
			builder.setMessage("和教育Android版V"
					+ systemConfigModel.getVersionName()
					+ "\n\n2014-2016 (c) 示例科技版权所有");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog aboutDialog = builder.create();
			aboutDialog.show();
			break;

		case 3:
			logout(new Callback() {
				public void callback() {
					SessionManager.get(LoginVerifyActivity.this).cleanup();
				}
			});
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a progress dialog and runs the callback on a new thread, logging any exception. The
	 * finally block posts the memory cache clear, the dialog dismissal and finish() to the main
	 * thread, so the screen closes even if the callback throws.
	 */
	private void logout(final Callback callback) {
		final ProgressDialog progressDialog = ProgressDialogUtils
				.showProgressDialog(this, "正在注销，请稍候...");
		new Thread() {
			@Override
			public void run() {
				try {
					callback.callback();
				} catch (Exception e) {
					LogUtils.error(e);
				} finally {
					handler.post(new Runnable() {
						@Override
						public void run() {
							MemoryCacheUtils.clearAll();
							progressDialog.dismiss();
							finish();
						}
					});
				}
			};
		}.start();
	}
}
