package net.quatenex.szxy.android.socket;

import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * Static helpers that all forward to the MsgClient singleton.
 */
public abstract class MsgSendUtils {
	
	/**
	 * 发送消息,并等待服务器响应的消息，当超过服务器最大等待时长，则抛出TimeoutException
	 * @param msgId
	 * @param message
	 * @return
	 * @throws TimeoutException
	 */
	public static AbstractMessage sendMessage2WaitResponse(String msgId, AbstractMessage message) throws TimeoutException{
		// The default wait for the response to msgId is 20000 ms (20 s).
		return sendMessage2WaitResponse(msgId, message, Constants.MESSAGE_SEND_TIMEOUTS);
	}
	
	/**
	 * 发送消息，并等待服务器响应的消息，当超过服务器最大等待时长，则抛出TimeoutException
	 * @param msgId
	 * @param message
	 * @param timeOutMillis 
	 * @return
	 * @throws TimeoutException
	 */
	public static AbstractMessage sendMessage2WaitResponse(String msgId, AbstractMessage message, long timeOutMillis) throws TimeoutException {
		return MessageClient.getInstance().sendRequest(msgId, message, timeOutMillis);
	}
	
	/**
	 * 发送消息给服务器
	 * @param msgId
	 * @param message
	 * @return
	 */
	public static boolean sendMessage(String msgId, AbstractMessage message) {
		return MessageClient.getInstance().sendMessage(null, msgId, message);
	}
	
	/**
	 * <p>发送超长的消息，并等待服务器响应的消息。由于大消息的拆分、发送和服务器收到拆分的消息后的组合需要一定的时间，需要响应的数据得略等一会儿;
	 * 当超过服务器最大等待时长，则抛出TimeoutException
	 * 
	 * @param msgId
	 * @param message
	 * @return
	 * @throws TimeoutException
	 */
	public static AbstractMessage sendBigMessage2WaitResponse(String msgId, AbstractMessage message) throws TimeoutException {
		// Uses the same 20000 ms default, and no overload takes a custom timeout, even though
		// splitting and reassembly add time.
		return MessageClient.getInstance().sendForResponse(msgId, message, Constants.MESSAGE_SEND_TIMEOUTS);
	}
	
	/**
     * 发送可能会被切分成多个小消息的消息
     * 
     * @param msgId
     * @param message
     * @return
     */
    public static boolean sendWillSplitedMessage(String msgId, AbstractMessage message) {
        // The message is split first, and all parts are sent under the same msgId. The result is
        // whatever sendSplitedMessages returns.
        AbstractMessage[] messages = AbstractMessage.splitBigMessage(message);
        
        //发送给服务器
        return MessageClient.getInstance().sendSplited(null, msgId, messages);
    }
	
}
