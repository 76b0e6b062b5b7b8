package net.quatenex.weixinserver.wx.action;

import java.util.HashMap;
import java.util.Map;

/**
 * What a handler needs besides the message: the logged-in id, the message id and named parameters.
 */
public class ActionContext {

	private final String loginId;

	private final String msgId;

	private final Map<String, Object> parameters = new HashMap<String, Object>();

	public ActionContext(String loginId, String msgId) {
		this.loginId = loginId;
		this.msgId = msgId;
	}

	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public String getLoginId() {
		return loginId;
	}

	public String getMsgId() {
		return msgId;
	}
}
