/*
 * Shows a list of multimedia messages, either the send box or the receive box, chosen by an intent
 * extra that defaults to SEND_BOX. initWidgets sets up the views, adds a "more" footer and binds
 * the adapter to mmsList, then starts the first load. updateMmsList builds Params from the
 * logged-in user and runs the send or receive list task, handing it mmsList and the fromHead flag.
 * The success callbacks toggle the empty view and the footer, notify the adapter and close the
 * refresh state, while the fail callbacks restore the UI and show the server message.
 */
package net.quatenex.szxy.android.activity.mms;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.adapter.mms.MmsListAdapter;
import net.quatenex.szxy.android.asynctask.mms.MmsReceiveListTask;
import net.quatenex.szxy.android.asynctask.mms.MmsSendListTask;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.SxMmsMessage;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;

/**
 * 多彩信息列表界面
 */
public class MmsListViewActivity extends BaseActivity {
	
	//intent传入的名字
	public static String MMS_SEND_OR_RECEIVE = "mms.send.or.receive";
	//如果此次intent传值有问题，就默认值是发件箱
	public static int SEND_BOX = 1;	
	/**
	 * If the extra holds anything other than SEND_BOX or RECEIVE_BOX, updateMmsList starts no
	 * task, and initWidgets hides the edit button.
	 */
	public static int RECEIVE_BOX = 2;
	
	//存多彩信息列表
	private ArrayList<SxMmsMessage> mmsList = new ArrayList<SxMmsMessage>();

	//标题
	@InjectView(R.id.title)
	private TextView title;
	//返回button
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	//编辑button
	@InjectView(R.id.btnEdit)
	private ImageView btnEdit;	
	//刷新button
	@InjectView(R.id.btnRefresh)
	private ImageView btnRefresh;	
	//显示listView数据
	@InjectView(R.id.mmsListView)
	private PullToRefreshListView mmsListView;
	
	//底部更多
	@InjectParamThis(Button.class)
	private Button moreBtn;
	//时间显示
	@InjectView(R.id.timeShow)
	public static TextView timeShow;
	// 没有信件信息
	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;
	
	//以下信息在onCreate方法中初始化
	private MmsListAdapter mmsListAdapter;
		
	//是否第一次更新listView标识
	private boolean isFirstUpdateFlag = true;
	
	//收件箱或者发件箱标识
	private int sendOrReceive;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_mms);
		
		// A missing extra falls back to SEND_BOX.
		sendOrReceive = getIntent().getIntExtra(MMS_SEND_OR_RECEIVE, SEND_BOX);
		
		// The layout has to be set before initWidgets, which works on views from
		// R.layout.list_mms.
		initWidgets();
	}
	
	
	/**
	 * The footer and adapter are set up before the first updateMmsList call, because its success
	 * callback hides moreBtn and notifies the adapter.
	 */
	private void initWidgets() {
		//标题控件
		title.setText("多彩消息");
		
		//发件箱页面
		if(sendOrReceive == SEND_BOX) {
			btnEdit.setVisibility(View.VISIBLE);
		} else {
			btnEdit.setVisibility(View.GONE);
		}
		
		//返回控件
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onBackPress();
			}
		});
		
		//下部更多
		moreBtn = new Button(MmsListViewActivity.this);
	    moreBtn.setText("更多...");
	    moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
	    moreBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Both the success and fail callbacks put the "更多..." text back.
				moreBtn.setText("加载中...");
				updateMmsList(false, false, sendOrReceive);
			}
		});
	    moreBtn.setBackgroundColor(getResources().getColor(R.color.color_home_bg));
	    // The footer is added before setAdapter, which older ListView versions require.
	    mmsListView.addFooterView(moreBtn);
	    
	    //设置适配器
	    mmsListAdapter = new MmsListAdapter(MmsListViewActivity.this, mmsList, sendOrReceive);
	    mmsListView.setAdapter(mmsListAdapter);
	    
	    //首次更新多彩信息列表
	    updateMmsList(true, true, sendOrReceive);
	    
	    //监听刷新事件
	 	mmsListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// A pull refresh reloads from the head but is not treated as the first load.
					updateMmsList(true, false,sendOrReceive);
				}				
	     });
	 	
	 	//点击编辑事件
	 	btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NO_USER_ACTION stops this activity from getting onUserLeaveHint
				// when the compose screen opens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(MmsListViewActivity.this, SendMmsActivity.class);
				startActivity(intent);
			}
		});
	 	
	 	//点击刷新
	 	btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This scrolls to the top and shows the refreshing header, so the callback's
				// onRefreshComplete has a header to close.
				mmsListView.setSelection(0);
				mmsListView.displayRefreshingState();
				updateMmsList(true, false, sendOrReceive);
			}
		});
	}
	
	
	//更新多彩信息列表
	private void updateMmsList(final boolean fromHead, final boolean isOncreate, int sendOrReceive) {
	
		 Params params = new Params(getLoginedUser());
		 
		//如果是发件箱
		if(sendOrReceive == SEND_BOX) {
			
			btnEdit.setVisibility(View.VISIBLE);
			
			MmsSendListTask mmsSendListTask = new MmsSendListTask(MmsListViewActivity.this, true, fromHead, mmsList);
			mmsSendListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void successCallback(Result result) {
					
					// mmsMsgList is only the batch in this result. The adapter is refreshed from
					// mmsList below.
					List<SxMmsMessage> mmsMsgList = (List)(result.getObject());
					
					//如果首次更新后发现列表中无数据，显示无信息界面
					if(isOncreate && mmsMsgList.size() == 0) {
						noMsgLayout.setVisibility(View.VISIBLE);
					}
					
					//发现数据后，就把无信息界面隐掉
					if(mmsMsgList.size() > 0){
						noMsgLayout.setVisibility(View.GONE);
					}
					
					//隐藏多余的更多button
					if(isFirstUpdateFlag == true) {
						if(mmsMsgList.size() < 10) {
							moreBtn.setVisibility(View.INVISIBLE);
						} 
					}
					// This flag is cleared after any successful load, including a refresh, so
					// whichever load succeeds first decides the footer.
					isFirstUpdateFlag = false;
					
					//数据更新后适配器更新
					mmsListAdapter.notifyDataSetChanged(mmsList);
					
					//更新后判断是否从头刷新，弹出完成提示
					if(fromHead) {
						mmsListView.onRefreshComplete();
						//刷新新信息
						if(!isOncreate && mmsMsgList.isEmpty()) {
							ToastUtils.displayTextShort(MmsListViewActivity.this, "暂无新信息");
						}
					} else {
						//单击更多
						moreBtn.setText("更多...");
						// An empty next page tells the user that nothing older remains.
						if (mmsMsgList.isEmpty()) {
							ToastUtils.displayTextShort(MmsListViewActivity.this, "没有更多信息了");
						}
					}
				}
			});
			// On failure the refresh header or the footer text is restored according to fromHead,
			// and then the result message is toasted.
			mmsSendListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				@Override
				public void failCallback(Result result) {
					// Failure toasts and restores the refresh header or the "more" text.
					if(fromHead) {
						mmsListView.onRefreshComplete();
					} else {
						moreBtn.setText("更多...");
					}
					ToastUtils.displayTextShort(MmsListViewActivity.this, result.getMessage());
				}
			});
			mmsSendListTask.execute(params);
		}
		
		//如果是收件箱
		if(sendOrReceive == RECEIVE_BOX) {
			
			//收件箱不需要编辑信息按钮
			btnEdit.setVisibility(View.GONE);
			
			// The receive box follows the same rules as the send branch, except that the edit
			// button is hidden.
			MmsReceiveListTask mmsReceiveListTask = new MmsReceiveListTask(MmsListViewActivity.this, true, fromHead, mmsList);
			mmsReceiveListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void successCallback(Result result) {
					
					List<SxMmsMessage> mmsMsgList = (List)(result.getObject());
					
					//如果首次更新后发现列表中无数据，显示无信息界面
					if(isOncreate && mmsMsgList.size() == 0) {
						noMsgLayout.setVisibility(View.VISIBLE);
					}
					
					//发现数据后，就把无信息界面隐掉
					if(mmsMsgList.size() > 0){
						noMsgLayout.setVisibility(View.GONE);
					}
					
					//隐藏多余的更多button
					if(isFirstUpdateFlag == true) {
						// This is the same first-load rule as the send branch: fewer than 10
						// messages hides "more".
						if(mmsMsgList.size() < 10) {
							moreBtn.setVisibility(View.INVISIBLE);
						} 
					}
					isFirstUpdateFlag = false;
					
					//数据更新后适配器更新
					mmsListAdapter.notifyDataSetChanged(mmsList);
					
					//更新后判断是否从头刷新，弹出完成提示
					if(fromHead) {
						mmsListView.onRefreshComplete();
						//刷新新信息
						if(!isOncreate && mmsMsgList.isEmpty()) {
							ToastUtils.displayTextShort(MmsListViewActivity.this, "暂无新信息");
						}
					} else {
						//单击更多
						moreBtn.setText("更多...");
						if (mmsMsgList.isEmpty()) {
							ToastUtils.displayTextShort(MmsListViewActivity.this, "没有更多信息了");
						}
					}
				}
			});
			// The receive failure path matches the send one: it restores the header or the footer
			// text and toasts result.getMessage().
			mmsReceiveListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				@Override
				public void failCallback(Result result) {
					if(fromHead) {
						mmsListView.onRefreshComplete();
					} else {
						moreBtn.setText("更多...");
					}
					ToastUtils.displayTextShort(MmsListViewActivity.this, result.getMessage());
				}
			});
			mmsReceiveListTask.execute(params);
		}
	}	
}
