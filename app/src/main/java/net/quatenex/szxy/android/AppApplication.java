/*
 * Sets up the Android app process. On creation it configures and initializes the XYSDK, switches
 * off the IPv6 preference, forces Simplified Chinese resources, and initializes the database,
 * image loaders and display settings. Last, it installs a global crash handler. On a crash, the
 * handler logs the error, sends the stack trace to the region's error endpoint unless in dev mode,
 * shows a toast, waits, then kills the process. The static instance gives other code access to the
 * Application object once onCreate has run.
 */
package net.quatenex.szxy.android;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;

import com.talrorel.school.add.xxt.jar.XYSDK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.andframe.bigapple.io.IOUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.util.DisplayConfigs;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.ImageLoader2;
import net.quatenex.szxy.android.util.ImageLoaderUtils;
import net.quatenex.szxy.android.util.LogUtils;

public class AppApplication extends Application {

	/**
	 * Null until onCreate runs.
	 */
	private static AppApplication instance;

	/**
	 * Kept so a crash that handleException declines can still be passed to the platform's handler.
	 */
	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

	public AppApplication() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		//AppSDK初始化
		XYSDK.CONFIG_SERVER_URL = getString(R.string.xy_config_url);
		XYSDK.initSdk(getApplicationContext(), XYSDK.XYEnvironmentType.OFFICIAL, "23");
		
		// Makes Java networking resolve and prefer IPv4 addresses.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		Resources resources = this.getResources();
        Configuration config = resources.getConfiguration();
        // Overrides the device locale, so Simplified Chinese string resources load regardless of
        // system language.
        config.locale = Locale.SIMPLIFIED_CHINESE;
        resources.updateConfiguration(config, resources.getDisplayMetrics()); 

		DBHelper.init(10, "szxy", this);
		LogUtils.debug("szxyApplication init");
		ImageLoader2.init(this);
		DisplayConfigs.initConfigs(this);
		ImageLoaderUtils.init(this);

		// Captured before the replacement is installed at the end of onCreate; reading it later
		// would return the custom handler itself.
		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, final Throwable ex) {
				// handleException returns false only for a null throwable, so the default handler
				// runs only in that case; every real exception ends in the process being killed.
				if (!handleException(ex) && defaultUncaughtExceptionHandler != null) {
					defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
				} else {
					// 等待两秒让Toast显示完全
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						LogUtils.error(e);
					}
					// Counting the 2 seconds inside handleException, the process stays alive at
					// least 4 seconds after the toast appears.
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			}

			/**
			 * 自定义错误的处理
			 * 
			 * @param e
			 * @return true：处理了该异常信息；否则返回false
			 */
			private boolean handleException(final Throwable e) {
				// Any non-null throwable is treated as handled.
				if (e == null) {
					return false;
				}
				LogUtils.error("检测到严重错误，程序即将退出", e);

				final CountDownLatch latch = new CountDownLatch(1);

				// 使用Toast来显示异常信息
				new Thread() {
					@Override
					public void run() {
						// 发送错误日志
						StringWriter str = new StringWriter();
						// Prints the full stack trace into a string buffer so it can be posted as
						// a form field.
						PrintWriter out = new PrintWriter(str);
						e.printStackTrace(out);
						out.flush();
						IOUtils.closeQuietly(out);

						WebsiteConfigs websiteConfigs = new WebsiteConfigs();
						String regionId = ApplicationConfigHelper.getCustomEdition();
						WebsiteConfig websiteConfig = websiteConfigs.findConfig(regionId);
						Map<String, String> paramsMap = new HashMap<String, String>();
						// The stack trace text is sent under the "username" key.
						paramsMap.put("username", str.getBuffer().toString());
						// Nothing is posted in dev mode or when no site config matches the custom
						// edition id.
						if (!ApplicationConfigHelper.isDevMode() && websiteConfig != null) {
							HttpUtil.postWithKey(websiteConfig.getEtohUrl() + "/android/recordError.htm", paramsMap, "");
						}

						// A Toast needs a Looper on the calling thread, and this worker thread has
						// none by default.
						Looper.prepare();
						ToastUtils.displayTextLong(getApplicationContext(), "很抱歉,程序出现异常,即将退出,请重启");
						// Releases the crashing thread only after the toast has been requested; if
						// the post above throws, the latch never counts down and await blocks.
						latch.countDown();
						// Keeps this thread running its message loop so the toast can actually
						// display before the process is killed.
						Looper.loop();

					}
				}.start();

				// 等待发送完成，退出程序
				try {
					// Blocks the crashing thread until the worker has posted the log and shown the
					// toast.
					latch.await();
					// 等待两秒让Toast显示完全
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					LogUtils.error(e1);
				}

				return true;
			}
		};

		// 初始化ImageLoader
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.img_photo_deafult)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_photo_deafult)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.build();

		// The disc cache limit is 50 * 1024 * 1024 = 52,428,800 bytes, with a limit of 10 cached
		// files.
		ImageLoaderConfiguration config1 = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).discCacheSize(50 * 1024 * 1024)
				// 50 Mb sd卡(本地)缓存的最大值
				.discCacheFileCount(10)
				// 缓存的文件数量
				.writeDebugLogs()
				.build();
		
		// 初始化ImageLoader
		ImageLoader.getInstance().init(config1);

		// Installed after every other initialization step, so a failure earlier in onCreate goes
		// to the previous handler.
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

	}

	/**
	 * Returns null if called before the platform has run onCreate.
	 */
	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTerminate() {
		LogUtils.debug("szxyApplication onTerminate");
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

}
