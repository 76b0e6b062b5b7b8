/*
 * Shows the "today's focus" list of columns with pull-to-refresh and loading more on scroll. A
 * pull, or the first load, requests page 1 as PAGE_DOWN and replaces the list. Scrolling to the
 * last row raises pageIndex and asks for the next page as PAGE_UP, which appends. The pageSize,
 * hasMore, pageIndex, footer and column lists are shared by the scroll listener and the task
 * callbacks. A page shorter than pageSize, or one that repeats ids from the previous page, ends
 * paging.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.column.ColumnJrgzAdapter;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.android.enums.EventTypeEnum;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.column.task.ColumnPageTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ToastHelper;
import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;

public class JrgzListActivity extends BaseActivity {

	/**
	 * Each request asks for this many items; a reply with fewer is taken as the last page.
	 */
	private static int pageSize = 15;
	/**
	 * Static, so it is shared by every instance of this activity; initViews and a pull-to-refresh
	 * set it back to true.
	 */
	private static boolean hasMore = true;

	@InjectView(R.id.returnBtn)
	private Button backButton;

	// 列表
	@InjectView(R.id.refreshListView)
	private PullToRefreshListView refreshListView;
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.rightBtn)
	private Button rightButton;

	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;

	private ColumnJrgzAdapter adapter;

	private View footerView; // listview的footer
	private TextView footerText; // 提示文字
	private ProgressBar footerProgress;

	/**
	 * The list the adapter displays; all pages loaded so far are gathered here.
	 */
	private List<Column> columns = new ArrayList<Column>();
	/**
	 * The most recent page returned by the server.
	 */
	private List<Column> newColumns = new ArrayList<Column>();
	/**
	 * The page received just before the current one; isAllNew compares against it to spot repeats.
	 */
	private List<Column> oldColumns = new ArrayList<Column>();
	/**
	 * Stops the footer from being added a second time if initViews runs again.
	 */
	private boolean footerAdded = false;
	/**
	 * A 1-based page number, sent with each request and raised before a PAGE_UP load.
	 */
	private int pageIndex = 1;

	/** ----------------------------------------------------------------生命周期开始------------ */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_auto_list);
		initViews();
	}

	/** ----------------------------------------------------------------初始化页面------------ */
	private void initViews() {
		titleView.setText("今日关注");
		rightButton.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				finishWithAnim();
			}
		});
		refreshListView.setDividerHeight(0);
		adapter = new ColumnJrgzAdapter(this, columns, getCurrentUser());
		refreshListView.setAdapter(adapter);
		// The request is asynchronous, so its callback runs after the footer below has been
		// created.
		loadColumns(EventTypeEnum.PAGE_DOWN.getTypeCode());// 加载第一页
		hasMore = true;
		if (!footerAdded) {
		    // 添加划到底部的统一提示
		    footerView = getLayoutInflater().inflate(R.layout.pull2refresh_footer, null);
		    footerText = (TextView) footerView.findViewById(R.id.pull2refresh_footer_textview);
		    footerProgress = (ProgressBar) footerView.findViewById(R.id.pull2refresh_footer_progressbar);
		    refreshListView.addFooterView(footerView);
		    footerAdded = true;
		}
		footerView.setVisibility(View.GONE);
		refreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				hasMore = true;
				loadColumns(EventTypeEnum.PAGE_DOWN.getTypeCode()); // 下拉刷新
			}

		});

		refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event first, so the pull-to-refresh view keeps its own scroll
				// tracking.
				refreshListView.onScrollStateChanged(view, scrollState);

				// 数据已经全部加载时，不处理滚动事件
				if (!hasMore) {
					return;
				}

				/*
				 * 判断是否滚到最后一行
				 */
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& refreshListView.getVisibleItemCount() != view.getCount()) {
					if (footerView.getVisibility() != View.VISIBLE) {
						footerView.setVisibility(View.VISIBLE); // 显示统一提示
					}
					footerText.setText("努力加载中"); // 显示加载条
					footerProgress.setVisibility(View.VISIBLE);// 显示进度条
					pageIndex++;
					loadColumns(EventTypeEnum.PAGE_UP.getTypeCode()); // 上滑加载更多操作
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				refreshListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

				// When everything fits on one screen there is nothing to scroll to, so the footer
				// is hidden.
				if (visibleItemCount == totalItemCount) { // 当可见的列表项等于总列表项时，说明列表未满出一页
					footerView.setVisibility(View.GONE); // 隐藏统一提示
				}
			}
		});
	}

	/** ----------------------------------------------------------------网络任务------------ */

	private void loadColumns(final int eventType) {
		// The "true" argument is passed to ColumnPageTask's constructor unchanged.
		ColumnPageTask task = new ColumnPageTask(this, true);

		task.setSuccessCallback(new SuccessCallback() {
			@Override
			public void onSuccess(Result result) {
				// The value is cast unchecked to a list of Column, so the task must return that
				// type.
				newColumns = (List<Column>) result.getValue();

				// For example, with pageSize 15 a page of 9 items hides the footer and ends
				// paging, while a page of 15 keeps it.
				if (newColumns.size() < pageSize) {
					footerView.setVisibility(View.GONE);
					hasMore = false;
				}
				// A refresh replaces the whole list, and a load-more appends to it.
				if (EventTypeEnum.PAGE_DOWN.getTypeCode() == eventType) {
					columns.clear();
					columns.addAll(newColumns);
					if (newColumns.size() < pageSize) {
						footerView.setVisibility(View.GONE);
						hasMore = false;
					} else {
						footerView.setVisibility(View.VISIBLE);
						footerText.setText("上滑加载更多");
					}
					refreshListView.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));
					if (Validators.isEmpty(columns)) {
						noMsgLayout.setVisibility(View.VISIBLE);
					} else {
						noMsgLayout.setVisibility(View.GONE);
					}
				} else {
					// If the server returns a page that overlaps the previous one, the list has
					// reached its end; in that case nothing is appended.
					if (isAllNew()) {// 表明没有重复的
						columns.addAll(newColumns);
						if (newColumns.size() < pageSize) {
							footerView.setVisibility(View.GONE);
							hasMore = false;
						} else {
							footerText.setText("上滑加载更多");
						}
					} else {
						// 直接到底
						footerText.setText("没有更多记录啦");
						hasMore = false;
					}

					footerProgress.setVisibility(View.GONE);
				}

				// Only the latest page is kept for the next overlap check.
				oldColumns.clear();
				oldColumns.addAll(newColumns);
				adapter.setColumns(columns);
			}
		});

		task.setFailureCallback(new ErrorCallback() {
			@Override
			public void onError(Result result) {
				refreshListView.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));

				if (EventTypeEnum.PAGE_UP.getTypeCode() == eventType) {
					// Undoes the increment made on scroll, so the next scroll asks for the same
					// page again.
					pageIndex--;
				}
				footerProgress.setVisibility(View.GONE);
				ToastHelper.showShortToast(JrgzListActivity.this, result.getMessage());
			}
		});
		// Stays empty when no one is logged in, so the list can still be requested anonymously.
		String userId = "";
		if (LoginUserStore.isLoggedIn(this)) {
			userId = getCurrentUser().getUserId();
		}

		// The parameters go in this order: user id, page number, page size and column type.
		task.execute(new KeyValuePair(userId), new KeyValuePair(pageIndex), new KeyValuePair(pageSize),
				new KeyValuePair(ColumnTypeEnum.APP_NEW_JRGZ.getValue()));
	}

	/**
	 * 用于判断上滑加载时，加载出来的数据是否都是新的即与原来的不同
	 * 
	 * @return
	 */
	private boolean isAllNew() {
		// 有重复的：即id相同的
		for (int i = 0; i < oldColumns.size(); i++) {
			// Compares each id of the previous page with each id of the new one; any single match
			// returns false. With an empty previous page it returns true.
			String id = oldColumns.get(i).getId();
			for (int j = 0; j < newColumns.size(); j++) {
				if (id.equals(newColumns.get(j).getId())) {
					return false;
				}
			}
		}
		return true;
	}
	/** ----------------------------------------------------------------网络任务结束------------ */
}
