package net.quatenex.weixinserver.message.resp;

/**
 * Command 0x1101. Answer to FromClientMsgMessage; on success the message is the server's message id.
 */
public class FromClientMsgRespMessage extends TypeMessageRespMessage {

	public FromClientMsgRespMessage() {
	}

	public FromClientMsgRespMessage(int type, String message) {
		super(type, message);
	}

	@Override
	public int getCommand() {
		return 0x1101;
	}
}
