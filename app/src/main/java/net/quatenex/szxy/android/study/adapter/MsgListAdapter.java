/*
 * Renders the conversation list as chat rows, opens a chat on tap and offers deletion on long
 * press. Each row shows the name, the HTML last message, a shortened time and an unread badge, and
 * picks its icon by ToType. For non-user rows it asks MsgGroupDao whether the group is a class
 * group. Class-group rows get no long-press handler; other rows get a one-item dialog whose choice
 * is handed to DeleteListener. The adapter never removes a row itself, so its list changes only
 * through setMsgs. Taps are wired only when a user is present, and each tap also records a
 * VIEW_WEIXIN event.
 */
package net.quatenex.szxy.android.study.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.chat.ChatActivity;
import net.quatenex.szxy.android.dao.MsgGroupDao;
import net.quatenex.szxy.android.dao.UserDao;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.SystemGroupEnums;
import net.quatenex.szxy.android.config.mining.ModuleMiningUploader;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HtmlTextHelper;
import net.quatenex.weixinserver.entity.ToType;

public class MsgListAdapter extends BaseAdapter {

    private final Activity activity;

    private List<MsgList> msgs;

    /**
     * Receives the MsgList the user chose to delete; removing it and refreshing the list are the
     * listener's job.
     */
    private final DeleteListener deleteListener;

    private LoginedUser user;

    /**
     * Consulted only for rows whose ToType is USER.
     */
    private final UserDao contactCache;

    public MsgListAdapter(Activity activity, List<MsgList> msgs, DeleteListener deleteListener, LoginedUser user, UserDao contactCache) {
        super();
        this.activity = activity;
        this.msgs = msgs;
        this.deleteListener = deleteListener;
        this.user = user;
        this.contactCache = contactCache;
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so listeners and badge visibility never carry over
        // from another position.
        View view = LayoutInflater.from(activity).inflate(R.layout.listview_weixin_item, null);

        RelativeLayout item = (RelativeLayout) view.findViewById(R.id.itemLayout);
        ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
        TextView unReadText = (TextView) view.findViewById(R.id.unReadText);
        TextView t1 = (TextView) view.findViewById(R.id.t1);
        TextView t2 = (TextView) view.findViewById(R.id.t2);
        TextView t3 = (TextView) view.findViewById(R.id.t3);

        final MsgList msg = msgs.get(position);
        t1.setText(msg.getName());

        // A null last message is passed on as an empty string.
        HtmlTextHelper.setHtmlText(activity, t2, msg.getLastMsg() == null ? "" : msg.getLastMsg(), 40, 40);

        if (msg.getModifyTime() == null) {
            t3.setText("");
        } else {
            t3.setText(DateUtils2.formatMinute(msg.getModifyTime()).substring(2));
        }

        boolean isSystemGroup = false;
        // USER rows take the contact path and the default avatar; every other type is treated as a
        // group and looked up in MsgGroupDao.
        if (ToType.valueOf(msg.getToType()) == ToType.USER) {
            EtohUser contact = contactCache.loadUsersByAccountIds(msg.getToId()).get(msg.getToId());

            leftIcon.setImageResource(R.drawable.icon_touxiang_default);
        } else {
            // A new MsgGroupDao is created for each group row. Only a group whose type equals the
            // CLASSGROUP value is flagged as a system group.
            if (new MsgGroupDao().findGroup(msg.getToId()).getType() == SystemGroupEnums.CLASSGROUP.getValue()) {//找出本地的消息，是属于哪个群组的。
                isSystemGroup = true;
            }

            if (isSystemGroup) {
                leftIcon.setImageResource(R.drawable.icon_bjql);
            } else {
                leftIcon.setImageResource(R.drawable.icon_bjql);
            }
        }

        // With a null user the row has no tap action, but it can still be long-pressed for
        // deletion when it is not a system group.
        if (user != null) {
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ChatActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("toType", msg.getToType());
                    intent.putExtra("toId", msg.getToId());

                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                    // The mining event is recorded after the chat activity is started, once per
                    // tap.
                    ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.VIEW_WEIXIN, user);
                }
            });
        }

        if (msg.getUnreadedNum() > 0) {
            unReadText.setVisibility(View.VISIBLE);
            unReadText.setText(msg.getUnreadedNum() + "");
        }

        if (!isSystemGroup) {// 系统群，不成许删除群聊天列表。
            item.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(msg.getName());

                    // The dialog has a single entry, so which is always 0 and the handler ignores
                    // it.
                    builder.setItems(new String[]{"删除对话"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteListener.onDelete(msg);
                        }
                    });
                    builder.create().show();
                    // Returning true consumes the press, so the tap handler does not run
                    // when the finger lifts.
                    return true;
                }
            });
        }
        return view;
    }

    public void setMsgs(List<MsgList> msgs) {
        this.msgs = msgs;
        super.notifyDataSetChanged();
    }

    /**
     * Callback through which the hosting screen removes a conversation; it gets the same MsgList
     * object the row was bound to.
     */
    public static interface DeleteListener {

        void onDelete(MsgList msg);
    }
}
