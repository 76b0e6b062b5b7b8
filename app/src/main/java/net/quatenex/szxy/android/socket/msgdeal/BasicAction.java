package net.quatenex.szxy.android.socket.msgdeal;

import android.content.Context;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.socket.MsgSendUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.wx.action.ActionContext;
import net.quatenex.weixinserver.wx.action.ActionSupport;

/**
 * 消息处理基类
 * 
 * @see AbstractMessage
 * 
 */
public abstract class BasicAction extends ActionSupport {
	protected LoginedUser loginedUser;
	protected Context context;
	protected String messageId;
	
	@Override
	public void dealMessage(AbstractMessage message, ActionContext actionContext) {
		// Both values are read from the action context under the keys "context" and "loginedUser",
		// and subclasses use them inside doDealMessage.
		this.context = (Context) actionContext.getParameter("context");
		this.loginedUser = (LoginedUser) actionContext.getParameter("loginedUser");
		this.messageId = actionContext.getMsgId();
		
		doDealMessage(message);
	}
	
	@Override
	protected abstract void doDealMessage(AbstractMessage message);
	
	/**
	 * 响应服务器消息
	 */
	protected void responseMessage(AbstractMessage messageResp) {
		// The reply is sent under the id of the incoming message, kept in messageId by dealMessage.
		MsgSendUtils.sendMessage(messageId, messageResp);
	}
	
}
