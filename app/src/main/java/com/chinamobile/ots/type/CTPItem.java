package com.chinamobile.ots.type;

/**
 * CTP采集字段定义
 */
public class CTPItem
{
	/**
	 * 省
	 */
	public static final String PROVINCE_CODE = "PROVINCE_CODE";
	/**
	 * 地市
	 */
	public static final String CITY_CODE = "CITY_CODE";
	/**
	 * 项目名称
	 */
	public static final String PROJECT_CODE = "PROJECT_CODE";	
	/**
	 * 手机号码
	 */
	public static final String PHONE_NUMBER = "PHONE_NUMBER";
	/**
	 * 用户角色
	 */
	public static final String ROLE = "ROLE";
}
