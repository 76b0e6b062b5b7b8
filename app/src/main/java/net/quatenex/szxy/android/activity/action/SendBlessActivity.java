/*
 * Lets the logged-in user post a blessing to their class group and shows the blessings that group
 * already has. onCreate sets the layout, gets the message DAO and the shared message client, then
 * initWidigets wires the submit button and starts a task that loads the group's blessings. On
 * submit, the text is checked, stored locally as a message record and then sent through the
 * message client. Only if the send call returns true is the record marked sent, the group chat
 * opened and ActivityManager asked to finish ChatActivity and SendBlessActivity instances.
 */
package net.quatenex.szxy.android.activity.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.chat.ChatActivity;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter.action.BlessContentListAdapter;
import net.quatenex.szxy.android.asynctask.extend.GetMpGroupBlessMsgTask;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgDetailDao;
import net.quatenex.szxy.android.entity.message.MpGroupMessageDto;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.model.ActivityManager;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.StringUtil;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgExtMessage;

/**
 * 发送祝福
 */
public class SendBlessActivity extends TitleBaseActivity {
	
	@InjectView(R.id.commitBtn)
	private Button commitBtn;
	
	@InjectView(R.id.blessContentText)
	private EditText blessContentText;
	
	@InjectView(R.id.blessContentListView)
	private ListView blessContentListView;
	
	@InjectView(R.id.blessNumLineView)
	private TextView blessNumLineView;
	
	/**
	 * Message client used by the submit handler to send the blessing; set in onCreate before any
	 * click can happen.
	 */
	private MessageClient msgClient;
	
	/**
	 * DAO that holds the local copy of each blessing, saved before sending and marked sent
	 * afterwards.
	 */
	private MsgDetailDao msgDetailDaoAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_bless);
		
		// Both fields must be set before initWidigets, because the click handler it installs reads
		// them.
		msgDetailDaoAdapter = DaoRegistry.getMsgDetailDao();
		msgClient = MessageClient.getInstance();
		
		//初始化组件
		initWidigets();
	}

	/**
	 * 初始化标题
	 */
	@Override
	protected TitleBaseActivity.TitleConfig initTitle() {
		return new TitleConfig("送祝福", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
	}
	
	/**
	 * 初始化组件
	 */
	private void initWidigets() {
		
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String blessContent = blessContentText.getText().toString();
				// Empty text stops here with a hint; overlong text, measured by
				// StringUtil.getRealLength against 100, is refused next.
				if(Validators.isEmpty(blessContent)) {
					ToastUtils.displayTextShort(SendBlessActivity.this, "写点什么吧~");
					return;
				}else if(StringUtil.getRealLength(blessContent) > 100) {
					ToastUtils.displayTextShort(SendBlessActivity.this, "长度不能超过50字");
					return;
				}
				// Server time offset from the memory cache, defaulting to 0 when absent; for
				// example, a device clock at 10:00:00 with an offset of 3000 ms gives a stored
				// time of 10:00:03.
				long timeDifference = 0l;
				if(MemoryCacheUtils.get2("time.difference") != null) {
					timeDifference = (Long) MemoryCacheUtils.get2("time.difference");
				}
				
				// The record is addressed to the group with the user's class id and is saved
				// before sending, so a local copy exists even when the send fails.
				MsgDetail msgDetail = new MsgDetail(UUIDUtils.createId(), getCurrentUser().getAccountId(), "", ToType.GROUP.getValue(), getLoginedUser().getClassId(), true, MsgType.BLESS.getValue(), blessContent, new Date(new Date().getTime() + timeDifference), true, false, "", getLoginedUser().getAccountId());
				msgDetailDaoAdapter.saveDetails(msgDetail);
				
				// Reuses the record's id so markSent can find the same row; the text travels as
				// UTF-8 bytes.
				FromClientMsgExtMessage message = new FromClientMsgExtMessage(msgDetail.getId(), getCurrentUser().getAccountId(), ToType.GROUP, getLoginedUser().getClassId(), MsgType.BLESS, StringUtil.getBytes(blessContent, "utf-8"), "");
				boolean flag = msgClient.sendMessage(null, null, message);
				if(flag) {// 发送成功则更新
					// Runs only on a true return from sendMessage; otherwise the record stays
					// unsent and a retry toast is shown.
					msgDetailDaoAdapter.markSent(msgDetail.getId(), getLoginedUser().getAccountId());
					
					//跳转至群聊页面
					Intent intent = new Intent();
					// FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from firing on the screen
					// being left.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// ChatActivity receives the group type and class id as toType and toId.
					intent.putExtra("toType", ToType.GROUP.getValue());
					intent.putExtra("toId", getLoginedUser().getClassId());
					intent.setClass(SendBlessActivity.this, ChatActivity.class);
					SendBlessActivity.this.startActivity(intent);
					
					List<Class<? extends Activity>> finishActivities = new ArrayList<Class<? extends Activity>>();
					finishActivities.add(ChatActivity.class);
					finishActivities.add(SendBlessActivity.class);
					ActivityManager.finishActivities(finishActivities);
				}else {
					ToastUtils.displayTextShort(SendBlessActivity.this, "发送不成功，请重发");
				}
				
			}
		});
		
		// Loads the group's blessings once per onCreate, in the background.
		GetMpGroupBlessMsgTask getMpGroupBlessMsgTask = new GetMpGroupBlessMsgTask(this, false);
		getMpGroupBlessMsgTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				@SuppressWarnings("unchecked")
				List<MpGroupMessageDto> messages = (List<MpGroupMessageDto>) result.getObject();
				// With no messages the count line is hidden; with 3 it reads "祝福留言板，共3条祝福" and the
				// list gets an adapter built with the logged-in user.
				if(Validators.isEmpty(messages)) {
					blessNumLineView.setVisibility(View.GONE);
				}else {
					blessNumLineView.setVisibility(View.VISIBLE);
					blessNumLineView.setText("祝福留言板，共" + messages.size() + "条祝福");
					BlessContentListAdapter blessContentListAdapter = new BlessContentListAdapter(SendBlessActivity.this, messages, getLoginedUser());
					blessContentListView.setAdapter(blessContentListAdapter);
				}
			}
		});
		getMpGroupBlessMsgTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				// Failures show the message carried by the task result.
				ToastUtils.displayTextShort(SendBlessActivity.this, result.getMessage());
			}
		});
		getMpGroupBlessMsgTask.execute(new Params(getLoginedUser()));
		
	}

}
