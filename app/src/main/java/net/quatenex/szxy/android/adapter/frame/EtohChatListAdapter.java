package net.quatenex.szxy.android.adapter.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.chat.ChatActivity;
import net.quatenex.szxy.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.msgList.MsgList;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.SystemGroupEnums;
import net.quatenex.szxy.android.model.ModuleMiningModel;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HtmlTextHelper;
import net.quatenex.weixinserver.entity.ToType;

/**
 * Chat list for both users and groups. A tap opens the chat only when a logged-in user was
 * supplied. A long press offers deletion for every row except class groups.
 */
public class EtohChatListAdapter extends BaseAdapter {
    private final Activity context;
    private final EtohUserDaoAdapter etohUserDaoAdapter;
    private List<MsgList> msgLists;
    private final DelMshListener delMshListener;
    private LoginedUser loginedUser;

    public EtohChatListAdapter(Activity context, List<MsgList> msgLists, DelMshListener delMshListener, LoginedUser loginedUser,
            EtohUserDaoAdapter etohUserDaoAdapter) {
        this.context = context;
        this.msgLists = msgLists;
        this.delMshListener = delMshListener;
        this.loginedUser = loginedUser;
        this.etohUserDaoAdapter = etohUserDaoAdapter;
    }

    /**
     * This constructor leaves loginedUser null, so rows built by it get no click listener.
     */
    public EtohChatListAdapter(Activity context, List<MsgList> msgLists, DelMshListener delMshListener, EtohUserDaoAdapter etohUserDaoAdapter) {
        this.context = context;
        this.msgLists = msgLists;
        this.delMshListener = delMshListener;
        this.etohUserDaoAdapter = etohUserDaoAdapter;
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
    public View getView(int position, View view, ViewGroup parent) {
        // Every row is freshly inflated, so the listeners and badge set below never need clearing.
        view = LayoutInflater.from(context).inflate(R.layout.listview_weixin_item, null);
        RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
        ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
        TextView unReadText = (TextView) view.findViewById(R.id.unReadText);
        TextView t1 = (TextView) view.findViewById(R.id.t1);
        TextView t2 = (TextView) view.findViewById(R.id.t2);
        TextView t3 = (TextView) view.findViewById(R.id.t3);
        final String deleteTip = "删除对话";
        final MsgList m = msgLists.get(position);
        t1.setText(m.getName());
        // A null last message is shown as an empty string.
        HtmlTextHelper.setHtmlText(context, t2, m.getLastMsg() == null ? "" : m.getLastMsg(), 40, 40);
        if (m.getModifyTime() == null) {
            t3.setText("");
        } else {
            t3.setText(DateUtils2.formatMinute(m.getModifyTime()).substring(2));
        }

        boolean isSystemGroup = false;// 是否是系统组
        // User chats take their avatar from the local user table. Every other type is handled as a
        // group.
        if (ToType.valueOf(m.getToType()) == ToType.USER) {
            // The lookup is keyed by toId. A missing user or an empty icon URL falls back to the
            // default avatar.
            Map<String, EtohUser> accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers(m.getToId());
            EtohUser user = accountId2EtohUserMap.get(m.getToId());
            if (user != null && !Validators.isEmpty(user.getHeadIconUrl())) {
                Resources res = context.getResources();
                Bitmap tmpBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_touxiang_default);
                AnBitmapUtilsFace.displayRound(leftIcon, user.getHeadIconUrl(), tmpBitmap, tmpBitmap, true);
            } else {
                leftIcon.setImageResource(R.drawable.icon_touxiang_default);
            }

        } else {
            MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
            // Only a group whose type equals CLASSGROUP counts as a system group. That decides
            // whether the long-press delete is offered below.
            isSystemGroup = msgGroupDaoAdapter.getGroup(m.getToId()).getType() == SystemGroupEnums.CLASSGROUP.getValue() ? true : false;
            if (isSystemGroup) {
                leftIcon.setImageResource(R.drawable.icon_bjql);
            } else {
                leftIcon.setImageResource(R.drawable.icon_bjql);
            }
        }
        // Without a logged-in user the row gets no tap action at all.
        if (loginedUser != null) {
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ChatActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("toType", m.getToType());
                    intent.putExtra("toId", m.getToId());
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    // The usage record is written after the chat screen has been launched.
                    ModuleMiningModel.instance(context).addMpModuleMining(ModuleType.VIEW_WEIXIN, loginedUser);
                }
            });
        }

        if (m.getUnreadedNum() > 0) {
            unReadText.setVisibility(View.VISIBLE);
            unReadText.setText(m.getUnreadedNum() + "");
        }
        // Class groups never get a delete option.
        if (!isSystemGroup) {
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(m.getName());
                    String[] items = { deleteTip };
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delMshListener.deleteMsg(m);
                        }
                    });
                    builder.create().show();
                    // Returning true consumes the long press, so the view's normal click
                    // handling does not run on release.
                    return true;
                }
            });
        }
        return view;
    }

    /**
     * Swaps in the caller's list reference and redraws every row.
     */
    public void notifyDataSetChanged(List<MsgList> msgLists) {
        this.msgLists = msgLists;
        super.notifyDataSetChanged();
    }

    public interface DelMshListener {
        void deleteMsg(MsgList msg);
    }
}
