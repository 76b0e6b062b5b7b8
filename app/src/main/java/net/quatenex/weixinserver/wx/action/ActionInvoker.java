package net.quatenex.weixinserver.wx.action;

import net.quatenex.weixinserver.message.AbstractMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands one message to the handler registered for its command. Messages without a handler are
 * logged and dropped.
 */
public class ActionInvoker {

	private static final Logger log = LoggerFactory.getLogger(ActionInvoker.class);

	private final AbstractMessage message;

	private final ActionContext actionContext;

	public ActionInvoker(AbstractMessage message, ActionContext actionContext) {
		this.message = message;
		this.actionContext = actionContext;
	}

	public void dealMessage() {
		ActionSupport action = ActionMapping.getAction(message.getCommand());
		if (action == null) {
			log.debug("no action for command {}", message.getCommand());
			return;
		}
		action.dealMessage(message, actionContext);
	}
}
