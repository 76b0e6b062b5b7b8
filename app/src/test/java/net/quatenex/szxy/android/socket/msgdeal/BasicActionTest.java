/*
 * Subclasses BasicAction with a doDealMessage that captures the inherited messageId field, calls
 * dealMessage with a null message and an ActionContext, and checks that the field already holds
 * the context's second argument when doDealMessage runs.
 */
package net.quatenex.szxy.android.socket.msgdeal;

import static org.junit.Assert.assertEquals;

import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.wx.action.ActionContext;

import org.junit.Test;

/** The base of the chat message handlers. */
public class BasicActionTest {

	@Test
	public void theReplyGoesUnderTheIncomingMessagesId() {
		// A one-element array lets the anonymous subclass write a result the test method can read.
		final String[] replyId = new String[1];
		BasicAction action = new BasicAction() {
			@Override
			protected void doDealMessage(AbstractMessage message) {
				// the id responseMessage sends the reply under
				replyId[0] = messageId;
			}
		};
		action.dealMessage(null, new ActionContext("0123456789abcdef0123456789abcdef", "11112222333344445555666677778888"));
		assertEquals("11112222333344445555666677778888", replyId[0]);
	}
}
