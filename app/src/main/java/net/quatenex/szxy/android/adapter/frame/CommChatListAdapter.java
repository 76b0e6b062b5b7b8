/*
 * Feeds a ListView of group conversation rows, each built from the MsgList4SystemGroup at the same
 * position and showing name, last message, a shortened time and an unread badge. Tapping a row
 * depends on shareImageUrl, fixed at construction. With a URL, a two-button dialog asks to forward
 * the image to that group, and either button finishes the host activity. Without one, ChatActivity
 * opens for the row's toType and toId. notifyDataSetChanged(List) swaps in a new list and asks the
 * view to redraw.
 */
package net.quatenex.szxy.android.adapter.frame;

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
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.message.MsgList4SystemGroup;
import net.quatenex.szxy.android.helper.PhotoSharer;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HtmlTextHelper;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;

public class CommChatListAdapter extends BaseAdapter {
    private final Activity context;
    private final LoginedUser loginedUser;
    /**
     * Not final because notifyDataSetChanged(List) replaces it wholesale; getCount and getView
     * read whatever list is current, so it must not be null.
     */
    private List<MsgList4SystemGroup> msgLists;
    /**
     * Sets click behaviour for every row: non-null means share mode, null means open the chat.
     */
    private String shareImageUrl;

    public CommChatListAdapter(Activity context, List<MsgList4SystemGroup> msgLists, LoginedUser loginedUser, String shareImageUrl) {
        this.context = context;
        this.msgLists = msgLists;
        this.loginedUser = loginedUser;
        this.shareImageUrl = shareImageUrl;
    }

    @Override
    public int getCount() {
        return msgLists.size();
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
    public View getView(final int position, View view, ViewGroup parent) {
        // Inflates a fresh row on every call and ignores the passed-in view, so nothing set for an
        // earlier row carries over.
        view = LayoutInflater.from(context).inflate(R.layout.listview_weixin_item, null);
        RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
        ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
        TextView unReadText = (TextView) view.findViewById(R.id.unReadText);
        TextView t1 = (TextView) view.findViewById(R.id.t1);
        TextView t2 = (TextView) view.findViewById(R.id.t2);
        TextView t3 = (TextView) view.findViewById(R.id.t3);
        // Typed as MsgList but taken from the MsgList4SystemGroup list, which is why the cast back
        // when sharing holds.
        final MsgList m = msgLists.get(position);
        t1.setText(m.getName());
        HtmlTextHelper.setHtmlText(context, t2, m.getLastMsg(), 40, 40);
        if (m.getModifyTime() == null) {
            t3.setText("");
        } else {
            // Keeps the formatted minute string from its third character on, which needs that
            // string to have at least two characters.
            t3.setText(DateUtils2.formatMinute(m.getModifyTime()).substring(2));
        }
        // A zero or negative count sets nothing here, so the badge keeps whatever visibility the
        // fresh layout gives it.
        if (m.getUnreadedNum() > 0) {
            unReadText.setVisibility(View.VISIBLE);
            unReadText.setText(m.getUnreadedNum() + "");
        }
        leftIcon.setImageResource(R.drawable.icon_bjql);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareImageUrl != null) {
                    CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, R.style.dialog, "确定转发给:" + m.getName(), "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Finishes the host activity before starting the share, so
                                    // confirming always leaves this screen.
                                    context.finish();
                                    PhotoSharer shareHelper = new PhotoSharer(context);
                                    shareHelper.sharePhoto(loginedUser, shareImageUrl, (MsgList4SystemGroup) m);
                                }
                            },
                            "取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancelling also ends the host activity, so in share mode the
                                    // screen closes whichever button is pressed.
                                    dialog.cancel();
                                    context.finish();
                                }
                            });
                    commonTwoBtnDialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, ChatActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // The chat screen receives only these two extras to identify the conversation.
                    intent.putExtra("toType", m.getToType());
                    intent.putExtra("toId", m.getToId());
                    context.startActivity(intent);
                    // Slides the chat screen in from the right while this one leaves to the left.
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }
        });

        return view;
    }

    private View getViewMayCache(View view, int layoutId) {
        if (view == null) {
            return view = LayoutInflater.from(context).inflate(layoutId, null);
        } else {
            return view;
        }
    }

    /**
     * Replaces the backing list rather than editing it, then runs the normal redraw; the caller's
     * list becomes the adapter's data.
     */
    public void notifyDataSetChanged(List<MsgList4SystemGroup> msgLists) {
        this.msgLists = msgLists;
        super.notifyDataSetChanged();
    }

    public interface DelMshListener {
        void deleteMsg(MsgList msg);
    }
}
