/*
 * Reads serving-cell identifiers from TelephonyManager and returns each one as text, or "N/A" when
 * it can't be read. Each getter queries the platform again, so several calls may see different
 * cells.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

/**
 * 小区信息工具类，取不到的值为"N/A"
 */
public class CellUtil {

	/**
	 * Exceptions, such as a missing location permission, yield null, which the instanceof checks
	 * below turn into "N/A".
	 */
	private static CellLocation getCellLocation(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getCellLocation();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the first LTE cell that the device is registered on; unregistered neighbour cells
	 * are skipped.
	 */
	private static CellIdentityLte getLteIdentity(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			List<CellInfo> infos = tm.getAllCellInfo();
			if (infos != null) {
				for (CellInfo info : infos) {
					if (info instanceof CellInfoLte && info.isRegistered()) {
						return ((CellInfoLte) info).getCellIdentity();
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The platform reports unknown identifiers as Integer.MAX_VALUE, and negatives are treated as
	 * unknown too.
	 */
	private static String valid(int value) {
		return (value == Integer.MAX_VALUE || value < 0) ? "N/A" : String.valueOf(value);
	}

	/**
	 * CDMA基站号
	 */
	public static String getBID(Context context) {
		CellLocation location = getCellLocation(context);
		// Only a CDMA location has a base station ID; a GSM location or null gives "N/A".
		if (location instanceof CdmaCellLocation) {
			return valid(((CdmaCellLocation) location).getBaseStationId());
		}
		return "N/A";
	}

	/**
	 * GSM/WCDMA小区号
	 */
	public static String getCid(Context context) {
		CellLocation location = getCellLocation(context);
		if (location instanceof GsmCellLocation) {
			return valid(((GsmCellLocation) location).getCid());
		}
		return "N/A";
	}

	/**
	 * 位置区码
	 */
	public static String getLac(Context context) {
		CellLocation location = getCellLocation(context);
		if (location instanceof GsmCellLocation) {
			return valid(((GsmCellLocation) location).getLac());
		}
		return "N/A";
	}

	/**
	 * LTE小区标识
	 */
	public static String getCi(Context context) {
		// All LTE getters share getLteIdentity(), so no registered LTE cell gives "N/A" for each.
		CellIdentityLte identity = getLteIdentity(context);
		return identity == null ? "N/A" : valid(identity.getCi());
	}

	/**
	 * LTE物理小区号
	 */
	public static String getPci(Context context) {
		CellIdentityLte identity = getLteIdentity(context);
		return identity == null ? "N/A" : valid(identity.getPci());
	}

	/**
	 * LTE跟踪区码
	 */
	public static String getTac(Context context) {
		CellIdentityLte identity = getLteIdentity(context);
		return identity == null ? "N/A" : valid(identity.getTac());
	}
}
