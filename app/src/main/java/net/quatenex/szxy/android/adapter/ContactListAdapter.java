/*
 * Fills a contact list from a mixed List<BaseDto>, picking each row's layout and click actions by
 * the runtime type of the item: launchable users, selectable users, chat groups, section labels,
 * and, in invite mode, users to invite by SMS. Rows can open ChatActivity, dial through
 * ClickDialTask once the permission check passes, open the SMS app after a fee dialog, or send an
 * invite through SendSmsTask. The adapter and its caller share the selectedUsers list. Checkbox
 * clicks add or remove users in that list, then notify the two optional listeners. The chosen
 * constructor sets the behaviour flags. The setter methods can later replace items, showSmsIcon
 * and selectedUsers, and each setter calls notifyDataSetChanged so the rows are rebuilt.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.chat.ChatActivity;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.dao.UserDao;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.dto.ActivityLaunchDto;
import net.quatenex.szxy.android.entity.dto.BaseDto;
import net.quatenex.szxy.android.entity.dto.UserFlagDto;
import net.quatenex.szxy.android.entity.dto.ValueDto;
import net.quatenex.szxy.android.entity.message.MessageGroupMember;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.SystemGroupEnums;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.school.ClickDialTask;
import net.quatenex.szxy.android.b.sms.SendSmsTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.ImageLoader2;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 
 * 功能：联系人列表
 * 
 */
public class ContactListAdapter extends BaseAdapter {
    /**
     * Host activity, used to inflate rows, start screens and show dialogs; an invite row finishes
     * it once the invite is sent.
     */
    private final Activity activity;
    /**
     * Mixed row data stored by reference; the runtime type of each element picks the branch taken
     * in createView.
     */
    private List<BaseDto> items;
    /**
     * Signed-in user: its role flags decide whether a row's second line shows a subject or a
     * masked phone, and its ids go into chat, dial and invite requests.
     */
    private LoginedUser loginUser;

    // 列表项用户选取
    private List<EtohUser> selectedUsers;
    /**
     * Optional; receives one user and the new checked state each time a checkbox is clicked.
     */
    private ItemCheckListener itemCheckListener;
    /**
     * Optional; receives the whole shared selectedUsers list after each checkbox click.
     */
    private SelectionListener selectionListener;
    /**
     * When false, UserFlagDto rows hide their checkbox, but the checked state and image are still
     * applied to it.
     */
    private boolean checkable;
    // 显示短信图标
    private boolean showSmsIcon = true;
    // 隐藏聊天、短信、电话图标
    private boolean hideActions;
    /**
     * Sends ActivityLaunchDto items to the invite row in the final else branch of createView
     * instead of the normal launch row.
     */
    private boolean inviteMode;
    /**
     * After an invite SMS succeeds, also reports a shared red packet to the server.
     */
    private boolean shareRedPacket;
    
    /**
     * Local stores written just before a one-to-one chat is opened.
     */
    private final UserDao userDao = DaoRegistry.getUserDao();
    private final MsgListDao msgListService = DaoRegistry.getMsgListDao();

    /**
     * Full constructor for selectable lists; inviteMode, shareRedPacket and the forward fields
     * keep their defaults of false or null.
     */
    public ContactListAdapter(Activity activity, List<BaseDto> items, LoginedUser loginUser, List<EtohUser> selectedUsers,
            ItemCheckListener itemCheckListener, SelectionListener selectionListener, boolean checkable, 
            boolean showSmsIcon, boolean hideActions) {
        this.activity = activity;
        this.loginUser = loginUser;
        this.items = items;
        this.selectedUsers = selectedUsers;
        this.itemCheckListener = itemCheckListener;
        this.selectionListener = selectionListener;
        this.checkable = checkable;
        this.showSmsIcon = showSmsIcon;
        this.hideActions = hideActions;
    }

    /**
     * Invite constructor: selectedUsers, both listeners and checkable stay unset, and showSmsIcon
     * keeps its default of true.
     */
    public ContactListAdapter(Activity activity, List<BaseDto> items, LoginedUser loginUser, boolean inviteMode) {
        this.activity = activity;
        this.loginUser = loginUser;
        this.items = items;
        this.inviteMode = inviteMode;
    }

    /**
     * Like the invite constructor, and also turns on the red-packet report after each sent invite.
     */
    public ContactListAdapter(Activity activity, List<BaseDto> items, LoginedUser loginUser, boolean inviteMode,
            boolean shareRedPacket) {
        this.activity = activity;
        this.loginUser = loginUser;
        this.items = items;
        this.inviteMode = inviteMode;
        this.shareRedPacket = shareRedPacket;
    }

    /**
     * Selection constructor without listeners, so a checkbox click only updates selectedUsers.
     */
    public ContactListAdapter(Activity activity, LoginedUser loginUser, List<BaseDto> items, List<EtohUser> selectedUsers,
            boolean checkable) {
        this.activity = activity;
        this.loginUser = loginUser;
        this.items = items;
        this.selectedUsers = selectedUsers;
        this.checkable = checkable;
    }
    
    /**
     * Forwarding constructor: the four forward values go as extras to every ChatActivity this
     * adapter opens.
     */
    public ContactListAdapter(Activity activity, LoginedUser loginUser, List<BaseDto> items, List<EtohUser> selectedUsers,
            boolean checkable, boolean forwardFlag, String forwardMsgId, String forwardMsgToId, String forwardType) {
        this.activity = activity;
        this.loginUser = loginUser;
        this.items = items;
        this.selectedUsers = selectedUsers;
        this.checkable = checkable;
        this.forwardFlag = forwardFlag;
        this.forwardMsgId = forwardMsgId;
        this.forwardMsgToId = forwardMsgToId;
        this.forwardType = forwardType;
    }

    @Override
    public int getCount() {
        // The row count follows the current items list, which must be set before the list asks for
        // it.
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    /**
     * Builds one row from scratch: it inflates the shared item layout, finds every child view,
     * then branches on the item's type. Branch order matters. An ActivityLaunchDto takes the first
     * branch only when inviteMode is false; otherwise it falls to the final else, whose code runs
     * only for an ActivityLaunchDto in invite mode. An item of any other unmatched type gets the
     * bare inflated layout.
     */
    private View createView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so no visibility change
        // or listener set for an earlier item can carry into this one.
        View view = LayoutInflater.from(activity).inflate(R.layout.listview_txl_item, null);
        final CheckBox selectCheckBox = (CheckBox) view.findViewById(R.id.selectCheckBox);
        final Button jumpbtn = (Button) view.findViewById(R.id.btn);
        final ImageView portraitImageView = (ImageView) view.findViewById(R.id.portraitImageView);
        final TextView nameText = (TextView) view.findViewById(R.id.nameText);
        final TextView nameTextOne = (TextView) view.findViewById(R.id.nameTextForOne);
        final TextView phoneText = (TextView) view.findViewById(R.id.phoneText);
        final ImageView phoneImageView = (ImageView) view.findViewById(R.id.phoneIcon);
        final ImageView sendSmsImageView = (ImageView) view.findViewById(R.id.sendSmsIcon);
        final ImageView weixinImageView = (ImageView) view.findViewById(R.id.weixinIcon);
        final ImageView redPacketImageView = (ImageView) view.findViewById(R.id.invitedWeixinIcon);
        final Button inviteButton = (Button) view.findViewById(R.id.inviteBtn);
        final BaseDto dto = items.get(position);

        if (dto instanceof ActivityLaunchDto && !inviteMode) {
            selectCheckBox.setVisibility(View.GONE);
            final ActivityLaunchDto launch = (ActivityLaunchDto) dto;
            // Launch rows always show the name on the two-line layout, with the subject or phone
            // beneath it.
            nameText.setText(launch.getUser().getName());

            // 教师
            if (loginUser.isTeacher() && !showSmsIcon) {
                // For a teacher viewing a list built with showSmsIcon false, the call and SMS
                // icons are hidden; INVISIBLE keeps their space, so the row does not shift.
                phoneImageView.setVisibility(View.INVISIBLE);
                sendSmsImageView.setVisibility(View.INVISIBLE);
            }

            // Teachers and students see the contact's subject. Any other role sees the phone,
            // masked when it is longer than eight characters and shown empty when null.
            if (loginUser != null) {
                if (loginUser.isTeacher() || loginUser.isStudent()) {
                    if (launch.getUser().getSubject() != null) {
                        phoneText.setText(launch.getUser().getSubject());
                    }
                } else {
                    // 隐藏手机号中间五位
                    if (launch.getUser().getPhone() != null && launch.getUser().getPhone().length() > 8) {
                        // The five characters at index 3 to 7 become stars: for 13812345678 the
                        // substring is 12345, so the row shows 138*****678.
                        phoneText.setText(launch.getUser().getPhone().replace(launch.getUser().getPhone().substring(3, 8), "*****"));
                    } else {
                        phoneText.setText(launch.getUser().getPhone() == null ? "" : launch.getUser().getPhone());
                    }
                }
            }

            // 头像加载
            if (!Validators.isEmpty(launch.getUser().getHeadIconUrl())) {
                // The same decoded default bitmap is passed to both fallback parameters of
                // displayRounded while the portrait URL is loaded.
                Bitmap defaultResId = ImageUtils.decodeRawResource(activity, R.drawable.icon_touxiang_default);
                ImageLoader2.displayRounded(portraitImageView, launch.getUser().getHeadIconUrl(), defaultResId, defaultResId, true);
            } else {
                portraitImageView.setImageResource(R.drawable.icon_touxiang_default);
            }

            // 设置详情页
            jumpbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the screen class carried by the item and forwards its extras when they
                    // exist.
                    Intent data = new Intent();
                    data.setClass(activity, launch.getActivityClass());
                    // FLAG_ACTIVITY_NO_USER_ACTION marks the launch as not user-driven, so the
                    // current activity's onUserLeaveHint is not called.
                    data.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    if (launch.getExtras() != null) {
                        data.putExtras(launch.getExtras());
                    }
                    activity.startActivity(data);
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

            phoneImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dials only when requestPermission returns true.
                    if (PermissionUtils.requestPermission(activity, "android.permission.CALL_PHONE", 6)) {
                        // 拨号任务通过标签携带被叫用户ID
                        KeyValuePair data = new KeyValuePair(launch.getUser().getUserId(), loginUser);
                        // The dial task receives the callee's user id paired with the signed-in
                        // user.
                        new ClickDialTask(activity).execute(data);
                    }
                }
            });

            // 微信聊天
            weixinImageView.setVisibility(View.VISIBLE);
            // The chat icon is always shown on launch rows.
            weixinImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 保存相关通讯录到本地数据库
                    userDao.saveUsers(launch.getUser());
                    // The contact is saved and a conversation entry (peer account, USER type, own
                    // account) is inserted unless one already exists, all before ChatActivity
                    // starts.
                    msgListService.insertIfAbsent(new MsgList(launch.getUser().getAccountId(), ToType.USER.getValue(), loginUser
                            .getAccountId()));
                    // 开启聊天界面
                    Intent data = new Intent();
                    data.setClass(activity, ChatActivity.class);
                    // The forward extras keep their defaults of false and null unless the
                    // forwarding constructor set them.
                    data.putExtra("isForward", forwardFlag);
                    data.putExtra("msgDetailId", forwardMsgId);
                    data.putExtra("msgDetailToId", forwardMsgToId);
                    data.putExtra("forwardType", forwardType);
                    data.putExtra("toType", ToType.USER.getValue());// 单聊类型
                    data.putExtra("toId", launch.getUser().getAccountId());// 聊天对象ID

                    activity.startActivity(data);
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
            // 发短信
            sendSmsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fee notice must be confirmed first: only the confirm button's listener
                    // opens the SMS app, and the cancel button gets no listener.
                    new TwoButtonDialog(activity, R.style.dialog, "本次发送收取0.1元/条短信通信费（短信优先使用套餐内短信条数）", 
                            "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 启动短信界面
                                    Intent data = new Intent();
                                    // ACTION_SENDTO with an smsto: URI opens a messaging app
                                    // addressed to the contact's phone; nothing is sent by this
                                    // code.
                                    data.setAction(Intent.ACTION_SENDTO);
                                    data.setData(Uri.parse("smsto:" + launch.getUser().getPhone()));
                                    activity.startActivity(data);
                                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }
                            }, "取消", null).show();
                }
            });
        } else if (dto instanceof UserFlagDto) {
            final UserFlagDto flagDto = (UserFlagDto) dto;
            // Visibility follows checkable alone, while the checked state further down comes from
            // selectedUsers.
            if (checkable) {
                selectCheckBox.setVisibility(View.VISIBLE);
            } else {
                selectCheckBox.setVisibility(View.GONE);
            }

            // With hideActions set, the chat, SMS and call icons are removed and no click handler
            // is attached, including those on the portrait and the name.
            if (!hideActions) {
                // 微信聊天
                weixinImageView.setVisibility(View.VISIBLE);

                // 教师
                if (loginUser.isTeacher() && !showSmsIcon) {
                    // Same teacher rule as on launch rows.
                    sendSmsImageView.setVisibility(View.INVISIBLE);
                    phoneImageView.setVisibility(View.INVISIBLE);
                }

                // The chat icon, the portrait and the one-line name all lead to openChat for the
                // same user.
                weixinImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 开启聊天界面
                        openChat(flagDto);
                    }
                });

                // 发短信
                sendSmsImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new TwoButtonDialog(activity, R.style.dialog, "本次发送收取0.1元/条短信通信费（短信优先使用套餐内短信条数）", 
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 启动短信界面
                                        Intent data = new Intent();
                                        data.setAction(Intent.ACTION_SENDTO);
                                        data.setData(Uri.parse("smsto:" + flagDto.getUser().getPhone()));
                                        activity.startActivity(data);
                                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    }
                                }, "取消", null).show();
                    }
                });
                
                // Same permission-gated dialing as on launch rows, using this item's user id.
                phoneImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PermissionUtils.requestPermission(activity, "android.permission.CALL_PHONE", 6)) {
                            // 拨号任务通过标签携带被叫用户ID
                            KeyValuePair data = new KeyValuePair(flagDto.getUser().getUserId(), loginUser);
                            new ClickDialTask(activity).execute(data);
                        }
                    }
                });

                // 头像点击监听
                portraitImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //开启聊天界面
                        openChat(flagDto);
                    }
                });
                
                // 姓名点击监听
                nameTextOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //开启聊天界面
                        openChat(flagDto);
                    }
                });
            } else {
                // 不显示图标
                weixinImageView.setVisibility(View.GONE);
                sendSmsImageView.setVisibility(View.GONE);
                phoneImageView.setVisibility(View.GONE);
            }
            
            // The two-line layout (name above subject) is used only when the viewer is a teacher
            // or student and the contact has a subject. Every other role, or a contact with an
            // empty subject, gets the name alone in nameTextOne.
            if (loginUser != null) {
                if (loginUser.isTeacher() || loginUser.isStudent()) {
                    if (!Validators.isEmpty(flagDto.getUser().getSubject())) {
                        nameTextOne.setVisibility(View.GONE);
                        nameText.setText(flagDto.getUser().getName());
                        phoneText.setText(flagDto.getUser().getSubject());
                    } else {
                        phoneText.setVisibility(View.GONE);
                        nameText.setVisibility(View.GONE);
                        nameTextOne.setVisibility(View.VISIBLE);
                        nameTextOne.setText(flagDto.getUser().getName());
                    }
                } else {
                    phoneText.setVisibility(View.GONE);
                    nameText.setVisibility(View.GONE);
                    nameTextOne.setVisibility(View.VISIBLE);
                    nameTextOne.setText(flagDto.getUser().getName());
                }
            }

            // 头像加载
            if (!Validators.isEmpty(flagDto.getUser().getHeadIconUrl())) {
                // Same portrait loading as on launch rows.
                Bitmap defaultResId = ImageUtils.decodeRawResource(activity, R.drawable.icon_touxiang_default);
                ImageLoader2.displayRounded(portraitImageView, flagDto.getUser().getHeadIconUrl(), defaultResId, defaultResId, true);
            } else {
                portraitImageView.setImageResource(R.drawable.icon_touxiang_default);
            }

            // 勾选
            if (selectedUsers.contains(flagDto.getUser())) {
                // The drawn state is taken from selectedUsers each time the row is built, so the
                // box always matches the shared list. The lookup depends on how EtohUser defines
                // equality.
                selectCheckBox.setChecked(true);
                selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_h);
            } else {
                selectCheckBox.setChecked(false);
                selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_n);
            }

            selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled when onClick runs, so isChecked gives the
                    // new state. Adding only when absent and removing only when present keeps
                    // duplicates out of the list, and the button image follows each change.
                    CheckBox selectCheck = (CheckBox) v;
                    if (selectCheck.isChecked()) {
                        if (!selectedUsers.contains(flagDto.getUser())) {
                            selectedUsers.add(flagDto.getUser());
                            selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_h);
                        }
                    } else {
                        if (selectedUsers.contains(flagDto.getUser())) {
                            selectedUsers.remove(flagDto.getUser());
                            selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_n);
                        }
                    }
                    // Both listeners fire on every click, even if the list did not change. The
                    // item listener runs first, then the selection listener gets the same list
                    // object the adapter holds.
                    if (itemCheckListener != null) {
                        itemCheckListener.onItemChecked(flagDto.getUser(), selectCheck.isChecked());
                    }
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedUsers, selectCheck.isChecked());
                    }
                }
            });
        } else if (dto instanceof MessageGroupMember) {
            // 群组
            selectCheckBox.setVisibility(View.GONE);

            // Group rows show only the group name on one line, with no checkbox, subject line or
            // call icon.
            final MessageGroupMember groupMember = (MessageGroupMember) dto;

            phoneText.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            nameTextOne.setVisibility(View.VISIBLE);
            nameTextOne.setText(groupMember.getName());

            boolean isClassGroup = groupMember.getType() == SystemGroupEnums.CLASSGROUP.getValue() ? true : false;

            // 图标替换
            if (isClassGroup) {
                portraitImageView.setImageResource(R.drawable.icon_bjql);
            } else {
                portraitImageView.setImageResource(R.drawable.icon_bjql);
            }
            // The SMS icon slot is reused as the group-chat button: it is shown only when
            // showSmsIcon is true and gets the group-chat image.
            if (showSmsIcon) {
                sendSmsImageView.setVisibility(View.VISIBLE);
            } else {
                sendSmsImageView.setVisibility(View.GONE);
            }
            sendSmsImageView.setImageResource(R.drawable.btn_bjsl_jslt);
            phoneImageView.setVisibility(View.GONE);

            sendSmsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 启动群聊
                    Intent data = new Intent();
                    // Opens ChatActivity for a group chat, with the group id as the target and the
                    // same forward extras.
                    data.setClass(activity, ChatActivity.class);
                    data.putExtra("isForward", forwardFlag);
                    data.putExtra("msgDetailId", forwardMsgId);
                    data.putExtra("msgDetailToId", forwardMsgToId);
                    data.putExtra("forwardType", forwardType);
                    data.putExtra("toType", ToType.GROUP.getValue());
                    data.putExtra("toId", groupMember.getGroupId());

                    activity.startActivity(data);
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        } else if (dto instanceof ValueDto) {
            // 分隔标记使用
            final ValueDto value = (ValueDto) dto;
            // A section label replaces the whole row with a separate one-line layout, so none of
            // the item views found above are used.
            TextView viewNew = (TextView) LayoutInflater.from(activity).inflate(R.layout.listview_item_split, null);
            viewNew.setText(value.getValue());
            view = viewNew;
        } else {
            // 邀请联系人列表
            if (dto instanceof ActivityLaunchDto && inviteMode) {
                // Invite rows keep only the portrait, the name and either the invite button or the
                // chat icon.
                phoneImageView.setVisibility(View.GONE);
                weixinImageView.setVisibility(View.GONE);
                selectCheckBox.setVisibility(View.GONE);
                sendSmsImageView.setVisibility(View.GONE);
                phoneText.setVisibility(View.GONE);
                final ActivityLaunchDto launch = (ActivityLaunchDto) dto;
                //已开启微聊
                if (launch.getUser().isInvited()) {
                    // An already invited contact gets a gray row, no invite button and the chat
                    // icon; a contact not yet invited gets a white row and the invite button.
                    jumpbtn.setBackgroundColor(activity.getResources().getColor(R.color.color_light_gray3));
                    inviteButton.setVisibility(View.GONE);
                    redPacketImageView.setVisibility(View.VISIBLE);
                } else {
                    jumpbtn.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
                    inviteButton.setVisibility(View.VISIBLE);
                    redPacketImageView.setVisibility(View.GONE);
                }
                // 微信聊天
                redPacketImageView.setOnClickListener(new View.OnClickListener() {
                    // The chat icon here opens a one-to-one chat in the same way as on launch
                    // rows.
                    @Override
                    public void onClick(View v) {
                        // 保存相关通讯录到本地数据库
                        userDao.saveUsers(launch.getUser());
                        msgListService.insertIfAbsent(new MsgList(launch.getUser().getAccountId(), ToType.USER.getValue(),
                                loginUser.getAccountId()));
                        // 开启聊天界面
                        Intent data = new Intent();
                        data.setClass(activity, ChatActivity.class);
                        data.putExtra("isForward", forwardFlag);
                        data.putExtra("msgDetailId", forwardMsgId);
                        data.putExtra("msgDetailToId", forwardMsgToId);
                        data.putExtra("forwardType", forwardType);
                        data.putExtra("toType", ToType.USER.getValue());// 单聊类型
                        data.putExtra("toId", launch.getUser().getAccountId());// 聊天对象ID

                        activity.startActivity(data);
                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });

                // The invite text is the sender's name, then an optional cached text stored under
                // one.to.one.invent (empty when absent), then a line break and a link carrying the
                // sender's account id. The link ends at toAccountId= so the callee's id can be
                // appended.
                final String inviteText = loginUser.getName() + (MemoryCacheUtils.get2("one.to.one.invent") == null ? "" : MemoryCacheUtils.get2("one.to.one.invent"))
                        + "\r\nhttp://www.portal.example/xxt/mp//inventLogin/addInventReation.htm?"
                        + "accountId=" + loginUser.getAccountId() + "&toAccountId=";

                // Only the name text is shown on invite rows, because the phone line was hidden
                // above.
                nameText.setText(launch.getUser().getName());

                // 头像加载
                if (!Validators.isEmpty(launch.getUser().getHeadIconUrl())) {
                    activity.getResources();
                    Bitmap defaultResId;
                    // A contact not yet invited gets a separate default portrait, used both as the
                    // load fallback and when there is no URL.
                    if (launch.getUser().isInvited()) {
                        defaultResId = ImageUtils.decodeRawResource(activity, R.drawable.icon_touxiang_default);
                    } else {
                        defaultResId = ImageUtils.decodeRawResource(activity, R.drawable.icon_touxiang_weiyaoqing_default);
                    }
                   
                    ImageLoader2.displayRounded(portraitImageView, launch.getUser().getHeadIconUrl(), defaultResId, defaultResId, true);
                } else {
                    if (launch.getUser().isInvited()) {
                        portraitImageView.setImageResource(R.drawable.icon_touxiang_default);
                    } else {
                        portraitImageView.setImageResource(R.drawable.icon_touxiang_weiyaoqing_default);
                    }
                }

                // 设置邀请页
                inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog body is the invite text with the callee's account id
                        // appended; the trailing string names the sender as the inviter.
                        new TwoButtonDialog(activity, R.style.dialog, inviteText + launch.getUser().getAccountId(), "发送",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 邀请
                                        SendSmsTask sendSmsTask = new SendSmsTask(activity, false);
                                        // On success the task's message is shown as a toast, and
                                        // the red-packet report is sent when shareRedPacket is
                                        // set.
                                        sendSmsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                                            @Override
                                            public void successCallback(Result<String> result) {
                                                ToastHelper.showShortToast(activity, result.getMessage());
                                                if (shareRedPacket) {
                                                    // The report runs on a new thread so the HTTP call
                                                    // stays off the UI thread; a failure is only logged
                                                    // and does not affect the sent invite.
                                                    new Thread() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                String url = LoginUserStore.getWebsiteUrl()
                                                                        + "/app/addRenRenShareRedPacket.htm?userId="
                                                                        + loginUser.getUserId();
                                                                // The response is not read; the request itself is
                                                                // the report.
                                                                HttpUtil.get(url, 5000, 5000);
                                                            } catch (Exception e) {
                                                                LogUtils.error("sxzy", "通知服务器红包数+1异常" + e.getMessage());
                                                            }
                                                        }
                                                    }.start();
                                                }
                                            }
                                        });
                                        // The task gets the sender, the callee's phone, the invite
                                        // text without the appended id, and that id as a separate
                                        // argument.
                                        sendSmsTask.execute(loginUser, launch.getUser().getPhone(), inviteText, launch.getUser().getAccountId());
                                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                        // The host activity finishes right after the task starts,
                                        // so the toast and the report happen after this screen has
                                        // closed.
                                        activity.finish();
                                    }
                                }, "取消", null, "来自"
                                        + loginUser.getName() + "的邀请").show();
                    }
                });
            }
        }
        // For a ValueDto this is the label view; for unmatched types it is the untouched inflated
        // layout.
        return view;
    }

    /**
     * 开启微聊
     */
    protected void openChat(final UserFlagDto flagDto) {
        // 保存相关通讯录到本地数据库
        userDao.saveUsers(flagDto.getUser());
        // Shared chat opener for UserFlagDto rows, with the same steps as the inline chat
        // handlers: save the user, ensure a USER conversation entry, then launch ChatActivity with
        // the forward extras.
        msgListService.insertIfAbsent(new MsgList(flagDto.getUser().getAccountId(), ToType.USER.getValue(), loginUser.getAccountId()));
        // 开启聊天界面
        Intent data = new Intent();
        data.setClass(activity, ChatActivity.class);
        data.putExtra("isForward", forwardFlag);
        data.putExtra("msgDetailId", forwardMsgId);
        data.putExtra("msgDetailToId", forwardMsgToId);
        data.putExtra("forwardType", forwardType);
        data.putExtra("toType", ToType.USER.getValue());// 单聊类型
        data.putExtra("toId", flagDto.getUser().getAccountId());// 聊天对象ID

        activity.startActivity(data);
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * 更新items
     */
    public void setItems(List<BaseDto> items) {
        // The new list is stored by reference, and notifyDataSetChanged makes the list call
        // getCount and getView again.
        this.items = items;
        super.notifyDataSetChanged();
    }
    
    /**
     * 更新items和短信图标显示
     */
    public void setItemsAndShowSms(List<BaseDto> items, boolean showSmsIcon) {
        this.items = items;
        // A rebind is needed because showSmsIcon is read only while rows are built.
        this.showSmsIcon = showSmsIcon;
        super.notifyDataSetChanged();
    }

    /**
     * 更新items和选择状态
     */
    public void setItemsAndSelection(List<BaseDto> items, List<EtohUser> selectedUsers) {
        this.items = items;
        // Replaces the shared selection list; later checkbox clicks change this new list.
        this.selectedUsers = selectedUsers;
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Rows are built straight from items by position, so no item object is returned here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public interface ItemCheckListener {
        /**
         * Gets the clicked user and whether its box is now checked.
         */
        void onItemChecked(EtohUser item, boolean check);

    }

    public interface SelectionListener {
        /**
         * Gets the live selection list held by the adapter, not a copy, along with the clicked
         * box's new state.
         */
        void onSelectionChanged(List<EtohUser> seletedItems, boolean checked);
    }
    
    // 转发使用
    private boolean forwardFlag;
    /**
     * These forward values are set only by the forwarding constructor and otherwise stay null,
     * with forwardFlag staying false.
     */
    private String forwardMsgId;
    private String forwardMsgToId;
    private String forwardType;
}
