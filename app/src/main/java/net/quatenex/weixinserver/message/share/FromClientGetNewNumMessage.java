/*
 * Bodiless client request, command 0x2600: it encodes to an empty array, and decoding ignores the
 * body and returns this instance.
 */
package net.quatenex.weixinserver.message.share;

import net.quatenex.weixinserver.message.AbstractMessage;

public class FromClientGetNewNumMessage extends AbstractMessage {

	@Override
	public int getCommand() {
		
		return 0x2600;
	}

	@Override
	public byte[] getBytes() {
		
		return new byte[0];
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		
		return this;
	}
	

}
