package net.quatenex.weixinserver.wx.action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * command → handler. A later putAction for the same command replaces the earlier handler.
 */
public abstract class ActionMapping {

	private static final Map<Integer, ActionSupport> ACTIONS = new ConcurrentHashMap<Integer, ActionSupport>();

	public static void putAction(int command, ActionSupport action) {
		ACTIONS.put(command, action);
	}

	public static ActionSupport getAction(int command) {
		return ACTIONS.get(command);
	}
}
