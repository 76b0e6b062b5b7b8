package net.quatenex.weixinserver.message.share.resp;

import net.quatenex.weixinserver.message.resp.TypeMessageRespMessage;

/**
 * Command 0x2201. Answer to NewClassShareMessage; on success the message is JSON.
 */
public class NewClassShareRespMessage extends TypeMessageRespMessage {

	public NewClassShareRespMessage() {
	}

	public NewClassShareRespMessage(int type, String message) {
		super(type, message);
	}

	@Override
	public int getCommand() {
		return 0x2201;
	}
}
