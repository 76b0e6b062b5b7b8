package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewShareMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.PraiseMessage;
import net.quatenex.weixinserver.message.share.ToClientNewNumsMessage;
import net.quatenex.weixinserver.message.share.ToClientNewShareMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;
import net.quatenex.weixinserver.message.share.resp.PraiseRespMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of every message carried by the chat connection. A message is identified on the wire by its
 * command; the body is what getBytes writes and valueOf reads. Every subclass needs a public no-arg
 * constructor and an entry in the command registry so that fromBytes can rebuild it.
 */
public abstract class AbstractMessage {

	protected static final Logger log = LoggerFactory.getLogger(AbstractMessage.class);

	/**
	 * Bodies longer than this are sent as SplitedMessage parts of at most this many bytes.
	 */
	public static final int MAX_BODY_LENGTH = 32 * 1024;

	public static final byte DEFAULT_MSG_VERSION = 1;

	/** command → message class */
	private static final Map<Integer, Class<? extends AbstractMessage>> MESSAGES = new ConcurrentHashMap<Integer, Class<? extends AbstractMessage>>();

	static {
		register(new SplitedMessage());
		register(new FromClientMsgMessage());
		register(new FromClientMsgRespMessage());
		register(new FromClientMsgExtMessage());
		register(new ToClientMsgMessage());
		register(new ToClientMsgRespMessage());
		register(new ToClientNotifyMsgMessage());
		register(new ReadyMessage());
		register(new GroupCreateMessage());
		register(new GroupCreateRespMessage());
		register(new GroupDetailMessage());
		register(new GroupDetailRespMessage());
		register(new GroupExitMessage());
		register(new ImageMessage());
		register(new ImageRespMessage());
		register(new FromRequestFriendMessage());
		register(new ToRequestFriendMessage());
		register(new ToRequestFriendRespMessage());
		register(new FromHandleFriendRequestMessage());
		register(new FromQueryFriendMessage());
		register(new NewClassShareMessage());
		register(new NewClassShareRespMessage());
		register(new PraiseMessage());
		register(new PraiseRespMessage());
		register(new ToClientNewNumsMessage());
		register(new ToClientNewShareMessage());
		register(new FromClientGetNewNumMessage());
		register(new FromClientGetNewShareMessage());
	}

	private static void register(AbstractMessage message) {
		Class<? extends AbstractMessage> old = MESSAGES.put(message.getCommand(), message.getClass());
		if (old != null) {
			throw new IllegalStateException("command " + message.getCommand() + " used by " + old + " and " + message.getClass());
		}
	}

	private byte msgVersion = DEFAULT_MSG_VERSION;

	public abstract int getCommand();

	public abstract byte[] getBytes();

	/**
	 * Fills this message from body and returns it.
	 */
	public abstract AbstractMessage valueOf(byte[] body);

	public byte getMsgVersion() {
		return msgVersion;
	}

	protected void setMsgVersion(byte msgVersion) {
		this.msgVersion = msgVersion;
	}

	/**
	 * Rebuilds a message from its command and body. Returns null for an unregistered command or a
	 * body that cannot be read.
	 */
	public static AbstractMessage fromBytes(int command, byte[] body, byte msgVersion) {
		Class<? extends AbstractMessage> clazz = MESSAGES.get(command);
		if (clazz == null) {
			log.error("unregistered command: {}", command);
			return null;
		}
		try {
			AbstractMessage message = clazz.newInstance();
			message.setMsgVersion(msgVersion);
			return message.valueOf(body == null ? new byte[0] : body);
		} catch (Exception e) {
			log.error("can not read command " + command, e);
			return null;
		}
	}

	/**
	 * Returns the message itself when its body fits in MAX_BODY_LENGTH, otherwise SplitedMessage
	 * parts that carry the original command, version, length and the MD5 of the whole body.
	 */
	public static AbstractMessage[] splitBigMessage(AbstractMessage message) {
		byte[] body = message.getBytes();
		if (body == null || body.length <= MAX_BODY_LENGTH) {
			return new AbstractMessage[] { message };
		}
		int splitedNum = (body.length + MAX_BODY_LENGTH - 1) / MAX_BODY_LENGTH;
		String md5 = SecurityUtils.encodeByMD5(body);
		AbstractMessage[] messages = new AbstractMessage[splitedNum];
		for (int i = 0; i < splitedNum; i++) {
			int from = i * MAX_BODY_LENGTH;
			int length = Math.min(MAX_BODY_LENGTH, body.length - from);
			byte[] part = new byte[length];
			System.arraycopy(body, from, part, 0, length);
			messages[i] = new SplitedMessage(splitedNum, i, body.length, message.getCommand(), message.getMsgVersion(), md5, part);
		}
		return messages;
	}

	/**
	 * Reads length bytes as an ISO-8859-1 string.
	 */
	protected String getString(ByteBuffer buf, int length) {
		return StringUtils.newString(getBytes(buf, length), "iso8859-1");
	}

	/**
	 * Reads length bytes; a negative length or one past the end throws BufferUnderflowException.
	 */
	protected byte[] getBytes(ByteBuffer buf, int length) {
		if (length < 0 || length > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] bs = new byte[length];
		buf.get(bs);
		return bs;
	}
}
