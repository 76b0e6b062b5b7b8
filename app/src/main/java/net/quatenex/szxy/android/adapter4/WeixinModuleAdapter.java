package net.quatenex.szxy.android.adapter4;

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
import net.quatenex.szxy.android.config.mining.ModuleMiningUploader;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.MessageType;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.weixinserver.entity.OwnerType;

/**
 * 微信模式下的模块适配器
 */
public class WeixinModuleAdapter extends BaseAdapter {

    private final Activity activity;

    private final LoginedUser user;
    private List<EtohShowModule> modules;
    private List<MessageDto> messages;

    /**
     * Once a row of that type has been tapped, its unread badge stays hidden on every later bind;
     * nothing in this class sets these back to false.
     */
    private boolean teacherMsgViewed = false;
    private boolean parentMsgViewed = false;

    public WeixinModuleAdapter(Activity activity, List<EtohShowModule> modules, List<MessageDto> messages, LoginedUser user) {
        this.activity = activity;
        this.modules = modules;
        this.messages = messages;
        this.user = user;
    }

    @Override
    public int getCount() {
        return modules.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = obtainView(convertView, R.layout.listview_weixin_item);

        RelativeLayout itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
        ImageView leftIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
        TextView unReadText = (TextView) convertView.findViewById(R.id.unReadText);
        unReadText.setVisibility(View.GONE);
        TextView t1 = (TextView) convertView.findViewById(R.id.t1);
        TextView t2 = (TextView) convertView.findViewById(R.id.t2);
        TextView t3 = (TextView) convertView.findViewById(R.id.t3);
        ImageView voiceImg = (ImageView) convertView.findViewById(R.id.voiceImg);
        ImageView picImg = (ImageView) convertView.findViewById(R.id.picImg);

        // Module types other than the four handled below get only an icon and a name.
        if (position < modules.size()) {
            EtohShowModule module = modules.get(position);
            leftIcon.setBackgroundResource(module.getAppItemImageRes());
            t1.setText(module.getAppItemText());
            ModuleType currentModuleType = module.getAppItemModuleType();
            if (currentModuleType == ModuleType.COLLEAGUE_MESSAGE) {
                // Teacher messages and daily performance open the inbox view and can show an
                // unread badge. Sent notices and homework open the sent view and show voice or
                // picture markers instead.
                bindMessageRow(messages, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, itemLayout, ModuleType.VIEW_COLLEAGUE_MESSAGE,
                        OwnerType.TEACHER.getValue());
            } else if (currentModuleType == ModuleType.SEND_NOTICE) {
                bindSentRow(messages, MessageType.NOTICE.getValue(), t2, t3, itemLayout, ModuleType.VIEW_NOTICE, voiceImg, picImg);
            } else if (currentModuleType == ModuleType.SEND_HOMEWORK) {
                bindSentRow(messages, MessageType.HOMEWORK.getValue(), t2, t3, itemLayout, ModuleType.VIEW_HOMEWORK, voiceImg, picImg);
            } else if (currentModuleType == ModuleType.DAIRLY_PERFORMANCE) {
                bindMessageRow(messages, MessageType.TOPARENTMESSAGE.getValue(), t2, t3, unReadText, itemLayout, ModuleType.VIEW_DAIRLY_PERFORMANCE,
                        OwnerType.PARENT.getValue());
            }
        }

        return convertView;
    }

    /**
     * 绑定消息行展现
     */
    private void bindMessageRow(List<MessageDto> messages, final int messageType, TextView contentText, TextView timeText, TextView unReadText,
            RelativeLayout itemLayout, final ModuleType moduleType, final int fromUserType) {

        boolean hasMessage = false;
        // Every matching message overwrites the text, so the row shows the last match in the list.
        for (MessageDto messageDto : this.messages) {
            if (messageDto.getMsgType() == messageType) {
                hasMessage = true;

                contentText.setText(messageDto.getSenderName() + ":" + StringUtils.cutOut(messageDto.getRealContent(), 40, "..."));
                // sendTime must be non-null and at least two characters long, or substring throws.
                timeText.setText(messageDto.getSendTime().substring(2)); // 去掉时间的前两个字符

                if (messageType == MessageType.TEACHERMESSAGE.getValue()) { // 老师提醒处理
                    // After the row has been tapped, the badge is hidden and this message's unread
                    // count is skipped.
                    if (teacherMsgViewed) {
                        unReadText.setVisibility(View.GONE);
                        continue;
                    }
                    // A count of zero leaves the badge visibility as it was.
                    if (messageDto.getUnReadMsgCount() > 0) { // 老师提醒未读数量
                        unReadText.setVisibility(View.VISIBLE);
                        unReadText.setText("" + messageDto.getUnReadMsgCount());
                    }
                } else if (messageType == MessageType.TOPARENTMESSAGE.getValue()) { // 发给家长的消息处理
                    if (parentMsgViewed) {
                        unReadText.setVisibility(View.GONE);
                        continue;
                    }
                    if (messageDto.getUnReadMsgCount() > 0) { // 未读数量
                        unReadText.setVisibility(View.VISIBLE);
                        unReadText.setText("" + messageDto.getUnReadMsgCount());
                    }
                }
            }
        }

        if (!hasMessage) { // 无消息处理
            contentText.setText("还没有相关消息哦！");
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入消息页面
                Intent intent = new Intent();
                intent.setClass(activity, EtohMsgActivity.class);
                // This flag stops the current activity from getting onUserLeaveHint for this
                // launch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("etoh.msg.type", messageType);
                intent.putExtra("etoh.from.user.type", fromUserType);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                // 消息提醒数量处理
                if (messageType == MessageType.TEACHERMESSAGE.getValue()) {
                    teacherMsgViewed = true;
                } else if (messageType == MessageType.TOPARENTMESSAGE.getValue()) {
                    parentMsgViewed = true;
                }

                // 模块使用记录
                ModuleMiningUploader.getInstance(activity).recordAndUpload(moduleType, user);
            }
        });
    }

    /**
     * 绑定发送消息展现
     */
    private void bindSentRow(List<MessageDto> messages, final int messageType, TextView contentText, TextView timeText, RelativeLayout itemLayout,
            final ModuleType moduleType, ImageView voiceImg, ImageView picImg) {
        // Both icons are hidden first because the row may be recycled. Afterwards an icon shows if
        // any matching message has that attachment, not just the last one.
        voiceImg.setVisibility(View.GONE);
        picImg.setVisibility(View.GONE);

        boolean hasMessage = false;
        for (MessageDto messageDto : messages) {
            if (messageDto.getMsgType() == messageType) {
                hasMessage = true;

                // Sent rows show the receiver's name, not the sender's.
                contentText.setText(messageDto.getReceiverName() + ":" + StringUtils.cutOut(messageDto.getRealContent(), 40, "..."));
                timeText.setText(messageDto.getSendTime().substring(2));
                if (!Validators.isEmpty(messageDto.getVoiceUrl())) {
                    voiceImg.setVisibility(View.VISIBLE);
                }
                if (!Validators.isEmpty(messageDto.getPicUrl())) {
                    picImg.setVisibility(View.VISIBLE);
                }
            }
        }

        if (!hasMessage) {
            contentText.setText("还没有相关消息哦！");
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入已发消息页面
                Intent intent = new Intent();
                intent.setClass(activity, EtohSentMsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("etoh.msg.type", messageType);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                // 模块使用记录
                ModuleMiningUploader.getInstance(activity).recordAndUpload(moduleType, user);
            }
        });
    }

    private View obtainView(View convertView, int id) {
        if (convertView != null) {
            return convertView;
        }

        return LayoutInflater.from(activity).inflate(id, null);
    }

    /**
     * 更新数据
     */
    public void updateData(List<EtohShowModule> modules, List<MessageDto> messages) {
        // Both lists are replaced before the notify, so getCount and the bind read the new data
        // together.
        this.modules = modules;
        this.messages = messages;

        super.notifyDataSetChanged();
    }
}
