/*
 * Serializable region entry holding a name, an int res, a region number and an optional pinyin
 * spelling.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;

public class SxRegionInfo implements Serializable {
	private static final long serialVersionUID = 1839051625910460525L;
	private String regionName;
	private int res;
	private int regionNum;
	private String regionPinyin;

	public SxRegionInfo() {

	}

	/**
	 * regionPinyin stays null with this constructor; only the four-argument one sets it.
	 */
	public SxRegionInfo(int res, String regionName, int regionNum) {
		this.res = res;
		this.regionName = regionName;
		this.regionNum = regionNum;
	}

	public SxRegionInfo(int res, String regionName, String regionPinyin, int regionNum) {
		this.res = res;
		this.regionName = regionName;
		this.regionPinyin = regionPinyin;
		this.regionNum = regionNum;
	}

	/**
	 * Only res and regionNum have getters; name and pinyin can be set but are not read here.
	 */
	public int getRes() {
		return res;
	}

	public int getRegionNum() {
		return regionNum;
	}
}
