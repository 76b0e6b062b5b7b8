/*
 * Response model holding a list of LiveControlHost ip and port entries; getHosts returns the
 * stored list, possibly null.
 */
package com.obbelix.common.model;

import java.util.List;

public class LiveControlConfig extends BBObject {

	private static final long serialVersionUID = 7447474051929757630L;

	private List<LiveControlHost> hosts;

	public List<LiveControlHost> getHosts() {
		return hosts;
	}
}
