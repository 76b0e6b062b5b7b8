/*
 * Lists MsgList4SystemGroup conversation entries as chat rows. When a forward target is set, a tap
 * becomes a confirm-and-share step instead of opening the chat. Each row shows a name, the last
 * message as HTML, a shortened modify time, an unread badge and a fixed group icon. If the user
 * confirms, the hosting activity finishes and PhotoSharer receives the user, the target and the
 * chosen entry; cancelling just finishes. With no target, a tap opens ChatActivity for the entry's
 * toType and toId.
 */
package net.quatenex.szxy.android.study.adapter;

import android.app.Activity;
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
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.message.MsgList4SystemGroup;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.PhotoSharer;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HtmlTextHelper;

public class ForwardMsgAdapter extends BaseAdapter {

    private final Activity activity;

    private List<MsgList4SystemGroup> msgs;

    private final LoginedUser user;

    /**
     * Set only at construction. Null puts every row in chat mode; non-null puts every row in
     * forward mode.
     */
    private String forwardTarget;

    public ForwardMsgAdapter(Activity activity, List<MsgList4SystemGroup> msgs, LoginedUser user, String forwardTarget) {
        super();
        this.activity = activity;
        this.msgs = msgs;
        this.user = user;
        this.forwardTarget = forwardTarget;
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
        // convertView is ignored and a fresh row is inflated on every call, so the unread badge
        // starts from its layout state and only needs to be changed when there are unread
        // messages.
        View view = LayoutInflater.from(activity).inflate(R.layout.listview_weixin_item, null);

        RelativeLayout item = (RelativeLayout) view.findViewById(R.id.itemLayout);
        ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
        TextView unReadText = (TextView) view.findViewById(R.id.unReadText);
        TextView t1 = (TextView) view.findViewById(R.id.t1);
        TextView t2 = (TextView) view.findViewById(R.id.t2);
        TextView t3 = (TextView) view.findViewById(R.id.t3);

        final MsgList msg = msgs.get(position);
        t1.setText(msg.getName());

        HtmlTextHelper.setHtmlText(activity, t2, msg.getLastMsg(), 40, 40);

        if (msg.getModifyTime() == null) {
            t3.setText("");
        } else {
            // The formatted minute string is shown without its first two characters.
            t3.setText(DateUtils2.formatMinute(msg.getModifyTime()).substring(2));
        }

        if (msg.getUnreadedNum() > 0) {
            unReadText.setVisibility(View.VISIBLE);
            unReadText.setText(msg.getUnreadedNum() + "");
        }

        // Every row uses the same icon, whatever the entry's type.
        leftIcon.setImageResource(R.drawable.icon_bjql);

        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (forwardTarget != null) {
                    // The dialog title joins a fixed prefix with the entry's name, so the user
                    // sees which conversation will receive the forward.
                    new TwoButtonDialog(activity, R.style.dialog, "确定转发给:" + msg.getName(), "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both dialog buttons finish the activity, so the picker closes
                            // whether or not the forward goes ahead. msg came from the
                            // MsgList4SystemGroup list, so casting it back in the next call holds.
                            activity.finish();
                            // 逻辑处理
                            new PhotoSharer(activity).sharePhoto(user, forwardTarget, (MsgList4SystemGroup) msg);
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            activity.finish();
                        }
                    }).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, ChatActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // ChatActivity receives only toType and toId, and it must resolve the
                    // conversation from those two extras.
                    intent.putExtra("toType", msg.getToType());
                    intent.putExtra("toId", msg.getToId());

                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }
        });

        return view;
    }

    /**
     * Swaps the list reference and refreshes; forwardTarget stays as it was.
     */
    public void setMsgs(List<MsgList4SystemGroup> msgs) {
        this.msgs = msgs;
        super.notifyDataSetChanged();
    }

}
