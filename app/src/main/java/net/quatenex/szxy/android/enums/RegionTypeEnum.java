/*
 * Pairs each region constant with a fixed integer code, converts codes back to constants and gives
 * each constant a display name through toString. Lookup and naming are two separate switches, so a
 * new constant needs a case in both.
 */
package net.quatenex.szxy.android.enums;

/**
 * 该地区的集合 范围为10000之内  
 */
public enum RegionTypeEnum  {
	TAIYUAN(1401), DATONG(1402), YANGQUAN(1403), CHANGZHI(1404), JINCHENG(1405), SHUOZHOU(1406), JINZHONG(1407), YUNCHENG(1408), XINZHOU(1409), LINFEN(1410), LVLIANG(1423);

	private int value;

	private RegionTypeEnum(int value) {
		this.value = value;
	}

	/**
	 * Returns null for any code not listed, for example 1411, so callers must check the result
	 * before use.
	 */
	public static RegionTypeEnum valueOf(int value) {
		RegionTypeEnum regionTypeEnum = null;
		switch (value) {
		case 1401:
			regionTypeEnum = TAIYUAN;
			break;
		case 1402:
			regionTypeEnum = DATONG;
			break;
		case 1403:
			regionTypeEnum = YANGQUAN;
			break;
		case 1404:
			regionTypeEnum = CHANGZHI;
			break;
		case 1405:
			regionTypeEnum = JINCHENG;
			break;
		case 1406:
			regionTypeEnum = SHUOZHOU;
			break;
		case 1407:
			regionTypeEnum = JINZHONG;
			break;
		case 1408:
			regionTypeEnum = YUNCHENG;
			break;
		case 1409:
			regionTypeEnum = XINZHOU;
			break;
		case 1410:
			regionTypeEnum = LINFEN;
			break;
		case 1423:
			regionTypeEnum = LVLIANG;
			break;
		default:
			break;
		}
		return regionTypeEnum;
	}
	
	/**
	 * Overrides Enum.toString, so string concatenation and logging show the display name rather
	 * than the constant name; getValue gives the code.
	 */
	public String toString() {
		String desc = null;
		switch (this) {
		case TAIYUAN:
			desc = "太原";
			break;
		case DATONG:
			desc = "大同";
			break;
		case YANGQUAN:
			desc = "阳泉";
			break;
		case CHANGZHI:
			desc = "长治";
			break;
		case JINCHENG:
			desc = "晋城";
			break;
		case SHUOZHOU:
			desc = "朔州";
			break;
		case JINZHONG:
			desc = "晋中";
			break;
		case YUNCHENG:
			desc = "运城";
			break;
		case XINZHOU:
			desc = "忻州";
			break;
		case LINFEN:
			desc = "临汾";
			break;
		case LVLIANG:
			desc = "吕梁";
			break;
		default:
			break;
		}
		return desc;
	}

	public int getValue() {
		return value;
	}

}
