/*
 * Message, command 0x2400, that pairs an int count with an account id. The body is the big-endian
 * count followed by the id's UTF-8 bytes. Decoding reads the count and then a fixed 32-byte id.
 */
package net.quatenex.weixinserver.message.share;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

public class ToClientNewNumsMessage extends AbstractMessage {

	private int newNumsCount;

	private String toAccountId;

	public ToClientNewNumsMessage(int newNumsCount, String toAccountId) {
		this.newNumsCount = newNumsCount;
		this.toAccountId = toAccountId;
	}

	public ToClientNewNumsMessage() {
	}

	@Override
	public int getCommand() {

		return 0x2400;
	}

	@Override
	public byte[] getBytes() {
		byte[] bs = null;
		try {
			// 4 bytes for the count plus 32 for the id; an id that encodes to more than 32 bytes
			// overflows, is logged and yields null.
			ByteBuffer buf = ByteBuffer.allocate(36);
			buf.putInt(newNumsCount);
			buf.put(StringUtils.getBytes(toAccountId, "UTF-8"));
			((Buffer) buf).flip();
			bs = new byte[buf.remaining()];
			buf.get(bs);
		} catch (Exception e) {
			log.error("", e);
		}
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		newNumsCount = buf.getInt();
		// Reads exactly 32 bytes after the count, so a shorter body raises
		// BufferUnderflowException and any extra bytes are ignored.
		byte[] bs = new byte[32];
		buf.get(bs);
		toAccountId = StringUtils.newString(bs, "UTF-8");
		return this;
	}

	public int getNewNumsCount() {
		return newNumsCount;
	}

	public void setNewNumsCount(int newNumsCount) {
		this.newNumsCount = newNumsCount;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

}
