/*
 * Carries the texts and int icon value of one plan. They are set once by the twelve-argument
 * constructor and read through two sets of getters. getTitle, getIcon, getName, getIntroduce and
 * getServiceFunction return the same fields as getAppEdtion, getAppIconRes, getAppEdtionDetail,
 * getEdtionDes and getFunctionDetail. orderBossProduct is the only field assigned after
 * construction.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;

/**
 * A plan of the tariff pages (resourse.AppMealResource). Fields not given to the constructor stay
 * null or 0.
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
	/**
	 * The constructor leaves it null, and only setOrderBossProduct assigns it.
	 */
	private String orderBossProduct;
	private String fee;
	private String function;

	public MealInfo() {
	}

	/**
	 * Mind the argument order: function comes before functionDetail, and fee before feeDetail.
	 * Swapping two neighbouring strings still compiles but stores each in the other's field.
	 */
	public MealInfo(int appIconRes, String appEdtion, String appEdtionDetail, String edtionDes, String function,
			String functionDetail, String fee, String feeDetail, String feeSelect1, String feeSelect2,
			String bossProduct1, String bossProduct2) {
		this.appIconRes = appIconRes;
		this.appEdtion = appEdtion;
		this.appEdtionDetail = appEdtionDetail;
		this.edtionDes = edtionDes;
		this.function = function;
		this.functionDetail = functionDetail;
		this.fee = fee;
		this.feeDetail = feeDetail;
		this.feeSelect1 = feeSelect1;
		this.feeSelect2 = feeSelect2;
		this.bossProduct1 = bossProduct1;
		this.bossProduct2 = bossProduct2;
	}

	/** 版本名，详情页标题 */
	public String getTitle() {
		return appEdtion;
	}

	/**
	 * Returns the same int as getAppIconRes.
	 */
	public int getIcon() {
		return appIconRes;
	}

	/** 套餐名 */
	public String getName() {
		return appEdtionDetail;
	}

	/**
	 * Returns the same value as getEdtionDes.
	 */
	public String getIntroduce() {
		return edtionDes;
	}

	public String getServiceFunction() {
		return functionDetail;
	}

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
