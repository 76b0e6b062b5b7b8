package net.quatenex.weixinserver.message.share.resp;

import net.quatenex.weixinserver.message.resp.TypeMessageRespMessage;

/**
 * Command 0x2301. Answer to PraiseMessage; on success the message is JSON.
 */
public class PraiseRespMessage extends TypeMessageRespMessage {

	public PraiseRespMessage() {
	}

	public PraiseRespMessage(int type, String message) {
		super(type, message);
	}

	@Override
	public int getCommand() {
		return 0x2301;
	}
}
