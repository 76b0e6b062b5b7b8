/*
 * Builds the rows of a settings list, one per module, each showing the module's icon and text and
 * a tap action chosen by its weight. The actions open feedback, the version screen or a
 * privacy-policy web page, or clear chat history after confirmation. Clearing runs
 * clearChatRecords on a worker thread while a progress dialog is shown. That static method can
 * also be called on its own with any context and user. Row views are reused through
 * inflateItemView.
 */
package net.quatenex.szxy.android.study.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.EditionActivity;
import net.quatenex.szxy.android.activity.FeedbackActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgGroupDao;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.SystemGroupEnums;
import net.quatenex.szxy.android.message.MsgDetailManager;
import net.quatenex.szxy.android.message.MsgListManager;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 个人设置
 */
public class MeSettingsAdapter extends BaseAdapter {
	private List<EtohShowModule> modules;	
	private Activity activity;
	private LoginedUser user;
	/**
	 * Used only to dismiss the progress dialog after clearing ends.
	 */
	private Handler handler;
	
	 public MeSettingsAdapter(Activity activity,List<EtohShowModule> modules,LoginedUser user, Handler handler) {
		 this.activity = activity;
		 this.modules = modules;
		 this.user = user;
		 this.handler = handler;
	}
	
	@Override
	public int getCount() {
		// There is no header row here, so list positions map straight to module indexes.
		return modules.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View commonView = inflateItemView(convertView, R.layout.fragment_4_me_item);
		ImageView splitBar = (ImageView) commonView.findViewById(R.id.splitBar);
		ImageView splitLine = (ImageView) commonView.findViewById(R.id.splitLine);
		ImageView itemImage = (ImageView) commonView.findViewById(R.id.itemImage);
		TextView itemName = (TextView) commonView.findViewById(R.id.itemName);
		EtohShowModule module = modules.get(position);
		itemImage.setImageResource(module.getAppItemImageRes());
		itemName.setText(module.getAppItemText());
		// A recycled row may still have dividers showing from the module it last displayed, so
		// both are reset before the weight decides which one to show.
		splitBar.setVisibility(View.GONE);
		splitLine.setVisibility(View.GONE);
		
		switch (module.getWeight()) {
		case 1:
			splitBar.setVisibility(View.VISIBLE);
			commonView.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(activity, FeedbackActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			break;
		case 2:
			splitLine.setVisibility(View.VISIBLE);
			commonView.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					// Only the confirm button gets a listener; the cancel button is passed null.
					TwoButtonDialog dialog = new TwoButtonDialog(activity, R.style.dialog, "清空你手机上所有单人和群聊的聊天记录", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog is shown on the UI thread before the background work
							// starts, so the user sees it for the whole deletion.
							final ProgressDialog progressDialog= ProgressDialogUtils.showProgressDialog(activity, "正在删除请稍候...");
							// Deletion reads and writes stored messages and removes media files,
							// so it runs on a separate thread instead of the UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try{
										clearChatRecords(activity, user);
									}finally{
										// The finally block dismisses the dialog even if something
										// escapes clearChatRecords, such as an Error, since that
										// method already catches Exception.
										ProgressDialogUtils.dismissProgressDialog(progressDialog, handler);
									}
								}
							}).start();
						}
					}, "取消", null);
					dialog.show();
				}
			});
			break;
		case 3:
			splitLine.setVisibility(View.VISIBLE);
			commonView.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(activity, EditionActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			break;
		case 4:
			splitLine.setVisibility(View.VISIBLE);
			commonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);	
					intent.setClass(activity, WebViewActivity.class);
					intent.putExtra("titileName", "隐私权政策");
					// The page address is the user's configured web base plus a fixed path, and
					// isNeedToken false tells the web screen to load it without a token.
					intent.putExtra("webUrl", user.getWebsiteConfig().getWebUrl() + "/html/privacy.html");
					intent.putExtra("isNeedToken", false);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			break;
		default:
			break;
		}	
		
		return commonView;
	}
	
	/**
	 * 清空该账号单人和讨论组的聊天记录及其图片、语音文件（清理缓存，和退出时清除缓存的设置共用）
	 */
	public static void clearChatRecords(Context context, LoginedUser user) {
		// Any exception ends the remaining steps and is only logged by its message, so callers
		// never see a failure and a clear may stop partway.
		try{
			MsgListManager msgListManager = MsgListManager.getInstance(context);
			List<MsgList> msgLists = msgListManager.getMsgLists(user.getAccountId());
			List<MsgList> removeList = new ArrayList<MsgList>();
			MsgGroupDao groupdao = DaoRegistry.getMsgGroupDao();
			// 挑出班级群的会话
			for (MsgList list : msgLists) {
				// Non-user conversations are group chats; only those whose group type equals the
				// class-group value are collected for removal.
				ToType toType = ToType.valueOf(list.getToType());
				if(toType != ToType.USER){
					 if(groupdao.findGroup(list.getToId()).getType() == SystemGroupEnums.CLASSGROUP.getValue()){
						 removeList.add(list);
					 }
				}
			}
			// 剩余的讨论组信息或个人信息
			msgLists.removeAll(removeList);
			// The saved list keeps user chats and other groups only, so [user A, class group,
			// discussion group] is saved as [user A, discussion group].
			msgListManager.saveMsgLists(msgLists);
			MsgDetailManager msgDetailManager = MsgDetailManager.getInstance(context);
			// Details are read before deleteMsgDetail runs so that the file paths in their content
			// are still at hand for the loop below.
			List<MsgDetail> msgDetails = msgDetailManager.getMsgDetails(user.getAccountId());
			msgDetailManager.deleteMsgDetail(user.getAccountId());
			
			for (MsgDetail msgDetail : msgDetails) {
				// Only image and voice messages have files; their content is passed to the
				// matching delete helper, and other types are skipped.
				if(MsgType.IMAGE.getValue() == msgDetail.getMsgType()){
					MediaFileUtils.deleteImage(msgDetail.getContent());//删除文件
				}else if(MsgType.VOICE.getValue() == msgDetail.getMsgType()){
					MediaFileUtils.deleteVoice(msgDetail.getContent());//删除文件
				}
			}
		}catch(Exception e){
			LogUtils.error("sxzy",e.getMessage());
		}
	}

	/**
	 * Returning convertView unchanged works only because every row here uses the same layout.
	 */
	private View inflateItemView(View convertView, int resId) {  
        if (convertView != null) { 
            return convertView;  
        }  
        // Inflated with no parent, so the list's layout params are not applied at inflation time.
        return LayoutInflater.from(activity).inflate(resId,null);  
    } 
}
