/*
 * Praise request, command 0x2300, that holds a topId and an int type defaulting to 0. The body is
 * the topId's UTF-8 bytes followed by the big-endian type, and decoding reads a fixed 32-byte id
 * and then the int.
 */
package net.quatenex.weixinserver.message.share;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

public class PraiseMessage extends AbstractMessage {
	
	private int type = 0;
	
	private String topId;
	
	public PraiseMessage(){
		
	}
	
	public PraiseMessage(String topId){
		this.topId = topId;
	}
	
	public PraiseMessage(String topId, int type) {
		this.topId = topId;
		this.type = type;
	}

	@Override
	public int getCommand() {
		
		return 0x2300;
	}

	@Override
	public byte[] getBytes() {
		byte[] bs = null;
		try {
			// Room for a 32-byte topId plus the 4-byte type; a longer id overflows, the exception
			// is logged and null is returned.
			ByteBuffer buf = ByteBuffer.allocate(36);
			buf.put(StringUtils.getBytes(topId, "UTF-8"));
			buf.putInt(type);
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
		// topId is read as exactly 32 bytes before the type, so a body needs at least 36 bytes or
		// it raises BufferUnderflowException.
		byte[] bs = new byte[32];
		buf.get(bs);
		topId = StringUtils.newString(bs, "UTF-8");
		type = buf.getInt();
		return this;
	}
	
	public String getTopId() {
		return topId;
	}

	public void setTopId(String topId) {
		this.topId = topId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	

}
