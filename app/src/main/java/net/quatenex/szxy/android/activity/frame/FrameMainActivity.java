/*
 * Runs the main screen as a three-page ViewPager: a message list, a list of role-dependent module
 * entries, and a class-circle feed with pull-down refresh and scroll-to-bottom paging. A title bar
 * holds a contacts button and a pop-up "more" menu. onCreate builds the title bar, tab labels, tab
 * cursor and pager in that order, because the pager's page-change listener needs the cursor offset
 * and width computed just before it. Feed data comes from the local ClassShareModel store when it
 * has rows, otherwise from ClassCircleShareTask, whose callbacks merge results into allShareList,
 * rewrite the store and set the footer and refresh state. onResume re-fetches the latest messages,
 * reloads and sorts local message lists, recomputes the unread dot, applies intent extras from the
 * edit screen, and reports a login when the stored last-login date is absent or not today.
 */
package net.quatenex.szxy.android.activity.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.profile.ProfileActivity;
import net.quatenex.szxy.android.activity.classShare.ClassCircleEditActivity;
import net.quatenex.szxy.android.activity.contact.ContactActivity;
import net.quatenex.szxy.android.adapter.frame.EtohChatListAdapter;
import net.quatenex.szxy.android.adapter.EtohListViewAdapter;
import net.quatenex.szxy.android.adapter.MorePopupListAdapter;
import net.quatenex.szxy.android.adapter.ListPagerAdapter;
import net.quatenex.szxy.android.adapter.classShare.ClassShareAdapter;
import net.quatenex.szxy.android.asynctask.GetClassPhotoTask;
import net.quatenex.szxy.android.asynctask.LatestMsgTask;
import net.quatenex.szxy.android.asynctask.classShare.ClassCircleShareTask;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.android.entity.ClassPhoto;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.entity.msgList.MsgList;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.android.enums.EventTypeEnum;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.listener.impl.EtohListViewItemClickListener;
import net.quatenex.szxy.android.listener.impl.MyOnPageChangeListener;
import net.quatenex.szxy.android.model.ModuleMiningModel;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.model.group.ClassShareModel;
import net.quatenex.szxy.android.resourse.EtohShowModuleResource;
import net.quatenex.szxy.android.resourse.module.ShowModuleResource;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.ImageUtils2;
import net.quatenex.szxy.android.util.SzxyHttpUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

public class FrameMainActivity  extends BaseFrameMainActivity{
	/**
	 * Static, so this paging switch is shared by every instance of the activity; initBjq sets it
	 * true, an empty PAGE_UP result sets it false, and a successful PAGE_DOWN sets it true again.
	 */
	private static boolean isLoadMore = true;
	/**
	 * Index of the tab last chosen by tapping a label, or -1 until then; static so onResume can
	 * restore it after the app comes back from the background, even in a new instance.
	 */
	private static int lastSelectedMainTab = -1;

	@InjectView(R.id.contactsBtn)
	private Button contactsBtn;
	@InjectView(R.id.rightMoreBtn)
	private Button rightMoreBtn;
	@InjectView(R.id.mainLayout)
	private LinearLayout mainLayout;
	@InjectView(R.id.redPoint1)
	private ImageView redPoint1;
	@InjectView(R.id.leftIcon)
	private ImageView leftIcon;
	@InjectView(R.id.schoolTitle)
	private TextView schoolTitle;

	private ListView etohListView;
	private ListView moreListView;
	private ListView msgListView;
	private ViewPager vPager;
	private Button classCircleEdit;

	private ImageView cursor;// 动画图片
	private TextView t1, t2, t3;// 页卡头标
	private View frameXxLayout,frameJxhdLayout, frameBjqLayout;


	private PullToRefreshListView classCircleListView;
	private ClassShareAdapter classShareAdapter;
	private ImageView redPoint2;
	private View pull2refresh_footer;
	private TextView pull2refresh_footer_textview;
	private ProgressBar pull2refresh_footer_progress;

	/**
	 * Module entries for page 1, picked by the user's role in initJxhd.
	 */
	private List<EtohShowModule> etohShowModules;
	private List<View> listViews;// Tab页面列表
	private PopupWindow morePopupWindow;
	private MorePopupListAdapter morePopupListAdapter;
	private String fromWhere;

	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	private final int currIndex = 0;// 当前页卡编号
	/**
	 * Built in initViewPager from offset and bmpW; onResume reads its current index when no tab
	 * has been tapped yet.
	 */
	private MyOnPageChangeListener myOnPageChangeListener = null;

	/**
	 * Replaced by each successful latest-message fetch; the same list is also put in the memory
	 * cache.
	 */
	private List<MessageDto> latestMsgList = new ArrayList<MessageDto>();
	/**
	 * Replaced by the result of each GetClassPhotoTask fetch.
	 */
	List<ClassPhoto> elecGrowList = new ArrayList<ClassPhoto>();

	/**
	 * Holds only the most recent page returned by the server, while allShareList holds the whole
	 * feed shown by the adapter and mirrored in the local store.
	 */
	private List<ClassShare> shareList = new ArrayList<ClassShare>();
	private List<ClassShare> allShareList = new ArrayList<ClassShare>();
	private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
	/**
	 * Read from preferences in onResume and compared with today's date to decide whether to report
	 * a login.
	 */
	private static String lastLoginInDate = "";
	/**
	 * With three pages, a limit of 2 keeps every page alive from any position, so switching tabs
	 * never rebuilds a page.
	 */
	private final int cachePagers = 2;//缓存界面


	/**
	 * Order matters: initImageView sets offset and bmpW, which initViewPager hands to
	 * MyOnPageChangeListener; setting up the pager first would pass it zero values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frame_main);

		initTittle();

		initTextView();

		initImageView();

		initViewPager();
	}

	/**
	 * Sets the school name, wires the contacts button and builds the "more" menu, whose adapter
	 * can empty the message page through its delete listener.
	 */
	private void initTittle() {
		schoolTitle.setText(getLoginedUser().getSchoolName());
		contactsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Records a usage event for the contacts module before opening it.
					ModuleMiningModel.instance(FrameMainActivity.this).addMpModuleMining(ModuleType.CONTACT_TXL, getLoginedUser());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(FrameMainActivity.this,ContactActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
			
		});

		/**初始化宽口*/
		morePopupWindow = initPopupWindow();
		/**宽口LishView*/
		moreListView=(ListView) morePopupWindow.getContentView().findViewById(R.id.listView);
		morePopupListAdapter = new MorePopupListAdapter(this, getLoginedUser(), ShowModuleResource.getMoreShowModules(getLoginedUser()), morePopupWindow,
				handler, new MorePopupListAdapter.DelWeixinMsgListener(){
			@Override
			public void deleteWeixinMsgList() {
				// Clears the inherited msgLists in place and pushes the empty list to the
				// message-page adapter, so the deletion shows at once.
				msgLists.clear();
				contentAreaAdapter.notifyDataSetChanged(msgLists);
			}
		});
		moreListView.setAdapter(morePopupListAdapter);

		rightMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button toggles the menu: a tap while it is showing dismisses it.
				if(morePopupWindow.isShowing()){
					morePopupWindow.dismiss();
				}else{
					// Offsets are given in dp and converted to pixels, placing the menu 3 dp from
					// the right and 77 dp from the top of mainLayout at any screen density.
					int x = DisplayUtils.getPxByDp(FrameMainActivity.this, 3);
					int y = DisplayUtils.getPxByDp(FrameMainActivity.this, 77);
					morePopupWindow.showAtLocation(mainLayout, Gravity.TOP|Gravity.RIGHT, x, y);
				}
			}
		});
	}
	/**
	 * Builds a 160 dp wide pop-up with wrapped height; it is focusable, so it takes key input such
	 * as back while it is showing.
	 */
	private PopupWindow initPopupWindow(){
		View contentView = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
		PopupWindow popupWindow = new PopupWindow(contentView, DisplayUtils.dpToPx(this, 160), LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.more_select_popup_window));
		return popupWindow;
	}

	/**
	 * Each label's listener carries page index 0, 1 or 2, matching the order in which
	 * initViewPager adds the pages.
	 */
	private void initTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);

		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
	}

	private void initImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		// The bitmap is decoded only to read the cursor's width.
		bmpW = BitmapFactory.decodeResource(getResources(),R.drawable.bg_nav_contacts_1).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor inside one third of the screen. Example: a 1080 px screen and a 120
		// px bitmap give (360 - 120) / 2 = 120, and the matrix below shifts the cursor by offset *
		// 2 = 240 px.
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset * 2, 0);
		cursor.setImageMatrix(matrix);
	}

	/**
	 * Pages are added in a fixed order: message list at 0, module entries at 1, class circle at 2;
	 * the tab labels and onResume rely on these indices. The first two pages inflate the same
	 * content_layout, so each looks up its list inside its own inflated view.
	 */
	@SuppressLint("CutPasteId")
	private void initViewPager() {
		vPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		frameXxLayout = mInflater.inflate(R.layout.content_layout, null);
		initXx();
		listViews.add(frameXxLayout);

		frameJxhdLayout = mInflater.inflate(R.layout.content_layout, null);
		initJxhd();
		listViews.add(frameJxhdLayout);

		frameBjqLayout = mInflater.inflate(R.layout.class_circle, null);
		initBjq();
		listViews.add(frameBjqLayout);

		/** 绑定Adapter */
		vPager.setAdapter(new ListPagerAdapter(this, listViews));
		vPager.setCurrentItem(0);
		/** 注册回调事件 */
		myOnPageChangeListener = new MyOnPageChangeListener(offset, 0, bmpW,cursor);
		// The listener starts at index 0 with the cursor geometry from initImageView.
		vPager.setOnPageChangeListener(myOnPageChangeListener);
		/**
		 * 设置同时缓存几个View
		 */
		vPager.setOffscreenPageLimit(cachePagers);
	}

	private void initXx() {

		// The class-photo fetch runs only when ApplicationConfigHelper.isNxEdition is true, here
		// and again in onResume.
		if(ApplicationConfigHelper.isNxEdition()){
			//获得电子成长记录的最新消息
			getLatestElecGrow();
		}

		msgListView = (ListView) frameXxLayout.findViewById(R.id.contentArea);
		// The adapter is built over the inherited msgLists, and row deletion is routed back to
		// delMsg.
		contentAreaAdapter = new EtohChatListAdapter(this, msgLists, new EtohChatListAdapter.DelMshListener(){
			@Override
			public void deleteMsg(MsgList msgList) {
				delMsg(msgList);
			}
		}, getLoginedUser(), etohUserDaoAdapter);

		msgListView.setAdapter(contentAreaAdapter);
		// getLatestMsgList only starts an asynchronous fetch, while refreshWeiXinMsgList reloads
		// msgLists from the database at once, so the page shows local data before any reply
		// arrives.
		getLatestMsgList();
		refreshWeiXinMsgList();
		contentAreaAdapter.notifyDataSetChanged(msgLists);
	}

	private void initJxhd() {
		etohListView = (ListView) frameJxhdLayout.findViewById(R.id.contentArea);

		// Roles are checked in the order teacher, parent, student, so a user reporting more than
		// one role gets the first matching module set.
		if(getLoginedUser().isTeacher()){
			etohShowModules=EtohShowModuleResource.getTeaShow(getLoginedUser());
		}else if(getLoginedUser().isParent()){
			etohShowModules=EtohShowModuleResource.getParShow(getLoginedUser());
		}else if(getLoginedUser().isStudent()){
			etohShowModules=EtohShowModuleResource.getStuShow();
		}

		EtohListViewAdapter etohListviewAdapter = new EtohListViewAdapter(FrameMainActivity.this, etohShowModules);
		etohListView.setAdapter(etohListviewAdapter);
		// Item taps are handled by EtohListViewItemClickListener with the logged-in user.
		etohListView.setOnItemClickListener(new EtohListViewItemClickListener(FrameMainActivity.this, getLoginedUser()));
	}

	private void initBjq() {
		classCircleEdit = (Button) frameBjqLayout.findViewById(R.id.classCircleEdit);
		classCircleListView = (PullToRefreshListView) frameBjqLayout.findViewById(R.id.classCircleListView);
		// Reset here because the flag is static and may still be false from an earlier instance
		// that reached the end of the feed.
		isLoadMore = true;
		pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
		pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
		pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
		redPoint2 = (ImageView) findViewById(R.id.redPoint2);

		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		classCircleListView.addFooterView(pull2refresh_footer);
		//取消分割线显示
		classCircleListView.setDividerHeight(0);
		//设置适配器
		classShareAdapter = new ClassShareAdapter(this, getLoginedUser(), allShareList,shareList);
		// The adapter starts with both lists; later updates hand it the current allShareList
		// through notifyDataSetChanged.
		classCircleListView.setAdapter(classShareAdapter);
		//获取班级圈分享列表
		getClassShareList(getCurrentUser(), this);
		//点击发布
		classCircleEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					ModuleMiningModel.instance(FrameMainActivity.this).addMpModuleMining(ModuleType.SEND_BJQ, getLoginedUser());
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(FrameMainActivity.this,ClassCircleEditActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		//下刷获取新纪录监听
		classCircleListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//更新班级圈分享列表
				updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), FrameMainActivity.this);
			}
		});

		//上拉加载更多数据监听
		classCircleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-to-refresh list still receives the scroll state it also
				// handles itself.
				classCircleListView.onScrollStateChanged(view,scrollState);
				if(isLoadMore){
					//当加载更多数据时  屏蔽其他上拉操作  避免冲突
					boolean scrollEnd = false;
					switch (scrollState) {
						case SCROLL_STATE_IDLE:
						//滑至底部
							if (view.getLastVisiblePosition() == (view.getCount() - 1)){
								if (classCircleListView.getVisibleItemCount() != view.getCount()) {
									scrollEnd = true;
								//显示进度框
								if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
									pull2refresh_footer.setVisibility(View.VISIBLE);
								}
							}
							}
							break;
						default:
						break;
					}
					if (scrollEnd) {
						//改变footer样式
						pull2refresh_footer_textview.setText("努力加载中");
						pull2refresh_footer_progress.setVisibility(View.VISIBLE);
						updateClassShareList(EventTypeEnum.PAGE_UP.getValue(), FrameMainActivity.this);
					}
				}


			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				classCircleListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// When every row fits on screen there is nothing to page through, so the footer is
				// hidden.
				if(visibleItemCount==totalItemCount){
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 优先从本地数据库获取班级圈分享列表  如果没有再请求网络
	 * @param loginedUser 操作用户
	 * @param context 上下文环境
	 */
	private void getClassShareList(LoginedUser loginedUser,Context context) {

		// allShareList is replaced by the stored list, not filled in place, so the adapter
		// receives the new list through notifyDataSetChanged; an empty store triggers a PAGE_DOWN
		// request instead.
		allShareList=ClassShareModel.instance(context).getClassShare(loginedUser.getUserId());
		if(allShareList.size()==0){
			//请求网络获取班级分享列表
			updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), context);
		}else{
			classShareAdapter.notifyDataSetChanged(allShareList);
		}
	}

	/**
	 * 更新班级分享列表
	 * @param eventType 下刷或上拉
	 * @param context 上下文环境
	 */
	private void updateClassShareList(final int eventType, final Context context){
		//请求参数
		Params params = new Params(getCurrentUser());
		//往服务器发送异步任务 获取班级圈分享
		final ClassCircleShareTask classCircleShareTask = new ClassCircleShareTask(this, false,
				eventType, allShareList);
		/** 如果成功的话做什么*/
		classCircleShareTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			// Each call builds its own ClassCircleShareTask with the current allShareList and
			// direction, and the success, failure and null-result callbacks below update the list,
			// store, footer and refresh state. For PAGE_DOWN every one of the three outcomes ends
			// the pull-down refresh state.
			public void successCallback(Result result) {
				// The result object is cast unchecked to a list of ClassShare; shareList then
				// holds only this page.
				shareList = (List<ClassShare>) result.getObject();
				if(eventType==EventTypeEnum.PAGE_DOWN.getValue()){

					// Cleared and refilled in place rather than reassigned, keeping the same list
					// object the task was given.
					allShareList.clear();
					allShareList.addAll(shareList);
					// On a pull-down the user's stored shares are deleted and rewritten from the
					// fresh list, so the store matches what is shown.
					ClassShareModel.instance(context).removeAllClassShareByUserId(getCurrentUser().getUserId());
					//存入数据库
					ClassShareModel.instance(context).addBatchShare(getCurrentUser(),allShareList);
					//关闭刷新状态
					classCircleListView.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));
					isLoadMore = true;//可以加载更多

				}else if(eventType==EventTypeEnum.PAGE_UP.getValue()){

					// An empty page marks the end of the feed: the footer says so and paging stays
					// off until the next successful pull-down.
					if(shareList.size()==0){
						pull2refresh_footer_textview.setText("没有更多记录啦");
						isLoadMore = false;//暂时不能加载更多
					}else{
						allShareList.addAll(shareList);
						// Only the new page is written, because earlier rows are already in the
						// store.
						ClassShareModel.instance(context).addBatchShare(getCurrentUser(), shareList);
						pull2refresh_footer_textview.setText("下滑加载更多");
					}
					//隐藏进度圈
					pull2refresh_footer_progress.setVisibility(View.GONE);
				}
				//隐藏新共享提示点
				redPoint2.setVisibility(View.GONE);

				// Success in either direction also hides the new-share dot before the adapter is
				// refreshed.
				classShareAdapter.notifyDataSetChanged(allShareList);
			}
		});

		/** 如果失败的话做什么*/
		classCircleShareTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			public void failCallback(Result result) {
				if(eventType==EventTypeEnum.PAGE_DOWN.getValue()){
					// Re-attaches the adapter if the list has none before closing the refresh
					// state.
					if(classCircleListView.getAdapter() == null) {
						classCircleListView.setAdapter(classShareAdapter);
					}
					//关闭刷新状态
					classCircleListView.onRefreshComplete();
				}else if(eventType==EventTypeEnum.PAGE_UP.getValue()){
					//隐藏进度圈
					pull2refresh_footer_progress.setVisibility(View.GONE);
					pull2refresh_footer_textview.setText("下滑加载更多");
				}
				// The failure message carried in the result is shown in both directions.
				ToastUtils.displayTextShort(context, result.getMessage());
			}
		});

		/** 请求返回结果为空的话，做什么操作*/
		classCircleShareTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
			// A null result is treated as no network: both directions show the same toast and
			// restore either the refresh state or the footer.
			public void resultNullCallback() {
				if(eventType==EventTypeEnum.PAGE_DOWN.getValue()){
					ToastUtils.displayTextShort(FrameMainActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
					//关闭刷新状态
					classCircleListView.onRefreshComplete();
				}else if(eventType==EventTypeEnum.PAGE_UP.getValue()){
					ToastUtils.displayTextShort(FrameMainActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
					//隐藏进度圈
					pull2refresh_footer_progress.setVisibility(View.GONE);
					pull2refresh_footer_textview.setText("下滑加载更多");
				}
			}
		});

		classCircleShareTask.execute(params);
	}

	/**
	 * 主界面显示新共享提示点
	 */
	public void showRedPoint(){
		// Marks the class-circle tab; the dot stays until a later successful feed fetch hides it.
		redPoint2.setVisibility(View.VISIBLE);
	}
	/**
	 * 更新新共享记录
	 */
	public void refreshClassShareList(int newNumCount ) {
		//下刷获取新纪录
		updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), this);
		//通知适配器更新
		classShareAdapter.notifyDataSetChanged(newNumCount,allShareList);
	}

	/**
	 * 获取最新消息列表
	 */
	public void getLatestMsgList() {
		// Results are cached under "latestmsg" plus the account id, kept in latestMsgList, and the
		// message page is redrawn from msgLists.
		Params params=new Params(getLoginedUser());
		LatestMsgTask latestMsgTask=new LatestMsgTask(this, false);
		latestMsgTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				List<MessageDto> resultMsg = (List<MessageDto>)result.getObject();
				//将最新消息放进缓存
				MemoryCacheUtils.put2("latestmsg" + getLoginedUser().getAccountId(), resultMsg);
				latestMsgList = resultMsg;
				contentAreaAdapter.notifyDataSetChanged(msgLists);
			}
		});
		latestMsgTask.execute(params);

	}
	/**
	 * 获取最新电子成长记录
	 */
	public void getLatestElecGrow(){
		// Requests the PAGE_DOWN page of class photos for the current user.
		GetClassPhotoTask getElecGrowTask =new GetClassPhotoTask(this, false, getCurrentUser(), EventTypeEnum.PAGE_DOWN.getValue());
		getElecGrowTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				elecGrowList = (List<ClassPhoto>)result.getObject();
				//通知消息列表刷新
				contentAreaAdapter.notifyDataSetChanged(msgLists);
			}
		});
		// The task runs with two parameters: an empty Params and one built from the account id.
		getElecGrowTask.execute(new Params(), new Params(getCurrentUser().getAccountId()));
	}
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Tapping a label selects its page and records it in lastSelectedMainTab; swiping
			// between pages does not set that field here.
			vPager.setCurrentItem(index);
			lastSelectedMainTab = index;
		}
	};

	/**根据未读消息数显示或隐藏提示红点 */
	public void refreshUnreadNum(boolean isFromReceiver){

		// The dot shows whenever the counts being checked sum to non-zero. From a receiver,
		// newMsgCount is first cached under "latest.msg.count" plus the account id; otherwise that
		// cached count is read back, and when nothing is cached only unreadInboxNum decides.
		// Example: unreadInboxNum 0 and a cached 3 show the dot.
		if(isFromReceiver){
			//缓存未读微信消息数 跟邮件消息数没关系
			MemoryCacheUtils.put2("latest.msg.count"+getLoginedUser().getAccountId(), newMsgCount);
			if(newMsgCount + unreadInboxNum != 0){
				redPoint1.setVisibility(View.VISIBLE);
			}else{
				redPoint1.setVisibility(View.GONE);
			}
		}else{
			Object cacheLatestMsgCount = MemoryCacheUtils.get2("latest.msg.count"+getLoginedUser().getAccountId());
			if(cacheLatestMsgCount != null){
				// The cache holds the boxed int stored by the receiver branch, so the cast unboxes
				// it.
				int latestUnreadMsgCount = (Integer)cacheLatestMsgCount;
				if(unreadInboxNum + latestUnreadMsgCount != 0){
					redPoint1.setVisibility(View.VISIBLE);
				}else{
					redPoint1.setVisibility(View.GONE);
				}
			}else{
				if(unreadInboxNum != 0){
					redPoint1.setVisibility(View.VISIBLE);
				}else{
					redPoint1.setVisibility(View.GONE);
				}
			}
		}

	}

	//刷新最新微信消息数
	public void refreshWeiXinMsgList() {
		// Reloads msgLists for this account, sets unreadInboxNum to the sum of all rows' unread
		// counts (rows with 2, 0 and 5 give 7), then sorts newest first. refreshUnreadNum reads
		// this total, so it must run after this method.
		msgLists = msgListDaoAdapter.getMsgLists(getLoginedUser().getAccountId());
		unreadInboxNum = 0;
		for(MsgList m : msgLists){
			unreadInboxNum += m.getUnreadedNum();
		}

		Collections.sort(msgLists, new Comparator<MsgList>() {
			@Override
			public int compare(MsgList object1, MsgList object2) {
				// The arguments are compared in reverse, object2 first, to sort by modify time in
				// descending order.
				return object2.getModifyTime().compareTo(object1.getModifyTime());
			}
		});
		contentAreaAdapter.notifyDataSetChanged(msgLists);
	}

	/**
	 * Each inherited receiver is unregistered only when set and is then nulled, so a second pass
	 * skips it; all of this happens before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
	   if(newMessageReceiver != null){
		   unregisterReceiver(newMessageReceiver);
		   newMessageReceiver = null;
	   }
	   if(helper != null){
		   unregisterReceiver(helper);
		   helper = null;
	   }
	   if(networkReceiver != null){
		   unregisterReceiver(networkReceiver);
		   networkReceiver = null;

	   }
	   if(newNumReceiver != null){
		   unregisterReceiver(newNumReceiver);
		   newNumReceiver =null;
	   }
	   if(newShareReceiver != null){
		   unregisterReceiver(newShareReceiver);
		   newShareReceiver =null;
	   }
	   super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs on every resume; the message lists are reloaded before refreshUnreadNum(false) so
		// the dot uses the fresh unreadInboxNum.
		super.onResume();

		if(ApplicationConfigHelper.isNxEdition()){
			//获得电子成长记录的最新消息

			getLatestElecGrow();
		}

		//注册微信消息接收广播
		if(newMessageReceiver != null){
			// The inherited receiver, when present, is registered on each resume for the
			// new-message broadcast action.
			registerReceiver(newMessageReceiver, new IntentFilter("action.new.weixin.message"));
		}
		//背景状态移动
		if(runInBackground){
			// On return from the background, the last tapped tab is restored; if none was tapped
			// yet, the pager's current index is taken and stored.
			if(lastSelectedMainTab == -1){
				//如果是第一次进来 那么就是当前开始界面
				lastSelectedMainTab = myOnPageChangeListener.getCurrIndex();
			}
			vPager.setCurrentItem(lastSelectedMainTab);
		}
		// Cleared so an ordinary resume does not reset the tab.
		runInBackground = false;
		// With no new messages pending, the app's notification icon is removed.
		if(newMsgCount<=0){
			notificationManager.cancel(Constants.NOTIFICATION_ICON_ID);
		}

		Intent intent=getIntent();
		// getIntent keeps returning the same Intent on later resumes, so each extra handled below
		// is removed after use.
		fromWhere = intent.getStringExtra("fromWhere");

		if("from_edit".equals(fromWhere)){

			//每次从编辑调转过来就去加一条班级圈信息
			ClassShare localShare = (ClassShare) intent.getSerializableExtra("localShare");
			//记着一定要加空判断  否则 ClassShareModel.instance(this).addLocalShare(localShare);报错
			if(localShare != null){
				// A share passed back from the edit screen goes to the top of the feed and into
				// the local store; removing the extra keeps a later resume from adding it twice.
				allShareList.add(0, localShare);
				classShareAdapter.notifyDataSetChanged(allShareList);
				//存入数据库
				ClassShareModel.instance(this).addLocalShare(localShare);
				intent.removeExtra("localShare");
			}

			// Both "from_edit" and "from_image" switch to the class-circle page at index 2.
			vPager.setCurrentItem(2);
		}else if("from_image".equals(fromWhere)){
			vPager.setCurrentItem(2);
		}

		// Removed so the page switch is not repeated on the next resume.
		intent.removeExtra("fromWhere");

		//从服务器获取最新消息列表
		getLatestMsgList();
		//刷新微信最新消息首页列表
		refreshWeiXinMsgList();

		//刷新未读消息提示
		refreshUnreadNum(false);

		//通知消息列表
		contentAreaAdapter.notifyDataSetChanged(msgLists);

		// 如果修改了头像
			if(ProfileActivity.headIconUploaded){
				//重新获得用户头像路径
				getLoginedUser().setHeadIcon(ImageUtils2.getImagePath(getLoginedUser().getAccountId()));
				// When the profile screen flagged an uploaded head icon, the path is rebuilt from
				// the account id, shown with img_photo01 as placeholder, and the menu adapter is
				// redrawn.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.img_photo01);
				AnBitmapUtilsFace.display(leftIcon, getLoginedUser().getHeadIcon(), bmp, bmp, true);
				morePopupListAdapter.notifyDataSetChanged();
			}

		//当天首次进入时记录登录
		lastLoginInDate = (String) PreferenceStore.getInstance(this).get("last.login.in.date" + getLoginedUser().getAccountId(), null, Types.STRING);
		// A login is reported when no last-login date is stored for this account or the stored
		// date differs from DateUtils2.nowDate(); a stored date equal to today sends nothing.
		if (Validators.isEmpty(lastLoginInDate)) {
			SzxyHttpUtils.logLogin(FrameMainActivity.this,getLoginedUser(), getLoginedUser().getAccountId());
		} else {
			if (!lastLoginInDate.equals(DateUtils2.nowDate())) {
				SzxyHttpUtils.logLogin(FrameMainActivity.this,getLoginedUser(), getLoginedUser().getAccountId());
			}
		}

	}


}
