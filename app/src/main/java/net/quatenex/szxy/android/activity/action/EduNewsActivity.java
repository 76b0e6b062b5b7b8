/*
 * Shows the EDU_NEWS columns in a list under the "精彩活动" title. loadColumns starts a ColumnListTask
 * for the current user; its success callback stores the result in columns and passes it to
 * showColumns, which switches between the list and the no-message layout and builds a new
 * EduNewsAdapter each time. The title's back action closes the screen with an animation.
 */
package net.quatenex.szxy.android.activity.action;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter2.EduNewsAdapter;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.asynctask.column.ColumnListTask;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.enums.ColumnTypeSxEnum;

public class EduNewsActivity extends TitleBaseActivity {

	@InjectView(R.id.contentList)
	private ListView listView; // 功能列表

	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout; // 无消息布局

	ArrayList<Column> columns = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);
		this.loadColumns();
	}

	@Override
	protected TitleConfig initTitle() {
		TitleConfig titleConfig = new TitleConfig("精彩活动", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		return titleConfig;
	}

	private void loadColumns() {
		// The EDU_NEWS column type limits the result to this screen's columns.
		final ColumnListTask columnListTask = new ColumnListTask(this, false, ColumnTypeSxEnum.EDU_NEWS.getValue());

		columnListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				// The task's result object is cast to ArrayList<Column> unchecked; the list is
				// kept in columns as well as shown.
				columns = (ArrayList<Column>) result.getObject();
				showColumns(columns);
			}
		});

		// The current user is passed to the task through Params.
		columnListTask.execute(new Params(getCurrentUser()));
	}

	private void showColumns(ArrayList<Column> resultViewList) {
		// An empty result hides the list and shows the no-message layout.
		if (Validators.isEmpty(resultViewList)) {
			listView.setVisibility(View.GONE);
			noMsgLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noMsgLayout.setVisibility(View.GONE);
			// 填充数据
			EduNewsAdapter adapter = new EduNewsAdapter(this, resultViewList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning to this screen refreshes the list; on first start
		// onResume follows onCreate, and loading runs again.
		this.loadColumns();
	}
}
