/*
 * Builds a home-screen fragment made of four parts: a paged grid of function modules with one dot
 * indicator per page, an auto-scrolling focus list, several column blocks, and a message-center
 * entry, plus a one-time alert dialog and a bottom ad the user can close. onCreateView inflates
 * the layout once and calls initGridViews. initGridViews builds the pages, then picks a data path
 * from the locally stored columns: fetch everything, refresh the layout, or bind directly. For a
 * logged-in user, both network paths first obtain a token, and both end in loadHomeColumns, which
 * reads the column map again and hands each module's list to its bind method. A Timer-driven task
 * scrolls the focus list on the UI thread until onDestroy cancels it.
 */
package net.quatenex.szxy.android.activity.frame.etoh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.fragment.BaseFragment;
import net.quatenex.szxy.android.activity.JrgzListActivity;
import net.quatenex.szxy.android.activity.msgCenter.MsgCenterActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.ActionCounter;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.config.mining.ModuleMiningUploader;
import net.quatenex.szxy.android.dao.ColumnDao;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dialog.FestivalDialog;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.TokenHelper;
import net.quatenex.szxy.android.menu.module.MenuModules;
import net.quatenex.szxy.android.moduleclick.ModuleItemClickListener;
import net.quatenex.szxy.android.study.adapter.EtohAppAdapter;
import net.quatenex.szxy.android.study.adapter.TodayFocusAdapter;
import net.quatenex.szxy.android.task.TokenTask;
import net.quatenex.szxy.android.column.task.LayoutTask;
import net.quatenex.szxy.android.column.task.LayoutTask2;
import net.quatenex.szxy.android.b.link.DirectUrlTask;
import net.quatenex.szxy.android.verify2.UnAuditCountTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("deprecation")
public class EtohHomeFragment extends BaseFragment {
	//根布局默认为空
	View rootView=null;

	@InjectView(R.id.djchxImage1)
	private ImageView djchxImage1;
	@InjectView(R.id.djchxImage2)
	private ImageView djchxImage2;
	@InjectView(R.id.djchxImage3)
	private ImageView djchxImage3;
	@InjectView(R.id.jyztcImage)
	private ImageView jyztcImage;
	
    @InjectView(R.id.adsLayout)
    private RelativeLayout adsLayout;
    @InjectView(R.id.adsImage)
    private ImageView adsImage;
    @InjectView(R.id.cancelAdsImage)
    private ImageView cancelAdsImage;
    
    /**
     * Static, so every instance of this fragment shares it. onCreate resets it to true, and the
     * close button on the ad sets it to false so that later calls to showBottomAd keep the ad
     * hidden.
     */
    private static boolean adsVisible;

	private Activity activity;

	private ImageLoader imageLoader;
	private ActionCounter studyCounter;
	private FestivalDialog alertDialog;
	
	// 1/3 innerLayout
	@InjectView(R.id.jxhdviewPager)
	private ViewPager jxhdViewPager;
	//页码圆点
	@InjectView(R.id.jxhddotLayout)
	private LinearLayout jxhdDotLayout;
	/**
	 * One grid per module page, index-aligned with gridAdapters and dotViews. GridPagerAdapter
	 * serves these exact views as the ViewPager pages.
	 */
	private List<MyGridView> gridViews;
	List<EtohAppAdapter> gridAdapters = new ArrayList<EtohAppAdapter>();

	/**
	 * Always the first page's adapter (gridAdapters.get(0)). Page changes never reassign it, so
	 * the unread badge and the audit count only ever reach the first page of modules.
	 */
	private EtohAppAdapter currentGridAdapter;
	private List<View> dotViews;

	// 2/3 innerLayout
	@InjectView(R.id.jrgzLogo)
	private ImageView jrgzLogo;
	@InjectView(R.id.jrgzListView)
	private ListView jrgzListView;
	@InjectView(R.id.jrgzMore)
	private TextView jrgzMore;
	//滚动
	private TodayFocusAdapter jrgzAdapter;

	// 3/3 innerLayout
	@InjectView(R.id.msgCenterLayout)
	private RelativeLayout msgCenterLayout; // 消息中心
	@InjectView(R.id.xxzxUpText)
	private TextView xxzxUpText;
	@InjectView(R.id.xxzxDownText)
	private TextView xxzxDownText;

	
	//首页模块数据
	List<EtohShowModule> showModules;
	
	/**
	 * Drives RefreshTask. Any previous timer and task are cancelled before a new pair is made in
	 * setupJrgzList, so at most one scroller runs at a time.
	 */
	private Timer refreshTimer;
	private RefreshTask refreshTask;
	/**
	 * Starts at -2 because RefreshTask adds 2 before scrolling, which makes the first tick land on
	 * row 0.
	 */
	private int scrollPosition = -2;

	private int currentPage = 0;

	/**
	 * Local column store. Every module list and title map in this fragment is read from it by
	 * regionCode.
	 */
	private final ColumnDao columnService = DaoRegistry.getColumnDao();
	/**
	 * The logged-in user's id, or a fixed fallback code when nobody is logged in. It keys every
	 * column lookup and the layout-check preference entry.
	 */
	private String regionCode;

	// 今日关注
	private List<Column> jrgzColumns;
	// 同步预习
	private List<Column> tbyxColumns;
	// 随堂测试
	private List<Column> stcsColumns;
	// 分级阅读
	private List<Column> fjydColumns;
	// 独家策划
	private List<Column> djchColumns;
	// 消息中心
	private List<Column> xxzxColumns;
	//首页底部广告
	private List<Column> bottomAdColumns;
	
	// alert数据
	private static boolean alertPending;
	/**
	 * Filled by showAlertDialog. Only element 0 is ever shown.
	 */
	private List<Column> appAlertColumns;
	
	@InjectView(R.id.tbyxTitle)
	private TextView tbyxTitle;
	@InjectView(R.id.tbyxImage)
	private ImageView tbyxImage; // 同步预习图标
	
	@InjectView(R.id.tbyxUpLayout)
	private RelativeLayout tbyxUpLayout; // 同步预习 up
	@InjectView(R.id.tbyxDownLayout)
	private RelativeLayout tbyxDownLayout; // 同步预习 down
	@InjectView(R.id.tbyxUpTitle)
	private TextView tbyxUpTitle; // up标题
	@InjectView(R.id.tbyxUpImage)
	private ImageView tbyxUpImage; // up图标
	@InjectView(R.id.tbyxUpPersonNum)
	private TextView tbyxUpPersonNum; // up人数
	@InjectView(R.id.tbyxDownTitle)
	private TextView tbyxDownTitle; // down标题
	@InjectView(R.id.tbyxDownImage)
	private ImageView tbyxDownImage; // down图标
	@InjectView(R.id.tbyxDownPersonNum)
	private TextView tbyxDownPersonNum; // down人数

	@InjectView(R.id.stcsTitle)
	private TextView stcsTitle;
	@InjectView(R.id.stcsImage)
	private ImageView stcsImage;
	@InjectView(R.id.fjydTitle)
	private TextView fjydTitle;
	@InjectView(R.id.fjydImage)
	private ImageView fjydImage;
	@InjectView(R.id.djchTitle)
	private TextView djchTitle;
	
	/**
	 * Base URL for special-topic columns, rebuilt in columnClickListener. The listeners read it at
	 * click time and append the column id.
	 */
	private String ztColumnUrl;

	/**
	 * alertPending is reset here, so the alert can show once per fragment creation. The user and
	 * region are resolved once and reused for the fragment's lifetime.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		alertPending = true;
		adsVisible=true;
		
		activity = getActivity();
		imageLoader = ImageLoader.getInstance();
		// The counter is scoped to the logged-in user, or built with null when logged out.
		studyCounter = ActionCounter.getInstance(activity, LoginUserStore.isLoggedIn(activity)?getCurrentUser():null);
		regionCode = LoginUserStore.isLoggedIn(activity) ?getCurrentUser().getUserId() : "0000000000";
	}

	/**
	 * The root view is kept across view recreations. initGridViews still runs every time, so the
	 * grids, listeners and column data are rebuilt on each call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 根布局保留
		if(rootView!=null){
			 // A kept view may still be attached to its old container. Android throws if a view
			 // that already has a parent is added again, so it is detached first.
			 ViewGroup parent = (ViewGroup) rootView.getParent();
	            if (parent != null) {
	                parent.removeView(rootView);
	            }
		}else{
		rootView = inflater.inflate(R.layout.fragment_4_etoh,container,false);
		// Binds the @InjectView fields. It runs only on first inflation because the same views are
		// reused afterwards.
		ViewUtils.inject(this, rootView);
		}
		initGridViews();
		return rootView;
	}

	/**
	 * Shows the first APP_ALERT_IMAGE column as a FestivalDialog. alertPending is cleared only
	 * after something was actually shown, so an empty list lets a later loadHomeColumns try again.
	 */
	private void showAlertDialog() {
		if (alertPending) {
			appAlertColumns = columnService.loadColumnsByModule(ColumnTypeEnum.APP_ALERT_IMAGE.getImageCode(), regionCode);
			if (!Validators.isEmpty(appAlertColumns) && appAlertColumns.get(0) != null) {
				Column alertColumn = appAlertColumns.get(0);
				alertDialog = new FestivalDialog(activity, R.style.dialog, alertColumn);
				alertDialog.show();
				//有数据显示后修改alertPending状态
				alertPending = false;
			}
		}
	}
	/**
	 * Logged-out users never see the ad. Logged-in users see it only while adsVisible is set and
	 * the first column exists and has an image URL beginning with "http". In every other case the
	 * layout is hidden.
	 */
	private void showBottomAd(){
		if(!LoginUserStore.isLoggedIn(activity)){
			adsLayout.setVisibility(View.GONE);
		}else{
		bottomAdColumns = columnService.loadColumnsByModule(ColumnTypeEnum.APP_BOTTOM_AD.getImageCode(), getCurrentUser().getUserId());
		if (adsVisible &&!Validators.isEmpty(bottomAdColumns) && bottomAdColumns.get(0) != null && bottomAdColumns.get(0).getImageUrl().startsWith("http")) {
			adsLayout.setVisibility(View.VISIBLE);
			final Column column = bottomAdColumns.get(0);
			ImageLoader.getInstance().displayImage(column.getImageUrl(), adsImage);
			adsImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = column.getUrl();
					Intent intent = new Intent();
                    // The ad opens in WebViewActivity without a token. isNeedToken is false.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("isNeedToken", false);
                    intent.putExtra("webUrl", url);
                    activity.startActivity(intent);
				}
				
			});
			cancelAdsImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adsLayout.setVisibility(View.GONE);
					// Clearing the static flag keeps the ad hidden on later reloads until the next
					// onCreate.
					adsVisible=false;
				}
			});
		} else {
			adsLayout.setVisibility(View.GONE);
		}
		}
	}
	
	
	/**
	 * Splits the module list into pages of at most 8 items, 4 columns each. It then decides how to
	 * get column data and wires the direct-train button. If there are no modules it returns at
	 * once, so none of the column loading or button wiring below happens.
	 */
	private void initGridViews() {
		showModules = MenuModules.getHomeModules(activity, getCurrentUser());
		
		if (Validators.isEmpty(showModules))
			return;

		gridViews = new ArrayList<MyGridView>();
		dotViews = new ArrayList<View>();
		// These lists are rebuilt from scratch, because onCreateView can call this method again on
		// the same root view.
		gridAdapters.clear();
		jxhdDotLayout.removeAllViews();
		//圆点的margin属性
		LinearLayout.LayoutParams dotParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dotParam.leftMargin = 4;
		dotParam.rightMargin = 4;
		 // With fewer than 8 modules there is one page holding the whole list. Its dot gets no
		 // unselected background, because it is set to the selected icon below.
		 if (showModules.size()/8 < 1) {
            MyGridView gridView = new MyGridView(activity);
            //设置固定的列数
            gridView.setNumColumns(4);
            gridView.setVerticalSpacing(0);
            gridView.setSelector(R.color.color_transparent);
            gridViews.add(gridView);
            //划过去的红点
            ImageView dotView = new ImageView(activity);
            jxhdDotLayout.addView(dotView, dotParam);
            dotViews.add(dotView);
            EtohAppAdapter adapter = new EtohAppAdapter(activity, showModules, false);
            gridView.setAdapter(adapter);
            gridAdapters.add(adapter);
            gridView.setOnItemClickListener(new ModuleItemClickListener(activity,getCurrentUser()));
        }else{
    		//根据一页的item数来遍历数据
            for (int i = 1; i <= showModules.size()/8 + 1; i++) {
                int start = (i - 1) * 8;
                int end = i* 8;
                if (end > showModules.size())
                    end = showModules.size();
                // subList is a view backed by showModules, not a separate list.
                List<EtohShowModule> array = showModules.subList(start, end);
                //空的数据子集不创建grid
                if (array.size() ==0)
                    continue;

                
                MyGridView gridView = new MyGridView(activity);
                gridView.setNumColumns(4);
                gridView.setVerticalSpacing(0);
                gridView.setSelector(R.color.color_transparent);
                gridViews.add(gridView);
                ImageView dotView = new ImageView(activity);
                jxhdDotLayout.addView(dotView, dotParam);
                dotViews.add(dotView);
                // Every dot starts with the unselected icon. PageChangeListener swaps icons as
                // pages change.
                dotView.setBackgroundResource(R.drawable.icon_lunbo);
              //adapter创建对应的适配器供多个GridView分别显示不同的数据子集
                EtohAppAdapter adapter = new EtohAppAdapter(activity, array, false);
                gridView.setAdapter(adapter);
                gridAdapters.add(adapter);

                gridView.setOnItemClickListener(new ModuleItemClickListener(activity,getCurrentUser()));
            }
        }
		
		jxhdViewPager.setFocusable(true);
		jxhdViewPager.setAdapter(new GridPagerAdapter());
		jxhdViewPager.setOnPageChangeListener(new PageChangeListener());
		// At least one page exists here because showModules is non-empty, so index 0 is valid.
		dotViews.get(0).setBackgroundResource(R.drawable.icon_lunbo_sel);

		// 功能模块
		currentGridAdapter = gridAdapters.get(0);
		
		// 根据右下角标加载模块信息
		showUnreadBadgeIfNeeded();

		// 设置默认
		Map<String, List<Column>> columnMap = columnService.loadColumnsByModules(MenuModules.getNewsColumnTypes(), regionCode);
		// If no column types are stored locally, everything is downloaded. If fewer than 6 types
		// are stored, the layout is refreshed from the server. Otherwise the local data is bound
		// directly. For example, a map with 4 types takes the prepareLayoutData path.
		if (columnMap == null || columnMap.size() < 1) {
			prepareHomeData();
		} else if (columnMap.size() < 6) { // 如果少于规定的模块数 则去服务器更新layout.json
			prepareLayoutData();
		} else {
			loadHomeColumns();
		}

		// A logged-in user who is not an isHjyUser user gets only a toast. Logged-out users and
		// isHjyUser users get the URL request.
		if (LoginUserStore.isLoggedIn(activity) && !getCurrentUser().isHjyUser()) {
			jyztcImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastHelper.showShortToast(activity, "此功能仅针对订购用户开放！");
				}
			});
		} else {
			jyztcImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logged-out users send an empty pair. Logged-in users send a pair built from
					// the user.
					KeyValuePair pair = new KeyValuePair();
					if (LoginUserStore.isLoggedIn(activity)) {
						final LoginedUser user = getCurrentUser();
						pair = new KeyValuePair(user);
					}
					DirectUrlTask directUrlTask = new DirectUrlTask(activity, false);
					directUrlTask.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(Result r) {
							// The task's data is taken as the final web address and opened with
							// the isJyztc flag.
							String result = (String) r.getData();
							Intent intent = new Intent();
					        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					        intent.setClass(activity, WebViewActivity.class);
					        intent.putExtra("isJyztc", true);
					        intent.putExtra("titileName", "教育直通车");
					        intent.putExtra("webUrl", result);
					        activity.startActivity(intent);
						}	
					});
					directUrlTask.setFailureCallback(new ErrorCallback() {
						@Override
						public void onError(Result r) {
							ToastHelper.showShortToast(activity, r.getMessage());
						}
					});

					directUrlTask.execute(pair);
				}
			});
		}
	}

	// 设置今日关注列表，数据不足时使用默认栏目
	private void setupJrgzList(List<Column> jrgzColumns) {
		// Fewer than 4 entries, or none, are replaced with the default columns. This keeps the
		// scrolling list populated.
		if (Validators.isEmpty(jrgzColumns) || jrgzColumns.size() < 4) {
			jrgzColumns = MenuModules.defaultColumns();
		}
		jrgzAdapter = new TodayFocusAdapter(activity, jrgzColumns, getCurrentUser());
		jrgzListView.setAdapter(jrgzAdapter);
		// 使用定时器控制listview的滚动
		if (refreshTimer != null) {
			// Timer.cancel stops the old timer thread. purge drops its cancelled tasks.
			refreshTimer.cancel();
			refreshTimer.purge();
		}
		if (refreshTask != null) {
			refreshTask.cancel();
		}
		refreshTimer = new Timer();
		refreshTask = new RefreshTask();
		// First tick immediately, then every 5000 ms on the timer's background thread. RefreshTask
		// hops to the UI thread itself.
		refreshTimer.schedule(refreshTask, 0, 5000);

		// The logo and the More link do the same thing: open the full focus list with a slide
		// animation and record a JINRI_GUANZHU module visit.
		jrgzLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		        intent.setClass(activity, JrgzListActivity.class);
		        activity.startActivity(intent);
		        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		        //模块挖掘采集
				ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.JINRI_GUANZHU, getCurrentUser());
			}
		});

		jrgzMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		        intent.setClass(activity, JrgzListActivity.class);
		        activity.startActivity(intent);
		        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		        //模块挖掘采集
				ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.JINRI_GUANZHU, getCurrentUser());
			}
		});
	}

	/**
	 * Needs at least three columns: index 0 is the block header, 1 the upper entry and 2 the lower
	 * entry. Two or fewer leave the block as it is.
	 */
	private void bindTbyx(List<Column> tbyxColumns) {
		if (Validators.isEmpty(tbyxColumns) || tbyxColumns.size() <= 2) {
			return;
		}

		final Column mainColumn = tbyxColumns.get(0);
		final String name = !Validators.isEmpty(mainColumn.getTitle()) ? mainColumn.getTitle() : "同步预习";
		tbyxTitle.setText(name);
		imageLoader.displayImage(mainColumn.getImageUrl(), tbyxImage);

		final Column upColumn = tbyxColumns.get(1);
		imageLoader.displayImage(upColumn.getImageUrl(), tbyxUpImage);
		tbyxUpTitle.setText(upColumn.getName());
		// The count is wrapped in a colored font tag and rendered as HTML, followed by the "people
		// studying" text.
		TextViewHtmlUtils.setTextByHtml(tbyxUpPersonNum, "<font color='#fa2021'>" + studyCounter.getCount(upColumn) + "</font>" + "人正在学习");

		final Column downColumn = tbyxColumns.get(2);
		imageLoader.displayImage(downColumn.getImageUrl(), tbyxDownImage);
		tbyxDownTitle.setText(downColumn.getName());
		TextViewHtmlUtils.setTextByHtml(tbyxDownPersonNum, "<font color='#ff0000'>" + studyCounter.getCount(downColumn) + "</font>" + "人正在学习");

		tbyxImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WebViewActivity.start(activity, mainColumn.getName(), mainColumn.getUrl(), LoginUserStore.isLoggedIn(activity), mainColumn.getCpId(), "index");
				//模块挖掘采集
				ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.TONGBU_YUXI, getCurrentUser());
			}
		});

		tbyxUpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visit is recorded before the count is re-read, so the label shows the new
				// number before the web page opens.
				studyCounter.record(upColumn);
				TextViewHtmlUtils.setTextByHtml(tbyxUpPersonNum, "<font color='#fa2021'>" + studyCounter.getCount(upColumn) + "</font>" + "人正在学习");
				WebViewActivity.start(activity, upColumn.getName(), upColumn.getUrl(), LoginUserStore.isLoggedIn(activity), upColumn.getCpId(), "index");
				//模块挖掘采集
				ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.TONGBU_YUXI, getCurrentUser());
			}
		});

		tbyxDownLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				studyCounter.record(downColumn);
				TextViewHtmlUtils.setTextByHtml(tbyxDownPersonNum, "<font color='#ff0000'>" + studyCounter.getCount(downColumn) + "</font>" + "人正在学习");
				WebViewActivity.start(activity, downColumn.getName(), downColumn.getUrl(), LoginUserStore.isLoggedIn(activity), downColumn.getCpId(), "index");
				//模块挖掘采集
				ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.TONGBU_YUXI, getCurrentUser());
			}
		});
	}

	/**
	 * Only the first column is used. The header title falls back to a fixed label when empty, and
	 * the same title is passed to the web page.
	 */
	private void bindStcs(List<Column> stcsColumns) {
		if (Validators.isEmpty(stcsColumns)) {
			return;
		}
		final Column column = stcsColumns.get(0);
		final String title = !Validators.isEmpty(column.getTitle()) ? column.getTitle() : "随堂测试";
		stcsTitle.setText(title);
		imageLoader.displayImage(column.getImageUrl(), stcsImage);

		stcsImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.start(activity, title, column.getUrl(), LoginUserStore.isLoggedIn(activity), column.getCpId(), "index");
				//模块挖掘采集
				ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.SUITANG_CESHI, getCurrentUser());
			}
		});
	}

	private void bindFjyd(List<Column> fjydColumns) {
		if (Validators.isEmpty(fjydColumns)) {
			return;
		}

		// Unlike bindStcs, the web page here is titled with the column's name, not the displayed
		// title.
		final Column column = fjydColumns.get(0);
		final String title = !Validators.isEmpty(column.getTitle()) ? column.getTitle() : "分级阅读";
		fjydTitle.setText(title);
		imageLoader.displayImage(column.getImageUrl(), fjydImage);

		fjydImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.start(activity, column.getName(), column.getUrl(), LoginUserStore.isLoggedIn(activity), column.getCpId(), "index");
				//模块挖掘采集
				ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.FENJI_YUEDU, getCurrentUser());
			}
		});
	}

	// 消息中心
	private void bindXxzx(List<Column> xxzxColumns) {
		// 未登录则不显示消息中心
		if (!LoginUserStore.isLoggedIn(activity) || Validators.isEmpty(xxzxColumns)) {
			// The message center is hidden for logged-out users and when there are no columns.
			msgCenterLayout.setVisibility(View.GONE);
		} else {
			msgCenterLayout.setVisibility(View.VISIBLE);
			// One column fills only the upper line. Two or more fill both lines, and anything past
			// index 1 is ignored.
			if (xxzxColumns.size() == 1) {
				xxzxUpText.setText(xxzxColumns.get(0).getName());
				xxzxUpText.setVisibility(View.VISIBLE);
				xxzxDownText.setVisibility(View.GONE);
			} else if (xxzxColumns.size() > 1) {
				xxzxUpText.setText(xxzxColumns.get(0).getName());
				xxzxDownText.setText(xxzxColumns.get(1).getName());
				xxzxUpText.setVisibility(View.VISIBLE);
				xxzxDownText.setVisibility(View.VISIBLE);
			}
			msgCenterLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
			        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			        intent.setClass(activity, MsgCenterActivity.class);
			        activity.startActivity(intent);
			        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			        
					//模块挖掘采集
					ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.MODULE_MORE, getCurrentUser());
				}
			});
		}
	}

	/**
	 * Needs at least three columns. They are sorted in place by ascending sort order, so the list
	 * held in djchColumns is reordered as well.
	 */
	private void bindDjch(List<Column> djchColumns) {
		if (Validators.isEmpty(djchColumns) || djchColumns.size() <= 2) {
			return;
		}
		Collections.sort(djchColumns, new Comparator<Object>(){
			@Override
			public int compare(Object o1, Object o2) {
				return compareColumns((Column)o1, (Column)o2);
			}			
			public int compareColumns(Column o1, Column o2) {
				return o1.getSortOrder() - o2.getSortOrder();
			}
		});
		
		// After sorting, the three lowest sort orders go to images 1 to 3, and the first one also
		// supplies the block title.
		Column djch1 = djchColumns.get(0);
		Column djch2 = djchColumns.get(1);
		Column djch3 = djchColumns.get(2);

		final String name = !Validators.isEmpty(djch1.getTitle()) ? djch1.getTitle() : "独家策划";
		djchTitle.setText(name);

		imageLoader.displayImage(djch1.getImageUrl(), djchxImage1);
		imageLoader.displayImage(djch2.getImageUrl(), djchxImage2);
		imageLoader.displayImage(djch3.getImageUrl(), djchxImage3);

		djchxImage1.setOnClickListener(columnClickListener(djch1));
		djchxImage2.setOnClickListener(columnClickListener(djch2));
		djchxImage3.setOnClickListener(columnClickListener(djch3));
	}
	
	/**
	 * Builds one click listener per column. Special-topic URLs are not opened as given; they are
	 * rebuilt from the site base URL plus the column id. Every other column opens its own URL.
	 */
	private OnClickListener  columnClickListener (final Column column){
		OnClickListener listener = null;
		if(column.getUrl().contains("app/ztColumnList.htm")){
			// Overwritten with the same value each time a special-topic column is bound.
			ztColumnUrl = LoginUserStore.getWebsiteUrl() + "app/ztColumnList.htm?columnId=";
			listener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					//专题栏目单独处理，按栏目ID拼接地址
					WebViewActivity.start(activity, column.getName(), ztColumnUrl + column.getId(), LoginUserStore.isLoggedIn(activity), column.getCpId(), "index");
				}
			};
		}else{
			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					WebViewActivity.start(activity, column.getName(), column.getUrl(), LoginUserStore.isLoggedIn(activity), column.getCpId(), "index");
				}
			};
		}
		return listener;
	}

	/**
	 * 准备新闻模块数据，用户可能尚未登录。分两种情况：<br>
	 * a、第一次使用客户端，自然没有模块数据，需要从服务器下载；<br>
	 * b、有旧的模块数据。
	 */
	private void prepareHomeData() {
		// Logged-out users request with a null user. Logged-in users reuse a cached token if there
		// is one; otherwise a TokenTask fetches a token first and stores it on the user before the
		// request.
		if (!LoginUserStore.isLoggedIn(activity)) { // 未登录
			requestHomeData(null);
		} else {
			final LoginedUser currentUser = getCurrentUser();
			String token = TokenHelper.getToken(activity, currentUser);
			if (!StringUtils.isEmpty(token)) {
				currentUser.setToken(token);
				requestHomeData(currentUser);
			} else {
				TokenTask tokenTask = new TokenTask(activity, false);

				tokenTask.setSuccessCallback(new SuccessCallback() {
					@Override
					public void onSuccess(Result r) {
						currentUser.setToken((String) r.getData());
						requestHomeData(currentUser);
					}
				});

				KeyValuePair pair = new KeyValuePair(currentUser);
				tokenTask.execute(pair);
			}
		}
	}

	/**
	 * 发送服务器请求获取数据 分为两种情况：<br>
	 * a、用户未登录；<br>
	 * b、用户已登录；
	 * 
	 * @param currentUser
	 */
	private void requestHomeData(final LoginedUser currentUser) {
		// Sends the app version, the user (possibly null) and a caller tag to LayoutTask2. On
		// success the freshly stored columns are bound.
		String versionName = AppVersionInfo.getInstance(activity).getVersionName();
		LayoutTask2 task = new LayoutTask2(activity, false);

		task.setSuccessCallback(new SuccessCallback() {
			@Override
			public void onSuccess(Result r) {
				loadHomeColumns();
			}
		});

		task.setFailureCallback(new ErrorCallback() {
			@Override
			public void onError(Result r) {
				String message = r.getMessage();
				// Only this exact server message for an invalid or expired token, with a known
				// user, starts a new TokenTask. No callback is attached, so the layout request is
				// not sent again from here.
				if ("无效或者已过期的token值".equals(message) && currentUser != null) {
					TokenTask tokenTask = new TokenTask(activity, false);
					KeyValuePair pair = new KeyValuePair(currentUser);
					tokenTask.execute(pair);
				}
			}
		});

		KeyValuePair pair1 = new KeyValuePair(versionName);
		KeyValuePair pair2 = new KeyValuePair(currentUser);
		KeyValuePair pair3 = new KeyValuePair("Fragment4Etoh");
		task.execute(pair1, pair2, pair3);
	}

	/* ----------------------------- Layout Json 检查更新 ----------------------------- */
	/**
	 * 准备新闻模块数据，用户可能尚未登录。分两种情况：<br>
	 * a、第一次使用客户端，自然没有模块数据，需要从服务器下载；<br>
	 * b、有旧的模块数据。
	 */
	private void prepareLayoutData() {
		// Same token handling as prepareHomeData, but it ends in requestLayoutJson.
		if (!LoginUserStore.isLoggedIn(activity)) { // 未登录
			requestLayoutJson(null);
		} else {
			final LoginedUser currentUser = getCurrentUser();
			String token = TokenHelper.getToken(activity, currentUser);
			if (!StringUtils.isEmpty(token)) {
				currentUser.setToken(token);
				requestLayoutJson(currentUser);
			} else {
				TokenTask tokenTask = new TokenTask(activity, false);

				tokenTask.setSuccessCallback(new SuccessCallback() {
					@Override
					public void onSuccess(Result r) {
						currentUser.setToken((String) r.getData());
						requestLayoutJson(currentUser);
					}
				});

				KeyValuePair pair = new KeyValuePair(currentUser);
				tokenTask.execute(pair);
			}
		}
	}

	/**
	 * 发送服务器请求获取数据 分为两种情况：<br>
	 * a、用户未登录；<br>
	 * b、用户已登录；
	 * 
	 * @param currentUser
	 */
	private void requestLayoutJson(final LoginedUser currentUser) {
		// Unlike requestHomeData, it sends the locally known module titles together with the
		// version, user and tag, so LayoutTask can compare them with the server layout.
		Map<String, String> columnMap = columnService.loadModuleTitles(MenuModules.getAllColumnTypes(), regionCode);
		String versionName = AppVersionInfo.getInstance(activity).getVersionName();
		LayoutTask layoutTask = new LayoutTask(activity, false);

		layoutTask.setSuccessCallback(new SuccessCallback() {
			@Override
			public void onSuccess(Result r) {// 记录 layoutjson 检查更新的时间
				
				// The check time is stored per regionCode, so each user, and the logged-out
				// fallback code, keeps its own timestamp.
				PreferenceStore.getInstance(activity).put("layout_json_check_time" + regionCode,
				        DateUtils2.formatMillis(new Date()), Types.STRING);
				loadHomeColumns();
			}
		});

		layoutTask.setFailureCallback(new ErrorCallback() {
			@Override
			public void onError(Result r) {
				String message = r.getMessage();
				if ("无效或者已过期的token值".equals(message) && currentUser != null) {
					TokenTask tokenTask = new TokenTask(activity, false);
					KeyValuePair pair = new KeyValuePair(currentUser);
					tokenTask.execute(pair);
				}

			}
		});

		KeyValuePair pair1 = new KeyValuePair(versionName);
		KeyValuePair pair2 = new KeyValuePair(columnMap);
		KeyValuePair pair3 = new KeyValuePair(currentUser);
		KeyValuePair pair4 = new KeyValuePair("Fragment4Etoh");
		layoutTask.execute(pair1, pair2, pair3, pair4);
	}

	/**
	 * 加载home页面栏目数据 分为两种情况：<br>
	 * a、用户未登录；<br>
	 * b、用户已登录；
	 */
	private void loadHomeColumns() {
		// Runs after local data is ready, whether read directly or just downloaded. The alert and
		// ad are tried first, then each module's list is read again from the store.
		showAlertDialog();
		showBottomAd();
		Map<String, List<Column>> columnMap = columnService.loadColumnsByModules(MenuModules.getNewsColumnTypes(), regionCode);

		// get returns null for a module type not in the map. Each bind method checks its list with
		// Validators.isEmpty before indexing, and setupJrgzList swaps in defaults.
		jrgzColumns = columnMap.get(ColumnTypeEnum.APP_NEW_JRGZ.getImageCode());
		tbyxColumns = columnMap.get(ColumnTypeEnum.APP_TBYX.getImageCode());
		stcsColumns = columnMap.get(ColumnTypeEnum.APP_STCS.getImageCode());
		fjydColumns = columnMap.get(ColumnTypeEnum.APP_FJYD.getImageCode());
		djchColumns = columnMap.get(ColumnTypeEnum.APP_DJCH.getImageCode());
		xxzxColumns = columnMap.get(ColumnTypeEnum.APP_XXZX.getImageCode());

		setupJrgzList(jrgzColumns);
		bindTbyx(tbyxColumns);
		bindStcs(stcsColumns);
		bindFjyd(fjydColumns);
		bindDjch(djchColumns);
		bindXxzx(xxzxColumns);
	}

	@Override
	public void handleCall(int type, Object... data) {
		super.handleCall(type, data);
		// Type 1 refreshes the unread badge. The null check skips it when initGridViews returned
		// early and no adapter exists yet.
		if (1 == type && currentGridAdapter != null) {
			showUnreadBadgeIfNeeded();
		}
	}

	/**
	 * Adds up the unread counts of all message lists for the logged-in account. Any non-zero total
	 * turns the badge flag on in the first page adapter; zero turns it off. For logged-out users
	 * nothing changes.
	 */
	public void showUnreadBadgeIfNeeded() {
		if (LoginUserStore.isLoggedIn(activity)) {
			int sum = 0;
			for (MsgList msgList : DaoRegistry.getMsgListDao().loadMsgLists(getCurrentUser().getAccountId())) {
				int unread = msgList.getUnreadedNum();
				sum += unread;
			}
			if (sum == 0) {
				currentGridAdapter.setShowClassGroup(false);
			} else {
				currentGridAdapter.setShowClassGroup(true);
			}
		}
	}

	// fragment显示一种非隐藏状态时执行（可见）
	@Override
	public void onResume() {
		// The un-audit count is fetched on every resume, but only for a logged-in user who is both
		// a class charge teacher and an isHjyUser user.
		super.onResume();

		if (LoginUserStore.isLoggedIn(activity) && getCurrentUser().isClassChargeTeacher() && getCurrentUser().isHjyUser()) {
			UnAuditCountTask unAuditCountTask = new UnAuditCountTask(activity);
			unAuditCountTask.setSuccessCallback(new SuccessCallback() {
				@Override
				public void onSuccess(Result r) {
					String data = (String) r.getData();
					String count = "";
					if (!StringUtils.isEmpty(data)) {
						// Only the part before the first comma is used. For example, "3,5" gives
						// "3".
						count = data.split(",")[0];
					}
					// A value that isn't numeric, such as "a", is ignored.
					if (StringUtils.isNumeric(count) && currentGridAdapter != null) {
						currentGridAdapter.setUnreadCount(count);
					}
				}
			});

			unAuditCountTask.setFailureCallback(new ErrorCallback() {
				@Override
				public void onError(Result r) {
					ToastHelper.showShortToast(activity, r.getMessage());
				}
			});

			unAuditCountTask.execute(new KeyValuePair(getCurrentUser()));
		}
	}

	// fragment不在显示状态的时候执行（不可见）
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here stops it from outliving its activity window.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		// Stopping the timer keeps RefreshTask from posting scrolls to the list after the fragment
		// is destroyed.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
		}
		if (refreshTask != null) {
			refreshTask.cancel();
		}
	}

	/**
	 * Fires on the Timer thread. The scroll is posted to the UI thread because views may only be
	 * touched there.
	 */
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Moves 2 rows per tick and wraps to the top. With 6 rows the sequence is 0,
					// 2, 4, then 6 wraps back to 0.
					scrollPosition = scrollPosition + 2;
					if (scrollPosition >= jrgzListView.getCount()) {
						scrollPosition = 0;
					}
					// Puts the chosen row flush with the top edge of the list.
					jrgzListView.setSelectionFromTop(scrollPosition, 0);
				}
			});
		}
	}

	/**
	 * Keeps the dots in step with the current page, and wraps a swipe past the last page back to
	 * the first.
	 */
	private class PageChangeListener implements OnPageChangeListener {
		/**
		 * True while the pager is settling after a fling or a programmatic move. A drag resets it,
		 * so an idle state reached straight from a drag can be told apart.
		 */
		boolean autoScrolling = false;

		@Override
		public void onPageSelected(int position) {
			// Exactly one dot gets the selected icon; all others are reset.
			currentPage = position;
			for (int i = 0; i < dotViews.size(); i++) {
				if (i == position) {
					dotViews.get(position).setBackgroundResource(R.drawable.icon_lunbo_sel);
				} else {
					dotViews.get(i).setBackgroundResource(R.drawable.icon_lunbo);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case ViewPager.SCROLL_STATE_IDLE:
				// A drag on the last page that cannot move goes from DRAGGING to IDLE without
				// SETTLING, so autoScrolling is still false and the pager jumps to page 0. With a
				// single page this sets item 0, which is already current.
				if (jxhdViewPager.getCurrentItem() == jxhdViewPager.getAdapter().getCount() - 1 && !autoScrolling) {
					jxhdViewPager.setCurrentItem(0);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				autoScrolling = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				autoScrolling = true;
				break;
			}
		}
	}

	/**
	 * Serves the prebuilt grids as pages, one per index in gridViews. It uses the older View-based
	 * overloads.
	 */
	private class GridPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(gridViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			// The page count equals the number of grids, so it is at least 1 once initGridViews
			// has built them.
			return gridViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(gridViews.get(arg1));
			// The grid itself is returned as the page key, which is why isViewFromObject can
			// compare the two by identity.
			return gridViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved. The pages are rebuilt from the module list instead.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}
}
