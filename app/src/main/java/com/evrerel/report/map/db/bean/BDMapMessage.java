/*
 * Mutable holder for one place: an id, latitude and longitude kept as strings, a description, a
 * city and a province. Setters store values as given with no checks, and toString lists all six
 * fields.
 */
package com.evrerel.report.map.db.bean;

public class BDMapMessage {
	private String id;
	
	
	//百度坐标系的纬度
	private String bdlat;
	
	//百度坐标系的经度
	private String bdlon;
	
	//位置的描述
	private String location;
	
	
	//城市
	private String city;
	
	//省份
	private String province;

	public String getBdlat() {
		return bdlat;
	}

	public String getBdlon() {
		return bdlon;
	}
	
	public String getCity() {
		return city;
	}

	public String getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public String getProvince() {
		return province;
	}

	public void setBdlat(String bdlat) {
		this.bdlat = bdlat;
	}

	public void setBdlon(String bdlon) {
		this.bdlon = bdlon;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	@Override
	public String toString() {
		// Each value is wrapped in single quotes, so a null field prints as id='null'.
		return "BDMapMessage{" +
				"id='" + id + '\'' +
				", bdlat='" + bdlat + '\'' +
				", bdlon='" + bdlon + '\'' +
				", location='" + location + '\'' +
				", city='" + city + '\'' +
				", province='" + province + '\'' +
				'}';
	}
}
