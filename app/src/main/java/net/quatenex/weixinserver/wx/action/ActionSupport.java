/*
 * Base for the command handlers that ActionMapping stores and ActionInvoker calls.
 */
package net.quatenex.weixinserver.wx.action;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * Handler of one command, registered with ActionMapping.putAction.
 */
public abstract class ActionSupport {

	/**
	 * Only the message reaches doDealMessage; the context is not passed on.
	 */
	public void dealMessage(AbstractMessage message, ActionContext actionContext) {
		doDealMessage(message);
	}

	protected abstract void doDealMessage(AbstractMessage message);
}
