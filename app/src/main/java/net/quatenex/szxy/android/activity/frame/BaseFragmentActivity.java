/*
 * Base for fragment activities that registers each instance with ActivityCloser from creation to
 * destruction and shares one notification manager and one cached logged-in user across all
 * subclasses through static fields. Starting another activity slides in from the right, and the
 * back key or finishWithAnimation slides out to the right. Subclasses may call reportUserNumber,
 * which posts once to the server on a background thread and only stops reporting after a success.
 * Resume and pause are forwarded to the analytics agent.
 */
package net.quatenex.szxy.android.activity.frame;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.mcall.CallFragmentActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.config.ActivityCloser;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

public abstract class BaseFragmentActivity extends CallFragmentActivity{

	public static NotificationManager notificationManager;

	/**
	 * Volatile because it is written from any activity and read on other threads; it stays null
	 * until set or lazily loaded.
	 */
	protected static volatile LoginedUser loginedUser;

	public static void setLoginedUser(LoginedUser loginedUser) {
		BaseFragmentActivity.loginedUser = loginedUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 丢弃已保存的fragment状态，避免重建时恢复旧的fragment */
		if (savedInstanceState != null) {
			// Removing this key before super.onCreate stops the FragmentManager restoring old
			// fragments, so subclasses must add theirs again.
			savedInstanceState.remove("android:support:fragments");
		}

		super.onCreate(savedInstanceState);
		ActivityCloser.register(this);
		// Each new activity overwrites this shared field.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	protected LoginedUser getLoginedUser() {
		if (loginedUser == null) {
			loginedUser = LoginUserStore.getLastLoginUser(this);
		}

		return loginedUser;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithAnimation();
			return true;
		}
		// Other keys return false without calling super, so they are reported as unhandled.
		return false;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}

	public void finishWithAnimation() {
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCloser.unregister(this);
	}

	/******************************************************** 统计用户数量 ***********************************************************/

	/**
	 * 上报用户数（上报成功后本设备不再上报）
	 */
	protected void reportUserNumber() {
		final PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
		// Defaults to false, so a device with no stored flag reports.
		boolean contain = (Boolean) preferenceStore.get("user.num.added",false,Types.BOOLEAN);
		if(!contain){
			new Thread(){
				public void run() {
					try {
						// Runs off the main thread, so a lazy user load in getLoginedUser also
						// happens here.
						String url = getLoginedUser().getWebsiteConfig().getBaseUrl() + "/android/addAndroidUserNum.htm?key=YOUR_API_KEY";
						String flag = HttpUtil.post(url, new HashMap(), 5000, 5000); 
						LogUtils.debug("sxzy", "[" + flag + "]");
						//服务器返回 1 表示成功
						if("1".equals(flag)){
							// Only a body of exactly "1" sets the flag; any other reply or an
							// IOException leaves it unset, so the next call retries.
							preferenceStore.put("user.num.added",true,Types.BOOLEAN);
							LogUtils.debug("sxzy", "通知服务器使用本程序的用户数+1成功");
						}else{
							LogUtils.debug("sxzy", "通知服务器使用本程序的用户数+1失败");
						}
					} catch (IOException e) {
						LogUtils.error("sxzy", "通知服务器使用本程序的用户数+1失败" + e.getMessage());
					} 
				}
			}.start();
		}
	}
	
	/**
	 * 统计页面在手机上的停留时间
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the agent can time the stay between the two calls.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
