/*
 * Lists columns of the EDU_NEWS type under the title "精彩活动". getEduNews runs a ColumnListTask for
 * the logged-in user. On success it keeps the returned list, stores false under
 * "action.redpoint.show" in MemoryCacheUtils, and setAdapter shows either the list or the
 * empty-state layout.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.EduNewsListViewAdapter;
import net.quatenex.szxy.android.asynctask.ColumnListTask;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.ColumnTypeSxEnum;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.util.MemoryCacheUtils;

public class EduNewsActivity extends TitleBaseActivity
{
	@InjectView(R.id.contentList)
	private ListView newsListView;


	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;

	ArrayList<Column> itemList = new ArrayList<Column>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);
		// Android calls onResume right after onCreate, and it also calls getEduNews, so a first
		// start loads twice and each return to this screen reloads the list.
		getEduNews();
	}

	@Override
	protected TitleConfig initTitle()
	{
		return new TitleConfig("精彩活动", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
	}

	private void getEduNews()
	{
		ColumnListTask columnListTask = new ColumnListTask(this, false,ColumnTypeSxEnum.EDU_NEWS.getValue());
		columnListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
		{
			@Override
			public void successCallback(Result result)
			{
				// The field is replaced by the result on each load.
				itemList = (ArrayList<Column>) result.getObject();
				MemoryCacheUtils.put2("action.redpoint.show", false);

				setAdapter(itemList);
			}
		});
		columnListTask.execute(new Params[] { new Params(getLoginedUser()) });
	}

	private void setAdapter(ArrayList<Column> itemList)
	{
		// A null or empty result hides the list and shows noMsgLayout; otherwise a fresh adapter
		// replaces the previous one.
		if (itemList == null || itemList.size() == 0)
		{
			newsListView.setVisibility(View.GONE);
			noMsgLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			newsListView.setVisibility(View.VISIBLE);
			noMsgLayout.setVisibility(View.GONE);
			EduNewsListViewAdapter eduNewsListViewAdapter = new EduNewsListViewAdapter(this, itemList);
			newsListView.setAdapter(eduNewsListViewAdapter);
			eduNewsListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getEduNews();
	}

}
