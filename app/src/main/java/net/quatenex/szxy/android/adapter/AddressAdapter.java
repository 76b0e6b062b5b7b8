/*
 * Binds a mixed list of menu rows to a contacts list view, choosing the row layout and actions by
 * the runtime type of each BaseMenuDto. drawItem inflates a fresh row on every call and branches
 * over four types: contact shortcuts (ActivityMenuDto), which become invite rows when isInvite is
 * set; selectable contacts (SelectionMenuDto); message groups (MsgGroup); and section dividers
 * (SplitMenuDto). Clicks start a voice call task, open ChatActivity, open the SMS app after a
 * confirmation dialog, or send an invitation. Selection rows add to and remove from the shared
 * selectedUserList and report each change to the two optional listeners. The notifyDataSetChanged
 * overloads swap in new data before the list redraws.
 */
package net.quatenex.szxy.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.chat.ChatActivity;
import net.quatenex.szxy.android.asynctask.invent.SendInventSmsTask;
import net.quatenex.szxy.android.asynctask.sx.VoiceCallTask;
import net.quatenex.szxy.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.android.entity.ActivityMenuDto;
import net.quatenex.szxy.android.entity.BaseMenuDto;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.MsgGroup;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.SelectionMenuDto;
import net.quatenex.szxy.android.entity.SplitMenuDto;
import net.quatenex.szxy.android.entity.msgList.MsgList;
import net.quatenex.szxy.android.enums.SystemGroupEnums;
import net.quatenex.szxy.android.helper.OTSHelper;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;
import net.quatenex.weixinserver.entity.ToType;

@SuppressLint("NewApi")
public class AddressAdapter extends BaseAdapter{
	
	/**
	 * 上下文对象
	 */
	private final Activity context;
	
	/**
	 * 菜单列表
	 */
	private List<BaseMenuDto> baseMenuDtoList;
	
	/**
	 * 已选中的用户列表
	 */
	private List<EtohUser> selectedUserList;
	
	/**
	 * Called after every checkbox click on a selection row with the user and the box's new checked
	 * state.
	 */
	private SelectedUsersNumChangeListener selectedUserNumChangeListener;
	/**
	 * Called after the same click as the count listener, with the whole selection list and the new
	 * checked state.
	 */
	private IsAllSelectedChangeListener isAllSelectedChangeListener;
	
	/**
	 * Its role flags (isParent, isStudent) decide which text and icons a row shows. The invite
	 * rows dereference it without a null check.
	 */
	private LoginedUser loginedUser;
	
	/**
	 * 是否显示选择框
	 */
	private boolean isShowSelect;
	
	/**
	 * 是否显示发送短信图标
	 */
	private boolean isShowSendSmsIcon = true;
	
	/**
	 * When set, selection rows hide the chat, SMS and phone icons and get no click handlers for
	 * them.
	 */
	private boolean isCollege;
	
	/**
	 * Routes ActivityMenuDto rows to the invite layout instead of the normal contact layout.
	 */
	private boolean isInvite;
	
	/**
	 * Each chat launch from a contact writes that contact through these DAO adapters before
	 * ChatActivity starts.
	 */
	private final EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
	private final MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
	
	/**
	 * These four forward values are copied into every ChatActivity intent this adapter builds.
	 * Only the forwarding constructor sets them, so elsewhere they are false or null.
	 */
	private boolean isForward;
	private String msgDetailId; 
	private String msgDetailToId;
	private String forwardType;
	
	/**
	 * Receives one user plus the new checked state per click, so the caller can keep a running
	 * count.
	 */
	public interface SelectedUsersNumChangeListener {
		public void changeSelectedUserNum(EtohUser user, boolean isSelect);
	}
	
	/**
	 * Receives the full current selection after each click, letting the caller recompute a
	 * select-all state.
	 */
	public interface IsAllSelectedChangeListener {
		public void changeIsAllSelected(List<EtohUser> list, boolean isSelect);
	}
	
	/**
	 * Every constructor sets the context and the row list. Fields a constructor does not take keep
	 * their defaults: null references, false flags, and true for isShowSendSmsIcon.
	 */
	public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList) {
		super();
		this.context = context;
		this.baseMenuDtoList = baseMenuDtoList;
	}
	
	public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList) {
		super();
		this.context = context;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
	}
	
	public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList, SelectedUsersNumChangeListener selectedUserNumChangeListener) {
		super();
		this.context = context;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
		this.selectedUserNumChangeListener = selectedUserNumChangeListener;
	}
	
	public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList, SelectedUsersNumChangeListener selectedUserNumChangeListener, IsAllSelectedChangeListener isAllSelectedChangeListener) {
		super();
		this.context = context;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
		this.selectedUserNumChangeListener = selectedUserNumChangeListener;
		this.isAllSelectedChangeListener = isAllSelectedChangeListener;
	}
	
	/**
	 * Used by selection screens that also need both listeners and control over the checkbox and
	 * SMS icon visibility.
	 */
	public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, LoginedUser loginedUser, List<EtohUser> selectedUserList, SelectedUsersNumChangeListener selectedUserNumChangeListener, IsAllSelectedChangeListener isAllSelectedChangeListener, boolean isShowSelect, boolean isShowSendSmsIcon) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
		this.selectedUserNumChangeListener = selectedUserNumChangeListener;
		this.isAllSelectedChangeListener = isAllSelectedChangeListener;
		this.isShowSelect = isShowSelect;
		this.isShowSendSmsIcon = isShowSendSmsIcon;
	}
	
	public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, LoginedUser loginedUser, List<EtohUser> selectedUserList, SelectedUsersNumChangeListener selectedUserNumChangeListener, IsAllSelectedChangeListener isAllSelectedChangeListener, boolean isShowSelect, boolean isShowSendSmsIcon, boolean isCollege) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
		this.selectedUserNumChangeListener = selectedUserNumChangeListener;
		this.isAllSelectedChangeListener = isAllSelectedChangeListener;
		this.isShowSelect = isShowSelect;
		this.isShowSendSmsIcon = isShowSendSmsIcon;
		this.isCollege = isCollege;
	}
	
	// 邀请用户
	public AddressAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, LoginedUser loginedUser, boolean isInvite) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
		this.isInvite = isInvite;
	}
	
	public AddressAdapter(Activity context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
	}
	
	public AddressAdapter(Activity context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
	}

    /**
     * Same as the eight-argument form above but without the select-all listener, so that callback
     * is skipped on checkbox clicks.
     */
    public AddressAdapter(Activity context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList, SelectedUsersNumChangeListener selectedUserNumChangeListener, boolean isShowSelect, boolean isShowSendSmsIcon, boolean isCollege) {
        super();
        this.context = context;
        this.loginedUser = loginedUser;
        this.baseMenuDtoList = baseMenuDtoList;
        this.selectedUserList = selectedUserList;
        this.selectedUserNumChangeListener = selectedUserNumChangeListener;
        this.isShowSelect = isShowSelect;
        this.isShowSendSmsIcon = isShowSendSmsIcon;
        this.isCollege = isCollege;
	}
	
	public AddressAdapter(Activity context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList, boolean isShowSelect) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
		this.isShowSelect = isShowSelect;
	}
	
	public AddressAdapter(Activity context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList, boolean isShowSelect, boolean isShowSendSmsIcon) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
		this.isShowSelect = isShowSelect;
		this.isShowSendSmsIcon = isShowSendSmsIcon;
	}
	
	// 通讯录中选择转发联系人
	public AddressAdapter(Activity context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList, boolean isShowSelect, boolean isForward, String msgDetailId, String msgDetailToId, String forwardType) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
		this.isShowSelect = isShowSelect;
		this.isForward = isForward;
		this.msgDetailId = msgDetailId;
		this.msgDetailToId = msgDetailToId;
		this.forwardType = forwardType;
	}

	@Override
	public int getCount() {
		// The row count follows the list last passed in; an empty list gives zero rows and
		// drawItem is never called.
		return baseMenuDtoList.size();
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return drawItem(position, convertView, parent);
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read rows from the list they supplied.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * convertView is ignored and a new row is inflated each time, so no listener or visibility set
	 * for one row can leak into another. A divider row replaces the inflated view entirely. A type
	 * matched by no branch returns the inflated row unchanged.
	 */
	private View drawItem(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.listview_txl_item, null);
		
        CheckBox selectCheckBox = (CheckBox) view.findViewById(R.id.selectCheckBox);
		
		Button btn = (Button)view.findViewById(R.id.btn);
		
    	ImageView portraitImage = (ImageView) view.findViewById(R.id.portraitImageView); 										    // 头像
		TextView name = (TextView) view.findViewById(R.id.nameText);																															// 人员姓名
		TextView nameForOne = (TextView) view.findViewById(R.id.nameTextForOne);
		
		TextView phone = (TextView) view.findViewById(R.id.phoneText);																																	// 电话
		ImageView phoneIcon = (ImageView) view.findViewById(R.id.phoneIcon);																																// 打电话
		
		ImageView sendSmsIcon = (ImageView) view.findViewById(R.id.sendSmsIcon);															// 发短信
		ImageView weixinIcon = (ImageView) view.findViewById(R.id.weixinIcon);																																// 发消息
		
        // 邀请用户
        ImageView invitedWeixinIcon = (ImageView) view.findViewById(R.id.invitedWeixinIcon);
        Button inviteBtn = (Button) view.findViewById(R.id.inviteBtn);
		
		BaseMenuDto temp = baseMenuDtoList.get(position);
		// Normal contact-shortcut rows; with isInvite set, the same type falls through to the
		// invite branch at the end of the chain.
		if(temp instanceof ActivityMenuDto && !isInvite) {
			
			selectCheckBox.setVisibility(View.GONE);
					
			final ActivityMenuDto dto = (ActivityMenuDto) temp;
			name.setText(dto.getUser().getName());
			
			// INVISIBLE, not GONE, keeps the icons' space, so the other widgets stay where they
			// are for parent users.
			if(loginedUser != null && loginedUser.isParent() && !isShowSendSmsIcon){
				phoneIcon.setVisibility(View.INVISIBLE);
				sendSmsIcon.setVisibility(View.INVISIBLE);
			}
			
			if(loginedUser != null) {
				// Parents and students see the contact's subject in the second line. Other users
				// see the phone number, masked when it is longer than eight characters.
				if(loginedUser.isParent() || loginedUser.isStudent()) {
						if(dto.getUser().getSubject() != null) {
							phone.setText(dto.getUser().getSubject());
							}
			    } else {
			    	// Masks characters 3 to 7: for 13812345678 the substring at 3..8 is 12345,
			    	// which gives 138*****678. Shorter numbers are shown as is, and a null phone
			    	// becomes an empty string.
			    	if(dto.getUser().getPhone() != null && dto.getUser().getPhone().length()>8){
			    		phone.setText(dto.getUser().getPhone().replace(dto.getUser().getPhone().substring(3,8), "*****"));
			    	}else{
			    		phone.setText(dto.getUser().getPhone()== null ? "" : dto.getUser().getPhone());
			    	}
				}
			}
			
			// With an avatar URL, the default avatar bitmap is decoded and passed as both bitmap
			// arguments to displayRound. Without a URL, the default avatar is set directly.
			if(!Validators.isEmpty(dto.getUser().getHeadIconUrl())) {
				Resources res = context.getResources();
	            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.icon_touxiang_default); 
			    AnBitmapUtilsFace.displayRound(portraitImage, dto.getUser().getHeadIconUrl(), bitmap, bitmap, true);
			} else {
				portraitImage.setImageResource(R.drawable.icon_touxiang_default);
			}
			
			// Opens the activity class carried by the dto and attaches its bundle only when one
			// exists.
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, dto.getActivityClass());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					if(dto.getBundle() != null) {
						intent.putExtras(dto.getBundle());
					}
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			
			// Starts a timed log entry and closes it from the task's callbacks, with true on
			// success and false on failure. The entry therefore stays open until the call request
			// finishes.
			phoneIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// VoiceCallTask takes the callee's userId from the Params message
					Params params = new Params(dto.getUser().getUserId(), loginedUser);
					
		            OTSHelper.addDelayStartLog("通讯录-拨打电话", "txlBddh");
			        VoiceCallTask voiceCallTask = new VoiceCallTask(context);
			        voiceCallTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

						public void successCallback(Result result) {
				            OTSHelper.addDelayEndLog("通讯录-拨打电话", "txlBddh", true);
						}
					});
			        voiceCallTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

						public void failCallback(Result result) {
				            OTSHelper.addDelayEndLog("通讯录-拨打电话", "txlBddh", false);
						}
					});
			        voiceCallTask.execute(params);
		        
				}
			});
			
			// Before ChatActivity opens, the contact is saved locally and, if a user is logged in,
			// added to the message list without duplicating an existing entry.
			weixinIcon.setVisibility(View.VISIBLE);
			weixinIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
		            OTSHelper.addDelayStartLog("通讯录-发微消息", "txlFwxx");

		            //保存联系人到数据库
		        	etohUserDaoAdapter.addOrModifyEtohUsers(dto.getUser());
		            
		            //列表中加上该联系人
		            if(loginedUser != null) msgListDaoAdapter.addMsgListIfNotExists(new MsgList(dto.getUser().getAccountId(), ToType.USER.getValue(), loginedUser.getAccountId()));
					
					// toType USER plus the contact's accountId pick the one-to-one conversation.
					// The forward extras are added even when null or false.
					Intent intent = new Intent();
					intent.setClass(context, ChatActivity.class);
					intent.putExtra("isForward", isForward);
					intent.putExtra("msgDetailId", msgDetailId);
					intent.putExtra("msgDetailToId", msgDetailToId);
					intent.putExtra("forwardType", forwardType);
					intent.putExtra("toType", ToType.USER.getValue());
					intent.putExtra("toId", dto.getUser().getAccountId());
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			        
		            OTSHelper.addDelayEndLog("通讯录-发微消息", "txlFwxx", true);
				}

			});
			
			// The dialog's confirm button opens the system SMS composer addressed to the contact's
			// phone. Cancel has a null listener. The log entry closes as soon as the dialog is
			// shown, not when the user answers.
			sendSmsIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            OTSHelper.addDelayStartLog("通讯录-发短信", "txlFdx");
		            
		            CommonTwoBtnDialog common2Dialog = new CommonTwoBtnDialog(context,
		                    R.style.dialog, "本次发送收取0.1元/条短信通信费（短信优先使用套餐内短信条数）", "确定",
		                    new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        	Intent intent = new Intent();
		                			intent.setAction(Intent.ACTION_SENDTO);
		                			intent.setData(Uri.parse("smsto:" + dto.getUser().getPhone()));
		                			context.startActivity(intent);
		                			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		                        }
		                    }, "取消", null);
		            common2Dialog.show();
		            OTSHelper.addDelayEndLog("通讯录-发短信", "txlFdx", true);
				}
				
			});
			
		} else if(temp instanceof SelectionMenuDto) {
			
			// The checkbox shows only when isShowSelect is set, but its checked state and click
			// handler are set up either way.
			final SelectionMenuDto dto = (SelectionMenuDto) temp;
			
			//是否显示选择框
			if (isShowSelect) {
				selectCheckBox.setVisibility(View.VISIBLE);
			} else {
				selectCheckBox.setVisibility(View.GONE);
			}
			
			// The chat icon, avatar and single-line name all lead to setWeixinIconClick, so each
			// of these taps opens the same chat.
			if(!isCollege) {
				
				weixinIcon.setVisibility(View.VISIBLE);
				
				if(loginedUser != null && loginedUser.isParent() && !isShowSendSmsIcon){
					sendSmsIcon.setVisibility(View.INVISIBLE);
					phoneIcon.setVisibility(View.INVISIBLE);
				}
				
			    weixinIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setWeixinIconClick(dto);
					}
				});
			    
			    sendSmsIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
			            CommonTwoBtnDialog common2Dialog = new CommonTwoBtnDialog(context,
			                    R.style.dialog, "本次发送收取0.1元/条短信通信费（短信优先使用套餐内短信条数）", "确定",
			                    new DialogInterface.OnClickListener() {
			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                        	Intent intent = new Intent();
			                			intent.setAction(Intent.ACTION_SENDTO);
			                			intent.setData(Uri.parse("smsto:" + dto.getUser().getPhone()));
			                			context.startActivity(intent);
			                			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			                        }
			                    }, "取消", null);
			            common2Dialog.show();
					}
				});
				
			    phoneIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Same voice call request as the shortcut rows, but without timing logs or
						// callbacks.
						Params params = new Params(dto.getUser().getUserId(), loginedUser);
						VoiceCallTask voiceCallTask = new VoiceCallTask(context);
						voiceCallTask.execute(params);
						
					}
				});
			    
			    portraitImage.setOnClickListener(new OnClickListener() {
			    	@Override
			    	public void onClick(View v) {
			    		setWeixinIconClick(dto);
			    	}
			    });
			    
			    nameForOne.setOnClickListener(new OnClickListener() {
			    	@Override
			    	public void onClick(View v) {
			    		setWeixinIconClick(dto);
			    	}
			    });
			    
			} else {
				// GONE removes the action icons from the layout completely for this mode.
				weixinIcon.setVisibility(View.GONE);
				sendSmsIcon.setVisibility(View.GONE);
				phoneIcon.setVisibility(View.GONE);
			}
			
			// With a subject, parents and students get the two-line name and subject. Everyone
			// else gets the centred single-line name. With no logged-in user, neither text is set.
			if(loginedUser != null) {
				if(loginedUser.isParent() || loginedUser.isStudent()) {
					
					if(!Validators.isEmpty(dto.getUser().getSubject())) {
						nameForOne.setVisibility(View.GONE);
						name.setText(dto.getUser().getName());
						phone.setText(dto.getUser().getSubject());
					} else {
						phone.setVisibility(View.GONE);
						name.setVisibility(View.GONE);
						nameForOne.setVisibility(View.VISIBLE);
						nameForOne.setText(dto.getUser().getName());
					}
				} else {
					
					phone.setVisibility(View.GONE);
					name.setVisibility(View.GONE);
					nameForOne.setVisibility(View.VISIBLE);
					nameForOne.setText(dto.getUser().getName());
				}
			}
			
			if(!Validators.isEmpty(dto.getUser().getHeadIconUrl())) {
				Resources res = context.getResources();
	            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.icon_touxiang_default); 
			    AnBitmapUtilsFace.displayRound(portraitImage, dto.getUser().getHeadIconUrl(), bitmap, bitmap, true);
			} else {
				portraitImage.setImageResource(R.drawable.icon_touxiang_default);
			}
			
			// The stored box state comes from list membership. The drawable is switched by hand to
			// match, because the checkbox uses custom images.
			if(selectedUserList.contains(dto.getUser())) {
				selectCheckBox.setChecked(true);
				selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_h);
			} else {
				selectCheckBox.setChecked(false);
				selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_n);
			}
			
			selectCheckBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// By the time onClick runs, the CheckBox has already toggled, so isChecked is
					// the new state. The contains checks keep the list free of duplicates, and the
					// drawable changes only when membership actually changes.
					if(((CheckBox)v).isChecked()) {
						
						if(!selectedUserList.contains(dto.getUser())) {
							selectedUserList.add(dto.getUser());
							selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_h);
						}
						
					} else {
						if(selectedUserList.contains(dto.getUser())) {
							selectedUserList.remove(dto.getUser());
							selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_n);
						}
					}
					
					// Both listeners are told the new state even when the list did not change, for
					// example when the user was already present.
					if(selectedUserNumChangeListener != null) {
						selectedUserNumChangeListener.changeSelectedUserNum(dto.getUser(), ((CheckBox)v).isChecked());
					}
					
					if(isAllSelectedChangeListener != null) {
						isAllSelectedChangeListener.changeIsAllSelected(selectedUserList, ((CheckBox)v).isChecked());
					}
				}
			});
			
		} else if(temp instanceof MsgGroup) {
			//班级群组
			
			selectCheckBox.setVisibility(View.GONE);
			
			// Group rows always use the single-line name and never show a phone or a checkbox.
			final MsgGroup msgGroup = (MsgGroup) temp;
			phone.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
			nameForOne.setVisibility(View.VISIBLE);
			nameForOne.setText(msgGroup.getName());
			
			boolean isSystemGroup = msgGroup.getType() == SystemGroupEnums.CLASSGROUP.getValue() ? true : false;
			if(isSystemGroup) {
				portraitImage.setImageResource(R.drawable.icon_bjql);
			} else {
				portraitImage.setImageResource(R.drawable.icon_bjql);
			}
			
			// The SMS icon is reused as the group-chat entry: it gets a different image and opens
			// ChatActivity instead of the SMS app.
			if(isShowSendSmsIcon){
				sendSmsIcon.setVisibility(View.VISIBLE);
			}else{
				sendSmsIcon.setVisibility(View.GONE);
			}
			sendSmsIcon.setImageResource(R.drawable.btn_bjsl_jslt);
			phoneIcon.setVisibility(View.GONE);
			sendSmsIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// toType GROUP with the group id opens the group conversation, carrying the
					// same forward extras as contact chats.
					Intent intent = new Intent();
					intent.setClass(context, ChatActivity.class);
					intent.putExtra("isForward", isForward);
					intent.putExtra("msgDetailId", msgDetailId);
					intent.putExtra("msgDetailToId", msgDetailToId);
					intent.putExtra("forwardType", forwardType);
					intent.putExtra("toType", ToType.GROUP.getValue());
					intent.putExtra("toId", msgGroup.getId());
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
				
			});
			
		} else if(temp instanceof SplitMenuDto) {
			
			// Dividers use their own layout whose root is a TextView, so the inflated contact row
			// is discarded.
			SplitMenuDto splitMenuDto = (SplitMenuDto) temp;
			TextView tv = (TextView) LayoutInflater.from(this.context).inflate(R.layout.listview_item_split, null);
			view = tv;
			
			tv.setText(splitMenuDto.getName());
			
		} else if(temp instanceof ActivityMenuDto && isInvite) { // 邀请用户
			
			// 通讯录 - 邀请使用
			
            phoneIcon.setVisibility(View.GONE);
            weixinIcon.setVisibility(View.GONE);
            sendSmsIcon.setVisibility(View.GONE);
            selectCheckBox.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
            
            final ActivityMenuDto dto = (ActivityMenuDto) temp;
            // Invited contacts get a grey background and a chat shortcut. Contacts not yet invited
            // get a white background and the invite button.
            if(dto.getUser().isInvited()) { // 已邀请
                
                btn.setBackgroundColor(this.context.getResources().getColor(R.color.color_light_gray3));
                
                inviteBtn.setVisibility(View.GONE);
                invitedWeixinIcon.setVisibility(View.VISIBLE);
                
            } else {
                btn.setBackgroundColor(this.context.getResources().getColor(R.color.color_white));
                
                inviteBtn.setVisibility(View.VISIBLE);
                invitedWeixinIcon.setVisibility(View.GONE);
            }
            
            // Same save-then-chat steps as the normal chat icon, except that loginedUser is used
            // directly, as in the rest of this branch.
            invitedWeixinIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

		            //保存联系人到数据库
		        	etohUserDaoAdapter.addOrModifyEtohUsers(dto.getUser());
		            
		            //列表中加上该联系人
		            msgListDaoAdapter.addMsgListIfNotExists(new MsgList(dto.getUser().getAccountId(), ToType.USER.getValue(), loginedUser.getAccountId()));
					
					Intent intent = new Intent();
					intent.setClass(context, ChatActivity.class);
					intent.putExtra("isForward", isForward);
					intent.putExtra("msgDetailId", msgDetailId);
					intent.putExtra("msgDetailToId", msgDetailToId);
					intent.putExtra("forwardType", forwardType);
					intent.putExtra("toType", ToType.USER.getValue());
					intent.putExtra("toId", dto.getUser().getAccountId());
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			        
				}
            });
            
            // Joins the user's name, a text from MemoryCacheUtils, a line break and a link ending
            // in "&toAccountId=". The link is completed by appending the invitee's accountId, as
            // the dialog below does.
            final String sendContent = loginedUser.getName() + (String) MemoryCacheUtils.get2("one.to.one.invent") + "\r\n" +
            		loginedUser.getWebsiteConfig().getEtohUrl() + "/inventLogin/addInventReation.htm?accountId=" +
            		loginedUser.getAccountId() + "&toAccountId=";
            
            name.setText(dto.getUser().getName());
            // The placeholder bitmap follows the invite state, so a contact who is not yet invited
            // shows the other default avatar both while loading and without a URL.
            if(!Validators.isEmpty(dto.getUser().getHeadIconUrl())) {
            	Resources res = context.getResources();
            	Bitmap bitmap;
            	if(dto.getUser().isInvited()) {
            		bitmap = BitmapFactory.decodeResource(res, R.drawable.icon_touxiang_default); 
            	} else {
            		bitmap = BitmapFactory.decodeResource(res, R.drawable.icon_touxiang_weiyaoqing_default);
            	}
			    AnBitmapUtilsFace.displayRound(portraitImage, dto.getUser().getHeadIconUrl(), bitmap, bitmap, true);
			} else {
				if(dto.getUser().isInvited()) {
					portraitImage.setImageResource(R.drawable.icon_touxiang_default);
            	} else {
            		portraitImage.setImageResource(R.drawable.icon_touxiang_weiyaoqing_default);
            	}
			}
            
            // Shows the complete invitation text in a confirmation dialog titled with the sender's
            // name. Only the confirm button sends it.
            inviteBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
		            CommonTwoBtnDialog common2Dialog = new CommonTwoBtnDialog(context,
		                    R.style.dialog, sendContent + dto.getUser().getAccountId(), "发送",
		                    new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        	
		                        	// The task receives the text without the invitee id, together
		                        	// with that id as a separate argument. Its success callback
		                        	// shows the returned message as a short toast.
		                        	SendInventSmsTask sendInventSmsTask = new SendInventSmsTask(context, false);
		                        	sendInventSmsTask.setAsyncTaskSuccessCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<String>() {
		                        		@Override
		                        		public void successCallback(com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
		                        			ToastUtils.displayTextShort(context, result.getMessage());

		                        		};
		                        	});
		                        	
		                        	// Arguments go in this order: sender, invitee phone, message
		                        	// text, invitee accountId.
		                        	sendInventSmsTask.execute(loginedUser, dto.getUser().getPhone(), sendContent, dto.getUser().getAccountId());

		                        	// The hosting activity is finished right after the task
		                        	// starts, without waiting for the result.
		                        	context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		                        	context.finish();
		                        }
		                    }, "取消", null, "来自" + loginedUser.getName() + "的邀请");
		            common2Dialog.show();
		            
				}
				
			});

		}
        
		return view;
	}
	
	/**
	 * 与联系人进行消息聊天
	 */
	protected void setWeixinIconClick(final SelectionMenuDto dto) {
		//保存联系人到数据库
    	etohUserDaoAdapter.addOrModifyEtohUsers(dto.getUser());
        
        //列表中加上该联系人
        if(loginedUser != null) msgListDaoAdapter.addMsgListIfNotExists(new MsgList(dto.getUser().getAccountId(), ToType.USER.getValue(), loginedUser.getAccountId()));
		
		// Builds the same one-to-one chat intent as the shortcut rows, after the contact is saved
		// and added to the message list.
		Intent intent = new Intent();
		intent.setClass(context, ChatActivity.class);
		intent.putExtra("isForward", isForward);
		intent.putExtra("msgDetailId", msgDetailId);
		intent.putExtra("msgDetailToId", msgDetailToId);
		intent.putExtra("forwardType", forwardType);
		intent.putExtra("toType", ToType.USER.getValue());
		intent.putExtra("toId", dto.getUser().getAccountId());
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}

	/**
	 * Replaces the row list, then asks the base class to notify observers so the list view redraws
	 * from the new data.
	 */
	public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList){
		this.baseMenuDtoList = baseMenuDtoList;
		super.notifyDataSetChanged();
	}
	
	/**
	 * The new SMS flag takes effect on the next redraw; it affects the parent-user checks and the
	 * group rows.
	 */
	public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, boolean isShowSms){
		this.baseMenuDtoList = baseMenuDtoList;
		isShowSendSmsIcon = isShowSms;
		super.notifyDataSetChanged();
	}
	
	/**
	 * Swapping in a new selection list also changes which list later checkbox clicks modify and
	 * which list the listeners receive.
	 */
	public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList){
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
		super.notifyDataSetChanged();
	}
}
