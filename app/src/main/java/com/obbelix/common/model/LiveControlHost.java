/*
 * Serializable ip and port pair with getters only; an unset port reads as 0 and an unset ip as
 * null.
 */
package com.obbelix.common.model;

import java.io.Serializable;

public class LiveControlHost implements Serializable {

	private static final long serialVersionUID = 4650582931446764935L;

	private String ip;
	private int port;

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

}
