package net.quatenex.szxy.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.login.WelcomeActivity;
import net.quatenex.szxy.android.task.TokenTask;
import net.quatenex.szxy.android.column.task.LayoutTask;
import net.quatenex.szxy.android.column.task.LayoutTask2;
import net.quatenex.szxy.android.dao.ColumnDao;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.WebsiteConfigDao;
import net.quatenex.szxy.android.dialog.UpdateDialog;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.SessionManager;
import net.quatenex.szxy.android.helper.TokenHelper;
import net.quatenex.szxy.android.config.ActivityCloser;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.menu.module.MenuModules;
import net.quatenex.szxy.android.service.UpdateService;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.StringHelper;
import net.quatenex.szxy.android.util.ThreadPools;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.PermissionUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Each screen switch runs on a ThreadPools thread and waits on this activity's monitor, so the
 * splash stays up while an update prompt is open.
 */
public class Main extends BaseActivity {
	@InjectView(R.id.textViewAppNameVersion)
	private TextView appNameVersionText;
	@InjectView(R.id.textViewInit)
	private TextView initStatusText;
	@InjectView(R.id.textViewCopyright)
	private TextView copyrightText;
	@InjectView(R.id.mainPic)
	private ImageView mainPicView;
	private PreferenceStore prefs;
	private AppVersionInfo versionInfo;
	private UpdateDialog updateDialog;
	private AlertDialog alertDialog;
	private String newVersionName;
	private String newUpdateTime;
	private String newDownloadUrl;
	private String newUpdateText;
	/**
	 * Set just before the update dialog is shown and cleared by notifyUpdateFinished;
	 * startActivityWhenIdle loops on it while holding this activity's monitor.
	 */
	public static volatile boolean updateInProgress;
	private final Handler handler = new Handler();

	/**
	 * Stays -1 when the server reply is missing or its versionCode can't be parsed, so the check
	 * against the local code fails and no update is offered.
	 */
	private int newVersionCode = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		prefs = PreferenceStore.getInstance(this);
		versionInfo = AppVersionInfo.getInstance(this);
		appNameVersionText.setText("和教育 V" + versionInfo.getVersionName());
		copyrightText.setText("Copyright © 2014-2019 (c) 示例通信版权所有.");

		// 加载启动图
		this.loadInitImage();

		// In release mode the SDKs start even if the signature check fails; otherwise a failed
		// check shows only a non-cancelable dialog whose button finishes the activity.
		boolean verifySuccess = checkSignature(this);

		if (LoginUserStore.isReleaseMode() || verifySuccess) {
			initSdks();

			// 检查版本
			if (!ContextUtils.hasNetwork(this)) {
				// Without a network the version check and navigateNext are both skipped, so a
				// first install or a saved login still leads to the login screen after two
				// seconds.
				ToastUtils.displayTextShort(this, "当前无网络连接，请先设置网络");
				startActivityDelayed(LoginActivity.class, 2000);
			} else {
				// 启动新线程检测版本
				final Thread localThread = new Thread(new VersionChecker());
				localThread.start();
			}
		} else {
			alertDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle("系统提示").setMessage("应用签名验证失败").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Main.this.finish();
				}
			}).create();
			alertDialog.show();
		}
	}

	private void initSdks() {
		MobSDK.init(this);
		// The push service is started with a different key for debug and release builds.
		if (LoginUserStore.isDebugMode()) {
			PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_DEBUG_API_KEY");
		} else {
			PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_RELEASE_API_KEY");
		}
	}

	/**
	 * @description: 签名校验
	 */
	public static boolean checkSignature(Context context) {
		//正式签名校验
		try {
			// Only the first signing certificate is hashed; its SHA digest is Base64-encoded, and
			// the DEFAULT flag adds a trailing newline, so the constant compared below ends with
			// "\n".
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			Signature signature = signatures[0];
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature.toByteArray());
			String signaturString = Base64.encodeToString(md.digest(), Base64.DEFAULT);

			LogUtils.debug("sxzy", "currentSignature:" + signaturString);

			return "eG75EhDqUtqu64XtU+fcOiYOvqU=\n".equals(signaturString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		super.onOrientationChanged(orientation);
		// Rebuilds the update dialog from the values VersionChecker stored in the fields.
		showUpdateDialog(newVersionName, newDownloadUrl, newUpdateText, newUpdateTime);
	}

	@Override
	public void onMessage(String action) {
		super.onMessage(action);
		// Any message delivered through BaseActivity ends the splash by choosing the next screen.
		navigateNext();
	}

	private void navigateNext() {
		long start = System.currentTimeMillis();
		long left = 2000 - (System.currentTimeMillis() - start);
		left = left < 0 ? 0 : left;

		// The new-install flag is cleared at once, so the welcome screen appears only on the first
		// launch that gets here.
		if ((Boolean) prefs.get("new.install", true, Types.BOOLEAN)) {
			prefs.put("new.install", false, Types.BOOLEAN);
			startActivityDelayed(WelcomeActivity.class, left);
		} else {
			boolean hasLogined = (Boolean) prefs.get("has_logined.state", false, Types.BOOLEAN);

			LoginedUser loginedUser = LoginUserStore.getLastLoginUser(this);

			// Auto-login needs both the stored logged-in flag and a saved user; the session is
			// opened right away, while the screen change waits for the scheduled delay and for any
			// open update prompt.
			if (hasLogined && loginedUser != null) {
				LogUtils.info("sxzy", "自动登录操作....");
				startActivityDelayed(FrameActivity.class, 2000);
				SessionManager.get(this).onLogin(loginedUser);
			} else {
				startActivityDelayed(LoginActivity.class, 2000);
			}
		}
	}

	/**
	 * Runs on the VersionChecker thread, so every UI change is posted to the handler; it returns
	 * true only when the download gave non-empty text.
	 */
	private boolean updateDbConfig(final String downloadUrl) {
		LogUtils.info("sxzy", "开始从服务器更新数据库配置");

		handler.post(new Runnable() {

			@Override
			public void run() {
				initStatusText.setText("更新数据库配置");
			}
		});

		String str = null;
		try {
			str = HttpUtil.get(downloadUrl, 8000, 10000);
		} catch (Exception e) {
			LogUtils.error("sxzy", "获取配置更新信息失败");
			handler.post(new Runnable() {

				@Override
				public void run() {
					ToastUtils.displayTextShort(Main.this, "获取配置更新信息失败");
				}
			});
		}

		if (!Validators.isEmpty(str)) {
			// Blank lines and lines starting with "#" are skipped, and a line is kept only if it
			// splits into more than six comma fields: "a,b,c,d,e,f,g" gives seven and is kept, a
			// six-field line is dropped.
			String[] configArr = StringUtils.split(str, "\n");

			List<WebsiteConfig> websiteConfigs = new ArrayList<WebsiteConfig>();
			for (String config : configArr) {
				if (StringUtils.isEmpty(config)) {
					continue;
				}
				if (!config.startsWith("#")) {
					if (config.split(",").length > 6) {
						websiteConfigs.add(new WebsiteConfig(config.split(",")));
					}
				}
			}

			WebsiteConfigDao dao = new WebsiteConfigDao();
			// The table is cleared before the insert, so a non-empty reply with no valid lines
			// still leaves it empty.
			dao.deleteAll();
			dao.insertConfigs((websiteConfigs.toArray(new WebsiteConfig[websiteConfigs.size()])));

			handler.post(new Runnable() {

				@Override
				public void run() {
					initStatusText.setText("更新数据库配置成功");
				}
			});
			return true;
		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					ToastUtils.displayTextShort(Main.this, "获取配置更新信息失败");
				}
			});
			return false;
		}
	}

	/**
	 * Runs off the main thread and ends on one of two paths: it posts the update prompt, or it
	 * calls navigateNext directly.
	 */
	class VersionChecker implements Runnable {

		@Override
		public void run() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					initStatusText.setText("检查版本更新...");
				}
			});

			String str = null;
			try {
				str = HttpUtil.get(LoginUserStore.getUpdateUrl(), 5000, 5000);
			} catch (Exception e) {
				LogUtils.error("sxzy", "获取版本更新信息失败");
			}

			if (!Validators.isEmpty(str)) {
				ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(str.getBytes());
				Properties localProperties = new Properties();
				try {
					// Properties.load reads the stream as ISO 8859-1, so UTF-8 values arrive
					// garbled; decodeUtf8Text repairs the two text fields below.
					localProperties.load(localByteArrayInputStream);
				} catch (IOException e) {
					LogUtils.error("sxzy", e.getMessage());
				}

				try {
					newVersionCode = Integer.valueOf(localProperties.getProperty("versionCode"));
				} catch (NumberFormatException e) {
					LogUtils.error("sxzy", e.getMessage());
				}
				newVersionName = localProperties.getProperty("versionName");
				newUpdateTime = localProperties.getProperty("updateTime");
				newDownloadUrl = decodeUtf8Text(localProperties.getProperty("downloadUrl"));
				newUpdateText = decodeUtf8Text(localProperties.getProperty("updateText"));

				int newSecondVersionCode = -1;
				try {
					// A missing key makes Integer.valueOf throw NumberFormatException, leaving -1,
					// which never exceeds the local secondary code.
					newSecondVersionCode = Integer.valueOf(localProperties.getProperty("secondaryVersionCode"));
				} catch (NumberFormatException e) {
					LogUtils.error("sxzy", e.getMessage());
				}

				LogUtils.info("sxzy", "服务器上取得主版本号：" + newVersionCode + "，次版本号:" + newSecondVersionCode);
				LogUtils.info("sxzy", "本地主版号：" + versionInfo.getVersionCode() + "，次版本号:" + versionInfo.getSecondaryVersionCode());
				// 判断次版本更新数据
				if (newSecondVersionCode > versionInfo.getSecondaryVersionCode()) {
					// 更新数据库配置，成功后才更新到共享参数
					if (updateDbConfig(getText(R.string.dbconfig_update_url).toString())) {
						// The new secondary code is saved only after the configuration table was
						// replaced, so a failed download is retried on the next launch.
						prefs.put("szxy.secondaryVersionCode", newSecondVersionCode, Types.INTEGER);
					}
				}

				// 判断主版本
				if (newVersionCode > versionInfo.getVersionCode() && !StringUtils.isEmpty(newDownloadUrl)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 检查文件存储权限
							boolean hasPermission = PermissionUtils.requestPermission(Main.this, "android.permission.WRITE_EXTERNAL_STORAGE", 9);
							// If permission is not granted yet, no dialog is shown and navigation
							// is left to whatever follows the permission request.
							if (hasPermission) {
								showUpdateDialog(newVersionName, newDownloadUrl, newUpdateText, newUpdateTime);
							}
						}
					});
				} else {
					navigateNext();
				}
			} else {
				navigateNext();
			}
		}
	}

	/**
	 * Both buttons dismiss the dialog, call navigateNext and then clear updateInProgress. The
	 * pending screen switch then stops waiting and starts once its delay has passed.
	 */
	private void showUpdateDialog(final String newVersionName, final String downloadUrl, String newUpdateText, String updateTIme) {
		LogUtils.info("sxzy", "检查到新版本，提示升级");

		updateDialog = new UpdateDialog(this, R.style.DownloadApkDialog, "山西和教育", newVersionName, updateTIme, newUpdateText);
		Window localwindow = updateDialog.getWindow();
		localwindow.clearFlags(2);
		localwindow.setGravity(Gravity.CENTER);

		// 点击确认更新
		updateDialog.setUpdateListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateDialog.dismiss();
				// 启动更新服务
				Intent localIntent = new Intent(Main.this, UpdateService.class);
				localIntent.setFlags(262144);
				// UpdateService receives the download URL under this extra key.
				localIntent.putExtra("Key_Down_Url", downloadUrl);
				startService(localIntent);
				navigateNext();
				notifyUpdateFinished();
			}
		});

		// 点击取消更新
		updateDialog.setCancelListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateDialog.dismiss();
				navigateNext();
				notifyUpdateFinished();
			}
		});

		// Set before the dialog appears, so a screen switch scheduled meanwhile blocks until a
		// button is pressed.
		updateInProgress = true;
		initStatusText.setText("检测到新版本");
		updateDialog.show();
	}

	private void startActivityDelayed(final Class<?> activity, long delay) {
		ThreadPools.schedule(new Runnable() {
			@Override
			public void run() {
				startActivityWhenIdle(activity);
			}
		}, delay);
	}

	/**
	 * Runs on a pool thread and holds this activity's monitor while it waits; the loop rechecks
	 * the flag after every wake-up, interrupt or spurious return.
	 */
	private synchronized void startActivityWhenIdle(Class<?> activity) {
		while (updateInProgress) {
			try {
				wait();
			} catch (InterruptedException e) {
				LogUtils.error("sxzy", e.getMessage());
			}
		}
		Intent intent = new Intent();
		intent.setClass(this, activity);
		// SINGLE_TOP keeps a second request from stacking a duplicate when the target is already
		// on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Must be called while holding the same monitor that startActivityWhenIdle waits on; notify
	 * wakes one waiting screen switch.
	 */
	public synchronized void notifyUpdateFinished() {
		updateInProgress = false;
		notify();
	}

	/**
	 * Turns each char back into the byte it came from under ISO 8859-1, then decodes those bytes
	 * as UTF-8. Empty or null input is returned unchanged.
	 */
	private String decodeUtf8Text(String text) {
		if (StringUtils.isEmpty(text)) {
			return text;
		}
		byte[] textData = StringHelper.encodeToBytes(text, "iso8859-1");
		return StringHelper.decodeBytes(textData, "utf-8");
	}

	@Override
	protected void onDestroy() {
		// Dismissing open dialogs here keeps their windows from outliving the activity.
		if (updateDialog != null) {
			updateDialog.dismiss();
		}
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		ActivityCloser.unregister(this);
		super.onDestroy();
	}

	private void loadInitImage() {
		final ImageLoader imageLoader = ImageLoader.getInstance();
		final String userId;
		if (LoginUserStore.isLoggedIn(this)) {
			userId = this.getCurrentUser().getUserId();
		} else {
			// A fixed id stands for a guest, so guests share one set of cached columns and check
			// times.
			userId = "0000000000";
		}

		ColumnDao columnDao = DaoRegistry.getColumnDao();
		List<Column> initColums = columnDao.loadColumnsByModule(ColumnTypeEnum.APP_INIT_IMAGE.getImageCode(), userId);
		// 启动栏目为空，说明没有初始化栏目列表
		List<Column> column = columnDao.loadColumnsByUser(userId);
		String imageUrl = "";
		if (!Validators.isEmpty(initColums)) {
			Column initColumn = initColums.get(0);
			if (initColumn != null) {
				imageUrl = initColumn.getImageUrl();
			}
		}

		// If the user already has cached columns, the cached launch image or the default is shown
		// now, and a layout refresh happens only on a timer; otherwise LayoutTask2 fetches columns
		// first and picks the image when it succeeds.
		if (!Validators.isEmpty(column)) {
			if (Validators.isEmpty(imageUrl)) {
				mainPicView.setBackgroundResource(R.drawable.init_bg);
			} else {
				imageLoader.displayImage(imageUrl, mainPicView);
			}

			// 距上次检查超过间隔时刷新配置
			String checkTimeStr = (String) PreferenceStore.getInstance(this).get(("layout_json_check_time" + userId), "", Types.STRING);
			// With no stored check time the check time is now, so only release mode triggers a
			// refresh; with a time stored 10 minutes ago, the gap of more than 3 minutes triggers
			// one.
			Date checkTime = StringUtils.isEmpty(checkTimeStr) ? new Date() : DateUtils2.parseSecond(checkTimeStr);
			if (LoginUserStore.isReleaseMode() || DateUtils2.minutesBetween(new Date(), checkTime) > 3) {
				if (!LoginUserStore.isLoggedIn(this)) {
					syncLayoutConfig(null, userId);
				} else {
					final LoginedUser user = this.getCurrentUser();
					// 先获取token
					String token = TokenHelper.getToken(this, user);
					// A cached token is used directly; otherwise TokenTask fetches one and the
					// same sync runs from its success callback.
					if (!StringUtils.isEmpty(token)) {
						user.setToken(token);
						syncLayoutConfig(user, userId);
					} else {
						TokenTask callback = new TokenTask(this, false);
						callback.setSuccessCallback(new SuccessCallback() {
							@Override
							public void onSuccess(Result result) {
								user.setToken((String) result.getValue());
								syncLayoutConfig(user, userId);
							}
						});
						callback.execute(new KeyValuePair(user));
					}
				}
			}
		} else {
			if (!LoginUserStore.isLoggedIn(this)) {
				loadInitImageFromColumns(null, userId);
			} else {
				final LoginedUser user = this.getCurrentUser();
				// 先获取token
				String token = TokenHelper.getToken(this, user);
				if (!StringUtils.isEmpty(token)) {
					user.setToken(token);
					loadInitImageFromColumns(user, userId);
				} else {
					TokenTask callback = new TokenTask(this, false);
					callback.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(Result result) {
							user.setToken((String) result.getValue());
							loadInitImageFromColumns(user, userId);
						}
					});
					callback.execute(new KeyValuePair(user));
				}
			}
		}
	}

	/**
	 * Sends the stored per-module hashes together with the app version and the user, who is null
	 * for guests.
	 */
	private void syncLayoutConfig(final LoginedUser user, final String userId) {
		Map<String, String> hashMap = DaoRegistry.getModuleHashDao().loadModuleHashes(MenuModules.getAllColumnTypes(), userId);

		String version = AppVersionInfo.getInstance(this).getVersionName();
		LayoutTask layoutTask = new LayoutTask(this, false);
		layoutTask.setSuccessCallback(new SuccessCallback() {
			@Override
			public void onSuccess(Result result) {
				// Recording the check time per user is what the three-minute gate in loadInitImage
				// reads on later launches.
				PreferenceStore.getInstance(Main.this).put(("layout_json_check_time" + userId), DateUtils2.formatMillis(new Date()), Types.STRING);
			}
		});
		layoutTask.setFailureCallback(new ErrorCallback() {
			@Override
			public void onError(Result result) {
				// On an expired-token error a new token is requested for a logged-in user, but the
				// layout sync itself is not repeated.
				if ("无效或者已过期的token值".equals(result.getMessage()) && user != null) {
					new TokenTask(Main.this, false).execute(new KeyValuePair(user));
				}
			}
		});

		layoutTask.execute(new KeyValuePair(version), new KeyValuePair(hashMap), new KeyValuePair(user), new KeyValuePair("Main"));
	}

	private void loadInitImageFromColumns(final LoginedUser user, final String userId) {
		String version = AppVersionInfo.getInstance(this).getVersionName();
		LayoutTask2 layoutTask = new LayoutTask2(this, false);
		layoutTask.setSuccessCallback(new SuccessCallback() {
			@Override
			public void onSuccess(Result result) {
				ColumnDao columnDao = DaoRegistry.getColumnDao();
				List<Column> initColums = columnDao.loadColumnsByModule(ColumnTypeEnum.APP_INIT_IMAGE.getImageCode(), userId);
				if (!Validators.isEmpty(initColums)) {
					Column initColumn = initColums.get(0);
					// After a successful load the first launch-image column decides the picture; a
					// missing column or an empty URL falls back to the default drawable.
					if (initColumn != null && !Validators.isEmpty(initColumn.getImageUrl())) {
						ImageLoader.getInstance().displayImage(initColumn.getImageUrl(), mainPicView);
					} else {
						mainPicView.setBackgroundResource(R.drawable.init_bg);
					}
				} else {
					mainPicView.setBackgroundResource(R.drawable.init_bg);
				}
			}
		});
		layoutTask.setFailureCallback(new ErrorCallback() {
			@Override
			public void onError(Result result) {
				// The default image is shown on any failure, so the splash never stays blank.
				mainPicView.setBackgroundResource(R.drawable.init_bg);
				if ("无效或者已过期的token值".equals(result.getMessage()) && user != null) {
					new TokenTask(Main.this, false).execute(new KeyValuePair(user));
				}
			}
		});

		layoutTask.execute(new KeyValuePair(version), new KeyValuePair(user), new KeyValuePair("Main"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is paired with this activity's resume and pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
