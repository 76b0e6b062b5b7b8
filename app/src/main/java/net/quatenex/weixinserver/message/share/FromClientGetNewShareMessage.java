/*
 * Client request, command 0x2700, whose body is one share id: getBytes writes the id's UTF-8
 * bytes, and valueOf reads them back from a fixed 32-byte field.
 */
package net.quatenex.weixinserver.message.share;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

public class FromClientGetNewShareMessage extends AbstractMessage {

	private String lastShareId;

	public FromClientGetNewShareMessage() {
	}

	public FromClientGetNewShareMessage(String lastShareId) {
		this.lastShareId = lastShareId;
	}

	@Override
	public int getCommand() {

		return 0x2700;
	}

	@Override
	public byte[] getBytes() {
		int totalSize = 32;
		byte[] bs = null;
		try {
			ByteBuffer buf = ByteBuffer.allocate(totalSize);
			// An id that encodes to more than 32 bytes overflows the buffer, so the exception is
			// logged and null is returned; a shorter id gives a shorter array.
			buf.put(StringUtils.getBytes(lastShareId, "UTF-8"));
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
		// Reads exactly 32 bytes, so a body shorter than 32 raises BufferUnderflowException and
		// any later bytes are ignored.
		byte[] bs = new byte[32];
		buf.get(bs);
		lastShareId = StringUtils.newString(bs, "UTF-8");
		return this;
	}

	public String getLastShareId() {
		return lastShareId;
	}

	public void setLastShareId(String lastShareId) {
		this.lastShareId = lastShareId;
	}

}
