/*
 * Handles a chat message pushed to this client: it acknowledges it at once, turns the payload into
 * stored content according to the message type, and refreshes the local group record when the
 * group is unknown or its member hash differs. It then records the conversation and the message
 * for offline viewing, fetches profiles for accounts not yet stored locally, broadcasts the new
 * message id to the UI and logs an event. The group refresh must run before the user lookup,
 * because it adds the member ids to the same accountIds set that the lookup later filters.
 */
package net.quatenex.szxy.android.socket.msgdeal;

import android.content.Intent;

import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgGroupDao;
import net.quatenex.szxy.android.dao.MsgGroupMemberDao;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.dao.MsgDetailDao;
import net.quatenex.szxy.android.dao.UserDao;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.message.MessageGroupMember;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.helper.FrameHelper;
import net.quatenex.szxy.android.socket.MsgSendUtils;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.StringUtil;
import net.quatenex.szxy.android.util.UserApi;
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
        
        // The acknowledgement carries the original target type and message id, and it is sent
        // before any local work, so the sender is answered even if saving or fetching fails later.
        ToClientMsgRespMessage retMsg = new ToClientMsgRespMessage(m.getToType(), m.getMsgId());
        responseMessage(retMsg);
        
        String content = null;
        String fileName = "";
        
        // These five types carry UTF-8 text in the content bytes; a type matching no branch leaves
        // content null and fileName empty.
        if(m.getMsgType()==MsgType.TEXT.getValue() || m.getMsgType()==MsgType.BLESS.getValue() || m.getMsgType()==MsgType.HOMEWORK.getValue()
                || m.getMsgType()==MsgType.OPENMUZZLE.getValue() || m.getMsgType()==MsgType.CLOSEMUZZLE.getValue()){
            content = StringUtil.newString(m.getContent(), "UTF-8");// 文本数据（作业布置和贺卡也是用到了这个属性）
        }
        else if(m.getMsgType()==MsgType.IMAGE.getValue()){
            // The image bytes are written to a file keyed by the message id, and that id is stored
            // as the content so the file can be found again.
            FileUtils.saveDrawableSmall(m.getMsgId(), m.getContent());
            content = m.getMsgId();
        }
        else if(m.getMsgType()==MsgType.VOICE.getValue()){
            FileUtils.saveVoice(m.getMsgId(), m.getContent());
            content = m.getMsgId();
        }
        else if(m.getMsgType()==MsgType.VIDEO.getValue()){
            // For video the content bytes are only the thumbnail; the stored content becomes the
            // file format instead of any data.
            FileUtils.saveDrawable(m.getMsgId(), m.getContent());//缩略图
            content = m.getFileFormat();//文件类型
        }
        else if(m.getMsgType()==MsgType.FILE.getValue()){
            // For files the content bytes decode to a path string, while the stored file name is
            // left empty.
            content = StringUtil.newString(m.getContent(), "UTF-8");// 文件路径
            fileName = "";// 文件名称
        }

        // The conversation key is the group id for group messages and the sender's account id
        // otherwise, so every direct message from one person lands in the same conversation.
        String toId = "";
        if(m.getToType()==ToType.GROUP.getValue()){
            toId = m.getGroupId();
        } else{
            toId = m.getFromAccountId();
        }
        // 为了实现离线也能查看聊天记录 start
        Set<String> accountIds = new HashSet<String>();
        if(m.getToType()==ToType.GROUP.getValue()){
            MsgGroupDao msgGroupDao = DaoRegistry.getMsgGroupDao();
            MsgGroupMemberDao msgGroupMemberDao = DaoRegistry.getMsgGroupMemberDao();
            MessageGroupMember msgGroup = msgGroupDao.findGroup(m.getGroupId());
            // StringUtils.equals treats two nulls as equal, so a stored group is refreshed only
            // when it is missing or its hash differs from the one carried by this message.
            if(msgGroup==null || !StringUtils.equals(msgGroup.getMemberHash(), m.getGroupMemberHash())){
                // 本地没有该群组,或群组成员有变动
                AbstractMessage resp = null;
                String mId = UUIDUtils.createId();
                // Waits up to 5000 ms for the group detail; if that wait times out, the group
                // refresh is skipped for this message.
                while(resp==null){
                    try {
                        resp = MsgSendUtils.sendMessage2WaitResponse(mId, new GroupDetailMessage(m.getGroupId()), 5000);// 请求群组详情
                    } catch (TimeoutException e) { break; }
                }
                
                // After a timeout resp stays null, so the stored group and its members are left as
                // they were and no member ids are added for the user lookup.
                if(resp!=null){
                GroupDetailRespMessage rm = (GroupDetailRespMessage)resp;
                accountIds.addAll(rm.getMemberAccountIds());
                msgGroupDao.saveGroup(new MessageGroupMember(rm.getGroupId(), rm.getGroupName(), rm.getGroupMemberHash()));
                msgGroupMemberDao.replaceMembers(rm.getGroupId(), new HashSet<String>(rm.getMemberAccountIds()));
                }
                
            }
        }
        
        MsgListDao msgListDao = DaoRegistry.getMsgListDao();
        MsgList mglist = new MsgList(toId, m.getToType(), loginedUser.getAccountId());
        mglist.setModifyTime(m.getSendTime());
        // insertIfAbsent returns false when this conversation already exists for the logged-in
        // user; in that case only its modify time is moved to the message's send time.
        boolean successToAddList = msgListDao.insertIfAbsent(mglist);
        if(!successToAddList){
            msgListDao.updateModifyTime(toId, m.getToType(), loginedUser.getAccountId(), m.getSendTime());
        }
        
        MsgDetailDao msgDetailDao = DaoRegistry.getMsgDetailDao();
        MsgDetail msgDetail = new MsgDetail(m.getMsgId(), loginedUser.getAccountId(), m.getFromAccountId(),
                                            m.getToType(), toId, false, m.getMsgType(), content, m.getSendTime(), false, true, fileName, loginedUser.getAccountId());
        msgDetailDao.saveDetails(msgDetail);
        // end

        
        // 获取本地不存在的用户信息 start
        boolean needGetNotExistsUser = true;
        // A direct message in a conversation that already existed skips the lookup, since the
        // sender was handled when that conversation was first created; group messages are always
        // checked because members can be new.
        if(!successToAddList && m.getToType()==ToType.USER.getValue()){
           needGetNotExistsUser = false;
        }
        if(needGetNotExistsUser){
            UserDao userDao = DaoRegistry.getUserDao();
            accountIds.add(m.getFromAccountId());
            // Only ids missing from the local user table survive the removeAll, so the network
            // query runs only when at least one account is still unknown.
            Set<String> existsSet = userDao.findExistingAccountIds(accountIds.toArray(new String[accountIds.size()]));
            accountIds.removeAll(existsSet);
            if(!accountIds.isEmpty()){
                List<EtohUser> users = UserApi.queryAccounts(loginedUser, accountIds.toArray(new String[accountIds.size()]));
                userDao.saveUsers(users.toArray(new EtohUser[users.size()]));
            }
        }
        // 获取本地不存在的用户信息 end
        
        Intent intent = new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE);
        //设置消息id和会话对象，目的是在消息界面显示
        intent.putExtra("id", m.getMsgId());
        intent.putExtra("toId", toId);
        
        context.sendBroadcast(intent);

        String eventName = "";
        String eventTag = "";
        // Target type 1 gets the personal-message event and type 2 the group event; any other
        // value logs with empty name and tag.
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
