/*
 * Handles taps on a module list: it reads the tapped row's ModuleType from the row view's tag,
 * records the tap for the logged-in user through ModuleMiningModel, then opens one of three
 * screens with a slide-in-from-right animation. A tag matching none of the three cases is still
 * recorded but opens nothing.
 */
package net.quatenex.szxy.android.listener.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.WebViewActivity;
import net.quatenex.szxy.android.activity.mainPage.ZxhdActivity;
import net.quatenex.szxy.android.activity.sx.CPListViewActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.SmsType;
import net.quatenex.szxy.android.model.ModuleMiningModel;

public class ParadiseListViewItemClickListener implements AdapterView.OnItemClickListener {

	private final LoginedUser loginedUser;

	private final Activity context;

	public ParadiseListViewItemClickListener(final Activity context, final LoginedUser loginedUser) {
		this.loginedUser = loginedUser;
		this.context = context;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The cast relies on the adapter having set each row view's tag to a ModuleType; any other
		// tag type throws ClassCastException, and a null tag matches no branch.
		final ModuleType moduleType = (ModuleType) view.getTag();

		final Intent intent = new Intent();

		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		// Recording runs before any branch, so every tap is counted, including taps that open no
		// screen.
		ModuleMiningModel.instance(context).addMpModuleMining(moduleType, loginedUser);
		// These are separate if statements, but one enum value can equal at most one constant, so
		// at most one activity starts per tap.
		if (moduleType == ModuleType.SYCHRONOUS_CLASSROOM) {
			intent.setClass(context, WebViewActivity.class);
			// The page address is fixed here and handed over under the "webUrl" extra key.
			intent.putExtra("webUrl", "http://203.0.113.1/toWapIndex.action");
			context.startActivity(intent);
			// This call comes after startActivity so that the custom animation applies to the
			// transition just started.
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		
		// 教育功能页面-教育梦报编辑版
		if (moduleType == ModuleType.EDUCATION_MOBULE_NEWS) {
			intent.setClass(context, CPListViewActivity.class);
			// The numeric value of SmsType.CPMMSPAPER is passed under CPListViewActivity's own
			// CP_MMS_TYPE key.
			intent.putExtra(CPListViewActivity.CP_MMS_TYPE, SmsType.CPMMSPAPER.getValue());
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		
		// 教育功能页面-校园动态编辑版
		if(moduleType == ModuleType.EDUCATION_DYNAMIC){
			// This screen is started without any extras.
			intent.setClass(context, ZxhdActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
	}
}
