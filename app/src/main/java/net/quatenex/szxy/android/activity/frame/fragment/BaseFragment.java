/*
 * Base fragment that keeps one logged-in user shared by all fragments and logs page visibility.
 * Visibility goes to both MobclickAgent and OTSEngine, keyed by the concrete subclass's simple
 * name. setLoginedUser replaces the cached user for every instance. getLoginedUser loads from
 * LoginUserStore only while that cache is null. startActivity adds a slide transition to each
 * launch.
 */
package net.quatenex.szxy.android.activity.frame.fragment;

import android.content.Intent;

import com.chinamobile.ots.eventlogger.OTSEngine;
import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.mcall.CallFragment;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.resourse.module.ActivityModuleResource;

public class BaseFragment extends CallFragment {

	/**
	 * Static and volatile, so a user set on one thread is seen by every fragment instance.
	 */
	private static volatile LoginedUser loginedUser;
	
	public static void setLoginedUser(LoginedUser loginedUser) {
		BaseFragment.loginedUser = loginedUser;
	}
	
	protected LoginedUser getLoginedUser() {
		// The store is read only while the cache is null; once set, the value is kept until
		// setLoginedUser replaces it.
		if(loginedUser == null) {
			loginedUser = LoginUserStore.getLastLoginUser(getActivity());
		}
		
		return loginedUser;
	}
	
	protected LoginedUser getCurrentUser() {
		return getLoginedUser();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		HashMap<String, String> eventLoggerContentValues = new HashMap<String, String>();
		eventLoggerContentValues.put("EVENT_LOG_TYPE", "TYPE_PAGE");
		// EVENT_NAME is looked up by the subclass's simple name, so a fragment must be registered
		// in that map to get a module name.
		eventLoggerContentValues.put("EVENT_NAME", ActivityModuleResource.getFragment2ModuleNameMap().get(getClass().getSimpleName()));
		eventLoggerContentValues.put("EVENT_TAG", getClass().getSimpleName());
		eventLoggerContentValues.put("PAGE_EVENT_TYPE", PageEvent.Values.VALUE_PAGE_RESUME);
		OTSEngine.addEventLogger(eventLoggerContentValues);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		
		// Runs after super.startActivity so the transition applies to the launch that was just
		// made.
		getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the page opened in onResume, using the same simple-name key.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		HashMap<String, String> eventLoggerContentValues = new HashMap<String, String>();
		eventLoggerContentValues.put("EVENT_LOG_TYPE", "TYPE_PAGE");
		eventLoggerContentValues.put("PAGE_EVENT_TYPE", PageEvent.Values.VALUE_PAGE_PAUSE);
		eventLoggerContentValues.put("EVENT_NAME", ActivityModuleResource.getFragment2ModuleNameMap().get(getClass().getSimpleName()));
		eventLoggerContentValues.put("EVENT_TAG", getClass().getSimpleName());
		OTSEngine.addEventLogger(eventLoggerContentValues);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

}
