/*
 * One city with its id, its name and the counties under it. It forms the middle level between
 * Province and County.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;
import java.util.List;

/**
 * 市
 */
public class City implements Serializable {
	private static final long serialVersionUID = -2874071590265417385L;
	private String id;
	private String name;
	private List<County> countyList;

	/**
	 * Returns the id field, so the getter name does not match setId.
	 */
	public String getCode() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the list given to setCountyList, or null if that was never called.
	 */
	public List<County> getCounties() {
		return countyList;
	}

	public void setCountyList(List<County> countyList) {
		this.countyList = countyList;
	}
}
