/*
 * Keeps one process-wide connection to a message server through a WpcfClient, sends messages and
 * requests over it, and rebuilds split incoming messages. connect() builds the client and logs it
 * in, then sends a ReadyMessage and a request for new counts. A DisconnectListener reconnects with
 * growing delays, and a CleanupThread drops split messages whose parts stop arriving. Senders
 * block on connectLock until the client is logged in. Request methods park EmptyMessage.instance
 * under an interned msgId in responses and wait on that string, which ClientHandler notifies when
 * a reply or a split part arrives. The closed flag is checked by every public send and is cleared
 * only by connect().
 */
package net.quatenex.szxy.android.message2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.socket.msgdeal.ToClientNewNumsMessageDeal;
import net.quatenex.szxy.android.socket.msgdeal.ToClientNewShareMessageDeal;
import net.quatenex.szxy.android.socket.msgdeal.ToClientMsgMessageDeal;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.szxy.android.util.SignUtils2;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.ReadyMessage;
import net.quatenex.weixinserver.message.SplitedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientNotifyMsgMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;
import net.quatenex.weixinserver.message.share.ToClientNewNumsMessage;
import net.quatenex.weixinserver.message.share.ToClientNewShareMessage;
import net.quatenex.weixinserver.wx.action.ActionContext;
import net.quatenex.weixinserver.wx.action.ActionInvoker;
import net.quatenex.weixinserver.wx.action.ActionMapping;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

public class MessageClient {
	/**
	 * Eager singleton; the private constructor means getInstance() is the only way in.
	 */
	private static final MessageClient instance = new MessageClient();
	private volatile WpcfClient client;
	private volatile Context appContext;
	private volatile LoginedUser loginedUser;
	/**
	 * Started once, after the first successful connect, and interrupted and cleared by dispose().
	 */
	private Thread cleanupThread;
	private volatile String loginId;
	private ConnectCallback callback;
	/**
	 * Starts true so the first connect() proceeds; while false, the sends wait for login and the
	 * reconnect logic keeps retrying.
	 */
	private volatile boolean closed = true;
	/**
	 * Counts consecutive reconnect tries for nextReconnectDelay; reset to 0 after a successful
	 * reconnect.
	 */
	private volatile int reconnectAttempts = 0;
	
	/**
	 * Maps msgId to the parts received so far, keyed by sequence number; filled by assemble and
	 * pruned by CleanupThread.
	 */
	private final ConcurrentMap<String, ConcurrentMap<Integer, SplitedMessage>> splitedMessages = new ConcurrentHashMap<String, ConcurrentMap<Integer, SplitedMessage>>();
	/**
	 * Time the latest part of each msgId arrived; CleanupThread uses it to expire incomplete
	 * messages.
	 */
	private final ConcurrentMap<String, Date> lastReceivedTimes = new ConcurrentHashMap<String, Date>();
	/**
	 * Maps msgId to its reply; EmptyMessage.instance marks a request still waiting.
	 * messageResponsed stores a reply only if the key is already present, so replies nobody asked
	 * for are dropped.
	 */
	private final ConcurrentMap<String, AbstractMessage> responses = new ConcurrentHashMap<String, AbstractMessage>();
	/**
	 * Maps msgId to progress from 0 to 100; assemble caps it at 99 and an ImageRespMessage sets
	 * 100.
	 */
	private final ConcurrentMap<String, Integer> progressMap = new ConcurrentHashMap<String, Integer>();
	
	/**
	 * Waited on by the send methods and CleanupThread until login; notified after a successful
	 * connect or reconnect and by dispose().
	 */
	private final Object connectLock = new Object(); // 已连上通知锁
	private final Object reconnectLock = new Object(); // 重连接通知锁
	private final Object disposeLock = new Object(); // 已关闭通知锁
	
	public static interface ConnectCallback{
		void onConnected();
	}
	
	static {
		// Registers a deal class for each server-push command, keyed by the command that a fresh
		// message instance reports.
		ActionMapping.putAction(new ToClientMsgMessage().getCommand(), new ToClientMsgMessageDeal());
		ActionMapping.putAction(new ToClientNewNumsMessage().getCommand(), new ToClientNewNumsMessageDeal());
		ActionMapping.putAction(new ToClientNewShareMessage().getCommand(), new ToClientNewShareMessageDeal());
	}
	
	private MessageClient() {
	}
	
	public static MessageClient getInstance() {
		return instance;
	}
	
	/**
	 * 有网络时，唤醒断网时堵塞的重连线程
	 */
	public void notifyNetworkAvailable() {
		// Wakes a DisconnectListener blocked on reconnectLock while there is no network, so it can
		// recheck and continue its reconnect.
		synchronized (reconnectLock) {
			reconnectLock.notifyAll();
		}
	}
	
	/**
	 * 构造客户端连接参数，并执行MessageClient的初始化工作
	 * 
	 * @param loginId 登录用户的id
	 * @param imei 用户登录时手机终端的识别码
	 * @param appVersion 当前应用版本
	 */
	public void connect(String servIp, int servPort, String loginId, String imei, int appVersion, String loginToken, boolean acceptCompressedImage,
			final String extraInfo, ConnectCallback callback) {
		LogUtils.debug("sxzy", "init msgClient........................................" + servIp);
		this.callback = callback;
		// The callback has already been replaced above, even when this call returns early because
		// a connection is already kept.
		if (!closed) {
			// 避免重复连接
			return;
		}
		
		// Set before the connect attempt. If the attempt fails, closed is set back so that a
		// later connect() call can try again.
		closed = false;
		this.loginId = loginId;
		client = new WpcfClient(
				"weixinserver", //
				servIp, //
				servPort, //
				this.loginId, //
				"", //
				new ClientHandler(), //
				30, //
				20, //
				extraInfo
				);
		client.setToken(loginToken);
		
		// Extended info is the text loginId|imei|appVersion as bytes; for example "u1", "abc" and
		// 12 give "u1|abc|12".
		ByteBuffer extInfo = ByteBuffer.wrap((loginId + "|" + imei + "|" + appVersion).getBytes());
		byte[] extInfoBytes = new byte[extInfo.remaining()];
		extInfo.get(extInfoBytes);
		client.setExtendedInformation(extInfoBytes);
		client.stopHelpThread();
		
		// Installed before connect(), so any drop after this point goes to the reconnect logic.
		client.setDisconnectedListener(new DisconnectListener());
		
		try {
			// On success, waiters on connectLock are woken before the ready and new-count messages
			// are sent, since sendMessage blocks until login.
			if (client.connect()) {
				synchronized (connectLock) {
					connectLock.notifyAll();
				}
				if (callback != null) {
					callback.onConnected();
				}
				sendMessage(null, null, new ReadyMessage());
				//初始化未读数
				sendMessage(null, null, new FromClientGetNewNumMessage());
			} else {
				// Each failure path resets closed, so a later connect() can try again.
				closed = true;
				return ;
			}
		} catch (WpcfException e) {
			// 微信服务器连接错误 只记录日志
			LogUtils.error("sxzy", "连接微信服务器异常，原因：" + e.getMessage());
			closed = true;
			return ;
		} catch (EntryServerConnectionException e) {
			// 入口服务器连接错误 只记录日志
			LogUtils.error("sxzy", "入口服务器连接错误，原因：" + e.getMessage());
			closed = true;
			return ;
		} catch (EntryServerException e) {
			// 入口服务器异常 只记录日志
			LogUtils.error("sxzy", "入口服务器异常，原因：" + e.getMessage());
			closed = true;
			return ;
		}
		// Only reached after a successful connect, and the thread is created at most once until
		// dispose() clears it.
		if (cleanupThread == null) {
			cleanupThread = new CleanupThread();
			cleanupThread.start();
		}
	}
	
	/**
	 * 关闭客户端连接。
	 * 这里关闭后，可以通过connect()重新连上，这和dispose()是有区别的
	 * {@link MessageClient#dispose()}
	 * {@link MessageClient#connect(String, int, String, String, int, String, boolean, String, ConnectCallback)}
	 */
	public void disconnect() {
		LogUtils.debug("sxzy", "连接微信服务器被断开，client被close，此client可以通过connect重新连接");
		// closed is left false, so sendMessage callers keep waiting for a login instead of
		// failing.
		if (client != null) {
			client.close();
		}
	}
	
	public void dispose() {
		if (closed) {
			return;
		}
		LogUtils.error("sxzy", "连接微信服务器被关闭，client被dispose，此client不能再被connect，需要重新初始化");
		// Set before waking waiters, so sendMessage callers blocked on connectLock see closed and
		// return false.
		closed = true;
		synchronized (connectLock) {
			connectLock.notifyAll();
		}
		if (cleanupThread != null) {
			cleanupThread.interrupt();
			cleanupThread = null;
		}
		if (client != null) {
			client.close();
			synchronized (disposeLock) {
				disposeLock.notifyAll();
			}
		}
	}
	
	public boolean isLogined(){
		// False until connect() has created a client.
		if (client == null){
			return false;
		}
		return client.isLogined();
	}
	
	/**
	 * 将可能很大的消息（比如图片等）分拆成多条发送，然后等待返回的数据
	 * 
	 * @param requestMessage 可以超大的消息
	 * @param timeoutMillis 超时时间
	 * @return 与requestMessage对应的响应消息
	 * @throws TimeoutException
	 */
	public AbstractMessage sendForResponse(String msgId, AbstractMessage requestMessage, final long timeoutMillis) throws TimeoutException {
		if (closed) {
			return null;
		}
		
		// One deadline, counted from here, covers both the login wait and the reply wait; for
		// example, with 5000 ms and login at 2000 ms, only 3000 ms remain for the reply.
		final long startTimeMillis = System.currentTimeMillis();
		synchronized (connectLock) {
			while (!client.isLogined()) {
				try {
					connectLock.wait(timeoutMillis);
					//超时如果没拿到，就应当是发送失败
					if (System.currentTimeMillis() - startTimeMillis >= timeoutMillis) {
						throw new TimeoutException("timeout");
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new TimeoutException("timeout");
				}
			}
		}
		
		// Interned so that this thread and ClientHandler, which interns the msgId it receives,
		// lock and notify the same String object.
		msgId = (Validators.isEmpty(msgId) ? UUIDUtils.createId() : msgId).intern();
		// The placeholder must be in place before sending, or a fast reply would be dropped by
		// messageResponsed.
		responses.put(msgId, EmptyMessage.instance);
		final AbstractMessage[] messages = AbstractMessage.splitBigMessage(requestMessage);
		
		// Every part goes out under the same msgId; the first failed write or a pending interrupt
		// removes the placeholder and yields null.
		for (AbstractMessage message : messages) {
			boolean ok = sendMessage(null, msgId, message);
			
			if (!ok || Thread.currentThread().isInterrupted()) {
				responses.remove(msgId);
				return null;
			}
		}
		
		synchronized (msgId) {
			// Early wake-ups loop back; once the deadline passes, a reply stored meanwhile is
			// still returned and only a remaining placeholder becomes a TimeoutException.
			while (responses.get(msgId) == EmptyMessage.instance) {
				try {
					msgId.wait(timeoutMillis);
					if (System.currentTimeMillis() - startTimeMillis < timeoutMillis) {
						continue;
					}
					AbstractMessage ret = responses.remove(msgId);
					if (ret != EmptyMessage.instance) {
						return ret;
					}
					throw new TimeoutException("timeout");
				} catch (InterruptedException e) {
					responses.remove(msgId);
					throw new TimeoutException("timeout");
				}
			}
		}
		// Removing the entry both takes the reply and frees the slot for the msgId.
		return responses.remove(msgId);
	}
	
	/**
	 * 发送消息并等待返回值
	 * 
	 * @param msgId
	 * @param requestMessage
	 * @return
	 */
	public AbstractMessage sendRequest(String msgId, AbstractMessage requestMessage, final long timeoutMillis) throws TimeoutException {
		if (closed) {
			return null;
		}
		
		final long startTimeMillis = System.currentTimeMillis();
		synchronized (connectLock) {
			while (!client.isLogined()) {
				try {
					connectLock.wait(timeoutMillis);
					//超时如果没拿到，就应当是发送失败
					if (System.currentTimeMillis() - startTimeMillis >= timeoutMillis) {
						throw new TimeoutException("timeout");
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new TimeoutException("timeout");
				}
			}
		}
		
		msgId = (Validators.isEmpty(msgId) ? UUIDUtils.createId() : msgId).intern();
		responses.put(msgId, EmptyMessage.instance);
		// Sent as one message, and the write result is not checked; a failed write ends in a
		// TimeoutException at the deadline.
		client.sendMessage(msgId, requestMessage.getCommand(), requestMessage.getBytes(), null);
		//等待返回
		synchronized (msgId) {
			while (responses.get(msgId) == EmptyMessage.instance) {
				try {
					msgId.wait(timeoutMillis);
					if (System.currentTimeMillis() - startTimeMillis < timeoutMillis) {
						continue;
					}
					AbstractMessage ret = responses.remove(msgId);
					if (ret != EmptyMessage.instance) {
						return ret;
					}
					throw new TimeoutException("timeout");
				} catch (InterruptedException e) {
					responses.remove(msgId);
					throw new TimeoutException("timeout");
				}
			}
		}
		return responses.remove(msgId);
	}
	
	/**
	 * 发送消息
	 */
	public boolean sendMessage(String contextId, String msgId, AbstractMessage message) {
		if (closed) {
			return false;
		}

		// Returns false with no network, before any wait on login.
		if (!ContextUtils.hasNetwork(appContext)) {
			return false;
		}
		
		// An empty msgId gets a fresh id, so each call is tracked on its own.
		if (StringUtils.isEmpty(msgId)) {
			msgId = UUIDUtils.createId();
		}
		
		synchronized (connectLock) {
			while (!client.isLogined()) {
				try {
					// Waits with no timeout until login, dispose or an interrupt, so a caller can
					// block for as long as the connection is down.
					if (closed) {
						return false;
					}
					connectLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}
		
		WriteFuture future = client.sendMessage(msgId, 
				message.getCommand(), 
				message.getBytes(), 
				contextId,
				message.getMsgVersion());
		try {
			// Waits for the write to finish; on interrupt the flag is restored and the result
			// reflects whatever state the write reached.
			future.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return future.isDone() && future.isWritten();
	}
	
	/**
	 * 向服务器发送消息，并等待进度到100。
	 * 等待过程中，上报进度，直到完成或者线程被中断。
	 * @param msgId
	 * @param message
	 * @param callback 
	 * @return
	 */
	public boolean sendWithProgress(String msgId, AbstractMessage message, MessageCallback callback) {
		if (closed) {
			return false;
		}

		if (!ContextUtils.hasNetwork(appContext)) {
			return false;
		}
		
		// Interned because ClientHandler notifies on the same String when progress for this msgId
		// changes.
		msgId = (StringUtils.isEmpty(msgId) ? UUIDUtils.createId() : msgId).intern();
		
		synchronized (connectLock) {
			while (!client.isLogined()) {
				try {
					connectLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}
		
		//每次重新上传，都重置一下进度
		progressMap.put(msgId, 0);
		client.sendMessage(msgId, 
				message.getCommand(), 
				message.getBytes(), 
				null);
		//等待返回
		synchronized (msgId) {
			// Progress is filled by ClientHandler: for 4 reply parts the callback sees 25, 50, 75,
			// then 99, and 100 once an ImageRespMessage completes.
			int deal = progressMap.get(msgId);
			if (deal>0) {
				callback.onChanged(deal);
			}
			while (deal<100) {
				try {
					msgId.wait();
					deal = progressMap.get(msgId);
					if (deal>0) {
						callback.onChanged(deal);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					progressMap.remove(msgId);
					return false;
				}
			}
			// The entry is removed before the final callback, which always reports 100.
			progressMap.remove(msgId);
			callback.onChanged(deal);
			return true;
		}
		
	}
	
	/**
	 * 将消息分拆后发送
	 * 
	 * @param subMessages
	 * @return
	 */
	public boolean sendSplited(String contextId, String msgId, MessageCallback callback, AbstractMessage ... subMessages) {
		if(closed){
			return false;
		}

		if(!ContextUtils.hasNetwork(appContext)){
			return false;
		}
		
		final int splitedMessageCount = subMessages.length;
		LogUtils.debug("sxzy", "splitedMessageCount:" + splitedMessageCount);
		
		msgId = StringUtils.isEmpty(msgId) ? UUIDUtils.createId() : msgId;
		
		int dealNum = 0;
		// Parts go out one at a time; the first failed write or a pending interrupt returns false,
		// leaving earlier parts already sent.
		for(AbstractMessage message : subMessages){
			
			boolean ok = sendMessage(contextId, msgId, message);
			
			
			if (ok) {
				dealNum++;
				// For 3 parts the callback sees 33, 66, then 99, since 100 is capped at 99.
				int deal = (int) (dealNum*100d/subMessages.length);
				//这里处理到99就算了，代码执行回来，自动为100%了
				deal = deal>=100 ? 99 : deal;
				callback.onChanged(deal);
			}else {
				return false;
			}
			
			if(Thread.currentThread().isInterrupted()){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 将消息分拆后发送
	 * 
	 * @param subMessages
	 * @return
	 */
	public boolean sendSplited(String contextId, String msgId, AbstractMessage ... subMessages) {
		if(closed){
			return false;
		}

		if(!ContextUtils.hasNetwork(appContext)){
			return false;
		}
		
		final int splitedMessageCount = subMessages.length;
		LogUtils.debug("sxzy", "splitedMessageCount:" + splitedMessageCount);
		
		msgId = Validators.isEmpty(msgId) ? UUIDUtils.createId() : msgId;
		
		// Same sending loop as above, without progress reports.
		for(AbstractMessage message : subMessages){
			
			boolean ok = sendMessage(contextId, msgId, message);
			
			if(!ok){
				return false;
			}
			
			if(Thread.currentThread().isInterrupted()){
				return false;
			}
		}
		
		return true;
	}
	
	public void setContext(Context context) {
		this.appContext = context;
	}
	
	public void setLoginedUser(LoginedUser loginedUser) {
		this.loginedUser = loginedUser;
	}

	private int nextReconnectDelay() {
		//前5次每隔3秒重连，6-10次间隔10秒，11-20次间隔1分钟，再往后每3分钟重连一次
		reconnectAttempts++;
		if (reconnectAttempts <= 5) {
			return 3;
		} else if (reconnectAttempts <= 10) {
			return 10;
		} else if (reconnectAttempts <= 20) {
			return 60;
		} else {
			return 180;
		}
	}
	
	private class DisconnectListener implements DisconnectedListener{
		@Override
		public void onDisconnected() {
			// Being kicked out ends the connection with a broadcast and no reconnect.
			if (client.isKickedOutByServer()) {
				LogUtils.error("sxzy", "同一个LoginId在别处登录，这里被同名剔除");
				client.close();
				
				//通知在别处登录
				Intent intent = new Intent("notice.to.kickedoutbyserver");
				appContext.sendBroadcast(intent);
				return ;
			}
			
			// After dispose() no reconnect is attempted.
			if (closed) {
				return ;
			}
			
			int delaySecond = nextReconnectDelay();
			LogUtils.debug("sxzy", "断开连接，如果存在网络则" + delaySecond + "S后重新连接");

			long delayMillis;
			synchronized (reconnectLock) {
				// Waits with no timeout until notifyNetworkAvailable() wakes it and a network is
				// found.
				while(!ContextUtils.hasNetwork(appContext)){
					try {
						reconnectLock.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				delayMillis = delaySecond * 1000;
			}
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
				LogUtils.error("sxzy", "线程等待时被中断异常，原因：" + e.getMessage());
				Thread.currentThread().interrupt();
			}
			// An interrupt or a dispose during the delay cancels this reconnect.
			if (Thread.currentThread().isInterrupted() || closed) {
				return;
			}
			
			// The reconnect runs on a new thread; each failure calls onDisconnected() again there,
			// which raises the attempt count and waits for the next delay.
			new Thread() {
				@Override
				public void run() {
					try {
						if (client.connect()) {
							reconnectAttempts = 0;
							synchronized (connectLock) {
								connectLock.notifyAll();
							}
							if (callback != null) {
								callback.onConnected();
							}
							sendMessage(null, null, new ReadyMessage());
							// 请求所有新消息数
							sendMessage(null, null, new FromClientGetNewNumMessage());
							return;
						}
					} catch (WpcfException e) {
						// 微信服务器连接错误 只记录日志
						LogUtils.error("sxzy", "重连微信服务器失败，原因：" + e.getMessage());
					} catch (EntryServerConnectionException e) {
						//入口服务器连接错误 只记录日志
						LogUtils.error("sxzy", "入口服务器连接错误，原因：" + e.getMessage());
					} catch (EntryServerException e) {
						//入口服务器异常 只记录日志
						LogUtils.error("sxzy", "入口服务器异常，原因：" + e.getMessage());
					}
					// 重连失败，按下一档间隔再试
					onDisconnected();
				};
			}.start();
		}
	}
	
	/**
	 * 当前未处理完整的消息会保存在splitedMessages内，需要一个清理线程来清除残留的部分消息
	 */
	private class CleanupThread extends Thread {
		@Override
		public void run() {
			// Each cycle waits for login, sleeps 300 seconds, then sweeps. A message whose last
			// part came 7 minutes ago is dropped; one from 5 minutes ago is kept until the next
			// sweep.
			while (true) {
				synchronized (connectLock) {
					while (!client.isLogined()) {
						try {
							// An interrupt while waiting for login ends the thread, which is how
							// dispose() stops it.
							connectLock.wait();
						} catch (InterruptedException e) {
							LogUtils.error("sxzy", (e.getMessage() == null ? "空指针" : e.getMessage()));
							return;
						}
					}
				}
				try {
					TimeUnit.SECONDS.sleep(300);
				} catch (InterruptedException e) {
					LogUtils.error("sxzy", "分割消息清理线程被中断，原因：" + e.getMessage());
					Thread.currentThread().interrupt();
				}
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				try {
					// 删除超过6分钟没有再收到分包的消息
					for (Map.Entry<String, Date> entry : lastReceivedTimes.entrySet()) {
						if (DateUtils.addMinute(entry.getValue(), 6).before(new Date())) {
							splitedMessages.remove(entry.getKey());
							lastReceivedTimes.remove(entry.getKey());
							progressMap.remove(entry.getKey());
						}
					}
				} catch (Exception e) {
					LogUtils.error("sxzy", "清理消息异常，原因：" + e.getMessage());
				}
			}
		}
	}
	
	private class ClientHandler implements WpcfClientHandler {
		
		/**
		 * 合并消息，只有都满足的时候才会返回消息，否则记录该消息并返回null
		 * 
		 * @param msgId 消息id
		 * @param splitedMessage
		 * @return 如果收满所有拆分的消息则合并为原始消息，未满则返回null
		 */
		private AbstractMessage assemble(String msgId, SplitedMessage splitedMessage) {
			// Interned to match the monitor the senders wait on. The checks below reject bad
			// headers; for example, 3 parts with sequence 3 is out of range.
			msgId = msgId.intern();
			if (splitedMessage.getSplitedNum() <= 0
					|| splitedMessage.getSequence() < 0
					|| splitedMessage.getSequence() >= splitedMessage.getSplitedNum()
					|| splitedMessage.getOriginalLength() < 0) {
				LogUtils.error("sxzy", "分包信息不正确");
				return null;
			}
			ConcurrentMap<Integer, SplitedMessage> splitedMessagesItem = splitedMessages.get(msgId);
			if(splitedMessagesItem == null){
				splitedMessagesItem = new ConcurrentHashMap<Integer, SplitedMessage>();
				// putIfAbsent makes concurrent first parts of one msgId share a single map.
				ConcurrentMap<Integer, SplitedMessage> old = splitedMessages.putIfAbsent(msgId, splitedMessagesItem);
				if(old != null){
					splitedMessagesItem = old;
				}
			}
			lastReceivedTimes.put(msgId, new Date());
			// A repeated sequence overwrites its entry, so duplicates do not raise the count.
			splitedMessagesItem.put(splitedMessage.getSequence(), splitedMessage);

			//了解到当前接收进度
			int deal = (int) (splitedMessagesItem.size()*100d/splitedMessage.getSplitedNum());
			//这里处理到99就算了，代码执行回来，自动为100%了
			deal = deal>=100 ? 99 : deal;
			progressMap.put(msgId, deal);
			synchronized (msgId) {
				msgId.notifyAll();
			}
			// Part 0 supplies the count, length, MD5, command and version for the whole message,
			// so nothing is assembled before it arrives.
			SplitedMessage tmpSplitedMsg = splitedMessagesItem.get(0);
			if (tmpSplitedMsg == null) {
				return null;
			}
			if (tmpSplitedMsg.getSplitedNum() == splitedMessagesItem.size()) {
				// State is removed before the checks below, so a message that fails them is
				// dropped rather than retried.
				splitedMessages.remove(msgId);
				lastReceivedTimes.remove(msgId);
				// 分拆的消息已经收全了
				List<SplitedMessage> msgList = new ArrayList<SplitedMessage>(splitedMessagesItem.values());
				
				// 重新排序
				Collections.sort(msgList, new Comparator<SplitedMessage>() {
					@Override
					public int compare(SplitedMessage splitedMessage, SplitedMessage splitedMessage2) {
						return splitedMessage.getSequence() - splitedMessage2.getSequence();
					}
				});
				
				// 合并消息
				long totalLength = 0;
				for (SplitedMessage msg : msgList) {
					if (msg.getBody() == null) {
						return null;
					}
					totalLength += msg.getBody().length;
				}
				// For example, bodies of 1000, 1000 and 500 bytes pass only if the original length
				// is 2500, which also keeps the allocate and put below in bounds.
				if (totalLength != tmpSplitedMsg.getOriginalLength()) {
					LogUtils.error("sxzy", "分包长度不一致");
					return null;
				}
				ByteBuffer originalMessageBody = ByteBuffer.allocate(tmpSplitedMsg.getOriginalLength());
				for (SplitedMessage msg : msgList) {
					originalMessageBody.put(msg.getBody());
				}
				((Buffer) originalMessageBody).flip();
				byte[] bodyBytes = new byte[originalMessageBody.remaining()];
				originalMessageBody.get(bodyBytes);
				if(bodyBytes.length != tmpSplitedMsg.getOriginalLength()){
					return null;
				}
				
				// The joined bytes must match the MD5 hex value carried by part 0.
				if(!SignUtils2.md5HexOfBytes(bodyBytes).equals(tmpSplitedMsg.getMd5())){
					LogUtils.error("sxzy", "md5不一致");
					return null;
				}
				
				AbstractMessage returnMsg = AbstractMessage.fromBytes(
						tmpSplitedMsg.getOriginalCommand(), 
						bodyBytes, 
						tmpSplitedMsg.getMsgVersion());
				
				return returnMsg;
			} else {
				// 分拆的消息暂未收全
				return null;
			}
		}
		
		@Override
		public void receivedMessage(IoSession ioSession, String fromId, String msgId,
				int command, byte[] bytes, byte msgVersion) {
			// Decoding returns null for a command that has no registered message type; such
			// messages are only logged.
			AbstractMessage msg = AbstractMessage.fromBytes(command, bytes, msgVersion);
			if(msg == null){
				LogUtils.error("sxzy", "消息为null错误，请在AbstractMessage中注册对应的消息，谢谢");
				return ;
			}
			msgId = msgId.intern();
			if (msg instanceof SplitedMessage){
				SplitedMessage splitedMessage = (SplitedMessage) msg;
				LogUtils.debug("sxzy", "总共包：" + splitedMessage.getSplitedNum() + 
						",收到第几个包：" + splitedMessage.getSequence()+
						",原始长度：" + splitedMessage.getOriginalLength()+
						",校验值MD5：" + splitedMessage.getMd5());
				
				msg = assemble(msgId, splitedMessage);
				
				// A part that does not complete its message stops here; only whole messages reach
				// the actions.
				if (msg == null) {
					return;
				}
				//图片回执消息，会被分拆，这里在动作拦截前把文件保存起来
				if (msg instanceof ImageRespMessage) {
					ImageRespMessage imgRespMessage = (ImageRespMessage) msg;
					MediaFileUtils.saveImage(imgRespMessage.getMsgId(), imgRespMessage.getImgBytes());
					progressMap.put(msgId, 100);
					synchronized (msgId) {
						msgId.notifyAll();
					}
				}
			}
			
			//通知消息弹出系统通知
			if (msg instanceof ToClientNotifyMsgMessage) {
				ToClientNotifyMsgMessage notify = (ToClientNotifyMsgMessage) msg;
				showNotification(notify.getContent());
			}
			
			// Actions get the login id, the msgId, the logged-in user and the app context through
			// the ActionContext.
			ActionContext actionContext = new ActionContext(loginId, msgId);
			actionContext.addParameter("loginedUser", loginedUser);
			actionContext.addParameter("context", appContext);
			ActionInvoker invoker = new ActionInvoker(msg, actionContext);
			invoker.dealMessage();
		}
		
		@Override
		public void kickedOutByServer() {
			
		}
		
		@Override
		public void messageResponsed(String fromId, String msgId, int command,
				byte[] bytes, byte msgVersion) {
			AbstractMessage msg = AbstractMessage.fromBytes(command, bytes, msgVersion);
			if(msg == null){
				return ;
			}
			
			msgId = msgId.intern();
			// Checked and stored under the same monitor the waiter holds, so a reply cannot slip
			// in between its check and its wait.
			synchronized (msgId) {
				if (responses.containsKey(msgId)) {
					responses.put(msgId, msg);
					msgId.notifyAll();
				}
			}
			//图片回执消息，这里把文件保存起来
			if (msg instanceof ImageRespMessage) {
				ImageRespMessage imgRespMessage = (ImageRespMessage) msg;
				MediaFileUtils.saveImage(imgRespMessage.getMsgId(), imgRespMessage.getImgBytes());
				// Marks progress complete so that a sendWithProgress waiting on this msgId
				// finishes.
				progressMap.put(msgId, 100);
				synchronized (msgId) {
					msgId.notifyAll();
				}
			}
		}
		
		@SuppressWarnings("deprecation")
		private void showNotification(String message) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
			
			Intent intent = new Intent(appContext, FrameActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The notification opens FrameActivity in a new task; request code 0 with
			// FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
			builder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
					.setSmallIcon(R.drawable.icon_logo_sx_notice)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setTicker("和教育")
					.setContentTitle("和教育")
					.setContentText(message);
			Notification notification = builder.build();
			
			notification.defaults = Notification.DEFAULT_LIGHTS;//LED灯默认
			notification.defaults |= Notification.DEFAULT_SOUND;//声音默认
			notification.defaults |= Notification.DEFAULT_VIBRATE;//震动默认
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			NotificationManager notificationManager = 
					(NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed notification id means each new notice replaces the one before it.
			notificationManager.notify(
					Constants.NOTIFICATION_WEIXIN_ID, 
					notification
				);
		}
		
	}

}
