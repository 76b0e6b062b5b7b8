/*
 * Builds one list row per EtohShowModule, and fills the message preview only for four module
 * types. Each of those four maps to a message type. The row then scans latestMsgList for messages
 * of that type, writes the sender or receiver name, content and time into the row, and sets a row
 * click that opens the matching message screen and records module usage. Inbox-style rows
 * (colleague, daily performance) can show an unread badge and open EtohMsgActivity. Sent-style
 * rows (notice, homework) can show voice and picture markers and open EtohSentMsgActivity. Both
 * lists are replaced together through notifyDataSetChanged(List, List).
 */
package net.quatenex.szxy.android.adapter.message;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.message.EtohMsgActivity;
import net.quatenex.szxy.android.activity.message.EtohSentMsgActivity;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.enums.MessageType;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.model.ModuleMiningModel;

public class ContentAreaAdapter extends BaseAdapter {
    private final Activity context;
    /**
     * Rows to render; getCount follows this list's size, not the message list.
     */
    private List<EtohShowModule> msgShowModules;
    /**
     * Latest messages of every type mixed together; each row keeps only the entries whose msgType
     * matches its own type.
     */
    private List<MessageDto> latestMsgList;
    private final LoginedUser loginedUser;

    public ContentAreaAdapter(Activity context, List<EtohShowModule> msgShowModules, List<MessageDto> latestMsgList, LoginedUser loginedUser) {
        super();
        this.context = context;
        this.msgShowModules = msgShowModules;
        this.latestMsgList = latestMsgList;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        return msgShowModules.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int index, View contentView, ViewGroup parent) {
        // A recycled row may still hold the previous row's text, badge, markers and click
        // listener, so each one that matters is reset or overwritten below.
        View viewMayCache = getViewMayCache(contentView, R.layout.listview_weixin_item);
        RelativeLayout itemLayout = (RelativeLayout) viewMayCache.findViewById(R.id.itemLayout);
        ImageView leftIcon = (ImageView) viewMayCache.findViewById(R.id.leftIcon);
        TextView unReadText = (TextView) viewMayCache.findViewById(R.id.unReadText);
        // Hidden on every bind so a badge from a recycled row does not leak; only the inbox branch
        // can make it visible again.
        unReadText.setVisibility(View.GONE);
        TextView t1 = (TextView) viewMayCache.findViewById(R.id.t1);
        TextView t2 = (TextView) viewMayCache.findViewById(R.id.t2);
        TextView t3 = (TextView) viewMayCache.findViewById(R.id.t3);
        ImageView voiceImg = (ImageView) viewMayCache.findViewById(R.id.voiceImg);
        ImageView picImg = (ImageView) viewMayCache.findViewById(R.id.picImg);

        if (index < msgShowModules.size()) {
            EtohShowModule msgShowModule = msgShowModules.get(index);
            leftIcon.setBackgroundResource(msgShowModule.getAppItemImageRes());
            t1.setText(msgShowModule.getAppItemText());

            ModuleType appItemModuleType = msgShowModule.getAppItemModuleType();
            // Module types other than these four get only their icon and title set here.
            if (appItemModuleType == ModuleType.COLLEAGUE_MESSAGE) {
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(),
                        t2, t3, unReadText, itemLayout, ModuleType.VIEW_COLLEAGUE_MESSAGE);
            } else if (appItemModuleType == ModuleType.SEND_NOTICE) {
                setSentMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, itemLayout, ModuleType.VIEW_NOTICE, voiceImg, picImg);
            } else if (appItemModuleType == ModuleType.SEND_HOMEWORK) {
                setSentMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, itemLayout, ModuleType.VIEW_HOMEWORK, voiceImg, picImg);
            } else if (appItemModuleType == ModuleType.DAIRLY_PERFORMANCE) {
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TOPARENTMESSAGE.getValue(),
                        t2, t3, unReadText, itemLayout,  ModuleType.VIEW_DAIRLY_PERFORMANCE);
            }
        }

        return viewMayCache;
    }

    /**
     * Every matching message overwrites t2 and t3, so the last match in list order wins. For
     * example, with two TEACHERMESSAGE entries holding unread counts 3 and 0, the row shows the
     * second entry's text while the badge stays visible with "3". The badge text comes from the
     * last match whose count is above zero.
     */
    private void setInBoxHasUnReadNumMsgItem(List<MessageDto> msgList, final int msgType, TextView t2, TextView t3, TextView unReadText, RelativeLayout itemLayout, final ModuleType moduleType) {
        boolean hasMsg = false;
        for (MessageDto inboxMsg : latestMsgList) {
            if (inboxMsg.getMsgType() == msgType) {
                hasMsg = true;
                // Shows the sender name, a colon, then the content passed through
                // StringUtils.cutOut with a limit of 40 and an "..." suffix.
                t2.setText(inboxMsg.getSenderName() + ":" + StringUtils.cutOut(inboxMsg.getRealContent(), 40, "..."));
                // Drops the first two characters of the send time; a time shorter than two
                // characters throws StringIndexOutOfBoundsException.
                t3.setText(inboxMsg.getSendTime().substring(2));
                if (inboxMsg.getUnReadMsgCount() > 0) {
                    unReadText.setVisibility(View.VISIBLE);
                    // The count is turned into a String first, because setText(int) would treat a
                    // bare int as a string resource ID.
                    unReadText.setText(inboxMsg.getUnReadMsgCount() + "");
                }
            }
        }
        // With no message of this type, t3 keeps its previous content; the badge stays hidden.
        if (!hasMsg) {
            t2.setText("还没有相关消息哦！");
        }

        // Set again on every bind so a recycled row opens the screen for its current message type
        // and module.
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, EtohMsgActivity.class);
                // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from getting
                // onUserLeaveHint for this launch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The target screen reads "etoh.msg.type" to know which message type to list.
                intent.putExtra("etoh.msg.type", msgType);
                context.startActivity(intent);
                // Applies the slide animation to the launch just made, so it has to come right
                // after startActivity.
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                ModuleMiningModel.instance(context).addMpModuleMining(moduleType, loginedUser);
            }
        });
    }

    /**
     * Sent-style counterpart: shows the receiver name instead of the sender and has no unread
     * badge. The voice and picture markers are reset first, then shown when any matching message
     * has that URL. They can therefore describe a different message from the one whose text wins.
     */
    private void setSentMsgItem(List<MessageDto> latestMsgList, final int msgType, TextView t2, TextView t3, RelativeLayout itemLayout, final ModuleType modeleType, ImageView voiceImg, ImageView picImg) {
        boolean hasMsg = false;
        voiceImg.setVisibility(View.GONE);
        picImg.setVisibility(View.GONE);
        for (MessageDto sentMsg : latestMsgList) {
            if (sentMsg.getMsgType() == msgType) {
                hasMsg = true;
                t2.setText(sentMsg.getReceiverName() + ":" + StringUtils.cutOut(sentMsg.getRealContent(), 40, "..."));
                t3.setText(sentMsg.getSendTime().substring(2));

                if (!Validators.isEmpty(sentMsg.getVoiceUrl())) {
                    voiceImg.setVisibility(View.VISIBLE);
                }

                if (!Validators.isEmpty(sentMsg.getPicUrl())) {
                    picImg.setVisibility(View.VISIBLE);
                }
            }
        }
        if (!hasMsg) {
            t2.setText("还没有相关消息哦！");
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, EtohSentMsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("etoh.msg.type", msgType);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                ModuleMiningModel.instance(context).addMpModuleMining(modeleType, loginedUser);
            }
        });
    }

    /**
     * Inflating with a null root means the layout's own root layout parameters are not applied
     * against a parent.
     */
    private View getViewMayCache(View cacheView, int layoutId) {
        if (cacheView == null) {
            return LayoutInflater.from(context).inflate(layoutId, null);
        } else {
            return cacheView;
        }
    }

    /**
     * Stores the caller's list references as given, then triggers a redraw of all rows.
     */
    public void notifyDataSetChanged(List<EtohShowModule> msgShowModules, List<MessageDto> latestMsgList) {
        this.msgShowModules = msgShowModules;
        this.latestMsgList = latestMsgList;
        super.notifyDataSetChanged();
    }
}
