package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * An answer of the server made of a result type and a message. The body is the type int, then an int length and the
 * UTF-8 message.
 */
public abstract class TypeMessageRespMessage extends AbstractMessage {

	/** 1 means success; other values are the server's error codes */
	private int type;

	private String message;

	public TypeMessageRespMessage() {
	}

	public TypeMessageRespMessage(int type, String message) {
		this.type = type;
		this.message = message;
	}

	@Override
	public byte[] getBytes() {
		byte[] bs = message == null ? new byte[0] : StringUtils.getBytes(message, "UTF-8");
		ByteBuffer buf = ByteBuffer.allocate(4 + 4 + bs.length);
		buf.putInt(type);
		buf.putInt(bs.length);
		buf.put(bs);
		return buf.array();
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		type = buf.getInt();
		int length = buf.getInt();
		message = StringUtils.newString(getBytes(buf, length), "UTF-8");
		return this;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
