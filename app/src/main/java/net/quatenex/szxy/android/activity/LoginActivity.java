/*
 * Runs the login screen, where a user signs in with either an SMS verification code or a password
 * against the website configuration of a region. The region comes from a spinner in dev mode, or
 * from localization settings when the region type is shown and the app is not in dev mode.
 * onCreate registers an SMS observer that feeds the code field, builds the widgets and listeners,
 * then may press the login button itself for auto-login extras, remembered credentials or the
 * region's first saved user. A login click validates input on the UI thread and runs LoginModel on
 * a worker thread. On success doSave stores the credentials and control moves to FrameActivity or
 * GxtActivity. The code-request callback fills verifyCode, phone2verifyCode and
 * isHasExistInEbUser, which the login click later reads, and handler carries UI work back from
 * worker threads.
 */
package net.quatenex.szxy.android.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.mainPage.OpenNewUserActivity;
import net.quatenex.szxy.android.activity.sx.BusinessActivity;
import net.quatenex.szxy.android.activity.sx.GxtActivity;
import net.quatenex.szxy.android.adapter.MyArrayAdapter;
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
import net.quatenex.szxy.android.helper.LocalizationHelper;
import net.quatenex.szxy.android.helper.SessionManager;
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
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import com.selmelia.base.wpcf.util.SecurityUtils;
import net.quatenex.szxy.android.util.SmsObserver;
import net.quatenex.szxy.android.util.SzxyHttpUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
	
	/**
	 * When this boolean extra is true, onCreate fills the fields from AUTO_LOGIN_USERNAME and
	 * AUTO_LOGIN_PASSWORD and presses login in password mode.
	 */
	public static final String IS_AUTO_LOGIN = "is.auto.login";
	public static final String AUTO_LOGIN_USERNAME = "auto.login.username";
	public static final String AUTO_LOGIN_PASSWORD = "auto.login.password";
	/**
	 * String extra: only the exact value "true" lets remembered credentials or the region's first
	 * saved user trigger login; an absent extra leaves sysAuto null, which "true".equals handles.
	 */
	public static final String SYSTEM_AUTO_LOGIN = "system.auto.login";
	/**
	 * Serializable LoginedUser whose user id and password prefill the fields; remembered
	 * credentials read later in initWidgets can overwrite them.
	 */
	public static final String LOGOUT_USER = "logout.user";

	@InjectView(R.id.textUsername)
	private EditText username;
	@InjectView(R.id.textPassword)
	private EditText password;

	/**
	 * This field is handed to SmsObserver in onCreate, so the observer writes into it.
	 */
	@InjectView(R.id.yzmInput)
	private EditText yzmInput;
	/**
	 * Shown only in code mode; the password field is shown only in password mode, and the tab
	 * listener toggles both together.
	 */
	@InjectView(R.id.yzmLayout)
	private View yzmLayout;
	@InjectView(R.id.wangJiMiMaText)
	private TextView wangJiMiMaText;
	
	@InjectView(R.id.btnLogin)
	private Button btnLogin;
	@InjectView(R.id.btnGetYzm)
	private Button btnGetYzm;
	@InjectView(R.id.spinnerArea)
	private Spinner spinnerArea;
	/**
	 * Made visible only in dev mode; otherwise the region is fixed by localization and the spinner
	 * stays hidden.
	 */
	@InjectView(R.id.regionLayout)
	private RelativeLayout regionLayout;
	@InjectView(R.id.openAccountBtn)
	private Button openAccountBtn;
	@InjectView(R.id.businessIntrText)
	TextView businessIntrText;
	
	/**
	 * Holds the latest login worker; each attempt replaces it, and this class only assigns and
	 * starts it.
	 */
	private Thread loginThread;
	private LoginModel loginModel;
	private WebsiteConfigDaoAdapter websiteConfigDaoAdapter;
	/**
	 * Backs the spinner adapter; onItemSelected indexes this list by position, so it must stay the
	 * same list the adapter was built with.
	 */
	List<WebsiteConfig> websiteConfigList = new ArrayList<>();
	
	private LoginUserDaoAdapter loginUserDaoAdapter;
	private PreferenceStore preferenceModel;
	private SystemConfigModel systemConfigModel;
	
	/**
	 * Used only by the forgot-password action; login and logout each create their own local
	 * dialog.
	 */
	private ProgressDialog progressDialog;
	private RadioGroup loginRadioGroup;	//登录方式选择按钮组
	/**
	 * Index 0 is the code-login tab and index 1 the password tab, matching currentLoginTab and the
	 * argument to setQueryCurrentTab.
	 */
	private RadioButton[] loginTabBtns;	// 登录类型标签
	
	
	/**
	 * Starts at 0 because code login is the default mode.
	 */
	private int currentLoginTab = 0; //当前选中登录方式
	/**
	 * Auto-login paths set this to false before performClick so the click takes the password
	 * branch.
	 */
	private boolean isYzmLogin=true ; //是否是验证码登录 标志
	
	/**
	 * Snapshot of the username taken when a code is requested; the callback uses it as the map
	 * key, so later edits to the field do not change which number the code is stored under.
	 */
	private String usernameText = "";
	/**
	 * Empty until the first successful code request; the login click refuses code login while it
	 * is empty.
	 */
	private String verifyCode = "";
	/**
	 * Defaults to false, so code login is refused until a code response reports the number as
	 * existing.
	 */
	private boolean isHasExistInEbUser;
	
	/**
	 * Maps each number to its latest code; login compares the typed code with the entry for the
	 * current username, so a code requested for A and then entered under B finds no entry and is
	 * reported as wrong.
	 */
	Map<String, String> phone2verifyCode = new HashMap<String, String>();
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	
	private String sysAuto="";
	/* 定义一个内容监听对象 加入声明 */
	private SmsObserver content = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		/* 对短信引擎进行实例化 内容观察者对象加入 */
		content = new SmsObserver(new Handler(), this, yzmInput);
		
		// Watches the SMS provider URI and its descendants for changes; onDestroy unregisters it.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
		
		if (ApplicationConfigHelper.isDevMode()) {
			regionLayout.setVisibility(View.VISIBLE);
		}
		
		progressDialog = new ProgressDialog(this);
		preferenceModel = PreferenceStore.getInstance(this);
		systemConfigModel = SystemConfigModel.instance(this);
		websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();
		loginUserDaoAdapter = new LoginUserDaoAdapter(getApplicationContext());
		// Read before initWidgets, which uses sysAuto to decide whether remembered credentials log
		// in automatically.
		sysAuto = getIntent().getStringExtra(SYSTEM_AUTO_LOGIN);
		initWidgets();
		initBtnClick();
		
		// Checked after initWidgets has installed the login listener; performClick would do
		// nothing useful before that.
		boolean isAutoLogin = getIntent().getBooleanExtra(IS_AUTO_LOGIN, false);
		if (isAutoLogin){
			isYzmLogin = false ;
			username.setText(getIntent().getStringExtra(AUTO_LOGIN_USERNAME));
			password.setText(getIntent().getStringExtra(AUTO_LOGIN_PASSWORD));
			btnLogin.performClick();
			
		}
		// Applies the localized region: it saves the region, fills the username from the region's
		// first saved user, and may press login again when sysAuto is "true".
		if(LocalizationHelper.showRegionType() != 0) {
			spinnerAreaAction(LocalizationHelper.getRegionId());
		}
	}

	/**
	 * 初始化
	 */
	private void  initWidgets(){
		loginRadioGroup = (RadioGroup) this.findViewById(R.id.loginTabs);
		loginTabBtns = new RadioButton[2];
		loginTabBtns[0] = (RadioButton) findViewById(R.id.loginTabBtn0);
		loginTabBtns[1] = (RadioButton) findViewById(R.id.loginTabBtn1);

		//验证码登录默认选择
		if(isYzmLogin){
			// At this point isYzmLogin still holds its default of true, so the forgot-password
			// link starts hidden to match code mode.
			wangJiMiMaText.setVisibility(View.GONE);
		}

		//登录方式切换监听器
		loginRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Each tab switches the mode flag, swaps the password field and code row, and
				// moves the tab highlight.
				switch (checkedId) {
					case R.id.loginTabBtn0:
						isYzmLogin = true ;
						wangJiMiMaText.setVisibility(View.GONE);
						password.setVisibility(View.GONE);
						yzmLayout.setVisibility(View.VISIBLE);
						setQueryCurrentTab(0);
						
						break;
					case R.id.loginTabBtn1:
						isYzmLogin = false ;
						wangJiMiMaText.setVisibility(View.VISIBLE);
						password.setVisibility(View.VISIBLE);
						yzmLayout.setVisibility(View.GONE);
						setQueryCurrentTab(1);
						break;
					default:
						break;
				}
			}
		});
		
		LoginedUser logoutUser = (LoginedUser)getIntent().getSerializableExtra(LOGOUT_USER);
		if(logoutUser != null) {
			username.setText(logoutUser.getUserId());
			password.setText(logoutUser.getPassword());
		}

		// Focus selects all text for quick replacement; losing focus trims spaces from the
		// username only.
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((EditText) v).selectAll();
				} else {
					// 判断是否是用户名，并去掉空格
					if (v.equals(username)) {
						username.setText(StringUtils.trim(username.getText().toString()));
					}
				}
			}
		};
		username.setOnFocusChangeListener(onFocusChangeListener);
		password.setOnFocusChangeListener(onFocusChangeListener);

		// The spinner lists every stored website configuration in the order the DAO returns them.
		websiteConfigList = websiteConfigDaoAdapter.getAllWebsiteConfigs();
		MyArrayAdapter<WebsiteConfig> adapter = new MyArrayAdapter<WebsiteConfig>(
				getApplicationContext(), websiteConfigList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerArea.setAdapter(adapter);
		String selectedRegion;
		// Dev mode restores the last region saved by spinnerAreaAction, defaulting to the given
		// id; otherwise the localized region is used.
		if (ApplicationConfigHelper.isDevMode()) {
			selectedRegion = (String) preferenceModel.get(
					"szxy.selectedRegion", "330000", Types.STRING);
		} else {
			selectedRegion = LocalizationHelper.getRegionId();
		}
		// Stays 0 when no config matches the region, so the first entry is selected.
		int selectedPosition = 0;
		for (int i = 0; i < websiteConfigList.size(); i++) {
			if (selectedRegion.equals(websiteConfigList.get(i).getRegionId())) {
				selectedPosition = i;
				break;
			}
		}
		spinnerArea.setSelection(selectedPosition);
		spinnerArea.setPrompt("选择地区");
		spinnerArea.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
				// arg2 is the selected position in websiteConfigList.
				String selectedRegionId = websiteConfigList.get(arg2).getRegionId();
				spinnerAreaAction(selectedRegionId);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// 登录，处理账号密码登录 验证码登录
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Every other activity is finished before any check, even if this attempt then
				// stops on a validation message.
				ActivityManager.finishAllActivitiesExceptOneActivity(LoginActivity.class);
				// 如果没有网络连接，就提示要用户连接网络
				if(!ContextUtils.hasNetwork(LoginActivity.this)) {
					AlertDialog networkDialog = new AlertDialog.Builder(LoginActivity.this)
							.setCancelable(true)
							.setTitle("无网络连接")
							.setMessage("此应用程序需要网络接入，请启动移动网络或WIFI连接网络。")
							.setPositiveButton("设置", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent( Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(intent);
									overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
					networkDialog.show();

				}else{
					// The raw text is validated and used as the map key, and is trimmed only when
					// it is stored in LoginUser; commons-lang isEmpty treats spaces as non-empty.
					final String uname = username.getText().toString();
					if(StringUtils.isEmpty(uname)) {
						ToastUtils.displayTextShort(LoginActivity.this, "请输入用户名或手机号码");
						return ;
					}
					WebsiteConfig websiteConfig = null;
					if(isYzmLogin){
						// 如果是验证码登陆
						final String yzmInputStr = yzmInput.getText().toString();
						if (StringUtils.isEmpty(yzmInputStr)) {
							ToastUtils.displayTextShort(LoginActivity.this, "请输入验证码");
							return ;
						}

						// Checks run in order: a code was requested, the typed code matches the
						// one stored for this username, and the number exists.
						if(Validators.isEmpty(verifyCode)) {
							ToastUtils.displayTextShort(LoginActivity.this, "请先获取验证码");
						} else {
							if(!yzmInputStr.equals(phone2verifyCode.get(uname))) {
								ToastUtils.displayTextShort(LoginActivity.this, "验证码输入有误");
							} else {
								// 地区未隐藏且非开发模式时，使用本地化地区的网站配置，而不是下拉框所选的地区
								if(LocalizationHelper.showRegionType() != 0 &&
										!ApplicationConfigHelper.isDevMode()) {
									// Map.get returns null when no stored config has the localized
									// region id, and that null becomes the user's config.
									Map<String, WebsiteConfig> websiteConifgsMap = websiteConfigDaoAdapter.getAllWebsiteConifgsMap();
									websiteConfig = websiteConifgsMap.get(LocalizationHelper.getRegionId());
								} else {
									websiteConfig = (WebsiteConfig) spinnerArea.getSelectedItem();
								}
								final LoginUser loginUser = new LoginUser();
								loginUser.setUsername(StringUtils.trim(uname));
								loginUser.setVerifyCode(StringUtils.trim(yzmInputStr));
								loginUser.setWebsiteConfig(websiteConfig);
								// Only numbers the code response marked as existing reach
								// doVerifyLogin; others get a "not subscribed" toast.
								if(isHasExistInEbUser) {
									showLoginingCover();
									doVerifyLogin(loginUser);
								} else { 
									ToastUtils.displayTextShort(LoginActivity.this, "该号码暂未订购");
								}
							}
						}
					} else {
						final String passwd = password.getText().toString();
						if (StringUtils.isEmpty(passwd)) {
							ToastUtils.displayTextShort(LoginActivity.this, "请输入密码");
							return ;
						}
						// 地区未隐藏且非开发模式时，使用本地化地区的网站配置，而不是下拉框所选的地区
						if(LocalizationHelper.showRegionType() != 0 &&
								!ApplicationConfigHelper.isDevMode()) {
							Map<String, WebsiteConfig> websiteConifgsMap = websiteConfigDaoAdapter.getAllWebsiteConifgsMap();
							websiteConfig = websiteConifgsMap.get(LocalizationHelper.getRegionId());
						} else {
							websiteConfig = (WebsiteConfig) spinnerArea.getSelectedItem();
						}
						final LoginUser loginUser = new LoginUser();
						loginUser.setUsername(StringUtils.trim(uname));
						loginUser.setPassword(passwd);
						// The model is rebuilt for each attempt from the chosen config and the
						// trimmed username with the raw password.
						loginModel = new LoginModel(LoginActivity.this, websiteConfig, loginUser, true);
						// This local dialog shadows the field, so the forgot-password dialog is
						// not affected.
						final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(LoginActivity.this, "正在登录...");
						loginThread = new Thread() {
							public void run() {
								try {
									// On success the credentials are saved first, then isGxtUser
									// picks the GxtActivity or FrameActivity route.
									if(loginModel.login(progressDialog, btnLogin)) {
										doSave();
										if (getLoginedUser().isGxtUser()) {
											gotoGxt(loginUser);
										} else {
											gotoXxt();
										}
									}
									// Runs after both a failed and a successful login, but is
									// skipped if login throws.
									hideLoginingCover();
								} catch (Exception e) {
									LogUtils.error(e);
								} finally {
									// Runs in finally, so the dialog is dismissed on success,
									// failure and exception alike, posted through handler from the
									// worker thread.
									ProgressDialogUtils.dismissProgressDialog(progressDialog, handler);
								}
							};
						};
						loginThread.start();
					}
					// Reached by every path that did not return early, including a missing code
					// request or a wrong code.
					showLoginingCover();
				}
			}
		});
		// Remembered credentials for the selected region fill both fields only when username and
		// password are both non-empty.
		LoginUser rememberLoginUser = new UserModel(this).getLoginUser(selectedRegion);
		if(rememberLoginUser != null &&
				!Validators.isEmpty(rememberLoginUser.getUsername()) &&
				!Validators.isEmpty(rememberLoginUser.getPassword())) {
			username.setText(rememberLoginUser.getUsername());
			password.setText(rememberLoginUser.getPassword());
			
			if("true".equals(sysAuto)){
				// Forces the password branch, because a remembered login uses the stored password.
				isYzmLogin = false ;
				btnLogin.performClick();
			}
		}
		
		// 获取验证码
		btnGetYzm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameHelper.showSoftInput(LoginActivity.this, username, false);
				
				WebsiteConfig websiteConfig = null; 
				if(LocalizationHelper.showRegionType() != 0 &&
						!ApplicationConfigHelper.isDevMode()) {
					Map<String, WebsiteConfig> websiteConifgsMap = websiteConfigDaoAdapter.getAllWebsiteConifgsMap();
					websiteConfig = websiteConifgsMap.get(LocalizationHelper.getRegionId());
				} else {
					websiteConfig = (WebsiteConfig) spinnerArea.getSelectedItem();
				}
				
				// Clears any earlier code so the new one, typed or filled in by the SMS observer,
				// starts from an empty field.
				LoginActivity.this.yzmInput.setText("");
				
				usernameText = username.getText().toString();
				
				LoginedUser loginedUser = new LoginedUser();
				loginedUser.setWebsiteConfig(websiteConfig);
				// A fresh LoginedUser carries only the website config for the request.
				Params params = new Params(loginedUser);
				GetLoginYzmTask getLoginYzmTask2 = new GetLoginYzmTask(LoginActivity.this, usernameText);
				getLoginYzmTask2.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					
					@Override
					public void successCallback(Result result) {
						// 成功后改变按钮的文字，定时再改回来
						ToastUtils.displayTextShort(LoginActivity.this, "验证码已发送");
						VerifyUser verifyUser = (VerifyUser) result.getObject();
						// Stores the returned code and existence flag that the next login click
						// checks.
						verifyCode = verifyUser.getVerifyCode();
						isHasExistInEbUser = verifyUser.isHasExistInEbUser();
						
						// 把用户名=号码 - 验证码 存起来
						phone2verifyCode.put(usernameText, verifyUser.getVerifyCode());
						// The timer is started through handler so it is created on the main
						// thread; 60000 ms with 1000 ms ticks shows the remaining seconds, for
						// example 45500 ms left displays 45, and disables the button until
						// onFinish.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								new CountDownTimer(60000, 1000) {
									public void onTick(long millisUntilFinished) {
										btnGetYzm.setBackgroundResource(R.drawable.btn_grey20);
										btnGetYzm.setText(millisUntilFinished / 1000 + "秒后可重发");
										btnGetYzm.setEnabled(false);
									}
								
									// Re-enables the button and restores its text and style after
									// the 60 seconds.
									public void onFinish() {
										btnGetYzm.setEnabled(true);
										btnGetYzm.setText("获取验证码");
										btnGetYzm.setBackgroundResource(R.drawable.btn_style_two);
									}
								}.start();
							}
						});
					}
				});
				getLoginYzmTask2.execute(params);
			}
		});
	}

	/**
	 * 事件绑定
	 */
	private void initBtnClick (){
		
		//业务介绍
		businessIntrText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(LoginActivity.this, BusinessActivity.class);
				startActivity(intent);
			}
		});
		
		//忘记密码，发送短信
		wangJiMiMaText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network, only a toast is shown and no request is sent.
				if(!ContextUtils.hasNetwork(LoginActivity.this)) {
					ToastUtils.displayTextShort(LoginActivity.this, "网络未连接");	
				}else{
					progressDialog.setMessage("正在校验发送短信");
					progressDialog.show();
					
					WebsiteConfig websiteConfig = null;
					if(LocalizationHelper.showRegionType() != 0 &&
							!ApplicationConfigHelper.isDevMode()) {
						Map<String, WebsiteConfig> websiteConifgsMap = websiteConfigDaoAdapter.getAllWebsiteConifgsMap();
						websiteConfig = websiteConifgsMap.get(LocalizationHelper.getRegionId());
					} else {
						websiteConfig = (WebsiteConfig) spinnerArea.getSelectedItem();
					}
					// The config is set on the object getLoginedUser returns, and that same object
					// is passed to forgetPassword.
					getLoginedUser().setWebsiteConfig(websiteConfig);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String uname = username.getText().toString();
								String resultStr = SzxyHttpUtils.forgetPassword(uname, getLoginedUser());
								// The server's reply text is shown as is, through handler, because
								// this runs on a worker thread.
								ToastUtils.displayTextShort2Handler(LoginActivity.this, resultStr, handler);
							} catch(Exception e) {
								ToastUtils.displayTextShort2Handler(LoginActivity.this, "发送密码异常，请重试", handler);
							}finally {
								// Runs in finally, so the dialog closes whether the request
								// succeeded or threw.
								ProgressDialogUtils.dismissProgressDialog(progressDialog, handler);
							}
						}
					}).start();
				}
			}
		});
		
		//开通新账号
		openAccountBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(LoginActivity.this, OpenNewUserActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
			}
		});
	}

	/**
	 * 跳至校讯通页面
	 */
	private void gotoXxt() {
		// Called on the login worker thread after doSave; it clears the memory cache and records a
		// password login.
		MemoryCacheUtils.clearAll();
		preferenceModel.put("is.verify.login", false, Types.BOOLEAN);
		preferenceModel.put("has_logined", true, Types.BOOLEAN);
		
		final String accountId = getLoginedUser().getAccountId();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		PreferenceStore preferenceModel = PreferenceStore.getInstance(this);
		// The per-account new_login flag defaults to true; the first login sets it to false and
		// posts DoAfterOperation, so later password logins for that account skip it.
		boolean newLogin = (Boolean) preferenceModel.get("new_login" + accountId, true, Types.BOOLEAN);
		if(newLogin) {
			preferenceModel.put("new_login" + accountId, false, Types.BOOLEAN);
			final String userId = getLoginedUser().getUserId();
			final WebsiteConfig websiteConfig = getLoginedUser().getWebsiteConfig();
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					DoAfterOperation doAfterOperation = new DoAfterOperation();
					doAfterOperation.doAfter(accountId, userId, websiteConfig, LoginActivity.this);
				}
			});
		}
		// The login screen finishes after FrameActivity starts, so back does not return to it.
		intent.setClass(LoginActivity.this, FrameActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 跳转到校信通页面
	 * 
	 * @param loginUser
	 */
	private void gotoGxt(final LoginUser loginUser) {
		// Posted to handler because this is called from the login worker thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Only an MD5 hash of the password goes into the URL; the username is URI-encoded.
				String passwordByMd5 = SecurityUtils.encodeByMD5(loginUser.getPassword());
				String gxtUrl = "http://portal.example/society/html5/xiaoxtInter/xxtLogin.do?method=xxtUserLogin&userId="
						+ Uri.encode(loginUser.getUsername())
						+ "&password="
						+ passwordByMd5
						+ "&operateId=xxt&operatePwd=OPERATE_PWD_PLACEHOLDER";
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(LoginActivity.this, GxtActivity.class);
				// GxtActivity receives the whole login URL as the "gxtUrl" extra; this activity is
				// not finished here.
				intent.putExtra("gxtUrl", gxtUrl);
				startActivity(intent);
			}
		});
	}

	/**
	 * 验证码登录方式
	 * 
	 * @param loginUser
	 */
	private void doVerifyLogin(final LoginUser loginUser) {
		// Called on the UI thread after code validation; the network call then runs on the worker
		// thread below.
		loginModel = new LoginModel(LoginActivity.this, loginUser.getWebsiteConfig(), loginUser, true);
		loginThread = new Thread() {
			public void run() {
				// 通过一键登录 验证码登录
				boolean loginRel = loginModel.loginVerify();
				if (loginRel) {
					doSave();
					// Marks the session as a code login, where gotoXxt sets the same flag to false
					// for a password login.
					preferenceModel.put("is.verify.login", true, Types.BOOLEAN);
					preferenceModel.put("has_logined", true, Types.BOOLEAN);
					
					final String accountId = getLoginedUser().getAccountId();
					PreferenceStore preferenceModel = PreferenceStore.getInstance(LoginActivity.this);
					// When the account's new_login flag is true, DoAfterOperation is posted to the
					// UI thread with the account, user and config.
					boolean newLogin = (Boolean) preferenceModel.get("new_login" + accountId, true, Types.BOOLEAN);
					if(newLogin) {
						final String userId = getLoginedUser().getUserId();
						final WebsiteConfig websiteConfig = getLoginedUser().getWebsiteConfig();
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								DoAfterOperation doAfterOperation = new DoAfterOperation();
								doAfterOperation.doAfter(accountId, userId, websiteConfig, LoginActivity.this);
							}
						});
					}
					Intent intent = new Intent();
					// All other activities are finished before FrameActivity starts, then this one
					// finishes too.
					ActivityManager.finishAllActivities();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(LoginActivity.this, FrameActivity.class);
					startActivity(intent);
					
					hideLoginingCover();
					finish();
				}
				hideLoginingCover();
			};
		};
		loginThread.start();
	}
	
	/**
	 * 保存用户 更新记录到数据库
	 */
	private void doSave() {
		// The region key always comes from the spinner's selected item, even when login used the
		// localized config.
		String regionId = ((WebsiteConfig) spinnerArea.getSelectedItem()).getRegionId();
		String uname = username.getText().toString();
		// An existing record for the region and username is updated, otherwise one is added; a
		// code login stores an empty password and every saved user is marked for auto-login.
		LoginUser loginUser = loginUserDaoAdapter.getLoginUser(regionId, uname);
		LoginUser user = new LoginUser();
		user.setRegionId(regionId);
		user.setUsername(uname);
		user.setPassword(!Validators.isEmpty(password.getText().toString()) ? password.getText().toString() : "");
		user.setAutoLogin(true);
		if (loginUser == null) {
			loginUserDaoAdapter.addLoginUser(user);
		} else {
			loginUserDaoAdapter.modifyLoginUser(user);
		}
	}
	
	/**
	 * 选择地区后的操作
	 * 
	 * @param selectedRegionId
	 */
	private void spinnerAreaAction(String selectedRegionId) {
		// Persisting the choice lets dev mode preselect this region the next time initWidgets
		// runs.
		preferenceModel.put("szxy.selectedRegion", selectedRegionId, Types.STRING);
		List<LoginUser> userList = loginUserDaoAdapter.getLoginUsers(selectedRegionId);
		LogUtils.info("userList:" + userList.size());
		LoginUser temp;
		// The first saved user for the region fills the username; with none, a fresh LoginUser is
		// used instead.
		if (!userList.isEmpty()) {
			temp = userList.get(0);
		} else {
			temp = new LoginUser();
		}
		username.setText(temp.getUsername());
		
		// Auto-login fires only when the activity was started with sysAuto "true" and the saved
		// user is flagged for auto-login.
		if("true".equals(sysAuto) && temp.isAutoLogin()) {
			btnLogin.performClick();
		}
	}

	/**
	 * 使登录按钮可用
	 */
	private void showLoginingCover() {
		// Posted through handler so it can be called from worker threads.
		handler.post(new Runnable() {

			public void run() {
				btnLogin.setEnabled(true);
			}
		});
	}
	
	/**
	 * 登录方式切换
	 * @param tab
	 */
	protected void setQueryCurrentTab(int tab) {
		// A no-op when the tab is already current; otherwise it highlights the new tab, clears the
		// old one's background, then records the index.
		if( tab!= currentLoginTab){
			loginTabBtns[tab].setBackgroundResource(R.drawable.btn_login_labtable);
			loginTabBtns[currentLoginTab].setBackgroundResource(getResources().getColor(R.color.color_transparent));
			currentLoginTab = tab;
		}
	}
	
	/**
	 * 使登录按钮可用
	 */
	private void hideLoginingCover(){
		// Posted through handler because the login workers call this from background threads.
		handler.post(new Runnable() {
			public void run() {
				btnLogin.setEnabled(true);
			}
		});
	}
	
	/**
	 * 注销短信内容监听
	 */
	@Override
	protected void onDestroy() {
		// Unregisters the observer registered in onCreate; content is null only if onCreate did
		// not reach that point.
		super.onDestroy();
		if (content != null) {
			this.getContentResolver().unregisterContentObserver(content);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cancels the app's notification every time the login screen returns to the foreground.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(Constants.NOTIFICATION_ICON_ID);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 3 are the ones onOptionsItemSelected switches on.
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
				Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("关于");
				// The version text comes from systemConfigModel at the moment the dialog opens.
				builder.setMessage("校讯通Android版V" + systemConfigModel.getVersionName()+ "\n\n2014-2016 (c) 示例公司版权所有");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog aboutDialog = builder.create();
				aboutDialog.show();
				break;
			case 3:
				// Session cleanup runs as logout's callback on a worker thread.
				logout(new Callback() {
					
					@Override
					public void callback() {
						SessionManager.get(LoginActivity.this).cleanup();
					}
				});
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void logout(final Callback callback) {
		// The callback runs on a worker thread; the finally block posts cache clearing, dialog
		// dismissal and finish to the UI thread, so they run even when the callback throws.
		final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(
				this, "正在注销，请稍候...");

		new Thread() {
			@Override
			public void run() {
				try{
					callback.callback();
				}catch(Exception e){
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
			}
		}.start();
	}

}
