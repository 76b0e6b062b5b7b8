/*
 * A plain String-to-String HashMap under its own type, adding no behavior.
 */
package com.chinamobile.ots.domain;

import java.util.HashMap;

/**
 * 注册追踪时携带的用户信息
 */
public class UserMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

}
