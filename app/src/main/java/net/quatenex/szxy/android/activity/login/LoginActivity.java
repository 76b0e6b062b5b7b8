/*
 * Login screen with two modes, an SMS verification code and a password, chosen by a pair of radio
 * tabs. The isVerifyCodeLogin flag is shared between the tab listener and the login button, and
 * decides which fields are checked and whether LoginAppTask or LoginByVerifyCodeTask runs. Both
 * tasks get the WebsiteConfig for the current region code and return a list of accounts. With one
 * account, enterAfterLogin runs at once; with several, it runs after the user picks one from a
 * dialog. enterAfterLogin then opens either the password-change screen or the main frame. An
 * SmsObserver is given the code field; it is registered in onCreate when the permission call
 * returns true, or later when READ_SMS is granted in onRequestPermissionsResult.
 */
package net.quatenex.szxy.android.activity.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.SettingActivity;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.mainPage.OpenNewUserActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.WebsiteConfigDao;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.SessionManager;
import net.quatenex.szxy.android.helper.ShareHelper;
import net.quatenex.szxy.android.login.LoginAppTask;
import net.quatenex.szxy.android.login.LoginByVerifyCodeTask;
import net.quatenex.szxy.android.task.verify.SendPhoneVerifyCodeTask;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.SmsObserver;

import org.apache.commons.lang.StringUtils;

/**
 * 登入页面
 */
public class LoginActivity extends BaseActivity {
    @InjectView(R.id.textUsername)
    private EditText usernameInput;

    @InjectView(R.id.textPassword)
    private EditText passwordInput;

    @InjectView(R.id.yzmLayout)
    private View verifyCodeLayout;

    @InjectView(R.id.yzmInput)
    private EditText verifyCodeInput;

    @InjectView(R.id.btnGetYzm)
    private Button getVerifyCodeButton;

    @InjectView(R.id.wangJiMiMaText)
    private TextView forgotPasswordText;

    @InjectView(R.id.openHjyText)
    private TextView openAccountText;

    @InjectView(R.id.registerNewUserText)
    private TextView registerText;

    @InjectView(R.id.btnLogin)
    private Button loginButton;

    /**
     * Supplies the map from region code to WebsiteConfig. The map is loaded and looked up on every
     * login or send-code click rather than cached here.
     */
    private WebsiteConfigDao configManager = DaoRegistry.getWebsiteConfigDao();

    @InjectView(R.id.hjyNameImage)
    private ImageView logoImage;

    private AppVersionInfo versionHelper;

    /**
     * Indexed by tab number: 0 is the verify-code tab and 1 is the password tab. switchTab uses
     * these indexes to move the highlighted background.
     */
    private RadioButton[] loginTabButtons; // 选项卡按钮
    /**
     * Starts at 0 to match isVerifyCodeLogin starting true. switchTab compares against it, so it
     * must stay in step with the checked tab or the highlight lands on the wrong button.
     */
    private int currentTab = 0; // 当前选项卡

    /**
     * Read by the login click to pick which fields to validate and which task to run. setupViews
     * also reads its starting value once to hide the forgot-password link.
     */
    private boolean isVerifyCodeLogin = true; // 验证码登录

    /**
     * Created with the activity, so posts made through it from the send-code callback run on the
     * main thread, where the countdown timer is built.
     */
    private final Handler handler = new Handler();

    /**
     * Holds only the most recently built no-network dialog, so onDestroy can dismiss it if it is
     * still showing.
     */
    private AlertDialog networkDialog;// 网络错误对话框

    /** 接收验证码 变量 */
    private SmsObserver smsObserver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before setupViews looks up the tab buttons with findViewById, which
        // would return null without it.
        setContentView(R.layout.login);
        // 禁止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // 运行时权限
        List<String> permissions = new ArrayList<String>();
        // All four permissions are requested together under request code 999. Of these, only
        // READ_SMS gets a follow-up in onRequestPermissionsResult.
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.READ_SMS);
        // When this returns true, the SMS observer is registered right away. Otherwise
        // registration waits until onRequestPermissionsResult sees READ_SMS granted.
        if(PermissionUtils.requestPermissions(this, permissions, 999)) {
            // 获取接收验证码权限
            smsObserver = new SmsObserver(new Handler(), LoginActivity.this, verifyCodeInput);
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        }
        // Read only by the About menu item, which shows the version name.
        versionHelper = AppVersionInfo.getInstance(this);
        setupViews();
        bindLinkListeners();
    }

    /**
     * Wires the tab switcher, prefills the inputs from the cached user, and attaches the login and
     * send-code handlers. Only the forgot-password link is adjusted for the starting mode.
     * passwordInput and verifyCodeLayout keep their layout visibility until the first tab change.
     */
    private void setupViews() {
        RadioGroup loginTabs = (RadioGroup) findViewById(R.id.loginTabs);
        // Exactly two tabs, so switchTab must only be called with 0 or 1.
        loginTabButtons = new RadioButton[2];
        loginTabButtons[0] = (RadioButton) findViewById(R.id.loginTabBtn0);
        loginTabButtons[1] = (RadioButton) findViewById(R.id.loginTabBtn1);

        if (isVerifyCodeLogin) {
            forgotPasswordText.setVisibility(View.GONE);
        }

        // Each branch sets the mode flag and toggles the password field, the code row and the
        // forgot-password link together. After a tab change, the visible inputs therefore match
        // what the login click validates.
        loginTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                // 验证码登录
                case R.id.loginTabBtn0:
                    isVerifyCodeLogin = true;
                    forgotPasswordText.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.GONE);
                    verifyCodeLayout.setVisibility(View.VISIBLE);
                    switchTab(0);
                    break;

                // 密码登录
                case R.id.loginTabBtn1:
                    isVerifyCodeLogin = false;
                    forgotPasswordText.setVisibility(View.VISIBLE);
                    passwordInput.setVisibility(View.VISIBLE);
                    verifyCodeLayout.setVisibility(View.GONE);
                    switchTab(1);
                    break;

                default:
                    break;
                }
            }
        });

        // 缓存读取用户信息
        LoginedUser loginedUser = getCurrentUser();
        // Prefill rule: a cached user with an empty username fills in only the phone number and
        // leaves the password blank. A user with a username fills in both the username and the
        // cached password. Empty values become empty text.
        if (loginedUser != null) {
            if (Validators.isEmpty(loginedUser.getUsername())) {
                usernameInput.setText(Validators.isEmpty(loginedUser.getPhone()) ? "" : loginedUser.getPhone());
            } else {
                usernameInput.setText(Validators.isEmpty(loginedUser.getUsername()) ? "" : loginedUser.getUsername());
                passwordInput.setText(Validators.isEmpty(loginedUser.getPassword()) ? "" : loginedUser.getPassword());
            }
        }

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Without a network, a dialog offers the wireless settings screen and the click
                // returns. No login task is started offline.
                if (!ContextUtils.hasNetwork(LoginActivity.this)) {
                    networkDialog = new AlertDialog.Builder(LoginActivity.this).setCancelable(true)
                            .setTitle("无网络连接").setMessage("此应用程序需要网络接入，请启动移动网络或WIFI连接网络。")
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    networkDialog.show();
                    return;
                }

                // Map.get returns null when the current region code has no entry, and that value
                // is passed on to the task as it is.
                WebsiteConfig website = configManager.loadConfigMap().get(LoginUserStore.getRegionCode());
                String username = usernameInput.getText().toString();
                // Both modes need a username. The check is on the raw text; the value is trimmed
                // only when copied into LoginUser.
                if (StringUtils.isEmpty(username)) {
                    ToastUtils.displayTextShort(LoginActivity.this, "请输入用户名或手机号码");
                    return;
                }

                // Password mode: the username is trimmed but the password is sent exactly as
                // typed.
                if (!isVerifyCodeLogin) {
                    String password = passwordInput.getText().toString();
                    if (StringUtils.isEmpty(password)) {
                        ToastUtils.displayTextShort(LoginActivity.this, "请输入密码");
                        return;
                    }

                    LoginUser loginUser = new LoginUser();
                    loginUser.setUsername(StringUtils.trim(username));
                    loginUser.setPassword(password);
                    loginUser.setWebsiteConfig(website);
                    
                    LoginAppTask loginAppTask = new LoginAppTask(LoginActivity.this);
                    loginAppTask.setSuccessCallback(new SuccessCallback() {
                        @Override
                        public void onSuccess(Result result) {
                            // The Result value is treated as a list of accounts. An empty list
                            // alerts that the user does not exist; one account enters directly.
                            // Several accounts open a single-choice dialog of display names whose
                            // selected index picks the account. For example, three accounts give
                            // three names, and tapping the second calls enterAfterLogin with
                            // loginedUsers.get(1).
                            final List<LoginedUser> loginedUsers = (List<LoginedUser>) result.getValue();
                            if (Validators.isEmpty(loginedUsers)) {
                                AlertDialogUtils.displayAlert(LoginActivity.this, "登录失败", "用户不存在", "确定");
                            } else {
                                if (loginedUsers.size() == 1) {
                                    enterAfterLogin(loginedUsers.get(0));
                                } else {
                                    List<String> descs = new ArrayList<String>();
                                    for (LoginedUser item : loginedUsers) {
                                        descs.add(item.getDisplayName());
                                    }

                                    AlertDialogUtils.displayAlert4SingleChoice2(LoginActivity.this,
                                            "请选择您要登录的帐号", true,
                                            descs.toArray(new String[descs.size()]),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,int which) {
                                                    LoginedUser loginedUser = loginedUsers.get(which);
                                                    enterAfterLogin(loginedUser);
                                                }
                                            });
                                }

                                // 记录登录方式
                                PreferenceStore.getInstance(LoginActivity.this).put("is.verify.login", false, Types.BOOLEAN);
                            }
                        }
                    });
                    // A failed login shows the Result message in an alert and leaves the user on
                    // this screen with the inputs kept.
                    loginAppTask.setErrorCallback(new ErrorCallback() {
                        @Override
                        public void onError(Result result) {
                            String msg = result.getMessage();
                            AlertDialogUtils.displayAlert(LoginActivity.this, "登录失败", msg, "确定");
                        }
                    });
                    loginAppTask.execute(new KeyValuePair<LoginUser>(loginUser));
                } else {
                    // Verify-code mode: a code is required and is trimmed before sending, and no
                    // password is set on LoginUser.
                    String verifyCode = verifyCodeInput.getText().toString();
                    if (StringUtils.isEmpty(verifyCode)) {
                        ToastUtils.displayTextShort(LoginActivity.this, "请输入验证码");
                        return;
                    }

                    // Declared final because the success callback reads its username to build the
                    // per-user preference key.
                    final LoginUser loginUser = new LoginUser();
                    loginUser.setUsername(StringUtils.trim(username));
                    loginUser.setVerifyCode(StringUtils.trim(verifyCode));
                    loginUser.setWebsiteConfig(website);
                    // The last login time comes from the cached user when one exists, otherwise
                    // from the current time in epoch milliseconds.
                    loginUser.setLastLoginTime(getCurrentUser() == null ? (new Date()).getTime() : getCurrentUser().getLastLoginTime());

                    LoginByVerifyCodeTask submitTask = new LoginByVerifyCodeTask(LoginActivity.this);
                    submitTask.setSuccessCallback(new SuccessCallback() {
                        @Override
                        public void onSuccess(Result result) {
                            // Same account handling as the password path: no accounts alerts, one
                            // enters directly, several go through the chooser by index.
                            final List<LoginedUser> loginedUsers = (List<LoginedUser>) result.getValue();
                            if (Validators.isEmpty(loginedUsers)) {
                                AlertDialogUtils.displayAlert(LoginActivity.this, "登录失败", "用户不存在", "确定");
                            } else {
                                if (loginedUsers.size() == 1) {
                                    enterAfterLogin(loginedUsers.get(0));
                                } else {
                                    List<String> descs = new ArrayList<String>();
                                    for (LoginedUser item : loginedUsers) {
                                        descs.add(item.getDisplayName());
                                    }

                                    AlertDialogUtils.displayAlert4SingleChoice2(LoginActivity.this,
                                            "请选择您要登录的帐号", true,
                                            descs.toArray(new String[descs.size()]),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,int which) {
                                                    LoginedUser loginedUser = loginedUsers.get(which);
                                                    enterAfterLogin(loginedUser);
                                                }
                                            });
                                }

                                // 记录登录方式
                                PreferenceStore.getInstance(LoginActivity.this).put("is.verify.login", true, Types.BOOLEAN);
                                // The per-user key is the fixed prefix followed by the trimmed
                                // username. For example, username alice gives
                                // has.action.verify.loginalice.
                                PreferenceStore.getInstance(LoginActivity.this).put("has.action.verify.login" + loginUser.getUsername(), true, Types.BOOLEAN);
                            }
                        }
                    });
                    // As in password mode, a failure only shows the server message and nothing is
                    // recorded in preferences.
                    submitTask.setErrorCallback(new ErrorCallback() {
                        @Override
                        public void onError(Result result) {
                            String msg = result.getMessage();
                            AlertDialogUtils.displayAlert(LoginActivity.this, "登录失败", msg, "确定");
                        }
                    });
                    submitTask.execute(new KeyValuePair<LoginUser>(loginUser));
                }
            }
        });

        getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first. The username field doubles as the phone number for
                // the code request.
                ShareHelper.setKeyboardVisible(LoginActivity.this, usernameInput, false);
                if (StringUtils.isEmpty(usernameInput.getText().toString())) {
                    ToastUtils.displayTextShort(LoginActivity.this, "请输入手机号码");
                } else {
                    WebsiteConfig website = configManager.loadConfigMap().get(LoginUserStore.getRegionCode());
                    // Clears any earlier code before requesting a new one, so the field does not
                    // hold a code from the previous request.
                    verifyCodeInput.setText("");
                    String username = usernameInput.getText().toString();

                    SendPhoneVerifyCodeTask sendPhoneVerifyCodeTask = new SendPhoneVerifyCodeTask(LoginActivity.this);
                    sendPhoneVerifyCodeTask.setSuccessCallback(new SuccessCallback() {
                        @Override
                        public void onSuccess(Result result) {
                            ToastUtils.displayTextShort(LoginActivity.this, "验证码已发送");
                            // The timer is created inside a post to the main-thread handler, so
                            // its ticks and the button updates run on the main looper.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 60000 ms in total, in 1000 ms ticks, and each tick shows the
                                    // remaining whole seconds. For example, 42300 ms left shows
                                    // 42秒后可重发. The button stays disabled and grey until onFinish
                                    // re-enables it.
                                    new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // 不能点击状态
                                            getVerifyCodeButton.setBackgroundResource(R.drawable.btn_grey20);
                                            getVerifyCodeButton.setText((millisUntilFinished / 1000) + "秒后可重发");
                                            getVerifyCodeButton.setEnabled(false);
                                        }

                                        @Override
                                        public void onFinish() {
                                            // 可以点击状态
                                            getVerifyCodeButton.setEnabled(true);
                                            getVerifyCodeButton.setText("获取验证码");
                                            getVerifyCodeButton.setBackgroundResource(R.drawable.btn_style_two);
                                        }
                                    }.start();
                                }
                            });

                        }
                    });
                    sendPhoneVerifyCodeTask.setErrorCallback(new ErrorCallback() {
                        @Override
                        public void onError(Result result) {
                            ToastUtils.displayTextShort(LoginActivity.this, result.getMessage());
                        }
                    });
                    // The code request carries a LoginedUser with only the site config and the
                    // entered phone number set.
                    final LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setWebsiteConfig(website);
                    loginedUser.setPhone(username);
                    sendPhoneVerifyCodeTask.execute(new KeyValuePair<LoginedUser>(loginedUser));
                }
            }
        });
    }

    /**
     * Accounts with an initial password open ModifyPasswordActivity with the phone and the user as
     * extras, and no session is recorded here. Other accounts are recorded in SessionManager and
     * signed in to the analytics agent by user id before FrameActivity starts. In both branches
     * this activity stays in the back stack.
     */
    private void enterAfterLogin(LoginedUser loginedUser) {
        if (loginedUser.isEasyPwd()) { // 初始密码
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing on this activity as
            // the new screen comes up. The same flag is used by every link below.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("phone", loginedUser.getPhone());
            intent.putExtra("loginedUser", loginedUser);
            intent.setClass(LoginActivity.this, ModifyPasswordActivity.class);
            startActivity(intent);
        } else {
            SessionManager.get(LoginActivity.this).onLogin(loginedUser);
            MobclickAgent.onProfileSignIn(loginedUser.getUserId());
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(LoginActivity.this, FrameActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Attaches the register, forgot-password and open-account links. Each one starts another
     * screen on top of this one without finishing it.
     */
    private void bindLinkListeners() {
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent novelIntent = new Intent();
                novelIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                novelIntent.setClass(LoginActivity.this, WebViewActivity.class);
                novelIntent.putExtra("titileName", "注册新用户");
                // getWebsiteUrl() is used as a prefix as it is, with no separator added before
                // openRegister/index.htm. The extras are named titileName and webUrl.
                novelIntent.putExtra("webUrl", LoginUserStore.getWebsiteUrl() + "openRegister/index.htm");
                startActivity(novelIntent);
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(LoginActivity.this, PasswordActivity.class);
                startActivity(intent);
            }
        });

        openAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(LoginActivity.this, OpenNewUserActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 切换选项卡
     * 
     * @param tab
     */
    protected void switchTab(int tab) {
        // Selecting the current tab does nothing. Otherwise the new tab gets the highlighted
        // background and the old one turns transparent. For example, going from 0 to 1 highlights
        // button 1, clears button 0 and sets currentTab to 1.
        if (tab != currentTab) {
            loginTabButtons[tab].setBackgroundResource(R.drawable.btn_login_labtable);
            loginTabButtons[currentTab].setBackgroundResource(R.color.color_transparent);
            currentTab = tab;
        }
    }

    @Override
    protected void onDestroy() {
        // The observer is unregistered only if one was created. The last network dialog is
        // dismissed so it does not stay attached to a destroyed window.
        super.onDestroy();
        // 取消注册变量
        if (null != smsObserver) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }

        if (null != networkDialog) {
            networkDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so a pending notification is cleared each time.
        // notificationManager is inherited from BaseActivity.
        super.onResume();
        // 取消通知栏通知
        notificationManager.cancel(Constants.NOTIFICATION_ICON_ID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 to 3 are the values onOptionsItemSelected switches on.
        menu.add(Menu.NONE, 1, Menu.NONE, "设置");
        menu.add(Menu.NONE, 2, Menu.NONE, "关于");
        menu.add(Menu.NONE, 3, Menu.NONE, "退出程序");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 1 opens settings, 2 shows an About dialog and 3 logs the cached user out silently. The
        // superclass result is returned in every case.
        switch (item.getItemId()) {
        case 1:
            Intent intent = new Intent();
            intent.setClass(this, SettingActivity.class);
            startActivity(intent);
            break;

        case 2:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("关于");
            // The version name comes from the AppVersionInfo obtained in onCreate.
            builder.setMessage("和教育Android版V" + versionHelper.getVersionName() + "\n\n2014-2019 (c) 示例公司版权所有");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            break;

        case 3:
            SessionManager.get(this).logoutSilently(getCurrentUser());
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Only request code 999 is handled. Results are matched to permissions by position, and
        // only READ_SMS is acted on: denial shows a toast and a grant registers the SMS observer.
        // The other three permissions need no action here.
        if(requestCode == 999) { 
            for(int i = 0;i < permissions.length;i ++) {
                switch(permissions[i]) {
                case Manifest.permission.READ_SMS:
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.displayTextShort(this, "您拒绝了短信读取权限,请手动开启，否则会导致功能不可用");
                    } else {
                        // 获取接收验证码权限
                        smsObserver = new SmsObserver(new Handler(), LoginActivity.this, verifyCodeInput);
                        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
                    }
                    break;
                default:
                    break;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
}
