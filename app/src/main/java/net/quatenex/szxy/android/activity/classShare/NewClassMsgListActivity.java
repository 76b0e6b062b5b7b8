/*
 * Shows the current user's new class-share messages in a list and lets the user clear them. On
 * start it reads an isNew flag from the intent and runs GetNewClassMsgTask, whose result is a
 * two-element array: a list of ClassShareNewNums and a map from share id to ShareContentDto, both
 * handed to NewClassMsgListAdapter. The title's right button asks for confirmation in a two-button
 * dialog and then runs ClearNewNumsTask; on success the list is hidden and the empty-state layout
 * shown.
 */
package net.quatenex.szxy.android.activity.classShare;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter.classShare.NewClassMsgListAdapter;
import net.quatenex.szxy.android.asynctask.classShare.ClearNewNumsTask;
import net.quatenex.szxy.android.asynctask.classShare.GetNewClassMsgTask;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassShareNewNums;
import net.quatenex.szxy.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;

public class NewClassMsgListActivity extends TitleBaseActivity{

	@InjectView(R.id.contentList)
	private ListView contentList;

	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;
	
	/**
	 * Intent key for the isNew flag, which is passed unchanged to GetNewClassMsgTask.
	 */
	public static String SHARE_MSG_ISNEW = "share.msg.isNew";
	/** 是否删除 */
	public String isDelete = "false";
	
	/**
	 * Overwritten in initWidgets by the intent extra, which is null when the caller did not set
	 * it.
	 */
	String isNew = "0";//是否获取新的消息的标记
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//注意，这个activity的界面和 comm_list的一样。
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);
		initWidgets();
	}

	@Override
	protected TitleConfig initTitle() {
		return new TitleConfig("消息", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		}, "清空",  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the confirm button has a listener; the cancel button is given null and starts
			// no task.
			CommonTwoBtnDialog common2Dialog = new CommonTwoBtnDialog(NewClassMsgListActivity.this, R.style.dialog,
					"确定清空所有消息？", "确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Params params = new Params(getLoginedUser());
					ClearNewNumsTask clearNewNumsTask = new ClearNewNumsTask(NewClassMsgListActivity.this, true);
					clearNewNumsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

						@Override
						public void successCallback(Result result) {
							// The adapter is left in place; the list is only hidden behind the
							// empty-state layout.
							ToastUtils.displayTextShort(NewClassMsgListActivity.this, "清空成功");
							contentList.setVisibility(View.GONE);
							noMsgLayout.setVisibility(View.VISIBLE);
							
						}
					});
					
					clearNewNumsTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
						
						@Override
						public void failCallback(Result result) {
							// On failure the list and empty state stay as they were.
							ToastUtils.displayTextShort(NewClassMsgListActivity.this, "清空失败");
						}
					});
					clearNewNumsTask.execute(params);
					
				}
			}, "取消", null);
		common2Dialog.show();
		}
	});
	}


	private void initWidgets() {
		isNew = getIntent().getStringExtra(SHARE_MSG_ISNEW);
		updateNewNums(isNew);
	}

	private void updateNewNums(String isNew) {
		Params params = new Params(getLoginedUser());
		GetNewClassMsgTask getNewClassMsgTask = new GetNewClassMsgTask(this, isNew,true);
		getNewClassMsgTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Result result) {
				// A null result object means there are no messages, so only the empty state is
				// shown.
				if (result.getObject() == null) {
					noMsgLayout.setVisibility(View.VISIBLE);
				}else {
					noMsgLayout.setVisibility(View.GONE);
					List<ClassShareNewNums> classShareNewNumsList = new ArrayList<ClassShareNewNums>();
					// Unchecked casts: element 0 must be the list and element 1 the map, otherwise
					// a ClassCastException is thrown here.
					Object[] objectAry = (Object[]) result.getObject();
					classShareNewNumsList = (List<ClassShareNewNums>) objectAry[0];//该用户所有班级的分享新消息号
					Map<String,ShareContentDto>shareId2ShareMap = (Map<String, ShareContentDto>) objectAry[1];//shareId和shareBean
					NewClassMsgListAdapter newClassMsgListAdapter = new NewClassMsgListAdapter(NewClassMsgListActivity.this, classShareNewNumsList, shareId2ShareMap);
					contentList.setAdapter(newClassMsgListAdapter);
				}
				
			}
		});
		getNewClassMsgTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			
			@Override
			public void failCallback(Result result) {
				// A failed load shows the empty state and sets no adapter.
				noMsgLayout.setVisibility(View.VISIBLE);
			}
		});
		getNewClassMsgTask.execute(params);
		
	}

}
