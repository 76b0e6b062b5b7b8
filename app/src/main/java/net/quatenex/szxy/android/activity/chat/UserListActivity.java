/*
 * Shows the members of a chat group as a grid and offers actions on each member. On creation it
 * reads the member ids from the local store. Only when that list is empty does it make one request
 * to the message server for the group details, with a 5000 ms timeout, and write the reply back to
 * the group and member stores. Each id is then looked up as a local user, and only members with a
 * user record get a tile. Their ids are collected in shownIds so that grid positions map back to
 * users. Tapping a member offers a one-to-one chat, and the clear button deletes the group's image
 * and voice files on a background thread behind a progress dialog.
 */
package net.quatenex.szxy.android.activity.chat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgDetailDao;
import net.quatenex.szxy.android.dao.MsgGroupDao;
import net.quatenex.szxy.android.dao.MsgGroupMemberDao;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.dao.UserDao;
import net.quatenex.szxy.android.dialog.ListDialog;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.message.MessageGroupMember;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.enums.SystemGroupEnums;
import net.quatenex.szxy.android.message.MsgDetailManager;
import net.quatenex.szxy.android.message2.MessageClientApi;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.ImageLoader2;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.view.MyGridView;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;

public class UserListActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnButton;
    @InjectView(R.id.title)
    private TextView titleView;
    @InjectView(R.id.userGroup)
    private MyGridView userGridView;
    @InjectView(R.id.clearBtn)
    private Button clearButton;

    /**
     * Filled on the clear-history worker thread with the messages whose media files are deleted;
     * nothing else reads it.
     */
    private List<MsgDetail> msgDetails;
    private final UserDao userService = DaoRegistry.getUserDao();
    private final MsgGroupDao groupService = DaoRegistry.getMsgGroupDao();
    private final MsgGroupMemberDao groupMemberService = DaoRegistry.getMsgGroupMemberDao();
    private final MsgDetailDao messageService = DaoRegistry.getMsgDetailDao();
    private final MsgListDao msgListService = DaoRegistry.getMsgListDao();

    /**
     * Created with no looper argument while the activity is built on the main thread, so it is
     * bound to that thread. It is passed along when the progress dialog is dismissed from the
     * worker thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set once in initViews. When true, the add tile is left out of the grid and the add branch of
     * the click handler is skipped.
     */
    boolean isClassGroup = false;
    /**
     * The empty list is replaced by the store's result in initViews. Server ids are appended to
     * that returned list when the store had none.
     */
    private List<String> memberIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_group);

        initViews();
    }

    private void initViews() {
        titleView.setText("群组成员");
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        // Falls back to the GROUP value when the caller passes no toType. The value is only used
        // as the target type when clear-history looks up messages.
        final int toType = getIntent().getIntExtra("toType", ToType.GROUP.getValue());
        final String groupId = getIntent().getStringExtra("groupId");//获取groupId
        // A group whose stored type equals the CLASSGROUP value is treated as a class group for
        // the rest of the screen.
        if (groupService.findGroup(groupId).getType() == SystemGroupEnums.CLASSGROUP.getValue()) {
            isClassGroup = true;
        }
        // The local store is read first. The server is asked only when this returns an empty list.
        memberIds = groupMemberService.listMemberIds(groupId);

        if (Validators.isEmpty(memberIds)) {
            AbstractMessage abstractMessage = null;

            // A fresh id is created for this request so the reply can be matched to it by
            // requestWithTimeout.
            String id = UUIDUtils.createId();
            // Waits up to 5000 ms for a reply to this request id. A timeout is logged and ends the
            // loop, so the members stay as the store returned them.
            while (true) {
                if (abstractMessage == null) {
                    try {
                        //从网络中获取群组数据
                        abstractMessage = MessageClientApi.requestWithTimeout(id, new GroupDetailMessage(groupId), 5000L);
                    } catch (TimeoutException e) {
                        LogUtils.error("sxzy", e.getMessage());
                    }
                }
                break;
            }

            if (abstractMessage != null) {
                // The cast assumes that the reply to a GroupDetailMessage is always a
                // GroupDetailRespMessage.
                GroupDetailRespMessage message = (GroupDetailRespMessage) abstractMessage;

                // The server's ids are appended in the order the response gives them, duplicates
                // included, so the grid built below uses exactly this list.
                memberIds.addAll(message.getMemberAccountIds());

                //更新数据到数据库
                groupService.saveGroup(new MessageGroupMember(message.getGroupId(), message.getGroupName(), message
                        .getGroupMemberHash()));
                // Wrapping the ids in a HashSet drops any duplicates before the member store is
                // replaced. memberIds keeps them.
                groupMemberService.replaceMembers(message.getGroupId(), new HashSet<String>(message.getMemberAccountIds()));
            }
        }

        // Members with no local user record are absent from userMap and get no tile. For example,
        // 5 member ids with 4 known users give 4 member tiles at positions 0 to 3, and shownIds
        // holds those 4 ids.
        final Map<String, EtohUser> userMap = userService.loadUsersByAccountIds(memberIds.toArray(new String[memberIds.size()]));
        final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        final List<String> shownIds = new ArrayList<String>();
        for (String memberId : memberIds) {
            EtohUser user = userMap.get(memberId);
            Map<String, Object> map = new HashMap<String, Object>();
            if (user != null) {
                map.put("userImage", R.drawable.icon_touxiang_default);
                //只显示前8个字
                map.put("userName", StringUtils.cutOut(user.getName(), 8, ".."));
                data.add(map);
                shownIds.add(memberId);
            }
        }
        // This map is only added to the data when the add tile is shown, so otherwise it is
        // discarded.
        Map<String, Object> map = new HashMap<String, Object>();
        // The 200 limit is checked against memberIds, not shownIds, so members without a local
        // user record still count toward it.
        if (!isClassGroup && memberIds.size() < 200) {
            map.put("userImage", R.drawable.roominfo_add_btn_normal);
            map.put("userName", "添加用户");
            data.add(map);
        }

        // Each map's "userImage" value is bound to R.id.userImage and its "userName" value to
        // R.id.userName, in list order. The grid order therefore matches shownIds, followed by the
        // add tile.
        final SimpleAdapter adapter = new SimpleAdapter(this, data, // 数据源
                R.layout.user_item, // 布局
                new String[]{"userImage", "userName"}, new int[]{R.id.userImage, R.id.userName});
        userGridView.setAdapter(adapter);
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Only an EtohUser value bound to an ImageView is handled here, by loading the
                // head icon rounded and using the default avatar for both placeholder and error.
                // Returning false leaves all other values to SimpleAdapter's default binding.
                if (view instanceof ImageView && data instanceof EtohUser) {
                    EtohUser user = (EtohUser) data;
                    Bitmap defaultImg = ImageUtils.decodeRawResource(
                            UserListActivity.this, R.drawable.icon_touxiang_default);
                    ImageLoader2.displayRounded((ImageView) view,
                            user.getHeadIconUrl(), defaultImg, defaultImg, true);
                    return true;
                }
                return false;
            }
        });
        userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                final Intent intent = new Intent();
                // Grid positions map onto the shown member ids by index. The add tile is expected
                // at index shownIds.size().
                if (!isClassGroup && position == shownIds.size()) {
                    // "is_selected" set to true together with the group id tells
                    // AddressBookActivity which group is being added to. This screen is finished
                    // before the address book starts.
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("is_selected", true);
                    intent.setClass(UserListActivity.this, AddressBookActivity.class);
                    UserListActivity.this.finish();
                    UserListActivity.this.startActivity(intent);
                } else {
                    // shownIds only contains ids that had a user in userMap, so this lookup finds
                    // a user for every member tile. The null check guards the toast path.
                    final EtohUser user = userMap.get(shownIds.get(position));
                    if (user == null) {
                        ToastHelper.showShortToast(UserListActivity.this, "用户不存在");
                    } else {
                        //用户消息对话框
                        List<String> menuList = new ArrayList<String>();
                        menuList.add("发消息");
                        menuList.add("取消");
                        ListDialog.Builder builder = new ListDialog.Builder(UserListActivity.this);
                        builder.setItems(menuList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The which index follows the menuList order: 0 is the
                                // send-message entry and 1 is cancel.
                                switch (which) {
                                    case 0:
                                        // The logged-in user cannot start a chat with themselves,
                                        // so a toast is shown instead.
                                        if (user.getAccountId().equals(getCurrentUser().getAccountId())) {
                                            ToastHelper.showShortToast(UserListActivity.this, "请选择非当前登录的用户");
                                        } else {
                                            //保存该用户对象
                                            userService.saveUsers(user);
                                            //添加到消息列表
                                            msgListService.insertIfAbsent(new MsgList(user.getAccountId(), ToType.USER.getValue(), getCurrentUser().getAccountId()));
                                            //跳转到会话界面
                                            final Intent intent = new Intent();
                                            intent.setClass(UserListActivity.this, net.quatenex.szxy.android.activity.chat.ChatActivity.class);
                                            //设置参数，方便在会话界面获取并显示数据
                                            intent.putExtra("toType", ToType.USER.getValue());
                                            intent.putExtra("toId", user.getAccountId());
                                            UserListActivity.this.startActivity(intent);
                                        }
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.show();

                        //修改对话框大小
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                        // The window attributes are read after show() and written back with
                        // setAttributes. This overrides the dialog width with the value
                        // DisplayUtils derives from 600.
                        lp.width = DisplayUtils.scaleByWidth(UserListActivity.this, 600);
                        dialog.getWindow().setAttributes(lp);
                    }
                }
            }
        });

        /**
         * 点击清空当前聊天记录
         */
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new TwoButtonDialog(UserListActivity.this,
                        R.style.dialog, "清空当前聊天记录？",
                        "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        int which) {
                        //显示提醒进度对话框
                        final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(UserListActivity.this, "正在删除请稍候");
                        // The database reads and file deletions run off the UI thread. The
                        // progress dialog stays up until the finally block dismisses it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //获取当前群组的消息item的集合
                                    msgDetails = messageService.listByTarget(getCurrentUser().getAccountId(),
                                            toType, groupId, currentUser.getAccountId());
                                    MsgDetailManager.getInstance(UserListActivity.this).saveMsgDetail(
                                            getCurrentUser().getAccountId(), toType,
                                            groupId, currentUser.getAccountId());
                                    //遍历该群组的消息List,删除聊天记录用到的语音、图片文件
                                    for (MsgDetail item : msgDetails) {
                                        // Image messages are deleted by their content string.
                                        // Voice messages are deleted by their content object cast
                                        // to String, so any other object type throws and ends up
                                        // in the catch.
                                        if (MsgType.IMAGE.getValue() == item
                                                .getMsgType()) {
                                            MediaFileUtils.deleteImage(item
                                                    .getContent());
                                        } else if (MsgType.VOICE.getValue() == item
                                                .getMsgType()) {
                                            MediaFileUtils
                                                    .deleteVoice((String) item
                                                            .getContentObj());
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any failure is only logged, and the loop stops at the first
                                    // failing item. The finally block still dismisses the progress
                                    // dialog, so it never stays on screen.
                                    LogUtils.error("sxzy", e.getMessage());
                                } finally {
                                    ProgressDialogUtils.dismissProgressDialog(progressDialog, handler);
                                }

                            }
                        }).start();
                    }
                }, "取消", null).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
