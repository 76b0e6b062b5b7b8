/*
 * Registers a listener for signal-strength updates as soon as it is built, and on each update
 * turns the SignalStrength into a dBm string that it hands to the SignalInterface callback. The
 * device model, carrier and network type choose the formula. Readings outside -130..-20 dBm become
 * "N/A". Hidden getters (getLteDbm, getDbm) are read by reflection from the runtime class.
 * removeListener unregisters the listener and drops every reference, so an instance is used once.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

//手机信号强度获取类
public class GetMobileSignal {
	/**
	 * Set in the constructor and nulled by removeListener.
	 */
	private TelephonyManager telephonyManager;
	private Context mContext;
	/**
	 * Written by the inner listener on each update, so they always hold the latest raw readings.
	 */
	String cdmaDbm= null;
	int gsmSignal=-100;

	public GetMobileSignal(Context context,SignalInterface callback) {
		this.mContext = context;
		// The listener must exist before listen() is called on the next lines.
		signalListener = new AndroidPhoneStateListener(callback,mContext);//初始化信号强度回调函数
		telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);//注册信号强度监听器
	}
	
	private AndroidPhoneStateListener signalListener;//手机信号强度监听器
	public class AndroidPhoneStateListener extends PhoneStateListener {
		private Context mContext = null;
		private SignalInterface callback = null;
		/**
		 * Hold "无服务" (no service) until the first update replaces them.
		 */
		private String lteSignal = "无服务";
		private String signal = "无服务";
		public AndroidPhoneStateListener(SignalInterface callback,Context mContext){
			this.callback = callback;
			this.mContext = mContext;
		}
	    @Override
	    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
	    	super.onSignalStrengthsChanged(signalStrength);
	    	// After clear() nulls these fields, any update that still arrives is dropped here.
	    	if(null == mContext || null == callback) return;
            Class<?> classCNS = null;   
            try {   
               // Loads the runtime subclass, so reflection can reach getters that are declared
               // only on that subclass.
               classCNS = Class.forName(signalStrength.getClass().getName());   
            } catch (ClassNotFoundException e) {   
                e.printStackTrace();   
            }
        	
    		cdmaDbm = String.valueOf(signalStrength.getCdmaDbm());
    		gsmSignal = signalStrength.getGsmSignalStrength();
    		
    		String phoneModel = Build.MODEL;
    		// lteSignal changes only while the radio type is LTE; otherwise it keeps its earlier
    		// value.
    		if("LTE".equals(UtilsMethod.getRadioNetworkType(mContext))){
    			lteSignal = readDbmByMethod(classCNS, null, signalStrength,
    					"getLteDbm");
    		}
    		// This branch calls onSignal itself, and the code at the end of the method calls it
    		// again, so this model can get two callbacks per update.
    		if("GT-I9508".equals(UtilsMethod.getDeviceType())){
    			// With no service, signal becomes "无服务" and this branch sends no callback of its
    			// own.
    			if(UtilsMethod.getServiceState(mContext).equals("无服务")){
    				signal = "无服务";
    			}else{
	    	        if ("LTE".equals(UtilsMethod.getRadioNetworkType(mContext))) {
	    	        	signal = readDbmByMethod(classCNS, null, signalStrength,
	        					"getLteDbm");
					}else{
						signal = readDbmByMethod(classCNS, null, signalStrength,
	        					"getDbm");
					}
	    	        if(null != callback){
			        	callback.onSignal(signal);
			        }
    			}
    		}else if (phoneModel.contains("HUAWEI P7-L07") || phoneModel.contains("H60-L01")) {
    			
    			//这些机型从SignalStrength.toString()的字段中读取信号值
    			String[] strSplit = signalStrength.toString().split(" ");
    			
    			if("3G".equals(UtilsMethod.getMobileNetworkClass(mContext))){
    				signal = strSplit[3];
    			}else if("LTE".equals(UtilsMethod.getMobileNetworkClass(mContext))){
    				signal = strSplit[1];
    			}else if("2G".equals(UtilsMethod.getMobileNetworkClass(mContext))){
    				signal = strSplit[1];
    			}else{
    				signal = "N/A";
    			}
				
    			
    			signal = signal+"dBm";
    			
    			}else if (phoneModel.contains("HUAWEI D2") || 
    					phoneModel.contains("HONOR H30-L01") ||
    					phoneModel.contains("HONOR H30-L02") ||
    					phoneModel.contains("HUAWEI P6-U06") || 
    					phoneModel.contains("HUAWEI HN3-U01") || 
    					phoneModel.contains("GT-N7108D")||
    					phoneModel.contains("SM-G9009W")||
    					phoneModel.contains("HUAWEI C199")||
    					phoneModel.contains("SM-N9109W")||
    					phoneModel.contains("SM-G9008V")||
    					UtilsMethod.getOperationInfo(mContext).contains("CTCC")||
    					UtilsMethod.isCTRS(mContext)) {
    			
    			
    			if ("LTE".equals(UtilsMethod.getMobileNetworkClass(mContext))) {
					// ASU to dBm: an ASU of 20 gives 20*2-113 = -73, so "-73dBm". An ASU of 99
					// (unknown) gives 85, which fails the range check.
					signal = (gsmSignal * 2 - 113)+"dBm";
					
					// substring strips the three-character "dBm" suffix so the number can be
					// range-checked.
					if(Integer.parseInt(signal.substring(0, signal.length()-3))>-20 || Integer.parseInt(signal.substring(0, signal.length()-3))<-130)
						signal= "N/A";
					
						// If the ASU value fails the check, the reflective getDbm reading is used
						// instead.
						if (signal.equals("N/A")) {
							signal = readDbmByMethod(classCNS, null, signalStrength,
									"getDbm");
						}
    			} else {
					signal = readDbmByMethod(classCNS, null, signalStrength,
									"getDbm");
				}
    			
    			
    		}else {
    			signal = (gsmSignal * 2 - 113)+"dBm";//读取信号强度
    			
    			if(Integer.parseInt(signal.substring(0, signal.length()-3))>-20 || Integer.parseInt(signal.substring(0, signal.length()-3))<-130){
					signal= "N/A";
				}
			}
			
			// On LTE the main callback gets lteSignal, not signal. On SvLTE, signal is also passed
			// through onGsmSignal.
			if("LTE".equals(UtilsMethod.getRadioNetworkType(mContext))){
				if(UtilsMethod.isSvLte(mContext)){
					if(null != callback){
						callback.onGsmSignal(signal);
						callback.onSignal(lteSignal);
					}
				}else{
					if(null != callback)
						callback.onSignal(lteSignal);
				}
			}else{
				if(null != callback)
					callback.onSignal(signal);
			}
    	    
	    }
	    
	    /**
	     * The passed method argument is overwritten. The result is "N/A" if the runtime class
	     * itself does not declare the getter, if the call throws, or if the value lies outside
	     * -130..-20.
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
		
	    /**
	     * Nulls the context and callback so the guard in onSignalStrengthsChanged ignores later
	     * updates. getSignal then returns null.
	     */
	    public void clear(){
	    	callback = null;
	    	mContext = null;
	    	lteSignal = null;
	    	signal = null;
	    }
	    
	    public String getSignal(){
	    	return signal;
	    }
	}
	
	public void removeListener() {
		// A mask of 0 (LISTEN_NONE) unregisters. The fields nulled below mean this can be called
		// only once.
		telephonyManager.listen(signalListener, 0);
		signalListener.clear();
		signalListener = null;
		telephonyManager = null;
		mContext = null;
	}
	
	
}
