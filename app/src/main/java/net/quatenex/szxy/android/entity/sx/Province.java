/*
 * Top of the province, city and county tree. A province holds its id, its name and its list of
 * cities.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;
import java.util.List;

/**
 * 省
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 3215842460318816275L;
	private String id;
	private String name;
	private List<City> cityList;

	/**
	 * Reads the id field; there is no getId.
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
	 * Null until setCityList is called, and the list is kept by reference.
	 */
	public List<City> getCities() {
		return cityList;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}
}
