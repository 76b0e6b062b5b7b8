/*
 * Supplies default branding values and feature switches from static fields, read through both
 * static and instance getters; only regionId is held per instance.
 */
package net.quatenex.szxy.android.localization;

import net.quatenex.szxy.android.R;

public class BasicResourse {

	protected static String appName = "和教育";

	protected static String copyright = "Copyright © 2014-2016 (c) 示例公司版权所有.";
	
	/**
	 * All these fields are static, so a subclass that assigns one changes it for every instance
	 * and for the static getters too.
	 */
	protected static int SHOW_REGION_TYPE = 0;
	
	protected static int INIT = R.drawable.init_icon;

	// 背景
	protected static int LOGIN_BACKGROUND = R.drawable.init_bg;
	

	protected static boolean IS_ADD_WEIXIN = false;
	protected static boolean IS_ADD_MY_FRIEND = false;

	protected static boolean IS_ADD_INVITE_OPEN = false;
	protected static boolean IS_ADDRESS_LOAD_UNLOGINUSER = false;
	
	public static String getAppName() {
		return appName;
	}
	
	public static String getCopyright() {
		return copyright;
	}

	/**
	 * 初始化logo图片
	 * 
	 * **/
	public int getInit() {
		return INIT;
	}

	/**
	 * 登录背景
	 * **/
	public int getLoginBackground() {
		return LOGIN_BACKGROUND;
	}

	/**
	 * Returns the shared SHOW_REGION_TYPE, which is 0 unless something assigns it.
	 */
	public int showRegionType() {
		return SHOW_REGION_TYPE;
	}

	public boolean getIsAddWeixin() {
		return IS_ADD_WEIXIN;
	}

	public boolean getIsAddMyFriend() {
		return IS_ADD_MY_FRIEND;
	}

	public boolean getIsAddInviteOpen() {
		return IS_ADD_INVITE_OPEN;
	}

	public boolean getIsAddressLoadUnloginuser() {
		return IS_ADDRESS_LOAD_UNLOGINUSER;
	}
	

	/**
	 * Each instance starts with "10000" here until setRegionId changes it, independent of other
	 * instances.
	 */
	protected String regionId = "10000";

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}
	
}
