package net.quatenex.szxy.android.socket.msgdeal;

import android.content.Intent;

import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.android.entity.EtohUser;
import net.quatenex.szxy.android.entity.MsgDetail;
import net.quatenex.szxy.android.entity.MsgGroup;
import net.quatenex.szxy.android.entity.msgList.MsgList;
import net.quatenex.szxy.android.helper.FrameHelper;
import net.quatenex.szxy.android.socket.MsgSendUtils;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.StringUtil;
import net.quatenex.szxy.android.util.SzxyHttpUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;

import org.apache.commons.lang.StringUtils;

public class ToClientMsgMessageDeal extends BasicAction {
    
    @Override
    protected void doDealMessage(AbstractMessage message) {
        //接收到了发送过来的微信消息
        ToClientMsgMessage m = (ToClientMsgMessage) message;
        
        // The receipt goes back before anything is stored or fetched, so the sender gets it even
        // if later steps fail.
        ToClientMsgRespMessage retMsg = new ToClientMsgRespMessage(m.getToType(), m.getMsgId());
        responseMessage(retMsg);
        
        String content = null;
        String fileName = "";
        
        if(m.getMsgType()==MsgType.TEXT.getValue() || m.getMsgType()==MsgType.BLESS.getValue() || m.getMsgType()==MsgType.HOMEWORK.getValue()){
            content = StringUtil.newString(m.getContent(), "UTF-8");// 文本数据（作业布置和贺卡也是用到了这个属性）
        }
        else if(m.getMsgType()==MsgType.IMAGE.getValue()){
            FileUtils.saveDrawableSmall(m.getMsgId(), m.getContent());
            content = m.getMsgId();
        }
        else if(m.getMsgType()==MsgType.VOICE.getValue()){
            FileUtils.saveVoice(m.getMsgId(), m.getContent());
            content = m.getMsgId();
        }
        else if(m.getMsgType()==MsgType.VIDEO.getValue()){
            FileUtils.saveDrawable(m.getMsgId(), m.getContent());//缩略图
            // For video, the thumbnail is stored under the message id, but content holds the file
            // format rather than the id.
            content = m.getFileFormat();//文件类型
        }
        else if(m.getMsgType()==MsgType.FILE.getValue()){
            content = StringUtil.newString(m.getContent(), "UTF-8");// 文件路径
            // fileName stays empty for every type.
            fileName = "";// 文件名称
        }

        // The conversation key is the group id for group messages and the sender for one-to-one
        // messages. The list row, the detail row and the broadcast all use it.
        String toId = "";
        if(m.getToType()==ToType.GROUP.getValue()){
            toId = m.getGroupId();
        } else{
            toId = m.getFromAccountId();
        }
        // 为了实现离线也能查看聊天记录 start
        Set<String> accountIds = new HashSet<String>();
        if(m.getToType()==ToType.GROUP.getValue()){
            MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
            MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter(context);
            MsgGroup msgGroup = msgGroupDaoAdapter.getGroup(m.getGroupId());
            // Group details are re-fetched only when the group is unknown locally or its member
            // hash differs. So accountIds holds the group members only in that case, and otherwise
            // only the sender is checked below.
            if(msgGroup==null || !StringUtils.equals(msgGroup.getMemberHash(), m.getGroupMemberHash())){
                // 本地没有该群组,或群组成员有变动
                AbstractMessage resp = null;
                String mId = UUIDUtils.createId();
                // Retries with the same id each time a 5000 ms wait times out; there is no retry
                // limit, so this call blocks until the group detail arrives.
                while(resp==null){
                    try {
                        resp = MsgSendUtils.sendMessage2WaitResponse(mId, new GroupDetailMessage(m.getGroupId()), 5000);// 超时后重新请求群组详情
                    } catch (TimeoutException e) { }
                }
                
                GroupDetailRespMessage rm = (GroupDetailRespMessage)resp;
                accountIds.addAll(rm.getMemberAccountIds());
                msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(rm.getGroupId(), rm.getGroupName(), rm.getGroupMemberHash()));
                msgGroupMemberDaoAdapter.removeAndAddGroupMembers(rm.getGroupId(), new HashSet<String>(rm.getMemberAccountIds()));
                
            }
        }
        
        MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
        MsgList mglist = new MsgList(toId, m.getToType(), loginedUser.getAccountId());
        mglist.setModifyTime(m.getSendTime());
        // Returns false when a row for this conversation and owner already exists; then only its
        // modify time moves to this message's send time.
        boolean successToAddList = msgListDaoAdapter.addMsgListIfNotExists(mglist);
        if(!successToAddList){
            msgListDaoAdapter.modifyModifyTime(toId, m.getToType(), loginedUser.getAccountId(), m.getSendTime());
        }
        
        MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        MsgDetail msgDetail = new MsgDetail(m.getMsgId(), loginedUser.getAccountId(), m.getFromAccountId(),
                                            m.getToType(), toId, false, m.getMsgType(), content, m.getSendTime(), false, true, fileName);
        msgDetailDaoAdapter.addDetails(msgDetail);
        // end

        
        // 获取本地不存在的用户信息 start
        boolean needGetNotExistsUser = true;
        // A user chat whose list row already existed is assumed to have a known sender, so the
        // account lookup is skipped. Group messages always check at least the sender.
        if(!successToAddList && m.getToType()==ToType.USER.getValue()){
           needGetNotExistsUser = false;
        }
        if(needGetNotExistsUser){
            EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
            accountIds.add(m.getFromAccountId());
            Set<String> existsSet = etohUserDaoAdapter.getExistAccountIds(accountIds.toArray(new String[accountIds.size()]));
            accountIds.removeAll(existsSet);
            if(!accountIds.isEmpty()){
                List<EtohUser> users = SzxyHttpUtils.queryAccounts(loginedUser, accountIds.toArray(new String[accountIds.size()]));
                etohUserDaoAdapter.addOrModifyEtohUsers(users.toArray(new EtohUser[users.size()]));
            }
        }
        // 获取本地不存在的用户信息 end
        
        Intent intent = new Intent("action.new.weixin.message");
        //设置消息id和会话对象，目的是在消息界面显示
        intent.putExtra("id", m.getMsgId());
        intent.putExtra("toId", toId);
        
        context.sendBroadcast(intent);

        String eventName = "";
        String eventTag = "";
        // toType is compared as raw numbers here. Any other value logs with an empty event name
        // and tag.
        if(msgDetail.getToType() == 1){
            eventName = "收到个人消息";
            eventTag = "recvmsg";
        }else if(msgDetail.getToType() == 2){
            eventName = "收到群组消息";
            eventTag = "recvmsg_grp";
        }
        FrameHelper.recordEventLog(eventName, eventTag ,MsgType.valueOf(msgDetail.getMsgType()).getDescription(), "TRUE");//记录收到个人消息或者群组消息
    }
}
