/*
 * Static shortcuts to the MessageClient singleton: a timed request sent in one piece, a plain
 * send, and a request that may be split and waits up to Constants.MESSAGE_SEND_TIMEOUTS.
 */
package net.quatenex.szxy.android.message2;

import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.common.Constants;
import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 消息API入口，封装MessageClient中的常用方法
 */
public abstract class MessageClientApi {

	/**
	 * The timeout covers both the login wait and the reply wait; null when the client is closed.
	 */
	public static AbstractMessage requestWithTimeout(String msgId, AbstractMessage requestMessage, final long timeoutMillis) throws TimeoutException{
		return MessageClient.getInstance().sendRequest(msgId, requestMessage, timeoutMillis);
	}
	
	/**
	 * False when closed or offline; otherwise it may block until login.
	 */
	public static boolean send(String msgId, AbstractMessage message) {
		return MessageClient.getInstance().sendMessage(null, msgId, message);
	}
	
	/**
	 * 在需要阻塞的地方发送请求，并等待收到服务器返回的响应，否则超时
	 */
	public static AbstractMessage request(String msgId, AbstractMessage requestMessage) throws TimeoutException{
		return MessageClient.getInstance().sendForResponse(msgId, requestMessage, Constants.MESSAGE_SEND_TIMEOUTS);
	}
}
