/*
 * Loads a group's members and shows them in a grid. The server is asked with one waiting request,
 * and the returned group info and member set are stored locally. Each member that has a local user
 * record becomes a cell with an avatar and a name. Groups that are not class groups also get a
 * trailing add cell. Tapping a member offers to open a private chat, and tapping the add cell
 * opens the address book. The clear button, after confirmation, deletes this conversation's
 * message records and their image and voice files on a worker thread. The grid cells and
 * shownAccountIds are filled in the same loop, so a cell's index finds its account.
 */
package net.quatenex.szxy.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.MsgGroup;
import net.quatenex.szxy.android.entity.msgList.MsgList;
import net.quatenex.szxy.android.enums.SystemGroupEnums;
import net.quatenex.szxy.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.android.socket.MsgSendUtils;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.ChooseDialog;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;

/**
 * 用户列表
 */
public class UserListActivity extends BaseActivity {

	public static final String PARAM_USER_LIST = "user.list";
	@InjectView(R.id.clearBtn)
	private Button clearBtn;

	@InjectView(R.id.userGroup)
	private GridView gridview;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;

	private final EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
	private final MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter(
			this);
	private final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
	private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
	private final Handler handler = new Handler();
	/**
	 * Written by the clear-button worker thread. It holds the records read before deletion, so
	 * their files can still be found after the rows are removed.
	 */
	private List<MsgDetail> msgDetailList;

	/**
	 * True only when the locally stored group's type equals the class-group value. It hides the
	 * add cell and decides how a grid tap at the last index is read.
	 */
	boolean isSystemGroup = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_group);

		// All loading, including the wait for the network reply, runs here inside onCreate.
		initWidgits();
	}

	/**
	 * 初始化界面
	 */
	private void initWidgits() {

		title.setText("群组成员");

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		// Falls back to the group value when the caller sent no toType extra. Only the clear
		// button uses it.
		final int toTypeNum = getIntent().getIntExtra("toType",
				ToType.GROUP.getValue());

		final String toId = getIntent().getStringExtra("groupId");
		
		final MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
		
		// The group is read from the local store before the server replies, so a stored group must
		// already exist for toId for the type check below.
		MsgGroup group = msgGroupDaoAdapter.getGroup(toId);
		
		if(group.getType() == SystemGroupEnums.CLASSGROUP.getValue()){
			isSystemGroup = true;
		}
		
		// 从网络获得成员信息
		AbstractMessage resp = null;

		String mId = UUIDUtils.createId();
		// One attempt waits up to 5000 ms; with no answer the screen shows no members.
		// Only TimeoutException is caught, so any other exception from the send ends onCreate.
		try {
			resp = MsgSendUtils.sendMessage2WaitResponse(mId,
					new GroupDetailMessage(toId), 5000L);
		} catch (TimeoutException e) {
		}
		// Returning here leaves only the return button wired: the grid stays empty and the clear
		// button gets no listener.
		if (resp == null) {
			return;
		}

		// The cast relies on a GroupDetailMessage always being answered with a
		// GroupDetailRespMessage.
		GroupDetailRespMessage rm = (GroupDetailRespMessage) resp;

		// 返回的用户
		final List<String> accountIds = new ArrayList<String>();
		// Member cells below are built in this list's order, so it must keep the server's
		// member order.
		accountIds.addAll(rm.getMemberAccountIds());

		// 保存群信息
		msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(rm.getGroupId(), rm
				.getGroupName(), rm.getGroupMemberHash()));
		// 保存群用户信息
		msgGroupMemberDaoAdapter.removeAndAddGroupMembers(rm.getGroupId(),
				new HashSet<String>(rm.getMemberAccountIds()));

		// 获得群中用户信息
		final Map<String, EtohUser> userMap = etohUserDaoAdapter
				.getEtohUsers(accountIds.toArray(new String[accountIds.size()]));

		// One map per grid cell. Its keys match the "userImage" and "userName" names given to the
		// SimpleAdapter below.
		List<HashMap<String, Object>> userList = new ArrayList<HashMap<String, Object>>();
		// 与网格成员单元格一一对应的账号
		final List<String> shownAccountIds = new ArrayList<String>();

		// Accounts with no local user record are skipped, so the grid can show fewer members than
		// the server listed. shownAccountIds skips them too and stays aligned with userList.
		for (String accountId : accountIds) {
			EtohUser etohUser = userMap.get(accountId);
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (etohUser != null) {
				// For the logged-in user's own cell, the head icon from the login session replaces
				// the stored URL on this in-memory user object.
				if (getLoginedUser().getAccountId().equals(
						etohUser.getAccountId())) {
					etohUser.setHeadIconUrl(getLoginedUser().getHeadIcon());
					map.put("userImage", etohUser);
				} else {
					// A user with no head icon URL gets a drawable resource id instead.
					// SimpleAdapter binds an Integer to an ImageView as an image resource, without
					// the binder below.
					if(!Validators.isEmpty(etohUser.getHeadIconUrl()))
						map.put("userImage", etohUser);
					else 
						map.put("userImage", R.drawable.icon_touxiang_default);
				}
				map.put("userName", StringUtils.cutOut(etohUser.getName(), 8, ".."));
				userList.add(map);
				shownAccountIds.add(accountId);
			}
		}
		
		//添加+号用户
		HashMap<String, Object> mapAdd = new HashMap<String, Object>();
		// The add cell is appended after all member cells, so its index equals
		// shownAccountIds.size().
		if(!isSystemGroup){
			mapAdd.put("userImage", R.drawable.roominfo_add_btn_normal);
			mapAdd.put("userName", "添加用户");
			userList.add(mapAdd);
		}
		
		SimpleAdapter usersAdapter = new SimpleAdapter(this, userList,
				R.layout.user_item, new String[] { "userImage", "userName" },
				new int[] { R.id.userImage, R.id.userName });

		// 设置gridview的adapter
		gridview.setAdapter(usersAdapter);

		// Returning true for an EtohUser stops SimpleAdapter's own binding for that view.
		// Returning false lets it bind the resource ids and the name text. The default avatar is
		// decoded on each bind and passed as both bitmap arguments of display.
		usersAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean bRet = false;
				if ((view instanceof ImageView) && (data instanceof EtohUser)) {
					EtohUser etohUser = (EtohUser) data;

					// 头像
					Bitmap bmp = BitmapFactory.decodeResource(
							getResources(), R.drawable.icon_touxiang_default);
					AnBitmapUtilsFace.display((ImageView) view,
							etohUser.getHeadIconUrl(), bmp, bmp, true);
					bRet = true;
				}

				return bRet;
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {

				Intent intent = new Intent();
				// Example: with 3 shown members, indexes 0 to 2 are members and index 3 is the add
				// cell. A class group has no add cell, so every tap takes the member branch.
				if(!isSystemGroup && index == shownAccountIds.size()){
					intent.putExtra("groupId", toId);
					intent.putExtra("is_selected", true);
					intent.setClass(UserListActivity.this, AddressBookActivity.class);
					// Finishing first takes this screen off the back stack, so leaving the address
					// book does not return here.
					finish();
					startActivity(intent);
				}else{
					final EtohUser etohUser = userMap.get(shownAccountIds.get(index));
					if (etohUser == null) {
						ToastUtils.displayTextShort(UserListActivity.this,
								"用户不存在");
					} else {
						List<String> eventsList = new ArrayList<String>();
						eventsList.add("发消息");
						eventsList.add("取消");
						
						ChooseDialog.Builder builder = new ChooseDialog.Builder(UserListActivity.this);
						// 设置传入列表数据
						builder.setItems(eventsList, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface d,int which) {
								// which is the position in eventsList: 0 is send message and 1 is
								// cancel.
								switch (which) {
								case 0: {
									// Chatting with the logged-in account itself is refused with a
									// toast.
									if (etohUser.getAccountId().equals(
											getLoginedUser().getAccountId())) {
										ToastUtils.displayTextShort(
												UserListActivity.this,
												"请选择非当前登录的用户");
									} else {
										// 保存至数据库，与其建立联系
										etohUserDaoAdapter
												.addOrModifyEtohUsers(etohUser);
										// The user is saved and a conversation entry is added for
										// this account, the user type and the logged-in account,
										// before the chat screen opens.
										msgListDaoAdapter
												.addMsgListIfNotExists(new MsgList(
														etohUser.getAccountId(),
														ToType.USER.getValue(),
														getLoginedUser()
																.getAccountId()));

										// 与其聊天
										Intent intent = new Intent();
										intent.setClass(UserListActivity.this,
												ChatActivity.class);
										intent.putExtra(
												"toType",
												ToType.USER.getValue());
										intent.putExtra(
												"toId",
												etohUser.getAccountId());
										startActivity(intent);
									}
									break;
								}
								case 1: {
									d.dismiss();
									break;
								}
								default:
									break;
								}
							}
						});
						Dialog dialog = builder.create();
						dialog.show();
						
						// The width is set after show(), using 600 converted by
						// DisplayUtils.getRealPx for this device.
						WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				        lp.width = DisplayUtils.getRealPx(UserListActivity.this, 600);//定义宽度
				        dialog.getWindow().setAttributes(lp);
					}
				}
			}
		});

		// 清屏按钮事件
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
							// Confirming runs the deletion below. The cancel button is given a
							// null listener.
							CommonTwoBtnDialog common2Dialog = new  CommonTwoBtnDialog(UserListActivity.this, R.style.dialog, "清空当前聊天记录？", "确定", new DialogInterface.OnClickListener() {
						    //确定按钮的点击事件
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						    // The progress dialog is shown on the UI thread before the worker
						    // starts. The finally block closes it through handler even when the
						    // deletion throws.
						    final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(UserListActivity.this, "正在删除请稍后");
						    // 启动线程执行
						    new Thread(new Runnable() {
						    @Override
						    public void run() {	
						    try {
						    // The records must be read before removeMsgsByToIdAndAccountId runs,
						    // because their image and voice paths are needed after the rows are
						    // gone.
						    msgDetailList = msgDetailDaoAdapter.getMsgDetails(
						    getLoginedUser().getAccountId(), toTypeNum,
										toId);

								MsgDetailModel.instance(UserListActivity.this).removeMsgsByToIdAndAccountId(getLoginedUser()
										.getAccountId(), toTypeNum, toId);

								// 清空存储在SD中的图片和语音
								for (MsgDetail msgDetail : msgDetailList) {
									// 删除图片
									if (MsgType.IMAGE.getValue() == msgDetail
											.getMsgType()) {
										// Images are deleted by their content string. Voice files
										// are deleted by contentObj, cast to String.
										FileUtils.deleteDrawable(msgDetail
												.getContent());
									} else if (MsgType.VOICE.getValue() == msgDetail
											.getMsgType()) {
										FileUtils.deleteVoice((String) msgDetail
												.getContentObj());
									}
								}
						    } catch (Exception e) {
						    	// A failure is only logged. Files not yet deleted when it happens
						    	// stay on storage.
						    	LogUtils.error(e);
						    } finally {
						    ProgressDialogUtils.dismissProgressDialog(progressDialog, handler);
						    }
						    }
						    }).start();

						    }
						    }, "取消", null);
						    common2Dialog.show();
			}
		});
	}

	/**
	 * Nothing is released here beyond what the superclass does.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
