/*
 * Keeps one shared snapshot of the environment: cell, SIM, signal, test-component and third-party
 * user details, plus device, network and location data. The single instance is created when the
 * class loads. Getters hand out the same mutable sub-objects, so callers update fields in place,
 * for example getCellInfo().setLac(...). Device and network info stay null until set, while the
 * location is never null. The string holders start at "N/A", except OtsInfo, which starts empty.
 */
package com.chinamobile.ots.monitor.environment;

import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.gps.LocationData;

/**
 * 环境信息（单例），由EnvironmentMonitorManager定时采样更新
 * */
public class EnvironmentInfo {

	/**
	 * Created eagerly at class load, so getInstance needs no check and always returns this object.
	 */
	private static EnvironmentInfo instance = new EnvironmentInfo();

	/**
	 * These five holders have no setters here and are never replaced; callers change them through
	 * their own setters.
	 */
	private CellInfo cellInfo = new CellInfo();
	private SimInfo simInfo = new SimInfo();
	private SignalInfo signalInfo = new SignalInfo();
	private OtsInfo otsInfo = new OtsInfo();
	private ThirdPartUserInfo thirdPartUserInfo = new ThirdPartUserInfo();
	/**
	 * Null until setDeviceInfo is called, and that setter also accepts null, so readers must
	 * check.
	 */
	private DeviceBean deviceInfo = null;
	private NetworkStandbyUtil.NetworkInfo networkInfo = null;
	private LocationData locationData = new LocationData();

	/**
	 * Private, so the object from getInstance is the only one.
	 */
	private EnvironmentInfo() {
	}

	public static EnvironmentInfo getInstance() {
		return instance;
	}

	public CellInfo getCellInfo() {
		return cellInfo;
	}

	public SimInfo getSimInfo() {
		return simInfo;
	}

	public SignalInfo getSignalInfo() {
		return signalInfo;
	}

	public OtsInfo getOtsInfo() {
		return otsInfo;
	}

	public ThirdPartUserInfo getThirdPartUserInfo() {
		return thirdPartUserInfo;
	}

	public DeviceBean getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceBean deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	/**
	 * 不为null，未定位时经纬度为0
	 */
	public LocationData getLocationData() {
		return locationData;
	}

	public void setLocationData(LocationData locationData) {
		// A null argument is ignored, which keeps getLocationData from ever returning null.
		if (locationData != null)
			this.locationData = locationData;
	}

	public NetworkStandbyUtil.NetworkInfo getNetworkInfo() {
		return networkInfo;
	}

	public void setNetworkInfo(NetworkStandbyUtil.NetworkInfo networkInfo) {
		// Unlike setLocationData, this accepts null and so can clear the value.
		this.networkInfo = networkInfo;
	}

	/**
	 * 小区信息
	 * */
	public static class CellInfo {
		/**
		 * "N/A" marks a value never set. EnginReportStringUtil.na_Unknown2Line turns it into "--"
		 * in report text.
		 */
		private String bid = "N/A";
		private String ci = "N/A";
		private String cid = "N/A";
		private String lac = "N/A";
		private String pci = "N/A";
		private String tac = "N/A";

		public String getBid() {
			return bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public String getCi() {
			return ci;
		}

		public void setCi(String ci) {
			this.ci = ci;
		}

		public String getCid() {
			return cid;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}

		public String getLac() {
			return lac;
		}

		public void setLac(String lac) {
			this.lac = lac;
		}

		public String getPci() {
			return pci;
		}

		public void setPci(String pci) {
			this.pci = pci;
		}

		public String getTac() {
			return tac;
		}

		public void setTac(String tac) {
			this.tac = tac;
		}
	}

	/**
	 * SIM卡信息
	 * */
	public static class SimInfo {
		private String phoneNum = "N/A";
		private String areaCode = "N/A";
		private String imsi = "N/A";

		public String getPhoneNum() {
			return phoneNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public String getAreaCode() {
			return areaCode;
		}

		public void setAreaCode(String areaCode) {
			this.areaCode = areaCode;
		}

		public String getImsi() {
			return imsi;
		}

		public void setImsi(String imsi) {
			this.imsi = imsi;
		}
	}

	/**
	 * 信号信息
	 * */
	public static class SignalInfo {
		/**
		 * Signal values are held as strings, so numbers and the "N/A" placeholder share one field,
		 * and no unit or range is enforced here.
		 */
		private String cdmaRSSI = "N/A";
		private String gsmRSSI = "N/A";
		private String lteRSRP = "N/A";
		private String lteSINR = "N/A";

		public String getCdmaRSSI() {
			return cdmaRSSI;
		}

		public void setCdmaRSSI(String cdmaRSSI) {
			this.cdmaRSSI = cdmaRSSI;
		}

		public String getGsmRSSI() {
			return gsmRSSI;
		}

		public void setGsmRSSI(String gsmRSSI) {
			this.gsmRSSI = gsmRSSI;
		}

		public String getLteRSRP() {
			return lteRSRP;
		}

		public void setLteRSRP(String lteRSRP) {
			this.lteRSRP = lteRSRP;
		}

		public String getLteSINR() {
			return lteSINR;
		}

		public void setLteSINR(String lteSINR) {
			this.lteSINR = lteSINR;
		}
	}

	/**
	 * 测试组件信息
	 * */
	public static class OtsInfo {
		/**
		 * Empty defaults, unlike the "N/A" of the other holders. na_Unknown2Line also maps an
		 * empty string to "--".
		 */
		private String otsPackageName = "";
		private String otsVersion = "";
		private String otsRevision = "";

		public String getOtsPackageName() {
			return otsPackageName;
		}

		public void setOtsPackageName(String otsPackageName) {
			this.otsPackageName = otsPackageName;
		}

		public String getOtsVersion() {
			return otsVersion;
		}

		public void setOtsVersion(String otsVersion) {
			this.otsVersion = otsVersion;
		}

		public String getOtsRevision() {
			return otsRevision;
		}

		public void setOtsRevision(String otsRevision) {
			this.otsRevision = otsRevision;
		}
	}

	/**
	 * 第三方应用传入的用户信息
	 * */
	public static class ThirdPartUserInfo {
		/**
		 * These setters store any value as given, null included, replacing the "N/A" default.
		 */
		private String phoneNum = "N/A";
		private String province = "N/A";
		private String district = "N/A";
		private String description = "N/A";
		private String userRole = "N/A";

		public String getPhoneNum() {
			return phoneNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getDistrict() {
			return district;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getUserRole() {
			return userRole;
		}

		public void setUserRole(String userRole) {
			this.userRole = userRole;
		}
	}
}
