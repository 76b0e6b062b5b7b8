/*
 * Builds the cells of a module grid and decides per cell where a tap goes. A cell with a module
 * type becomes clickable as a whole: with a logged-in user it goes to
 * EtohListViewItemClickListener, otherwise to LoginActivity. A cell without a type disables its
 * own click and lets only its logo open MoreToolActivity, passing the selected list. Because views
 * are recycled, each bind overwrites the listeners on both the cell and the logo.
 * notifyDataSetChanged(list, list) swaps both lists before refreshing.
 */
package net.quatenex.szxy.android.adapter.frame;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.LoginActivity;
import net.quatenex.szxy.android.activity.MoreToolActivity;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.listener.impl.EtohListViewItemClickListener;

/**
 * 平台模块列表
 */
public class EtohAppListAdapter extends BaseAdapter {

	private final Activity context;
	private List<EtohShowModule> etohShowModules;
	private ArrayList<String> selectedItemList;
	/**
	 * Null when the three-argument constructor is used, so every typed cell then leads to the
	 * login screen.
	 */
	private LoginedUser loginedUser;

	/**
	 * appAdpter
	 * 
	 * @param context
	 * @param etohShowModules
	 */
	public EtohAppListAdapter(Activity context, List<EtohShowModule> etohShowModules, ArrayList<String> selectedItemList, LoginedUser loginedUser) {
		this.context = context;
		this.etohShowModules = etohShowModules;
		this.selectedItemList = selectedItemList;
		this.loginedUser = loginedUser;
	}
	
	public EtohAppListAdapter(Activity context, List<EtohShowModule> etohShowModules, ArrayList<String> selectedItemList) {
		this.context = context;
		this.etohShowModules = etohShowModules;
		this.selectedItemList = selectedItemList;
	}

	@Override
	public int getCount() {
		return etohShowModules.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		view = getViewMayCache(view, R.layout.gridview_app_item);

		TextView appName = (TextView) view.findViewById(R.id.appName);
		ImageView appLogo = (ImageView) view.findViewById(R.id.appLogo);

		view.setTag(etohShowModules.get(position).getAppItemModuleType());
		
		if(etohShowModules.get(position).getAppItemModuleType() != null){
			// Clears a logo listener left by a recycled typeless cell, so taps on the logo fall
			// through to the cell's own listener.
			appLogo.setOnClickListener(null);
			appLogo.setClickable(false);
			if(loginedUser != null){
				
				// A new listener is created on every bind of the cell.
				view.setOnClickListener(new EtohListViewItemClickListener(context, loginedUser));
			}else{
				// 未登录时跳转到登录界面
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from receiving
						// onUserLeaveHint for this launch.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(context, LoginActivity.class);
							context.startActivity(intent);
							// Called right after startActivity so the new screen slides in from
							// the right.
							context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
			}
		}else{
			// 没有模块类型的条目打开更多工具界面
			view.setOnClickListener(null);
			// The cell is made unclickable so that only a tap on the logo opens the tools screen.
			view.setClickable(false);
			appLogo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// The field is read when the tap happens, so the latest list set by
					// notifyDataSetChanged(list, list) is the one sent.
					intent.putStringArrayListExtra("selectedItemList", selectedItemList);
					intent.setClass(context, MoreToolActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}

		appLogo.setImageResource(etohShowModules.get(position).getAppItemImageRes());
		appName.setText(etohShowModules.get(position).getAppItemText());

		return view;

	}

	private View getViewMayCache(View view, int layout) {
		// Inflates without a parent when no view can be reused.
		return (view == null) ? LayoutInflater.from(this.context).inflate(
				layout, null) : view;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Keeps the passed list references as they are, then triggers a redraw, so later changes to
	 * these lists show on the next refresh.
	 */
	public void notifyDataSetChanged(List<EtohShowModule> itemList, ArrayList<String> userModuleList) {
		this.etohShowModules = itemList;
		this.selectedItemList = userModuleList;
		notifyDataSetChanged();
		
	}
}
