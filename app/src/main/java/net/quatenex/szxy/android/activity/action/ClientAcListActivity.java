/*
 * Loads the client activity list for the "流量大派送" screen and shows it. onCreate sets the layout,
 * then loadFlowList starts a ClientActivityList task with a user wrapped in a KeyValuePair. The
 * task's success callback either fills the ListView through a ClientActivityAdapter or swaps the
 * layout background for the no-flow image. The failure callback shows that image and a toast. The
 * title bar's back handler only finishes the screen with its animation.
 */
package net.quatenex.szxy.android.activity.action;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter2.ClientActivityAdapter;
import net.quatenex.szxy.android.task.activity.ClientActivityList;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.ToastHelper;

/**
 * 流量大派送活动列表
 *
 */
public class ClientAcListActivity extends TitleBaseActivity {

	/**
	 * Gets an adapter only when the task returns a non-empty list; otherwise it keeps no adapter.
	 */
	@InjectView(R.id.contentList)
	private ListView contentList; // 功能列表

	@InjectView(R.id.flowLatout)
	private LinearLayout flowLayout; // 状态布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the task starts, so the list and layout views exist when the
		// callbacks use them.
		setContentView(R.layout.flow_present_list);
		loadFlowList();
	}

	@Override
	protected TitleConfig initTitle() {
		TitleConfig titleConfig = new TitleConfig("流量大派送", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		return titleConfig;
	}

	@SuppressWarnings("deprecation")
	private void loadFlowList() {
		ClientActivityList task = new ClientActivityList(ClientAcListActivity.this);
		task.setSuccessCallback(new SuccessCallback() {

			@Override
			public void onSuccess(Result result) {
				// An empty list shows the no-flow background instead of an adapter.
				List dataList = (List) result.getObject();
				if (Validators.isEmpty(dataList)) {
					flowLayout.setBackgroundResource(R.drawable.bg_noflow_new);
				} else {
					// A non-empty result gets a plain colour instead of the no-flow image, and the
					// adapter also receives the current user.
					flowLayout.setBackgroundColor(ContextCompat.getColor(ClientAcListActivity.this, R.color.color_check_exam));
					// 填充数据
					ClientActivityAdapter adapter = new ClientActivityAdapter(ClientAcListActivity.this, dataList, getCurrentUser());
					contentList.setAdapter(adapter);
				}
			}
		});

		task.setFailureCallback(new ErrorCallback() {
			@Override
			public void onError(Result result) {
				// On failure the no-flow background is shown as well, so the screen never stays
				// blank.
				flowLayout.setBackgroundResource(R.drawable.bg_noflow_new);
				ToastHelper.showShortToast(ClientAcListActivity.this, result.getMessage());
			}
		});

		// Without a logged-in user, an empty LoginedUser is sent, so the task always gets a user
		// object.
		if (currentUser != null) {
			task.execute(new KeyValuePair(getCurrentUser()));
		} else {
			task.execute(new KeyValuePair(new LoginedUser()));
		}
	};
}
