/*
 * Handles a friend request pushed by the server. It casts the message and acknowledges it with the
 * sender's account id. It then adds the sender to the local user database and stores a pending,
 * unread request for the logged-in user.
 */
package net.quatenex.szxy.android.socket.msgdeal;

import net.quatenex.szxy.android.db.FriendRequestDaoAdapter;
import net.quatenex.szxy.android.entity.FriendRequest;
import net.quatenex.szxy.android.model.user.UserModel;
import net.quatenex.weixinserver.entity.FriendRequestStateType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;

/**
 * 好友请求消息的处理
 * 
 */
public class ToRequestFriendMessageDeal extends BasicAction {
	
	@Override
	protected void doDealMessage(AbstractMessage message) {
		// The cast throws ClassCastException if a message of any other type is passed in.
		ToRequestFriendMessage requestFriendMessage = (ToRequestFriendMessage) message;
		String fromAccountId = requestFriendMessage.getFromAccountId();
		
		// 响应服务器
		responseMessage(new ToRequestFriendRespMessage(fromAccountId));
		
		// 添加非本地好友的用户到用户数据库
		UserModel userModel = new UserModel(context);
		// This reads the sender's account id from the message again, so it is the same value as
		// fromAccountId above.
		userModel.addNotExistUserByAccountIds(loginedUser, requestFriendMessage.getFromAccountId());

		// 添加微信联系人请求到数据库
		FriendRequest friendRequest = new FriendRequest();
		friendRequest.setId(requestFriendMessage.getId());
		friendRequest.setAccountId(loginedUser.getAccountId());
		friendRequest.setFromAccountId(fromAccountId);
		// A new request starts waiting for handling and is marked unread (isRead 0) until the user
		// acts on it.
		friendRequest.setState(FriendRequestStateType.WAIT4HANDLE.getValue());
		friendRequest.setVerifyMessage(requestFriendMessage.getVerifyMessage());
		friendRequest.setCreationTime(requestFriendMessage.getCreationTime());
		friendRequest.setIsRead(0);
		
		FriendRequestDaoAdapter friendRequestDaoAdapter = new FriendRequestDaoAdapter(context);
		friendRequestDaoAdapter.addOrModifyFriendRequset(friendRequest);
	}
	
	
}
