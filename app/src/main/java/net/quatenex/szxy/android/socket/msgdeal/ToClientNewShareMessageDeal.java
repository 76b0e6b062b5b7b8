package net.quatenex.szxy.android.socket.msgdeal;

import android.content.Intent;

import net.quatenex.szxy.android.common.Constants;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.ToClientNewShareMessage;

/**
 * 通知有新分享消息的处理者<br>
 * 本实现将消息通过Broadcast发送出去
 * 
 */
public class ToClientNewShareMessageDeal extends BasicAction {
	
	@Override
	protected void doDealMessage(AbstractMessage message) {
		ToClientNewShareMessage shareMessage = (ToClientNewShareMessage) message;
		
		int isNeedPoint = shareMessage.getIsNeedPoint();
		
		// The int is passed on unchanged under "is_need_point", and receivers of
		// "broadcast_new_share" decide how to use it.
		Intent intent = new Intent(Constants.NEW_SHARE_BROADCAST);
		intent.putExtra(Constants.IS_NEED_POINT, isNeedPoint);
		context.sendBroadcast(intent);
	}
	
}
