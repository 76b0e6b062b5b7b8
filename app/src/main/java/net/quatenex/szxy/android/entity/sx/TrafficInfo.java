/*
 * Serializable counters with plain int fields: two SMS counts and two family-phone time values,
 * plus a date description. Each field defaults to 0, or null for the string, until set.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;

public class TrafficInfo implements Serializable {
	private static final long serialVersionUID = 6049787452359281383L;

	private String dateDescription;
	private int messageTypeSmsCount;
	private int stakeoutSmsCount;
	private int totalFamilyPhoneTime;

	private int useredFamilyPhoneTime;

	public int getMessageTypeSmsCount() {
		return messageTypeSmsCount;
	}

	public void setMessageTypeSmsCount(int messageTypeSmsCount) {
		this.messageTypeSmsCount = messageTypeSmsCount;
	}

	public int getStakeoutSmsCount() {
		return stakeoutSmsCount;
	}

	public void setStakeoutSmsCount(int stakeoutSmsCount) {
		this.stakeoutSmsCount = stakeoutSmsCount;
	}

	public int getTotalFamilyPhoneTime() {
		return totalFamilyPhoneTime;
	}

	/**
	 * Any int is accepted, negatives included.
	 */
	public void setTotalFamilyPhoneTime(int totalFamilyPhoneTime) {
		this.totalFamilyPhoneTime = totalFamilyPhoneTime;
	}

	public int getUseredFamilyPhoneTime() {
		return useredFamilyPhoneTime;
	}

	/**
	 * The setter does not tie useredFamilyPhoneTime to totalFamilyPhoneTime, so the stored value
	 * may exceed the total.
	 */
	public void setUseredFamilyPhoneTime(int useredFamilyPhoneTime) {
		this.useredFamilyPhoneTime = useredFamilyPhoneTime;
	}
}
