/*
 * Reports operator, network, SIM and subscriber details for one SIM card, chosen by the phone id
 * given at construction. Every getter calls CoolpadDevice.isCoolpadDevice each time. That check
 * probes once and then reuses its cached answer, so all getters of an instance take the same
 * branch. Instances come from CoolpadDevice.getSubscriberInfo for phone 1 and from
 * getDualSubscriberInfo for a chosen card.
 */
package com.zenlalio.android.tracker;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenlalio.android.telephony.CPTelephonyManager;

public class CoolpadSubscriberInfo {
	/**
	 * Set only by the constructor. The shown callers pass CoolpadDevice.PHONEID_ONE (1) or
	 * PHONEID_TWO (2).
	 */
	private int mPhoneId = 0;

	private TelephonyManager mTelephonyManager;

	/**
	 * The context is used only to fetch the telephony service and is not stored, so the fallback
	 * branches reuse this one TelephonyManager.
	 */
	public CoolpadSubscriberInfo(Context context, int phoneId) {
		this.mPhoneId = phoneId;
		this.mTelephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
	}

	public String getNetworkOperator() {
		String str;
		// Each getter uses the dual-card API keyed by mPhoneId on Coolpad devices. Otherwise it
		// uses TelephonyManager, which ignores mPhoneId.
		if (CoolpadDevice.isCoolpadDevice())
			str = CPTelephonyManager.getDefault().getDualNetworkOperator(
					this.mPhoneId);
		else
			str = this.mTelephonyManager.getNetworkOperator();
		return str;
	}

	public String getNetworkOperatorName() {
		String str;
		if (CoolpadDevice.isCoolpadDevice())
			str = CPTelephonyManager.getDefault().getDualNetworkOperatorName(
					this.mPhoneId);
		else
			str = this.mTelephonyManager.getNetworkOperatorName();
		return str;
	}

	/**
	 * The int comes back unchanged from whichever API answers, and no mapping to a name happens
	 * here.
	 */
	public int getNetworkType() {
		int i;
		if (CoolpadDevice.isCoolpadDevice())
			i = CPTelephonyManager.getDefault().getDualNetworkType(
					this.mPhoneId);
		else
			i = this.mTelephonyManager.getNetworkType();
		return i;
	}

	public String getNetworkTypeName() {
		String str;
		if (CoolpadDevice.isCoolpadDevice())
			str = CPTelephonyManager.getDefault().getDualNetworkTypeName(
					this.mPhoneId);
		else
			str = this.mTelephonyManager.getNetworkTypeName();
		return str;
	}

	/**
	 * The fallback uses getCurrentPhoneType, while the Coolpad branch asks getDualPhoneType for
	 * the card in mPhoneId.
	 */
	public int getPhoneType() {
		int i;
		if (CoolpadDevice.isCoolpadDevice())
			i = CPTelephonyManager.getDefault().getDualPhoneType(
					this.mPhoneId);
		else
			i = this.mTelephonyManager.getCurrentPhoneType();
		return i;
	}

	public String getSimOperator() {
		String str;
		if (CoolpadDevice.isCoolpadDevice())
			str = CPTelephonyManager.getDefault().getDualSimOperator(
					this.mPhoneId);
		else
			str = this.mTelephonyManager.getSimOperator();
		return str;
	}

	public String getSimOperatorName() {
		String str;
		if (CoolpadDevice.isCoolpadDevice())
			str = CPTelephonyManager.getDefault().getDualSimOperatorName(
					this.mPhoneId);
		else
			str = this.mTelephonyManager.getSimOperatorName();
		return str;
	}

	public int getSimState() {
		int i;
		if (CoolpadDevice.isCoolpadDevice())
			i = CPTelephonyManager.getDefault().getDualSimState(
					this.mPhoneId);
		else
			i = this.mTelephonyManager.getSimState();
		return i;
	}

	public String getSubscriberId() {
		String str;
		if (CoolpadDevice.isCoolpadDevice())
			str = CPTelephonyManager.getDefault().getDualSubscriberId(
					this.mPhoneId);
		else
			str = this.mTelephonyManager.getSubscriberId();
		return str;
	}

	public int getSubscriptionType(Context context) {
		// This always returns -1, and context is not used.
		return -1;
	}
}
