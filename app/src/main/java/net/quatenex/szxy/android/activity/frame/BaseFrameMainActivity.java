package net.quatenex.szxy.android.activity.frame;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.SecurityUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.ChangeAccountActivity;
import net.quatenex.szxy.android.activity.SettingActivity;
import net.quatenex.szxy.android.adapter.frame.EtohChatListAdapter;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.msgList.MsgList;
import net.quatenex.szxy.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LocalizationHelper;
import net.quatenex.szxy.android.helper.SessionManager;
import net.quatenex.szxy.android.interfaces.Callback;
import net.quatenex.szxy.android.model.LoginModel;
import net.quatenex.szxy.android.model.ModuleMiningModel;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.model.SystemConfigModel;
import net.quatenex.szxy.android.model.group.ClassShareModel;
import net.quatenex.szxy.android.service.LocalService;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ReceiverUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.NetworkBroadcastReceiver;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewShareMessage;

/**
 * 主界面
 */
public abstract class BaseFrameMainActivity extends BaseActivity {
	
	public static final String PARAM_SHOW_INBOX = "showInbox";
	
    protected volatile boolean backPressed;     // 是否被提示按返回键（退出）
    
    protected static volatile int newMsgCount;      //最新的消息总数
    protected static volatile boolean runInBackground = false;   //是否在后台运行
    protected static boolean runInPhoto = false;    //是否执行拍照，即跳转到相机界面，返回后需要继续在后台运行
    
    protected int unreadInboxNum;   // 未读收件箱消息总数
    protected List<MsgList> msgLists = Collections.emptyList();
    protected EtohChatListAdapter contentAreaAdapter;
    protected SystemConfigModel systemConfig;
    
    protected BroadcastReceiver networkReceiver;
    protected BroadcastReceiver newMessageReceiver;
    
    protected ReceiverHelper helper = null;
    protected NewNumReceiver newNumReceiver = null;
    protected NewShareReceiver newShareReceiver = null;
    int newNumCount = 0;                       //需要通知的新消息数
    public List<ClassShare> localShareList;       //本地的班级圈信息列表
    protected final Handler handler = new Handler();
    
    protected MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    protected MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
    
    private static String lastLoginInDate;
    
    public String lastShareId = "";           //用户最新的班级圈消息ID
    
    protected boolean isHasLeave;             //是否离开过主界面（按Home键等）

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		notifyRemoteToAddUserNum();
		
		//初始化本地的班级圈消息
		localShareList = ClassShareModel.instance(this).getClassShare(this.getLoginedUser().getUserId());
		
		initService();
	}
	
	/**
	 * 连接消息服务器，注册广播接收器并启动本地服务
	 */
	private void initService() {
		systemConfig = SystemConfigModel.instance(this);
        String url = getLoginedUser().getWebsiteConfig().getWeixinServerUrl();
        if(!Validators.isEmpty(url)) {
        	
        	final String[] strs = StringUtils.split(url, ":");
        	
        	//这里应该要重新初始化，否则可能数据不一致
        	new Thread(){
        		public void run() {
        			MessageClient msgClient = MessageClient.getInstance();
        			msgClient.dispose();
        			msgClient.setLoginedUser(getLoginedUser());
                	msgClient.setContext(BaseFrameMainActivity.this);
                	msgClient.connect(strs[0], Integer.valueOf(strs[1]), getLoginedUser().getAccountId(), getLoginedUser().getImei(), getLoginedUser().getUserType().getValue(), SecurityUtils.encodeByMD5(getLoginedUser().getAccountId()), false, null, null);
        		};
        	}.start();
        	
        	newMessageReceiver = new BroadcastReceiver() {
        		@Override
        		public void onReceive(Context context, Intent intent) {
        			refreshWeiXinMsgList();
        			refreshUnreadNum(false);
        		}
        	};
        	
        	networkReceiver = new NetworkBroadcastReceiver();
    		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
        
        //接收新消息广播消息
        helper = new ReceiverHelper();
        registerReceiver(helper, new IntentFilter("broadcast_new_msg"));
        
        newNumReceiver = new NewNumReceiver();
        registerReceiver(newNumReceiver, new IntentFilter("broadcast_new_num"));
        
        newShareReceiver = new NewShareReceiver();
        registerReceiver(newShareReceiver, new IntentFilter("broadcast_new_share"));
        
        Intent intent = new Intent(this, LocalService.class);
        intent.putExtra("loginedUser", getLoginedUser());
        startService(intent);
        
        lastLoginInDate = (String) PreferenceStore.getInstance(this).get("last.login.in.date" + getLoginedUser().getAccountId(), null, Types.STRING);
	}
	
	public void delMsg(final MsgList m){
		//单聊，直接删除
		if( m.getToType() == ToType.USER.getValue() ){
			delMsgReally(m);
		//群聊，二次确认
		}else if(m.getToType() == ToType.GROUP.getValue()){
			AlertDialog dlg = new AlertDialog.Builder(this)
		        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                delMsgReally(m);
		            }
		        })
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		        	@Override
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        }).setTitle(m.getName()).setMessage("确定要删除所有消息并退出该群组？").setCancelable(true).create();
		    dlg.show();
		}
	}
	
	private void delMsgReally(final MsgList m){
		handler.post(new Runnable() {
			@Override
			public void run() {
				msgLists.remove(m);
				contentAreaAdapter.notifyDataSetChanged();
				unreadInboxNum -= m.getUnreadedNum();
			}
		});
		
		new Thread(new Runnable() {
			public void run() {
				msgListDaoAdapter.removeMsgListIfExists(m.getToId(), m.getToType(), m.getAccountId());
				
				List<MsgDetail> msgDetailList = msgDetailDaoAdapter.getMsgDetails(m.getAccountId(), m.getToType(), m.getToId());
				msgDetailDaoAdapter.removeMsgsByToIdAndAccountId(m.getAccountId(), m.getToType(), m.getToId());
				
				//删除聊天图片和语音
				for(MsgDetail msgDetail : msgDetailList){
					if(MsgType.IMAGE.getValue() == msgDetail.getMsgType()){
						FileUtils.deleteDrawable(msgDetail.getContent());
					} else if(MsgType.VOICE.getValue() == msgDetail.getMsgType()){
						FileUtils.deleteVoice((String)msgDetail.getContentObj());
					}
				}
				
				//退出群组
				if(ToType.GROUP.getValue() == m.getToType()){
					MessageClient.getInstance().sendMessage(null, null, new GroupExitMessage(m.getToId(), getLoginedUser().getAccountId()));
				}
			}
		}).start();
	}
	
	private void showNotification(int count){
    	refreshWeiXinMsgList();
    	
    	int allUnReadNum = count + unreadInboxNum;
    	
    	Notification n = new Notification(systemConfig.getApplicationIcon(), "有" + allUnReadNum + "条未读信息", System.currentTimeMillis());
    	n.number = count;
    	
    	PreferenceStore preferenceModel = PreferenceStore.getInstance(this);
    	Boolean sound = (Boolean)preferenceModel.get("new_msg_sound", true, Types.BOOLEAN);
    	Boolean shake = (Boolean)preferenceModel.get("new_msg_shake", false, Types.BOOLEAN);
    	
    	if(sound){
    		n.defaults |= Notification.DEFAULT_SOUND;
    	}
    	
    	if(shake){
    		n.defaults |= Notification.DEFAULT_VIBRATE;
    	}
    	
    	n.defaults |= Notification.DEFAULT_LIGHTS ;
    	
    	Intent intent = new Intent(this, FrameMainActivity.class);
    	intent.putExtra("new_msg_count", count);
    	intent.putExtra(PARAM_SHOW_INBOX, true);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	PendingIntent pendingItent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    	
        n.setLatestEventInfo(getApplicationContext(), LocalizationHelper.getAppName(), "您有"+allUnReadNum+"条未读信息，请点击此处进入"+LocalizationHelper.getAppName(), pendingItent);
        n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        
        notificationManager.notify(Constants.NOTIFICATION_ICON_ID, n);
    }
    
	//获取最新的消息列表
	public abstract void getLatestMsgList();
	//刷新最新的消息列表显示
	public abstract void refreshWeiXinMsgList();
	//刷新未读数目显示
	public abstract void refreshUnreadNum(boolean needRefresh);
	//刷新班级圈消息列表显示
	public abstract void refreshClassShareList(int count);
	//显示红点提示
	public abstract void showRedPoint();
	
	/**
	 * 通知服务器用户数
	 */
	protected void notifyRemoteToAddUserNum(){
		final PreferenceStore preferenceModel = PreferenceStore.getInstance(this);
		Boolean userNumAdded = (Boolean) preferenceModel.get("user.num.added", false, Types.BOOLEAN);
		
		if(!userNumAdded){
			new Thread(){
				public void run() {
					try {
						
						String result = HttpUtils.fetchUrl(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/android/addAndroidUserNum.htm?key=YOUR_API_KEY", 5000, 5000);
						
						LogUtils.debug("[" + result + "]");
						
						if("1".equals(result)){
							preferenceModel.put("user.num.added", true, Types.BOOLEAN);
							LogUtils.debug("通知服务器使用本程序的用户数+1成功");
						}else{
							LogUtils.error("通知服务器使用本程序的用户数+1失败");
						}
					} catch (IOException e) {
						LogUtils.error("通知服务器使用本程序的用户数+1失败", e);
					}
				};
			}.start();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "切换账号");
		menu.add(0, 2, 0, "设置");
		menu.add(0, 3, 0, "关于");
		menu.add(0, 4, 0, "退出程序");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent = new Intent();
		switch (id) {
			case 1:
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(this, ChangeAccountActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				break;
			case 2:
				intent.setClass(this, SettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				break;
			case 3:
				AlertDialog.Builder builder = new AlertDialog.Builder(this); 
				builder.setTitle("关于");  
				builder.setMessage(LocalizationHelper.getAppName() +"Android版V"+systemConfig.getVersionName()+"\n\n2014-2016 (c) 示例科技版权所有");  
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
					@Override 
					public void onClick(DialogInterface dialog, int which) {  
						dialog.dismiss();
					}  
				});
				AlertDialog aboutDialog = builder.create(); 
				aboutDialog.show(); 
				break;
			case 4:
				LoginModel.logout(this, handler, new Callback(){
					@Override
					public void callback() {
						SessionManager.get(BaseFrameMainActivity.this).cleanup();
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								SessionManager.get(BaseFrameMainActivity.this).uploadLoginLog(getLoginedUser());
								//上传模块使用统计情况
								ModuleMiningModel.instance(BaseFrameMainActivity.this).uploadMpModuleMiningsForLogout(getLoginedUser());
							}
						});
					}
				});
				break;
		}

		return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void onBackPress() {
    	if(backPressed){
    		finish();
    		
    		//清除缓存
    		MemoryCacheUtils.clearAll();
    		
    		SessionManager.get(this).cleanup();
    		
    		SessionManager.get(this).uploadLoginLog(getLoginedUser());
    		//上传模块使用统计情况
    		ModuleMiningModel.instance(this).uploadMpModuleMiningsForLogout(getLoginedUser());
    	} else {
    		ToastUtils.displayTextShort(getApplicationContext(), "再按一次退出程序!");
    		backPressed = true;
    		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressed = false;
				}
			}, 2000);
    	}
    }
    
	@Override
	protected void onUserLeaveHint() {
		LogUtils.debug("onUserLeaveHint");
		super.onUserLeaveHint();
		
		isHasLeave = true;
		
		Notification n = new Notification(systemConfig.getApplicationIcon(), LocalizationHelper.getAppName() + "正在运行...", System.currentTimeMillis());
    	n.number = newMsgCount;
    	Intent intent = new Intent(this, FrameMainActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	
        n.setLatestEventInfo(getApplicationContext(), LocalizationHelper.getAppName(), getLoginedUser().getUsername() + ",您好,请点击此处进入" + LocalizationHelper.getAppName(), PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT));
        n.flags = Notification.FLAG_AUTO_CANCEL;
        
        notificationManager.notify(Constants.NOTIFICATION_ICON_ID, n);
        
        if(runInPhoto){
        	runInBackground = false;
        }else{
        	runInBackground = true;
        }
        
        runInPhoto = false;
	}

	@Override
    protected void onDestroy() {
    	ReceiverUtils.unregisterReceiver(this, networkReceiver);
    	ReceiverUtils.unregisterReceiver(this, newMessageReceiver);
    	ReceiverUtils.unregisterReceiver(this, helper);
    	ReceiverUtils.unregisterReceiver(this, newNumReceiver);
    	ReceiverUtils.unregisterReceiver(this, newShareReceiver);
    	
    	stopService(new Intent(this, LocalService.class));
		MessageClient.getInstance().dispose();
		
		super.onDestroy();
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntent().putExtras(intent);
	}
	
    class ReceiverHelper extends BroadcastReceiver  {
        
		public ReceiverHelper(){}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast_new_msg")){
				int newMsgCountTemp = intent.getExtras().getInt("new_msg_count");
				
				//有新的未读消息时，显示Notification提示
				if(newMsgCountTemp > 0 && newMsgCountTemp != newMsgCount){
					showNotification(newMsgCountTemp);
					
					runInBackground = true;
					
					getLatestMsgList();
				}
				//没有新消息且不在后台运行时，清除消息提示
				else if(!runInBackground && newMsgCountTemp <= 0){
					notificationManager.cancel(Constants.NOTIFICATION_ICON_ID);
				}
				
				newMsgCount = newMsgCountTemp;
				
				refreshUnreadNum(true);
			}
		}
    	
    }
    
    class NewNumReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast_new_num")) {
				int newNumCount = intent.getExtras().getInt("new_num_count");
				
				if (localShareList != null && localShareList.size() > 0) {
					lastShareId = localShareList.get(0).getId();
					
					//把用户当前的最新Id发给服务器
					MessageClient.getInstance().sendMessage(null, null, new FromClientGetNewShareMessage(lastShareId));
				}
				
				if (newNumCount > 0) {//收到消息以后才进行更新操作
					refreshClassShareList(newNumCount);
				}
			}
		}
    	
    }
    
    class NewShareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast_new_share")) {
				int isNeedPoint = intent.getExtras().getInt("is_need_point");
				
				//显示班级圈的红点提示
				if (1 == isNeedPoint) {
					showRedPoint();
				}
			}
		}
    	
    }
    
}
