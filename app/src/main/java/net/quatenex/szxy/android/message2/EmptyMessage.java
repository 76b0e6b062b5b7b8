package net.quatenex.szxy.android.message2;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * Placeholder kept in the response map while a reply is awaited; it is never sent.
 */
public class EmptyMessage extends AbstractMessage {

	public static final EmptyMessage instance = new EmptyMessage();

	@Override
	public int getCommand() {
		return 0;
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
