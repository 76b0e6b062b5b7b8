/*
 * Keeps the latest cellular signal as an int dBm value in nwSignal, which a PhoneStateListener
 * updates. getSignal returns the Wi-Fi RSSI instead when the current network is WIFI. nwSignal
 * stays 0 until the first update. On one device model each update leaves it unchanged.
 * removeListener unregisters but keeps its references.
 */
package com.evrerel.monitorlibrary.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

//获取手机信号强度类
public class GetSignal {

	TelephonyManager telephonyManager;
	Context mContext;
	SignalStateListener signalListener;
    private String cdmaDbm = null;
    private int gsmSignal = -100;
    /**
     * Holds plain dBm with no unit suffix. It is read by getNWSignal and getSignal.
     */
    int nwSignal;
    public GetSignal(Context context) {
		this.mContext = context;
        signalListener = new SignalStateListener();
		telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	public int getNWSignal(){
		return nwSignal;
	}
	
	class SignalStateListener extends PhoneStateListener {
		
		@SuppressLint({ "DefaultLocale", "NewApi" })
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
            Class<?> classCNS = null;
            try {
                classCNS = Class.forName(signalStrength.getClass().getName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        	
			cdmaDbm = String.valueOf(signalStrength.getCdmaDbm());
			gsmSignal = signalStrength.getGsmSignalStrength();
			
			LogCat.e("gsmSignal="+gsmSignal);
			
			String phoneModel = Build.MODEL;
	        // On this model no branch runs, so nwSignal keeps its last value.
	        if (phoneModel.contains("SM-G9008V")) {

	        }else{
		        if (UtilsMethod.getConnectedNetworkClass(mContext).equals(
						MyConstants.NETWORK_CLASS_4G) && signalStrength != null) {
					
					if("IM-C001".equals(UtilsMethod.getDeviceType())){
						// For example, an ASU of 15 gives 15*2-113 = -83.
						nwSignal = gsmSignal * 2 - 113;
					}
					//读取信号强度
					else if ("LTE".equals(UtilsMethod.getRadioNetworkType(mContext))) {
						// Reflection is tried only above API 16. On older versions, or when it
						// gives "N/A", nwSignal keeps its earlier value.
						if(Build.VERSION.SDK_INT>16) {
							String dbm = readDbmByMethod(
                            classCNS, null, signalStrength, "getDbm");
							if (!"N/A".equals(dbm))
			            nwSignal = Integer.valueOf(dbm.replace("dBm", "")).intValue();
						}
					}else{
			            // Reads the same ASU again and converts it with 2*ASU-113.
			            gsmSignal = signalStrength.getGsmSignalStrength();
			            nwSignal = gsmSignal * 2 - 113;
					}
					
				}else {
					gsmSignal = signalStrength.getGsmSignalStrength();
		            nwSignal = gsmSignal * 2 - 113;
				}
	        }
		}

		/**
		 * Same as the lookup in GetMobileSignal: "N/A" when the getter is not declared on the
		 * runtime class, the call fails, or the value lies outside -130..-20.
		 */
		private String readDbmByMethod(Class<?> classCNS, Method method,
				SignalStrength signalStrength, String methodName) {
			String result = "N/A";
			try {
				method = classCNS.getDeclaredMethod(methodName);
			} catch (NoSuchMethodException e) {
				return result;
			}
			method.setAccessible(true);
			Object objSignalDbm = null;
			try {
				objSignalDbm = method.invoke(signalStrength, null);
			} catch (Exception e) {
				return result;
			}
			int signalDbm = Integer.valueOf(objSignalDbm.toString()).intValue();
			result = String.valueOf(signalDbm) + "dBm";

			if(signalDbm>-20 || signalDbm<-130)
			result = "N/A";
			return result;
		}
	}
	
	public String getSignal()
	{

		String NWSignal = null;

		// The choice of Wi-Fi or cellular is made again on every call, so the result follows the
		// current network.
		if (UtilsMethod.getcurrentNetwork(mContext).equals("WIFI")) {
			NWSignal = getWifiSignal();
		} else {
			
			// Gives a bare number such as "-83", or "0" before any update.
			NWSignal = nwSignal+"";
		}

		return NWSignal;
	}

	//获取WIFI信号强度
	public String getWifiSignal() {
		// Stays "N/A" with no connection info, when the connected class is not WIFI, or when the
		// RSSI is outside -130..0, both ends excluded.
		String mWifiRssi = "N/A";
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null) {
			// 获得信号强度值
			int rssi = info.getRssi();
			String netWorkName = UtilsMethod.getConnectedNetworkClass(mContext);
			if (netWorkName.equals("WIFI")) {
				if((rssi>-130 && rssi<0))
				mWifiRssi = String.valueOf(rssi);
			} else {
				mWifiRssi = "N/A";
			}
		}
		return mWifiRssi;
	}
	
	public void removeListener() {
		// Stops updates only. The fields stay set, so getSignal keeps returning the last value.
		telephonyManager.listen(signalListener, 0);
	}
}
