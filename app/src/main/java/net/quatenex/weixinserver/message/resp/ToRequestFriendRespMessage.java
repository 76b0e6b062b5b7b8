/*
 * Carries a single fixed-width field: getBytes writes the requester's account id as ISO-8859-1
 * bytes into a 32-byte buffer, and valueOf reads 32 bytes back as that id.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * Command 0x1901. Receipt for a ToRequestFriendMessage: the 32-byte account id of the requester.
 */
public class ToRequestFriendRespMessage extends AbstractMessage {

	private String fromAccountId;

	public ToRequestFriendRespMessage() {
	}

	public ToRequestFriendRespMessage(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	@Override
	public int getCommand() {
		return 0x1901;
	}

	@Override
	public byte[] getBytes() {
		ByteBuffer buf = ByteBuffer.allocate(32);
		buf.put(StringUtils.getBytes(fromAccountId, "iso8859-1"));
		// Only the written bytes are copied out, so an id shorter than 32 bytes gives a shorter
		// body, and a longer one overflows the buffer.
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		fromAccountId = getString(buf, 32);
		return this;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}
}
