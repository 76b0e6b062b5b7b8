/*
 * Education news screen with four tabs. initWidgets builds the tabs into zxTabs and wires each
 * click to setSelector, which highlights the chosen tab, and to a loader: tabs 0, 2 and 3 call
 * getColumnListView with a column type, and tab 1 calls getActionListView. Both loaders switch
 * between the info and action panels, reuse a list kept in MemoryCacheUtils when present, and
 * otherwise run a ColumnListTask whose success callback caches the result before showing it, so a
 * later click on the same tab skips the fetch.
 */
package net.quatenex.szxy.android.activity.mainPage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.adapter.sx.ActionInfoListViewAdapter;
import net.quatenex.szxy.android.adapter.sx.NewInfoListViewAdapter;
import net.quatenex.szxy.android.asynctask.ColumnListTask;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.enums.ColumnTypeSxEnum;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.resourse.TextsResource;
import net.quatenex.szxy.android.util.MemoryCacheUtils;

public class ZxhdActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.zxTabs)
	private LinearLayout zxTabs;
	@InjectView(R.id.infoTabview)
	private LinearLayout infoTabview;
	@InjectView(R.id.actionTabview)
	private LinearLayout actionTabview;
	@InjectView(R.id.informationBanner)
	private ImageView informationBanner;
	@InjectView(R.id.actionListview)
	private ListView actionListview;
	@InjectView(R.id.informationListview)
	private ListView informationListview;
	private WebsiteConfig websiteConfig;
	private NewInfoListViewAdapter newInfoListViewAdapter;

	/**
	 * Parallel lists indexed by tab position and filled in the tab loop; setSelector reads entries
	 * 0 to 3 and so needs all four present.
	 */
	private final ArrayList<TextView> textViews = new ArrayList<TextView>();
	private final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

	private final ArrayList<Column> itemList = new ArrayList<Column>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newer_information);
		initWidgets();
	}

	private void initWidgets() {
		title.setText("教育资讯");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZxhdActivity.this.finish();
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});
		// zxTypes supplies only the tab labels and must hold at least four entries; which content
		// a tab loads depends only on its position in the switch below.
		final ColumnTypeSxEnum[] zxTypes = TextsResource.getZxTypes();
		// 资讯类型列表
		for (int i = 0; i < 4; i++) {
			// Copied into a final local so each click listener keeps its own tab index.
			final int position = i;
			LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.xdtab_item, null);
			TextView tabName = (TextView) tabLayout
					.findViewById(R.id.xdTabTextView);
			tabName.setText(zxTypes[i].getDisplayName());
			ImageView tabSelection = (ImageView) tabLayout
					.findViewById(R.id.xdTabSelection);
			textViews.add(tabName);
			imageViews.add(tabSelection);

			tabLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelector(position);
					switch (position) {
					case 0:
						getColumnListView(ColumnTypeSxEnum.EDUCATION_INFORMATION);
						break;
					case 1:
						getActionListView();
						break;
					case 2:
						getColumnListView(ColumnTypeSxEnum.MENTAL_HEALTH);
						break;
					case 3:
						getColumnListView(ColumnTypeSxEnum.GROWTH_EDUCATION);
						break;
					default:
						break;
					}
				}
			});
			zxTabs.addView(tabLayout);
		}

		// 教育资讯初值
		setSelector(0);
		// Together with setSelector(0) above, this opens the screen on the first tab;
		// getColumnListView sets this visibility again itself.
		infoTabview.setVisibility(View.VISIBLE);
		getColumnListView(ColumnTypeSxEnum.EDUCATION_INFORMATION);
	}

	/**
	 * Shows the info panel and loads one column type into it; the banner is visible only for
	 * EDUCATION_INFORMATION.
	 */
	protected void getColumnListView(final ColumnTypeSxEnum columnTypeSxEnum) {
		informationListview.setDividerHeight(0);
		infoTabview.setVisibility(View.VISIBLE);
		actionTabview.setVisibility(View.GONE);
		if (columnTypeSxEnum == ColumnTypeSxEnum.EDUCATION_INFORMATION) {
			informationBanner.setVisibility(View.VISIBLE);
		} else {
			informationBanner.setVisibility(View.GONE);
		}
		// The cache key is "news.list" plus the type's value, so a type with value 5 uses
		// "news.list5" and each type keeps its own list.
		Object newsCache = MemoryCacheUtils
				.get2("news.list" + columnTypeSxEnum.getValue());
		// A cached list is shown as it is, even when empty; no toast is shown for an empty news
		// list, unlike the action list.
		if (newsCache != null) {
			@SuppressWarnings("unchecked")
			ArrayList<Column> itemList = (ArrayList<Column>) newsCache;
			NewInfoListViewAdapter newInfoListViewAdapter = new NewInfoListViewAdapter(
					ZxhdActivity.this, itemList);
			informationListview.setAdapter(newInfoListViewAdapter);
		} else {
			ColumnListTask columnListTask = new ColumnListTask(this,
					columnTypeSxEnum.getValue());
			columnListTask
					.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@SuppressWarnings("unchecked")
						public void successCallback(Result result) {
							ArrayList<Column> itemList = (ArrayList<Column>) result
									.getObject();
							// Caching before display means the next opening of this tab reuses the
							// list without starting a new task.
							MemoryCacheUtils.put2("news.list"
									+ columnTypeSxEnum.getValue(), itemList);
							NewInfoListViewAdapter newInfoListViewAdapter = new NewInfoListViewAdapter(
									ZxhdActivity.this, itemList);
							informationListview
									.setAdapter(newInfoListViewAdapter);
						}
					});
			columnListTask.execute(new Params(getLoginedUser()));
		}
	}

	/**
	 * Shows the action panel and loads the ACTIVITY_AREA list, cached under the single key
	 * "action.list".
	 */
	protected void getActionListView() {
		actionListview.setDividerHeight(0);
		actionTabview.setVisibility(View.VISIBLE);
		infoTabview.setVisibility(View.GONE);
		Object actionCache = MemoryCacheUtils.get2("action.list");
		if (actionCache != null) {
			@SuppressWarnings("unchecked")
			ArrayList<Column> itemList = (ArrayList<Column>) actionCache;
			// An empty list shows the toast instead of setting an adapter, so any adapter set
			// earlier stays in place.
			if (itemList.size() == 0) {
				ToastUtils.displayTextShort(ZxhdActivity.this, "没有活动信息");
			} else {
				ActionInfoListViewAdapter actionInfoListViewAdapter = new ActionInfoListViewAdapter(
						ZxhdActivity.this, itemList);
				actionListview.setAdapter(actionInfoListViewAdapter);
			}
		} else {
			final Params params = new Params(getLoginedUser());
			final ColumnListTask hdColumnListTask = new ColumnListTask(this,
					ColumnTypeSxEnum.ACTIVITY_AREA.getValue());
			hdColumnListTask
					.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@SuppressWarnings("unchecked")
						public void successCallback(Result result) {
							ArrayList<Column> itemList = (ArrayList<Column>) result
									.getObject();
							// Even an empty result is cached, so later clicks on this tab show the
							// toast from the cache without fetching again.
							MemoryCacheUtils
									.put2("action.list", itemList);

							if (itemList.size() == 0) {
								ToastUtils.displayTextShort(ZxhdActivity.this,
										"没有活动信息");
							} else {
								ActionInfoListViewAdapter actionInfoListViewAdapter = new ActionInfoListViewAdapter(
										ZxhdActivity.this, itemList);
								actionListview
										.setAdapter(actionInfoListViewAdapter);
							}

						}
					});

			hdColumnListTask.execute(params);
		}
	}

	/***
	 * 资讯 Tab 被选中时
	 * 
	 * @param position
	 *            选中的 Tab 位置
	 */
	public void setSelector(int position) {
		// Gives the selected index the text_sel colour and a visible marker, and every other tab
		// the black colour with the marker gone; a position outside 0 to 3 leaves no tab selected.
		for (int i = 0; i < 4; i++) {
			if (position == i) {
				textViews.get(i).setTextColor(
						getResources().getColor(R.color.text_sel));
				imageViews.get(i).setVisibility(View.VISIBLE);
			} else {
				textViews.get(i).setTextColor(
						getResources().getColor(R.color.color_black_text));
				imageViews.get(i).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key uses the default finish, without the slide animation that the return button
		// plays.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
