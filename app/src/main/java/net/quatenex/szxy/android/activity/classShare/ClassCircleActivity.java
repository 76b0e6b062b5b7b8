/*
 * Shows a pull-to-refresh list of class shares for the logged-in user, first from the local
 * ClassShareModel cache and then from the network through ClassCircleShareTask. Pulling down runs
 * a PAGE_DOWN task that replaces the list and the user's cached rows. Scrolling to the bottom runs
 * a PAGE_UP task that appends the next page. allShareList is the list the adapter draws from,
 * while shareList holds only the latest page. A broadcast carrying a new-message count triggers
 * another PAGE_DOWN refresh, and the receiver registered in onCreate is unregistered in onDestroy.
 */
package net.quatenex.szxy.android.activity.classShare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;
import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView.OnRefreshListener;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.adapter.classShare.ClassShareAdapter;
import net.quatenex.szxy.android.asynctask.classShare.ClassCircleShareTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.android.enums.EventTypeEnum;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.model.group.ClassShareModel;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ReceiverUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;

public class ClassCircleActivity extends BaseActivity {
	
	@InjectView(R.id.contentList)
	private PullToRefreshListView classCircleListView;
	/**
	 * Built once in initWidigets; later calls pass the current allShareList through
	 * notifyDataSetChanged, which matters because getClassShareList replaces that field with a
	 * different list.
	 */
	private ClassShareAdapter classShareAdapter;
	
	//分享列表
	private List<ClassShare> shareList = new ArrayList<ClassShare>();
	//全局分享列表
	private List<ClassShare> allShareList = new ArrayList<ClassShare>();
	
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	@InjectView(R.id.bottomImg)
	private ImageView bottomImg;
	
	/**
	 * Read from the launching intent; only the value "from_edit" makes onCreate pick up a
	 * localShare extra.
	 */
	private String fromWhere;	
	
	//设置是否可以继续加载更多班级圈消息
	private static boolean isLoadMore = true;
	
	//是否有加载更多请求正在进行
	private boolean isPageUpLoading = false;
	
	//接收新消息数量广播，刷新班级圈数据
	protected NewNumReceiver newNumReceiver = null; 

	//记录新消息数量
	int newNumCount = 0;
	
	//最后一条分享的Id
	public String lastShareId = "";
	
	/**
	 * Footer row under the list whose text and progress bar show the bottom-loading state: "努力加载中"
	 * while a PAGE_UP runs, "没有更多记录啦" after an empty page, "下滑加载更多" otherwise.
	 */
	private View pull2refresh_footer;
	private TextView pull2refresh_footer_textview;
	private ProgressBar pull2refresh_footer_progress;
	
	//从编辑页带回的分享对象
	ClassShare localShare;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_auto_list);

		// Registered here and unregistered in onDestroy, so the receiver refreshes only while this
		// activity exists.
		newNumReceiver = new NewNumReceiver();
		ReceiverUtils.registerReceiver(this, newNumReceiver, "broadcast_new_num");

		fromWhere = getIntent().getStringExtra("fromWhere");
		if("from_edit".equals(fromWhere)) {
			// The share object passed back from the edit screen, shown at the top of the list
			// before any reload.
			localShare = (ClassShare) getIntent().getSerializableExtra("localShare");
		}
		
		// Must run after localShare is read, since initWidigets inserts it into the list.
		initWidigets();
	}

	private void initWidigets() {
		title.setText("圈子");		
		returnBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_title_right);

		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(ClassCircleActivity.this, ClassCircleEditActivity.class);
				startActivity(intent);
			}
		});
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("fromWhere", "from_edit");
				intent.setClass(ClassCircleActivity.this, FrameActivity.class);
				// Going back starts FrameActivity instead of finishing, tagging it with fromWhere
				// set to from_edit; onBackPress does the same.
				startActivityWithAnim(intent);
				
			}
		});
		
		bottomImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ClassCircleActivity.this, WebViewActivity.class);
				intent.putExtra("titileName", ModuleType.HONGBAO_ACTION.toString());
				intent.putExtra("webUrl", "http://www.umfun.com/xxt_sx_login?callback=3&token=");
				startActivity(intent);
			}
		});
		
		//每次进入班级圈时，socket通讯，获取新消息数量
		isLoadMore = true;
		// The socket send runs on its own thread rather than the UI thread, and nothing here waits
		// for it; a count that arrives as a broadcast_new_num broadcast is handled by
		// NewNumReceiver.
		new Thread() {
			@Override
			public void run() {
				MessageClient.getInstance().sendMessage(null, null, new FromClientGetNewNumMessage());
			}
		}.start();
				
		
		pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
		pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
		pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
		// Added before setAdapter, which older Android versions require for footer views.
		classCircleListView.addFooterView(pull2refresh_footer);
		
		//设置listView分割线
		classCircleListView.setDividerHeight(0);
		//设置adapter
		classShareAdapter = new ClassShareAdapter(this, this.getLoginedUser() ,allShareList, shareList);
		classCircleListView.setAdapter(classShareAdapter);
		
		// The new share goes to the head of the list and is saved to ClassShareModel before
		// getClassShareList reloads allShareList from that model.
		if (null != localShare) {
			//从classCircleEditActivity返回
			allShareList.add(0, localShare);
			classShareAdapter.notifyDataSetChanged(allShareList);
			ClassShareModel.instance(this).addLocalShare(localShare);
		}
		
		// Shows cached rows at once, or fetches the first page from the network when this user's
		// cache is empty.
		getClassShareList(getLoginedUser(), this);

		//设置监听器
		classCircleListView.setOnRefreshListener(new OnRefreshListener() {

			public void onRefresh() {
				updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), ClassCircleActivity.this);
			}
		});
		
		
		//滑到底部时加载更多
		classCircleListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event so the pull-to-refresh list keeps its own scroll tracking.
				classCircleListView.onScrollStateChanged(view, scrollState);
				
				// This test reads the static field. The declaration on the next line shadows it,
				// so the rest of this method uses a local that starts false.
				if (isLoadMore) {
					boolean isLoadMore = false;
					switch (scrollState) {
						case OnScrollListener.SCROLL_STATE_IDLE:
							// Loads more only when the last row (the footer) is visible and the
							// list is longer than the screen. For example, with 10 rows and 6
							// visible, last visible position 9 equals 10 - 1 and 6 != 10, so a
							// PAGE_UP starts. This case has no break and continues into the FLING
							// case, which only breaks.
							if(view.getLastVisiblePosition() == view.getCount() - 1
									&& classCircleListView.getVisibleItemCount() != view.getCount()) {
								isLoadMore = true;
								if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
									pull2refresh_footer.setVisibility(View.VISIBLE);
								}
							}
						case OnScrollListener.SCROLL_STATE_FLING:
							
							break;
						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							break;
						default :
							break;
					}
					
					// isPageUpLoading keeps a second PAGE_UP from starting while one runs; the
					// success, fail and null-result callbacks for PAGE_UP each clear it again.
					if (isLoadMore && !isPageUpLoading) {
						isPageUpLoading = true;
						pull2refresh_footer_textview.setText("努力加载中");
						pull2refresh_footer_progress.setVisibility(View.VISIBLE);
						
						updateClassShareList(EventTypeEnum.PAGE_UP.getValue(), ClassCircleActivity.this);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				classCircleListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				
				// When every row fits on screen there is nothing to page through, so the footer is
				// hidden.
				if(visibleItemCount == totalItemCount){
					//设置"正在加载"不可见,或“没有更多记录啦”的提示语
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				} 
			}
		});
		
		
	}
	
	/**
	 * 获取班级圈分享内容
	 */
	private void getClassShareList(LoginedUser loginedUser, Activity context) {
		
		// Replaces the field with the cached list for this user ID, so the list given to the
		// adapter constructor is no longer the one that later code edits.
		allShareList = ClassShareModel.instance(context).getClassShare(loginedUser.getUserId());
		if (0 == allShareList.size()) {
			//无数据时，进行网络加载
			updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), context);
		} else {
			classShareAdapter.notifyDataSetChanged(allShareList);
		}
	}
	

	/**
	 * Builds and runs a ClassCircleShareTask for one direction: PAGE_DOWN replaces the list with
	 * the newest page, and PAGE_UP appends an older one. The task receives the current
	 * allShareList, and the callbacks update that list, the cache, and the footer or the refresh
	 * header.
	 */
	private void updateClassShareList(final int eventType, final Context context) {
		
		Params params = new Params(getLoginedUser());
		
		ClassCircleShareTask classCircleShareTask = new ClassCircleShareTask(context,
				false, eventType, allShareList);
		classCircleShareTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				
				// Holds only the page just returned, not the whole list.
				shareList = (List<ClassShare>)result.getObject();
				if(eventType == EventTypeEnum.PAGE_DOWN.getValue()){
					allShareList.clear();
					allShareList.addAll(shareList);
					//删除指定用户数据，不会对其他用户产生影响
					ClassShareModel.instance(context).removeAllClassShareByUserId(getLoginedUser().getUserId());
					
					ClassShareModel.instance(context).addBatchShare(getLoginedUser(), allShareList);

					classCircleListView.onRefreshComplete("最新更新" + DateUtils2.formatSecond(new Date()));

					// A fresh first page re-enables bottom loading, even after an earlier empty
					// PAGE_UP turned it off.
					isLoadMore = true;

				} else if(eventType == EventTypeEnum.PAGE_UP.getValue()){
					if (0 == shareList.size()) {//判断此次加载返回shareList的长度，如果为0，即不允许继续添加view;
						pull2refresh_footer_textview.setText("没有更多记录啦");
						
						// Turns off bottom loading through the static flag until the next
						// successful PAGE_DOWN or the next visit to this screen.
						isLoadMore = false;
					} else {
						allShareList.addAll(shareList);
						// Only the new page is cached, so rows already stored are not added again.
						ClassShareModel.instance(context).addBatchShare(getLoginedUser(), shareList);
						
						pull2refresh_footer_textview.setText("下滑加载更多");
					}
					pull2refresh_footer_progress.setVisibility(View.GONE);
					isPageUpLoading = false;
				}
				classShareAdapter.notifyDataSetChanged(allShareList);
			}
		});
		
		classCircleShareTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			
			@Override
			public void failCallback(Result result) {
				
				if(eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					// Puts the adapter back if the list has lost it, then ends the pull animation
					// so the header does not stay in the refreshing state.
					if (null == classCircleListView.getAdapter()) {
						classCircleListView.setAdapter(classShareAdapter);
					}
					classCircleListView.onRefreshComplete();
				} else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
					isPageUpLoading = false;
					pull2refresh_footer_progress.setVisibility(View.GONE);
					pull2refresh_footer_textview.setText("下滑加载更多");
				}
				ToastUtils.displayTextShort(context, result.getMessage());
			}
		});
		
		// Handles a null result, which is reported as a network error; each branch resets the same
		// UI state as the fail callback does for its direction.
		classCircleShareTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback(){
			@Override
			public void resultNullCallback() {
				if(eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					ToastUtils.displayTextShort(context, "网络异常，请先连接Wifi或蜂窝网络");
					classCircleListView.onRefreshComplete();
				} else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
					ToastUtils.displayTextShort(context, "网络异常，请先连接Wifi或蜂窝网络");
					isPageUpLoading = false;
					pull2refresh_footer_progress.setVisibility(View.GONE);
					pull2refresh_footer_textview.setText("下滑加载更多");
				}
			}
		});
		
		classCircleShareTask.execute(params);
			
	}
	
	//收到Socket通讯回来的新消息数量，启动广播接收者，通知更新数据
	public void refreshClassShareList(int newNumCount) {
		// The adapter is notified with the count at once, using the list as it stands; refreshed
		// rows appear when the PAGE_DOWN success callback notifies it again.
		updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), this);
		classShareAdapter.notifyDataSetChanged(newNumCount, allShareList);
	}

	class NewNumReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the broadcast_new_num action is handled, and the count comes from the
			// new_num_count extra.
			if (intent.getAction().equals("broadcast_new_num")) {
				int newNumCount = intent.getExtras().getInt("new_num_count");
				
				refreshClassShareList(newNumCount);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		ReceiverUtils.unregisterReceiver(this, newNumReceiver);
	}

	@Override
	public void onBackPress() {
		// Same navigation as the return button: opens FrameActivity with fromWhere set to
		// from_edit instead of simply finishing.
		Intent intent = new Intent();
		intent.putExtra("fromWhere", "from_edit");
		intent.setClass(this, FrameActivity.class);
		startActivityWithAnim(intent);
	}
}
