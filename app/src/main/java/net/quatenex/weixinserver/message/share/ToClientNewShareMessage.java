/*
 * Message, command 0x2500, whose body is one big-endian int flag, so getBytes always yields
 * exactly 4 bytes and valueOf reads them back.
 */
package net.quatenex.weixinserver.message.share;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

public class ToClientNewShareMessage extends AbstractMessage {

	private int isNeedPoint;

	public ToClientNewShareMessage() {
	}

	public ToClientNewShareMessage(int isNeedPoint) {
		this.isNeedPoint = isNeedPoint;
	}

	@Override
	public int getCommand() {

		return 0x2500;
	}

	@Override
	public byte[] getBytes() {
		byte[] bs = null;
		try {
			ByteBuffer buf = ByteBuffer.allocate(4);
			buf.putInt(isNeedPoint);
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
		// Reads only the first 4 bytes; a shorter body raises BufferUnderflowException and extra
		// bytes are ignored.
		isNeedPoint = buf.getInt();
		return this;
	}

	public int getIsNeedPoint() {
		return isNeedPoint;
	}

	public void setIsNeedPoint(int isNeedPoint) {
		this.isNeedPoint = isNeedPoint;
	}

}
