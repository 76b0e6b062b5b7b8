/*
 * Fills a list view with one row per EtohShowModule, alternating between two row layouts and
 * wiring each row's clicks. The constructor stores the host activity, the module list and the
 * logged-in user. getCount reports the list size, and getView builds each row from the module at
 * that position. A non-empty account id sends row and logo clicks to
 * EtohListViewItemClickListener; otherwise those clicks open the login screen. The detail button
 * opens HappyStudyActivity for HAPPY_STUDY modules and AppDetailActivity, with the module
 * attached, for any other module.
 */
package net.quatenex.szxy.android.adapter.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.HappyStudyActivity;
import net.quatenex.szxy.android.activity.LoginActivity;
import net.quatenex.szxy.android.activity.detail.AppDetailActivity;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.listener.impl.EtohListViewItemClickListener;

public class StudyListAdapter extends BaseAdapter {

	private List<EtohShowModule> etohShowModules;
	private LoginedUser loginedUser;
	/**
	 * Used both to inflate rows and to start activities; it must be an Activity because
	 * overridePendingTransition is called on it after each start.
	 */
	private final Activity context;

	public StudyListAdapter(Activity context, List<EtohShowModule> etohShowModules, LoginedUser loginedUser) {
		this.context = context;
		this.etohShowModules = etohShowModules;
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		return etohShowModules.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		// Even positions use item1 and odd ones use item2, so position 3 (3 % 2 = 1) gets item2; a
		// fresh row is inflated on each call instead of reusing the passed view.
		if (position % 2 == 0) {
			view = LayoutInflater.from(context).inflate(R.layout.fragment_4_study_item1, null);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.fragment_4_study_item2, null);
		}

		// The row and its logo both carry the module type as a tag, so either clicked view exposes
		// the same value.
		view.setTag(etohShowModules.get(position).getAppItemModuleType());
		ImageView itemImage = (ImageView) view.findViewById(R.id.appLogo);
		itemImage.setTag(etohShowModules.get(position).getAppItemModuleType());
		ImageView introducePic = (ImageView) view.findViewById(R.id.introducePic);
		TextView viewDetail = (TextView) view.findViewById(R.id.detailBtn);

		// loginedUser must not be null here, and the login state is read when the row is built,
		// not when it is clicked.
		if (!Validators.isEmpty(loginedUser.getAccountId())) {
			itemImage.setOnClickListener(new EtohListViewItemClickListener(context, loginedUser));
			view.setOnClickListener(new EtohListViewItemClickListener(context, loginedUser));
		} else {
			itemImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}

		viewDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// position is captured by the listener, so the module is looked up in the list
				// again at click time.
				if (etohShowModules.get(position).getAppItemModuleType() == ModuleType.HAPPY_STUDY) {
					Intent intent = new Intent();
					intent.setClass(context, HappyStudyActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				} else {
					EtohShowModule etohShowModule = etohShowModules.get(position);
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, AppDetailActivity.class);
					Bundle bundle = new Bundle();// 利用Bundle传递数据
					// AppDetailActivity receives the whole module under its APP_DETAIL key, so
					// EtohShowModule must be Serializable; the HAPPY_STUDY branch passes no
					// extras.
					bundle.putSerializable(AppDetailActivity.APP_DETAIL, etohShowModule);
					intent.putExtras(bundle);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			}
		});

		itemImage.setImageResource(etohShowModules.get(position).getAppItemImageRes());
		introducePic.setImageResource(etohShowModules.get(position).getIntroducePicRes());
		return view;
	}
}
