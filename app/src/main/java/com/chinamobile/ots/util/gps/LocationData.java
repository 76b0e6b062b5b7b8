package com.chinamobile.ots.util.gps;

/**
 * 位置数据
 */
public class LocationData {
	/* 地址 */
	public String addrStr = "";
	/* 方向 */
	public float direction = 0;
	/* 纬度 */
	public double latitude = 0;
	/* 经度 */
	public double longitude = 0;
	/* 运营商 */
	public int operators = -1;
	/* 海拔 */
	public double altitude = 0;
	/* 速度 */
	public float speed = 0;
	/* 定位时间 */
	public String time = "";
	/* 定位提供者 */
	public String provider = "";
}
