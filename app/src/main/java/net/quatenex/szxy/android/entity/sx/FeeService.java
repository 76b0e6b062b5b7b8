/*
 * Serializable record of a fee-based service. Only name and price description have accessors here.
 * All instance fields, Date included, are written when an instance is serialized.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;
import java.util.Date;

public class FeeService implements Serializable {
	private static final long serialVersionUID = -3070749963258873848L;

	/**
	 * Two register-type values, 0 and 1. This class does not read either constant.
	 */
	public static final int REGISTER_TYPE_WEB = 0;
	public static final int REGISTER_TYPE_NEED_REGISTER_BY_MO = 1;
	private int id;
	private String name;
	private String description;
	/**
	 * price is an int, separate from the display text in priceDes; the setters do not keep the two
	 * in step.
	 */
	private int price;
	private String priceDes;
	private int needResiterByMo;
	private int preServiceId;
	private int spId;
	private int spType;
	private String serviceCode;
	private String registerCode;
	private int allowWebLogin;
	private int allowSmsLogin;
	private String registerCancelCode;
	private String serviceCancelCode;
	private int paySpId;
	private Date serviceStartTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPriceDes() {
		return priceDes;
	}

	public void setPriceDes(String priceDes) {
		this.priceDes = priceDes;
	}
}
