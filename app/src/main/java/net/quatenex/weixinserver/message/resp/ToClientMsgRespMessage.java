/*
 * Packs the receipt into a 36-byte body with the toType int first and the msgId after it, and
 * valueOf unpacks the two fields in that same order.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * Command 0x1201. Receipt for a ToClientMsgMessage: the toType int and the 32-byte msgId.
 */
public class ToClientMsgRespMessage extends AbstractMessage {

	private int toType;

	private String msgId;

	public ToClientMsgRespMessage() {
	}

	public ToClientMsgRespMessage(int toType, String msgId) {
		this.toType = toType;
		this.msgId = msgId;
	}

	@Override
	public int getCommand() {
		return 0x1201;
	}

	@Override
	public byte[] getBytes() {
		// msgId must encode to exactly 32 ISO-8859-1 bytes.
		ByteBuffer buf = ByteBuffer.allocate(4 + 32);
		buf.putInt(toType);
		buf.put(StringUtils.getBytes(msgId, "iso8859-1"));
		// Flip and copy return the written bytes; with a 32-byte msgId that is all 36 of them.
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		// toType must be read first, because the id starts at offset 4.
		toType = buf.getInt();
		msgId = getString(buf, 32);
		return this;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
