/*
 * Describes one plan by its name, its int price and two codes.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;

/**
 * 套餐信息
 */
public class SxMealInfo implements Serializable {
	private static final long serialVersionUID = -5390275147372164620L;
	private String name;
	/**
	 * price is a whole int, and no unit is recorded here.
	 */
	private int price;
	private String registerCode; // 订购号
	private String serviceCode; // 业务代码

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * getOrderNum returns registerCode and getProductCode returns serviceCode. The getter names
	 * therefore differ from setRegisterCode and setServiceCode.
	 */
	public String getOrderNum() {
		return registerCode;
	}

	public void setRegisterCode(String registerCode) {
		this.registerCode = registerCode;
	}

	public String getProductCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}
}
