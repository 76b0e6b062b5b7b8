package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;

/**
 * This class has only getters and no constructor that takes values. Every field stays null or 0
 * unless deserialization sets it.
 */
public class MealInfo implements Serializable {
	private static final long serialVersionUID = -8624782981440537728L;

	private int appIconRes;
	private String appEdtion;
	private String appEdtionDetail;
	private String edtionDes;
	private String functionDetail;
	private String feeDetail;
	private String feeSelect1;
	private String feeSelect2;
	private String bossProduct1;
	private String bossProduct2;
	private String orderBossProduct;
	private String fee;
	private String function;

	public int getAppIconRes() {
		return appIconRes;
	}

	public String getAppEdtion() {
		return appEdtion;
	}

	public String getAppEdtionDetail() {
		return appEdtionDetail;
	}

	public String getEdtionDes() {
		return edtionDes;
	}

	public String getFunctionDetail() {
		return functionDetail;
	}

	public String getFeeDetail() {
		return feeDetail;
	}

	public String getFee() {
		return fee;
	}

	public String getFunction() {
		return function;
	}

	public void setOrderBossProduct(String orderBossProduct) {
		this.orderBossProduct = orderBossProduct;
	}
}
