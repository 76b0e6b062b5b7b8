/*
 * Hosts the main four-tab screen and starts the background work it relies on. onCreate checks
 * connectivity first; for a logged-in user it records the device IMEI, and when isHjyUser() is
 * true it also validates the login, registers broadcast receivers and starts the message client.
 * The tab host is built from fragmentClasses and driven by a RadioGroup. Receivers for new-message
 * counts, chat messages, forced logout, head icon changes and connectivity feed notifications, tab
 * badges and dialogs. One-time actions are gated by boolean PreferenceStore flags, and permission
 * request codes 2 and 9 finish their deferred work in onRequestPermissionsResult.
 */
package net.quatenex.szxy.android.activity.frame;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.SecurityUtils;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.SettingActivity;
import net.quatenex.szxy.android.activity.frame.etoh.ActionFragment;
import net.quatenex.szxy.android.activity.frame.etoh.EtohHomeFragment;
import net.quatenex.szxy.android.activity.frame.etoh.MeFragment;
import net.quatenex.szxy.android.activity.frame.etoh.StudyFragment;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.message.TeaSaidForParentActivity;
import net.quatenex.szxy.android.activity.message.TeaSaidForTeacherActivity;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.changelog.NoticeUtils;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.message.EntityMapCache;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgDetailDao;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.SessionManager;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.service.ColumnCheckService;
import net.quatenex.szxy.android.service.LocalService;
import net.quatenex.szxy.android.task.SaveImeiExtractTask;
import net.quatenex.szxy.android.b.group.InitSystemGroupTask;
import net.quatenex.szxy.android.login.ValidateUserInfoTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.DeviceInfo;
import net.quatenex.szxy.android.util.DialogUtils;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.ImageUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.ReceiverUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.UserApi;
import net.quatenex.szxy.android.view.NetworkBroadcastReceiver;

import org.apache.commons.lang.StringUtils;

public class FrameActivity extends BaseFragmentActivity {

	/**
	 * Array order fixes the tab index: tag "0" is built from the first class and tag "3" from the
	 * last, matching tabbtn1 to tabbtn4 in the checked-change listener.
	 */
	private final Class<?>[] fragmentClasses = new Class<?>[] { EtohHomeFragment.class,
			StudyFragment.class, ActionFragment.class, MeFragment.class };

    private PreferenceStore settings;
	/**
	 * Created only when the forced-logout broadcast arrives; onDestroy dismisses it if it is still
	 * showing.
	 */
	private AlertDialog kickedOutDialog;// 被踢下线对话框
	/**
	 * Created only when ValidateUserInfoTask reports true; onDestroy dismisses it if it is still
	 * showing.
	 */
	private AlertDialog loginCheckDialog;// 登录信息验证对话框
	private RadioButton[] tabButtons;
	protected BroadcastReceiver weixinMsgReceiver;// 微信消息服务接收
	protected BroadcastReceiver networkReceiver;// 网络监听
	protected BroadcastReceiver headIconReceiver;
	private BroadcastReceiver kickedOutReceiver;// 被踢下线广播
	protected AppVersionInfo versionInfo;

	@InjectView(R.id.title)
	private TextView titleView;
	
	@InjectView(R.id.frameHead)
	private RelativeLayout frameHead;

	@InjectView(R.id.tabhost)
	private FragmentTabHost tabHost;
	@InjectView(R.id.tabs)
	private RadioGroup tabs;

	/**
	 * Stays null unless registerReceivers ran, which happens only on the isHjyUser() branch of
	 * onCreate.
	 */
	protected NewMsgReceiver newMsgReceiver = null;

	/**
	 * Used only to post the two-second reset of exitPending in finishWithAnimation.
	 */
	protected final Handler mainHandler = new Handler();
	/**
	 * Armed by a first call to finishWithAnimation and cleared two seconds later, so only a second
	 * call inside that window logs out.
	 */
	protected volatile boolean exitPending = false;

	protected MsgListDao msgListService = DaoRegistry.getMsgListDao();

	protected MsgDetailDao msgDetailService = DaoRegistry.getMsgDetailDao();
	
	/**
	 * Static, so the last reported count is shared by every instance of this activity and survives
	 * its recreation.
	 */
	protected static int lastMsgCount = 0;

	/**
	 * Turns "broadcast_new_msg" counts into a single status-bar notification, notifying only when
	 * the count changes. For example, counts 3, 3, 5, 0 notify at 3, skip the repeated 3, notify
	 * again at 5, and cancel the notification at 0.
	 */
	class NewMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("broadcast_new_msg")) {
				Bundle bundle = intent.getExtras();
				int msgCount = bundle.getInt("new_msg_count");
				if (msgCount > 0) {
					if(msgCount != lastMsgCount){ //与上一次消息条数不同才通知
						showNotification(msgCount, true);
					}
				}else if (msgCount == 0) {
					BaseFragmentActivity.notificationManager.cancel(Constants.NOTIFICATION_ICON_ID);
				}
				lastMsgCount = msgCount;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame);

		// 检测网络
		if (!ContextUtils.hasNetwork(this)) {
			// Without a network, only this dialog is shown and none of the setup in the else
			// branch runs, including the tab host.
			new AlertDialog.Builder(this).setCancelable(true).setTitle("无网络连接")
					.setMessage("此应用程序需要网络接入，请启动移动网络或WIFI连接网络。").setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		} else {

			settings = PreferenceStore.getInstance(this);
			versionInfo = AppVersionInfo.getInstance(this);

			if (LoginUserStore.isLoggedIn(this)) {
				// Both branches end in reportUserNumber. Only the isHjyUser() branch verifies the
				// login, registers receivers, shows the install notice and runs the monthly
				// system-group setup.
				if(!getLoginedUser().isHjyUser()){
					// Request code 2 ties this request to onRequestPermissionsResult. If
					// permission is not granted yet, the IMEI update happens there instead.
					boolean checkPermission = PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE, 2);
					if(checkPermission){
						String imei = DeviceInfo.getInstance(this).getImei();
						// Rejects an empty IMEI and one made only of zeros; "000000000000000"
						// matches [0]+ and is skipped, so the stored user keeps its previous IMEI.
						if (!StringUtils.isEmpty(imei) && !imei.matches("[0]+")) {
							LoginedUser loginedUser = getLoginedUser();
							loginedUser.setImei(imei);
							loginedUser.setAppVersion(versionInfo.getVersionName());
							LoginUserStore.saveLastLoginUser(this, loginedUser);// 更新user信息
						}
					}
				}else{
					// 登录验证
					verifyLogin();
					
					//注册广播接收器
					registerReceivers();
					showNewInstallTip();
					initFirstSignIn();
				}
				
				//上报使用本程序用户数
				reportUserNumber();
			}

			// Started whether or not a user is logged in; onDestroy stops it.
			Intent serviceIntent = new Intent(this, ColumnCheckService.class);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startService(serviceIntent);

			// Builds the tab host and selects the first tab through the RadioGroup listener.
			initTabs();

			// 注册网络监听器
			networkReceiver = new NetworkBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(networkReceiver, intentFilter);
			
			//判断是否存储微学样式到私有目录，为分享做准备
			boolean isShareLogoChanged = (Boolean) settings.get("new_share_logo", Boolean.valueOf(true), Types.BOOLEAN);
			if(isShareLogoChanged){
				boolean storePermission = PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 9);
				if(storePermission){
					String shareImagePath = StoragePaths.imagesPath + "icon_logo_sx.jpg";
					ImageUtils2.saveBitmap(this, ImageUtils.decodeRawResource(this, R.drawable.icon_logo_sx), shareImagePath);
					settings.put("new_share_logo", false, Types.BOOLEAN);
				}
			}
		}
	}
	
	/**
	 * Runs InitSystemGroupTask at most once per account per month. The flag key is the prefix plus
	 * the account id plus DateUtils2.currentMonth(), so a new month or another account yields a
	 * different key whose default is false.
	 */
	private void initFirstSignIn(){
	    
	    boolean hasInitSystemGroups = (Boolean)settings.get("init.systemgroup.first.sign" + getLoginedUser().getAccountId() + DateUtils2.currentMonth(), Boolean.valueOf(false), Types.BOOLEAN);
	    if(!hasInitSystemGroups){
	        KeyValuePair user = new KeyValuePair(getLoginedUser());
	        InitSystemGroupTask task = new InitSystemGroupTask(this, false);
	        task.setSuccessCallback(new SuccessCallback() {
                
                @Override
                public void onSuccess(Result result) {
                    //初始化完成后,需要重新开启缓存
                    EntityMapCache.reloadEntityMap(FrameActivity.this, getLoginedUser().getAccountId());
                    
                    // Set only in the success callback, so a failed task runs again on the next
                    // onCreate.
                    settings.put("init.systemgroup.first.sign" + getLoginedUser().getAccountId() + DateUtils2.currentMonth(), true, Types.BOOLEAN);
                }
            });
	        task.execute(user);
	    }
	}
	

	/**
	 * 注册广播接口
	 */
	private void registerReceivers() {
		// Phone-state permission gates the IMEI update, initPush and startWeixinSync. When it is
		// not yet granted, the request-code-2 result handler runs these for isHjyUser() users once
		// the user answers.
		boolean checkStatePermission = PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE, 2);
		if(checkStatePermission){
			String imei = DeviceInfo.getInstance(this).getImei();
			if (!StringUtils.isEmpty(imei) && !imei.matches("[0]+")) {
				LoginedUser loginedUser = getLoginedUser();
				loginedUser.setImei(imei);
				loginedUser.setAppVersion(versionInfo.getVersionName());
				LoginUserStore.saveLastLoginUser(this, loginedUser);// 更新user信息
			}
			
			initPush();
			// 微信消息
			startWeixinSync();
		}

		// 注册广播接收器
		newMsgReceiver = new NewMsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast_new_msg");
		registerReceiver(newMsgReceiver, intentFilter);

		// 启动广播接收服务
		Intent reconIntent = new Intent(this, LocalService.class);
		reconIntent.putExtra("loginedUser", getLoginedUser());
		startService(reconIntent);
		
		// 初始化被踢下线广播
		kickedOutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				// The dialog cannot be cancelled, so its only exit is the button that logs out and
				// redirects.
				kickedOutDialog = new AlertDialog.Builder(context)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
			        	SessionManager.get(FrameActivity.this).logoutAndRedirect(getLoginedUser());
					}
				}).setTitle("提示").setMessage("您的帐号已在其他设备上登录，您已被迫下线。").setCancelable(false).create();
				kickedOutDialog.show();
			}
		};

		// 注册被踢下线广播接收器
		ReceiverUtils.registerReceiver(this, kickedOutReceiver, "notice.to.kickedoutbyserver");
		
		//绑定头像修改用的广播
		headIconReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Refreshes the badge on the fourth tab (tag "3") when the head icon changes.
				refreshTabNotice(String.valueOf(3), 4);
			}
		};
		registerReceiver(headIconReceiver, new IntentFilter("change_headicon_broadcast"));
	}

	private void initPush() {
		// 发送登录统计
		UserApi.logLogin(this, getLoginedUser());
	}
	
	/**
	 * Sends the IMEI task, then connects the shared MessageClient to the host configured for the
	 * logged-in region. The receiver is registered only when that host string is non-empty, so
	 * weixinMsgReceiver otherwise stays null.
	 */
	private void startWeixinSync() {
        new SaveImeiExtractTask(this, false).execute(getLoginedUser());

        String loginedRegionCode = LoginUserStore.getRegionCode();
        String messageServerHost = new WebsiteConfigs().findConfig(loginedRegionCode).getMessageServerHost();
        if (!Validators.isEmpty(messageServerHost)) {
            // The host value is split on ":", with part 0 used as the host and part 1 parsed as
            // the port; "h:9000" gives host "h" and port 9000.
            final String[] parts = StringUtils.split(messageServerHost, ":");
            // The connection runs on a separate thread, so the connect call does not run on the
            // main thread.
            new Thread() {
                @Override
                public void run() {
                    MessageClient messageClient = MessageClient.getInstance();
                    // The singleton is disposed before the user and context are set and connect is
                    // called, so each call starts from a reset client.
                    messageClient.dispose();
                    messageClient.setLoginedUser(getLoginedUser());
                    messageClient.setContext(FrameActivity.this);
                    messageClient.connect(parts[0], Integer.valueOf(parts[1]), getLoginedUser().getAccountId(), getLoginedUser().getImei(), getLoginedUser()
                            .getUserType().getValue(), SecurityUtils.encodeByMD5(getLoginedUser().getAccountId()), false, null, null);
                };
            }.start();

            // 注册微信消息消息接收器
            weixinMsgReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A count of 0 with isMsgUnread false picks the chat notification variant that
                    // reopens FrameActivity.
                    showNotification(0, false);
                    showChatNotice();
                }
            };
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("action.new.weixin.message");
            registerReceiver(weixinMsgReceiver, intentFilter2);
        }
    }

	/**
	 * 登录信息验证
	 */
	private void verifyLogin() {
		// The stored flag is passed to ValidateUserInfoTask as its second argument, next to the
		// user.
		boolean isVerifyLogin = (Boolean) settings.get("is.verify.login", Boolean.valueOf(false), Types.BOOLEAN);
		ValidateUserInfoTask verifyLoginTask = new ValidateUserInfoTask(this, false);
		verifyLoginTask.setSuccessCallback(new SuccessCallback() {
			@Override
			public void onSuccess(Result result) {
				// A true result object means the stored login is no longer valid. The dialog
				// clears the saved password, resets "has_logined.state" and leaves for the login
				// screen.
				if ((Boolean) result.getObject()) {
					loginCheckDialog = new AlertDialog.Builder(FrameActivity.this)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 清除保存的用户密码并且跳转至登录页面
						    getLoginedUser().setPassword("");
							LoginUserStore.saveLastLoginUser(FrameActivity.this, loginedUser);
							settings.put("has_logined.state", false, Types.BOOLEAN);
							goToLogin();
						}
					}).setTitle("提示").setMessage(result.getMessage() + "，请重新登录").setCancelable(false).create();
					loginCheckDialog.show();
				}
			}
		});
		verifyLoginTask.execute(new KeyValuePair(getLoginedUser()), new KeyValuePair(Boolean.valueOf(isVerifyLogin)));
	}
	
	/**
	 * 提示安装新版本时的版本公告
	 */
	private void showNewInstallTip() {
		// Defaults to true and is cleared right after the dialog is shown, so the notice appears
		// once until the flag is reset.
		boolean isFirstInstallNewVersion = (Boolean)settings.get("new.install.login", Boolean.valueOf(true), Types.BOOLEAN);
		if(isFirstInstallNewVersion){
			DialogUtils.showDialog(this, "温馨提示" , NoticeUtils.getNoticeText("new.install.login"), "确定", null);
			settings.put("new.install.login", false, Types.BOOLEAN);
		}
	}

	/**
	 * Finishes this activity after starting LoginActivity, so this screen is not left underneath
	 * it.
	 */
	private void goToLogin() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.setClass(FrameActivity.this, LoginActivity.class);
		startActivity(intent);

		FrameActivity.this.finish();
	}

	/**
	 * 初始化tab
	 */
	private void initTabs() {
		tabButtons = new RadioButton[4];
		tabButtons[0] = (RadioButton) findViewById(R.id.tabbtn1);
		tabButtons[1] = (RadioButton) findViewById(R.id.tabbtn2);
		tabButtons[2] = (RadioButton) findViewById(R.id.tabbtn3);
		tabButtons[3] = (RadioButton) findViewById(R.id.tabbtn4);
		// setup must run before addTab; fragments are placed into R.id.contentLayout. Each tab
		// uses its index as both tag and indicator text.
		tabHost.setup(this, this.getSupportFragmentManager(), R.id.contentLayout);
		for (int i = 0, len = fragmentClasses.length; i < len; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(i)).setIndicator(String.valueOf(i));
			tabHost.addTab(tabSpec, fragmentClasses[i], null);
		}

		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button sets the title and header colour and switches the tab host to the
				// matching index from fragmentClasses.
				switch (checkedId) {
				case R.id.tabbtn1:
					titleView.setText("和教育");
					frameHead.setBackgroundResource(R.color.color_head_bg);
					tabHost.setCurrentTab(0);
					break;
				case R.id.tabbtn2: // 学习
					titleView.setText("学习");
					frameHead.setBackgroundResource(R.color.color_head_bg);
					tabHost.setCurrentTab(1);
					break;
				case R.id.tabbtn3: // 活动
					titleView.setText("活动");
					frameHead.setBackgroundResource(R.color.color_head_bg);
					tabHost.setCurrentTab(2);
					break;
				case R.id.tabbtn4: // 我
					// The fourth tab needs a login; without one the activity goes to the login
					// screen and finishes instead of switching tabs.
					if (LoginUserStore.isLoggedIn(FrameActivity.this)) {
						titleView.setText("我");
						frameHead.setBackgroundResource(R.color.color_head_bg);
						tabHost.setCurrentTab(3);
					} else {
						FrameActivity.this.goToLogin();
					}
					break;
				default:
					break;
				}
			}
		});

		// Checking the first button fires the listener above, so the first tab and its title are
		// selected at startup.
		tabButtons[0].setChecked(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		String fromWhere = intent.getStringExtra("fromWhere");
		// The extra is removed after use so later resumes do not refresh the chat badge again.
		// onNewIntent copies new extras into this intent so the check sees them.
		if ("from_chat".equals(fromWhere)) {
			showChatNotice();
			intent.removeExtra("fromWhere");
		}
	}

	private void showChatNotice() {
		refreshTabNotice(String.valueOf(0), 1);
	}
	
	/**
	 * Builds the single notification shared by new-message and chat events. Both variants use
	 * request code 0, FLAG_ONE_SHOT and the same notification id, so a new notification replaces
	 * the previous one.
	 */
	private void showNotification(int newMsgCount, boolean isMsgUnread){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		
		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_logo_sx);
		Bitmap largeIcon = ((BitmapDrawable)drawable).getBitmap(); 
		if(isMsgUnread){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			// Teachers and other users open different message activities, each receiving the count
			// as "new_msg_count".
			if (getLoginedUser().isTeacher()) {
				intent.setClass(this, TeaSaidForTeacherActivity.class);
			} else {
				intent.setClass(this, TeaSaidForParentActivity.class);
			}
			intent.putExtra("new_msg_count", newMsgCount);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			builder.setLargeIcon(largeIcon)
					.setSmallIcon(R.drawable.icon_logo_sx_notice)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle("和教育")
					.setContentText("您有未读家校信息，请到老师说查看").setTicker("您有未读家校信息，请到老师说查看")
					.setContentIntent(pendingIntent);
		}else{
			Intent intent = new Intent(this, FrameActivity.class);
			intent.putExtra("new_msg_count", newMsgCount);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_ONE_SHOT);
			builder.setLargeIcon(largeIcon)
			        .setSmallIcon(R.drawable.icon_logo_sx_notice)
			        .setWhen(System.currentTimeMillis())
					.setAutoCancel(true).setContentTitle("和教育")
					.setContentText("您有未读微消息")
					.setTicker("您有未读微消息")
					.setContentIntent(pendingIntent);
		}
		
		Notification notification = builder.build();
		// The count is shown as the notification number; chat notifications pass 0.
		notification.number = newMsgCount;
		
		// Sound defaults to on and vibration to off, while lights are always added. With default
		// settings, defaults ends up as DEFAULT_SOUND | DEFAULT_LIGHTS.
		boolean canWarnedByNewMsgSound = (Boolean)settings.get("new_msg_sound", Boolean.valueOf(true), Types.BOOLEAN);
		if(canWarnedByNewMsgSound){
			//播放新消息提示音
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		
		boolean canWarnedByNewMsgVibrate = (Boolean)settings.get("new_msg_shake", Boolean.valueOf(false), Types.BOOLEAN);
		if(canWarnedByNewMsgVibrate){
			//播放新消息震动
			notification.defaults |= Notification.DEFAULT_VIBRATE; 
		}
		
		//播放新消息闪光灯提示
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		
		notificationManager.notify(Constants.NOTIFICATION_ICON_ID, notification);
	}
	
	@Override
	protected void reportUserNumber(){
		
		// Reports the install once. The flag becomes true only when the server replies with
		// exactly "1", so a different reply or an exception retries on the next onCreate.
		boolean isUserNumAdded = (Boolean)settings.get("user.num.added", Boolean.valueOf(false), Types.BOOLEAN);
		if(!isUserNumAdded){
			//上报到服务器，自增使用本程序的用户数
			new Thread(){
				
				@Override
				public void run() {
					
					try {
						String incStatusUrl = getLoginedUser().getWebsiteConfig().getBaseUrl();
						String adporse = "android";
						String adptype = "addAndroidUserNum";
						String key = "key=YOUR_API_KEY";
						String fullUrl = incStatusUrl + "/" + adporse + "/" + adptype + ".htm?" + key;
						String content = HttpUtil.fetchUrl(fullUrl, 5000, 5000);
						LogUtils.debug("sxzy", "[" + content + "]");
						if("1".equals(content)){//同步成功
							settings.put("user.num.added", true, Types.BOOLEAN);
							LogUtils.debug("sxzy", "通知服务器使用本程序的用户数+1成功");
						}else{
							LogUtils.debug("sxzy", "通知服务器使用本程序的用户数+1失败");
						}
					} catch (Exception e) {
						LogUtils.error("sxzy", "通知服务器使用本程序的用户数+1失败" + e.getMessage());
					}
				}
				
			}.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 4 here are matched by the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, 0, "退出登录");
		menu.add(Menu.NONE, 2, 0, "设置");
		menu.add(Menu.NONE, 3, 0, "关于");
		menu.add(Menu.NONE, 4, 0, "退出程序");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			//退出登录
			SessionManager.get(this).logoutAndRedirect(getLoginedUser());
			break;
		case 2://设置
			Intent intent = new Intent();
			intent.setClass(FrameActivity.this, SettingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			break;
		case 3:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("关于");

			builder.setMessage("和教育Android版V" + versionInfo.getVersionName() + "\n\n2014-2019 (c) 示例公司版权所有");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case 4: // 退出程序
			// Exit uses the same silent logout as the second call in finishWithAnimation.
			SessionManager.get(this).logoutSilently(getLoginedUser());
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finishWithAnimation() {
		// First call shows a toast and arms exitPending; a second call within 2000 ms logs out
		// silently, and after the delay the flag resets to false.
		if (exitPending) {
			SessionManager.get(this).logoutSilently(loginedUser);
		} else {
			ToastHelper.showShortToast(getApplicationContext(), "再按一次退出程序!");
			exitPending = true;
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2 * 1000L);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dialogs still showing are dismissed so none stays attached to a destroyed activity.
		if (kickedOutDialog != null && kickedOutDialog.isShowing()) {
			kickedOutDialog.dismiss();
		}
		if (loginCheckDialog != null && loginCheckDialog.isShowing()) {
			loginCheckDialog.dismiss();
		}
		
		//解绑微信消息接收广播
		ReceiverUtils.unregisterReceiver(this, weixinMsgReceiver);
		
		//解绑定头像修改广播
		ReceiverUtils.unregisterReceiver(this, headIconReceiver);
		
		//解绑网络状态接收广播
		ReceiverUtils.unregisterReceiver(this, networkReceiver);

		//解绑新消息接收广播
		ReceiverUtils.unregisterReceiver(this, newMsgReceiver);
		
		//解绑踢人下线广播
		ReceiverUtils.unregisterReceiver(this, kickedOutReceiver);

		// Stops both services started by this activity and disposes the shared message client.
		stopService(new Intent(this, LocalService.class));
		stopService(new Intent(this, ColumnCheckService.class));

		MessageClient.getInstance().dispose();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Copies the new extras into the stored intent, so onResume can read "fromWhere" from
		// getIntent().
		getIntent().putExtras(intent); // 必须执行这句，否则getIntent()获得的还是老的
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 2 is the phone-state request from onCreate and registerReceivers. On grant it
		// stores the IMEI and, for isHjyUser() users, runs initPush and startWeixinSync.
		if(requestCode == 2){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission granted,get the IMEI
				String imei = DeviceInfo.getInstance(this).getImei();
				if (!StringUtils.isEmpty(imei) && !imei.matches("[0]+")) {
					LoginedUser loginedUser = getLoginedUser();
					loginedUser.setImei(imei); // 设置为设备唯一标识
					loginedUser.setAppVersion(versionInfo.getVersionName());
					LoginUserStore.saveLastLoginUser(this, loginedUser);// 更新user信息
				}
				
				if(getLoginedUser().isHjyUser()){
					initPush();
					// 微信消息
					startWeixinSync();
				}
			} else {
				// Permission Denied
				if(getLoginedUser().isHjyUser()){
					initPush();
					
					ToastHelper.showLongToast(this, "您拒绝了读取手机信息的权限,请手动开启权限，否则应用无法正常使用，无法积分！");
				}
			}
		}else if(requestCode == 9){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				String shareImagePath = StoragePaths.imagesPath + "icon_logo_sx.jpg";
				ImageUtils2.saveBitmap(this, ImageUtils.decodeRawResource(this, R.drawable.icon_logo_sx), shareImagePath);
				settings.put("new_share_logo", false, Types.BOOLEAN);
			}else{
				ToastHelper.showLongToast(this, "您拒绝了SDCard存储权限,请手动开启，否则会导致功能不可用");
			}
		}
	}

} // end class
