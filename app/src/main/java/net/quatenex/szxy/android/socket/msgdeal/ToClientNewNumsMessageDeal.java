package net.quatenex.szxy.android.socket.msgdeal;

import android.content.Intent;

import net.quatenex.szxy.android.common.Constants;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.ToClientNewNumsMessage;

/**
 * 将未读通讯、作业数量的消息通知其它模块的处理者，如果有需要，其它模块自己添加自定义BroadcastReceiver接收消息的变化<br>
 * 本实现将消息通过Broadcast发送出去
 * 
 */
public class ToClientNewNumsMessageDeal extends BasicAction {
	
	@Override
	protected void doDealMessage(AbstractMessage message) {
		ToClientNewNumsMessage newNumsMessage = (ToClientNewNumsMessage) message;
		
		int newNumCount = newNumsMessage.getNewNumsCount();
		
		// Only broadcasts the count under "new_num_count". Modules that need it register their own
		// receiver for "broadcast_new_num".
		Intent intent = new Intent(Constants.NEW_NUM_BROADCAST);
		intent.putExtra(Constants.NEW_NUM_COUNT, newNumCount);
		context.sendBroadcast(intent);
	}
	
}
