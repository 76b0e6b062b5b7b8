/*
 * Builds the rows of the sliding side menu: row 0 is a header with the logged-in user's round head
 * icon, name and class name, and each later row shows one EtohShowModule whose weight (1 to 9)
 * decides what a tap does. Most weights open an activity with the same slide-in animation. Weight
 * 3 clears local chat history on a worker thread and reports back through the shared Handler and
 * DelWeixinMsgListener. Weight 7 logs out, 8 opens a share sheet, and 9 opens a class QR code page
 * or a class list, depending on how many class ids the user has. logOutUpdate separately sends a
 * stored log id to the server once and then clears it.
 */
package net.quatenex.szxy.android.adapter.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetec.bigappleui.slidingmenu.SlidingMenu;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.ChangeAccountActivity;
import net.quatenex.szxy.android.activity.EditionActivity;
import net.quatenex.szxy.android.activity.FeedbackActivity;
import net.quatenex.szxy.android.activity.clazz.ClazzQRCodeActivity;
import net.quatenex.szxy.android.activity.clazz.TeaClazzListActivity;
import net.quatenex.szxy.android.activity.profile.ProfileActivity;
import net.quatenex.szxy.android.activity.sx.MsgSettingsActivity;
import net.quatenex.szxy.android.asynctask.LogOutUpdateTask;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.MsgGroup;
import net.quatenex.szxy.android.entity.msgList.MsgList;
import net.quatenex.szxy.android.enums.SystemGroupEnums;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.FrameHelper;
import net.quatenex.szxy.android.helper.LoginHelper;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.android.model.weixin.MsgListModel;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 侧边栏菜单列表适配器
 */
public class MenuModuleListAdapter extends BaseAdapter{

	private final Activity activity;
	private final LoginedUser loginedUser;
	private final List<EtohShowModule> menuModuleList;
	private final SlidingMenu slidingMenu;
	/**
	 * Used by the clear-history worker thread to dismiss its progress dialog and to post the
	 * listener callback back to the thread this Handler belongs to.
	 */
	private final Handler handler;
	/**
	 * Notified after a clear-history run ends, whether or not the deletion threw.
	 */
	private final DelWeixinMsgListener delWeixinMsgListener;

	public MenuModuleListAdapter(Activity activity, LoginedUser loginedUser, List<EtohShowModule> menuModuleList, SlidingMenu slidingMenu, Handler handler, final DelWeixinMsgListener delWeixinMsgListener) {
		this.activity = activity;
		this.loginedUser = loginedUser;
		this.menuModuleList = menuModuleList;
		this.slidingMenu = slidingMenu;
		this.handler = handler;
		this.delWeixinMsgListener = delWeixinMsgListener;
	}

	@Override
	public int getCount() {
	    // One extra row for the header at position 0, so 3 modules give 4 rows and module i sits
	    // at position i + 1.
	    return menuModuleList.size() + 1;
    }

	@Override
	public Object getItem(int position) {
	    // Rows are not backed by item objects, so no item or id is exposed to callers.
	    return null;
    }

	@Override
	public long getItemId(int position) {
	    return 0;
    }

	@SuppressWarnings("deprecation")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view and ignores convertView, so every listener and image set
        // below starts on a fresh row. The default row layout is inflated first and replaced only
        // for the header position.
        View view = LayoutInflater.from(activity).inflate(R.layout.listview_setting_item, null);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView text = (TextView) view.findViewById(R.id.text);

        if (position == 0) {
        	view = LayoutInflater.from(activity).inflate(R.layout.listview_setting_head_item, null);
        	ImageView leftIcon = (ImageView) view.findViewById(R.id.photoIcon);
        	TextView t1 = (TextView) view.findViewById(R.id.t1);
        	TextView t2 = (TextView) view.findViewById(R.id.t2);
            String headIcon = loginedUser.getHeadIcon();
            if (!Validators.isEmpty(headIcon)) {
            String headIconShow;
              // Swaps the small avatar suffix for the larger one, e.g. "u_60.jpg" becomes
              // "u_160.jpg". replace() rewrites every occurrence, not just the final suffix.
              if(headIcon.endsWith("_60.jpg")){
                headIconShow = headIcon.replace("_60.jpg", "_160.jpg");
              }else{
                headIconShow = headIcon;
              }
                // The same default drawable serves as both the loading and the failure image for
                // the round avatar.
                Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.icon_touxiang_default);
                AnBitmapUtilsFace.displayRound(leftIcon, headIconShow, bmp, bmp, true);
            }
        	t1.setText(loginedUser.getName());
        	t2.setText(loginedUser.getClassName());
        } else {
        	// Shift by one because position 0 is the header.
        	EtohShowModule etohShowModule = menuModuleList.get(position - 1);
        	icon.setImageResource(etohShowModule.getAppItemImageRes());
            text.setText(etohShowModule.getAppItemText());
            
            // Weights with no case here, including any value outside 1 to 9, get an icon and text
            // but no click listener.
            switch (etohShowModule.getWeight()) {
            // 个人信息
			case 1:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Every launch from this menu uses this flag and the pull_in_right /
						// push_out_left transition.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// 设置要跳转的Activity
						intent.setClass(activity, ProfileActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			// 版本详情
			case 2:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// 设置要跳转的Activity
						intent.setClass(activity, EditionActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			// 清空聊天记录
			case 3:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(activity, R.style.dialog, "清空你手机上所有单人和群聊的聊天记录", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The progress dialog is shown on the UI thread before the worker
								// starts, and the worker receives it so it can dismiss it.
								final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(activity, "正在删除请稍候...");

								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											List<MsgList> msgList = MsgListModel.instance(activity).getMsgLists(loginedUser.getAccountId());
											// 去掉班级的会话 msgList
											List<MsgList> list = new ArrayList<MsgList>();

											MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
											// Collects the class-group conversations (any non-USER
											// target whose stored group type is CLASSGROUP) so
											// they survive the wipe. All other conversations,
											// including one-to-one chats, are removed.
											for (MsgList m : msgList) {
												if (ToType.valueOf(m.getToType()) != ToType.USER) {
													MsgGroup group = msgGroupDaoAdapter.getGroup(m.getToId());
													if (group.getType() == SystemGroupEnums.CLASSGROUP.getValue()) {
														list.add(m);
													}
												}
											}
											msgList.removeAll(list);

											MsgListModel.instance(activity).removeAllMsgList(msgList);
											// The details are read before they are deleted,
											// because their content fields are the only record of
											// which image and voice files must be removed from
											// disk afterwards.
											List<MsgDetail> msgDetailList = MsgDetailModel.instance(activity).getMsgDetailsByAccountId(loginedUser.getAccountId());

											MsgDetailModel.instance(activity).removeAllMsgDetailByAccountId(loginedUser.getAccountId());

											for(MsgDetail msgDetail : msgDetailList){
												if(MsgType.IMAGE.getValue() == msgDetail.getMsgType()){
													// For images the content holds the file reference.
													// For voice messages the path comes from
													// getContentObj and is cast to String.
													FileUtils.deleteDrawable(msgDetail.getContent());
												}else if(MsgType.VOICE.getValue() == msgDetail.getMsgType()){
													FileUtils.deleteVoice((String)msgDetail.getContentObj());
												}
											}

										} catch (Exception e) {
											// A failure partway leaves whatever was already
											// deleted deleted. The finally block still runs, so
											// the dialog closes and the listener fires either way.
											LogUtils.error(e.getMessage(), e);
										} finally {
											// dimis loading
											ProgressDialogUtils.dismissProgressDialog(progressDialog, handler);
											// The callback is posted rather than called directly
											// because this runs on the worker thread, and the
											// listener presumably refreshes UI.
											handler.post(new Runnable() {
												@Override
												public void run() {
													delWeixinMsgListener.deleteWeixinMsgList();
												}
											});
										}
									}
								}).start();
							}
						}, "取消", null);

						commonTwoBtnDialog.show();

					}
				});
				break;
			// 反馈意见
			case 4:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// 设置要跳转的Activity
						intent.setClass(activity, FeedbackActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			// 消息设置
			case 5:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// 设置要跳转的Activity
						intent.setClass(activity, MsgSettingsActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// 设置要跳转的Activity
						intent.setClass(activity, MsgSettingsActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			// 切换账号
			case 6:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The sliding menu is closed without animation before leaving, so it is
						// not still open when the user returns.
						if (slidingMenu.isMenuShowing()) {
							slidingMenu.showContent(false);
						}
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// 设置要跳转的Activity
						intent.setClass(activity, ChangeAccountActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;
			// 退出登录
			case 7:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logout is handed off entirely to LoginHelper with the current user.
						LoginHelper.instance(activity).logoutForLogin(loginedUser);
					}
				});
				break;

			case 8:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FrameHelper.showShare(activity, "http://share.example/shareH5.html",
								"和教育全面升级啦 ，全新界面，全新体验，快来下载尝鲜吧！http://share.example/shareH5.html",
								Constants.IMAGE_PATH+"icon_logo_sx.jpg", "快来下载吧~");
					}
				});
				break;

			case 9:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// classId and className are parallel comma-separated lists. "101,102"
						// gives two ids and opens the class list. A single id opens that class's
						// QR code page, with the first name and the school id as extras. An empty
						// classId still splits to one empty element, so it takes the QR code
						// branch.
						String [] classIdArr = loginedUser.getClassId().split(",");
						String [] classNameArr = loginedUser.getClassName().split(",");
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

						// 设置要跳转的Activity
                        if (classIdArr.length == 1) {
                            intent.setClass(activity, ClazzQRCodeActivity.class);
                            intent.putExtra("class_id", classIdArr[0]);
                            intent.putExtra("class_name", classNameArr[0]);
                            intent.putExtra("school_id", loginedUser.getSchoolId());
                        } else {
                            intent.setClass(activity, TeaClazzListActivity.class);
                        }
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				break;

			default:
				break;
			}
        }
        return view;
    }

    /**
     * Sends the stored log id to the server once. Does nothing when no log id is stored.
     */
    public void logOutUpdate() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(activity);
        String logId = (String) preferenceStore.get("login.logid", "",Types.STRING);
        if (!Validators.isEmpty(logId)) {
            loginedUser.setAccountId(loginedUser.getAccountId());
            // The log id travels to the task inside the user object passed to execute.
            loginedUser.setLogId(logId);

            LogOutUpdateTask logOutUpdateTask = new LogOutUpdateTask(activity, false);
            logOutUpdateTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                // Success needs no UI response. Only failure shows a short toast with the server
                // message.
                @Override
                public void successCallback(Result result) {
                }
            });
            logOutUpdateTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                @Override
                public void failCallback(Result result) {
                    ToastUtils.displayTextShort(activity, result.getMessage());
                }
            });
            // The stored id is cleared before the task runs, so a repeat call sends nothing even
            // if this request later fails.
            preferenceStore.put("login.logid", "",Types.STRING);
            logOutUpdateTask.execute(loginedUser);
        }
    }

	/**
	 * Implemented by the menu's owner to refresh its message list after clearing. Always called on
	 * the Handler's thread.
	 */
	public interface DelWeixinMsgListener {
		void deleteWeixinMsgList();
	}
}
