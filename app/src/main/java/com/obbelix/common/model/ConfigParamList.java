/*
 * Response model wrapping a string-to-string map; getKvList hands back the stored map itself, or
 * null if none was set.
 */
package com.obbelix.common.model;

import java.util.Map;

public class ConfigParamList extends BBObject {

	private static final long serialVersionUID = -6442180885360926875L;
	private Map<String, String> kvList;

	public ConfigParamList() {
		super();
	}

	public Map<String, String> getKvList() {
		return kvList;
	}
}
