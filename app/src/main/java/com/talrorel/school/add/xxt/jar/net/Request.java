/*
 * Base for request wrappers; each getRequestHeader call builds a new mutable map that asks for
 * JSON responses.
 */
package com.talrorel.school.add.xxt.jar.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求基类
 */
public class Request {
	/**
	 * 每个请求带的http头
	 */
	public Map<String, String> getRequestHeader() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		return headers;
	}
}
