/*
 * Caches one DeviceBean in a lazily created singleton. getDeviceBean reads device identifiers
 * through DeviceInfoUtil on first use and returns the cached bean after that, while initDeviceBean
 * always reads again and replaces the cache. Both are synchronized, so concurrent first calls do
 * not read twice.
 */
package com.chinamobile.ots.device;

import android.content.Context;

import com.chinamobile.ots.util.common.DeviceInfoUtil;

/**
 * 设备信息管理（单例）
 */
public class DeviceInfoManager {

	private static DeviceInfoManager instance = null;

	private DeviceBean deviceBean = null;

	private DeviceInfoManager() {
	}

	public static synchronized DeviceInfoManager getInstance() {
		if (instance == null) {
			instance = new DeviceInfoManager();
		}
		return instance;
	}

	/**
	 * 重新读取设备信息
	 */
	public synchronized DeviceBean initDeviceBean(Context context) {
		// Only IMEI, model and MAC are filled in, so the RAM, battery and CPU fields stay N/A.
		DeviceBean bean = new DeviceBean();
		bean.setImei(DeviceInfoUtil.getIMEI(context));
		bean.setModel(DeviceInfoUtil.getDeviceModel());
		bean.setMac(DeviceInfoUtil.getMacAddress(context));
		deviceBean = bean;
		return deviceBean;
	}

	/**
	 * 未初始化时先初始化
	 */
	public synchronized DeviceBean getDeviceBean(Context context) {
		if (deviceBean == null) {
			return initDeviceBean(context);
		}
		return deviceBean;
	}
}
