/*
 * Holds a list of coupon records, each a serializable set of numeric fields with no behavior.
 */
package com.obbelix.live.ui.model;

import com.obbelix.common.model.BBObject;

import java.io.Serializable;
import java.util.List;

public class CardCouponsBean extends BBObject {
	private static final long serialVersionUID = -8884022460069245396L;
	private List<CardCouponBean> list;

	/**
	 * TYPE_SCORE and TYPE_FREE are the two named codes this class defines; nothing here checks the
	 * type field against them.
	 */
	public static class CardCouponBean implements Serializable {
		public final static int TYPE_SCORE = 1;// 积分
		public final static int TYPE_FREE = 2;// 免费

		private static final long serialVersionUID = 568932707496498695L;

		private int amount;
		private long createTime;
		private long effectBeginTime;
		private long effectEndTime;
		private int id;
		private long lastUpdateTime;
		private int maxUsableSecNum;
		private int status;
		private int type;
		private int uid;
	}

}
