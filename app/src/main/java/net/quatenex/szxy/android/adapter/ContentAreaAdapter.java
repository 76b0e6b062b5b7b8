/*
 * Fills a container list with one row per displayable module, showing its icon and name. For known
 * module types, a row also shows a preview of that module's newest message, its send time and an
 * unread badge for inbox types. It also gets a click handler that opens the matching message
 * screen and records the visit through ModuleMiningModel. getView dispatches on the module type:
 * the color MMS sent box is handled inline, inbox types go through setInBoxHasUnReadNumMsgItem and
 * sent types through setSentMsgItem. Each path matches entries in latestMsgList by message type.
 * Rows are reused through getViewMayCache, so every bind resets or overwrites what a previous
 * module set. The overloaded notifyDataSetChanged replaces both lists before the redraw.
 */
package net.quatenex.szxy.android.adapter;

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

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.message.EtohMsgActivity;
import net.quatenex.szxy.android.activity.message.EtohSentMsgActivity;
import net.quatenex.szxy.android.activity.mms.MmsListViewActivity;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.enums.MessageType;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.model.ModuleMiningModel;

/**
 * 容器界面的ListView适配器
 * 
 */
public class ContentAreaAdapter extends BaseAdapter {

    /** 界面对象 */
    private final Activity context;

    /** 可展示模块列表 */
    private List<EtohShowModule> msgShowModules;

    /** 每个模块最新消息的集合 */
    private List<MessageDto> latestMsgList;

    /** 登陆用户 */
    private final LoginedUser loginedUser;

    /**
     * 构造方法
     * @param context         界面对象
     * @param msgShowModules  可展示模块列表 
     * @param latestMsgList   每个模块最新消息的集合
     * @param loginedUser     登陆用户
     */
    public ContentAreaAdapter(Activity context, List<EtohShowModule> msgShowModules, List<MessageDto> latestMsgList,
        LoginedUser loginedUser) {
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
    public View getView(int position, View view, ViewGroup parent) {

        // Recycled rows come back here with the previous module's text, badge and listener still
        // attached. That is why the badge is hidden next and the branches below overwrite or clear
        // each part.
        view = getViewMayCache(view, R.layout.listview_weixin_item);

        RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);

        // 左边的图标
        ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);

        // 未读数提示
        TextView unReadText = (TextView) view.findViewById(R.id.unReadText);
        unReadText.setVisibility(View.GONE);

        // 标题-模块名称
        TextView t1 = (TextView) view.findViewById(R.id.t1);
        // 副标题-最新一条消息的内容
        TextView t2 = (TextView) view.findViewById(R.id.t2);
        // 时间-最新一条消息的时间
        TextView t3 = (TextView) view.findViewById(R.id.t3);

        // Positions beyond the module list are returned without binding any content.
        if (position < msgShowModules.size()) {

            EtohShowModule msgShowModule = msgShowModules.get(position);

            // 图标
            leftIcon.setBackgroundResource(msgShowModule.getAppItemImageRes());
            // 模块名称
            t1.setText(msgShowModule.getAppItemText());
            // 模块类型
            final ModuleType appItemModuleType = msgShowModule.getAppItemModuleType();

            if (appItemModuleType == ModuleType.COLOR_MMS_SEND) {//彩信发件箱

                boolean hasMsg = false;

                // Every message whose type matches overwrites the preview and time, so when
                // several match, the last one in latestMsgList is shown. The content is passed
                // through StringUtils.cutOut with a limit of 40 and a "..." suffix.
                for (MessageDto sentMsg : latestMsgList) {

                    // 如果消息不为空，则显示最新一条信息的内容
                    if (sentMsg.getMsgType() == ModuleType.COLOR_MMS_SEND.getValue()) {
                        hasMsg = true;

                        t2.setText(StringUtils.cutOut(sentMsg.getRealContent(), 40, "..."));
                        // substring(2) drops the first two characters of the send time string, so
                        // a value shorter than two characters would throw.
                        t3.setText(sentMsg.getSendTime().substring(2));
                    }
                }

                if (!hasMsg) {
                    t2.setText("还没有相关消息哦！");
                }

                // ***************************************************模块点击事件****************************************************
                itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The MMS list screen is told to show the sent box through the
                        // MMS_SEND_OR_RECEIVE extra. overridePendingTransition is called right
                        // after startActivity, which is where Android applies it to that
                        // transition.
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, MmsListViewActivity.class);
                        intent.putExtra(MmsListViewActivity.MMS_SEND_OR_RECEIVE, MmsListViewActivity.SEND_BOX);

                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                        //埋点
                        ModuleMiningModel.instance(context).addMpModuleMining(appItemModuleType, loginedUser);
                    }
                });
            } else if (appItemModuleType == ModuleType.COLLEAGUE_MESSAGE) {//同事消息
                // Colleague messages and daily performance are inbox modules, matched by their
                // MessageType value and opened in EtohMsgActivity. Notices, homework and scores
                // are sent modules opened in EtohSentMsgActivity. Each call passes a VIEW_ module
                // type, which the click handler records instead of the row's own type.
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText,
                    itemLayout, ModuleType.VIEW_COLLEAGUE_MESSAGE);
            } else if (appItemModuleType == ModuleType.SEND_NOTICE) {//通知
                setSentMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, itemLayout,
                    ModuleType.VIEW_NOTICE);
            } else if (appItemModuleType == ModuleType.SEND_HOMEWORK) {//作业
                setSentMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, itemLayout,
                    ModuleType.VIEW_HOMEWORK);
            } else if (appItemModuleType == ModuleType.DAIRLY_PERFORMANCE) {//日常表现
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TOPARENTMESSAGE.getValue(), t2, t3, unReadText,
                    itemLayout, ModuleType.VIEW_DAIRLY_PERFORMANCE);
            } else if (appItemModuleType == ModuleType.SEND_SCORE) {//成绩消息
                setSentMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, itemLayout, ModuleType.VIEW_SOCRE);
            } else {
                // Any other module type gets an empty preview and time and no click handler. This
                // also clears text and a listener left by a module that used this recycled row.
                t2.setText("");
                t3.setText("");
                itemLayout.setOnClickListener(null);
            }

        }
        return view;
    }

    /**
     * 收件箱 带未读数条数的消息模块 界面处理
     * @param msgList       收件箱消息
     * @param msgType       收件箱消息类型
     * @param t2            副标题
     * @param t3            时间
     * @param unReadText    未读提示
     * @param itemLayout    Itme背景
     * @param moduleType    模块的类型
     */
    private void setInBoxHasUnReadNumMsgItem(List<MessageDto> msgList, final int msgType, TextView t2,
        TextView t3, TextView unReadText, RelativeLayout itemLayout, final ModuleType moduleType) {

        boolean hasMsg = false;

        for (MessageDto inboxMsg : latestMsgList) {

            // 如果消息不为空，则显示最新一条信息的内容，还有未读数提示

            if (inboxMsg.getMsgType() == msgType) {
                hasMsg = true;

                // Inbox previews prefix the sender's name, so sender "Teacher" with content
                // "Meeting at three" gives "Teacher:Meeting at three".
                t2.setText(inboxMsg.getSenderName() + ":"
                    + StringUtils.cutOut(inboxMsg.getRealContent(), 40, "..."));
                t3.setText(inboxMsg.getSendTime().substring(2));

                // 是否显示未读信息条数
                if (inboxMsg.getUnReadMsgCount() > 0) {
                    // The badge is made visible only for a count above 0. A count of 0 leaves it
                    // hidden, as getView hides it before each bind.
                    unReadText.setVisibility(View.VISIBLE);
                    // Concatenating with "" turns the int into text, because setText with a bare
                    // int would be taken as a string resource id.
                    unReadText.setText("" + inboxMsg.getUnReadMsgCount());
                }
            }
        }

        if (!hasMsg) {
            t2.setText("还没有相关消息哦！");
        }

        // ***************************************************模块点击事件****************************************************
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, EtohMsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The message type travels in the "etoh.msg.type" extra, and the module recorded
                // afterwards is the VIEW_ type that getView passed in.
                intent.putExtra("etoh.msg.type", msgType);

                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                //埋点
                ModuleMiningModel.instance(context).addMpModuleMining(moduleType, loginedUser);
            }
        });
    }

    /**
     * 发件箱消息界面处理
     * @param latestMsgList   每个模块最新消息的集合
     * @param msgType         消息类型
     * @param t2              副标题
     * @param t3              时间
     * @param itemLayout      Itme背景
     * @param moduleType      模块类型
     */
    private void setSentMsgItem(List<MessageDto> latestMsgList, final int msgType, TextView t2, TextView t3,
        RelativeLayout itemLayout, final ModuleType moduleType) {
        boolean hasMsg = false;

        for (MessageDto sentMsg : latestMsgList) {

            // 如果消息不为空，则显示最新一条信息的内容

            if (sentMsg.getMsgType() == msgType) {
                hasMsg = true;
                // Sent previews prefix the receiver name instead of the sender name and have no
                // unread badge, so the badge stays hidden as getView left it.
                t2.setText(sentMsg.getReceiverName() + ":"
                    + StringUtils.cutOut(sentMsg.getRealContent(), 40, "..."));
                t3.setText(sentMsg.getSendTime().substring(2));
            }
        }

        if (!hasMsg) {
            t2.setText("还没有相关消息哦！");
        }

        // ***************************************************模块点击事件****************************************************
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, EtohSentMsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // This uses the same extra key as the inbox path, but the target is
                // EtohSentMsgActivity.
                intent.putExtra("etoh.msg.type", msgType);

                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                //埋点
                ModuleMiningModel.instance(context).addMpModuleMining(moduleType, loginedUser);
            }
        });
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return null and 0 for every position, so rows read from
        // msgShowModules directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 获取View
     * @param view      View
     * @param layout    布局id
     * @return          View
     */
    private View getViewMayCache(View view, int layout) {

        if (view == null) {
            // Inflating with a null parent means the row root's layout parameters from the XML are
            // not resolved against the ListView. A view is inflated only when no recycled row is
            // offered.
            view = LayoutInflater.from(context).inflate(layout, null);
        }

        return view;
    }

    /**
     * 重新加载数据
     * @param msgShowModules   可展示模块列表
     * @param latestMsgList    每个模块最新消息的集合
     */
    public void notifyDataSetChanged(List<EtohShowModule> msgShowModules, List<MessageDto> latestMsgList) {
        // Both lists are replaced before super.notifyDataSetChanged, so the ListView's following
        // getCount and getView calls read the new data.
        this.msgShowModules = msgShowModules;
        this.latestMsgList = latestMsgList;
        super.notifyDataSetChanged();
    }

}
