/*
 * Turns telephony signal-strength callbacks into per-network reading objects. register() makes a
 * SignalListener with this object as its UpdateSignal target and subscribes it to signal-strength
 * changes. Each setData call then replaces signalMapWrapper with a new SignalMapWrapper built from
 * the filtered readings. The nine getters all read that one shared wrapper: the raw getters use
 * its network map, and the relative and strict ones use its percent map with true or false. If a
 * callback is set, setData gathers all nine results into a SignalTotal and passes it on.
 * unregister() stops listening and drops both the wrapper and the callback.
 */
package com.evrerel.signalinfo.Manager;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.signalInfo.enums.NetworkType;
import com.chinamobile.ots.util.signalInfo.enums.Signal;
import com.chinamobile.ots.util.signalInfo.enums.SignalModel;
import com.chinamobile.ots.util.signalInfo.listeners.SignalListener;
import com.chinamobile.ots.util.signalInfo.listeners.SignalListener.UpdateSignal;
import com.chinamobile.ots.util.signalInfo.manager.SignalChangedCallback;
import com.chinamobile.ots.util.signalInfo.manager.SignalTotal;
import com.chinamobile.ots.util.signalInfo.signals.ISignal;
import com.evrerel.signalinfo.util.SignalArrayWrapper;
import com.evrerel.signalinfo.util.SignalMapWrapper;

import java.util.Map;

/**
 * 此类为最总获取对象
 * **/
public class SignalInfoManager implements UpdateSignal {
	/**
	 * Fetched in the constructor, and again in register() when it is null. unregister() sets it
	 * back to null, and setData hands its current value to each new SignalMapWrapper.
	 */
	private TelephonyManager telephonyManager 	= null;
	private Context context 					= null;
	/**
	 * Non-null only from register() until unregister(). It is the object passed to listen() both
	 * to subscribe and to stop.
	 */
	private SignalListener signalListener 		= null;
	/**
	 * Latest snapshot, replaced by each non-null setData. It is null before the first update and
	 * after unregister(), and then every getter returns an object whose fields are all "N/A".
	 */
	private SignalMapWrapper signalMapWrapper 	= null;
	// 信号监听器
	private SignalChangedCallback signalChangedCallback = null;
	
	/**
	 * Only stores the context and looks up the telephony service; nothing listens until register()
	 * is called.
	 */
	public SignalInfoManager(Context context){
		this.context = context;
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * 获取CDMA信号
	 * @return CDMASignal
	 * **/
	public CDMASignal getCDMASignal(){
		// Starts from the "N/A" defaults, so a call made before any update returns all "N/A".
		CDMASignal cdmaSignal = new CDMASignal();
		if(signalMapWrapper != null){
			// The CDMA entry is cast to ISignal and getSignals() is called on it with no null
			// check, so the map is expected to hold a NetworkType.CDMA entry whenever the wrapper
			// exists.
			ISignal cdmaSignalInfoModel = (ISignal) signalMapWrapper.getNetworkMap().get(NetworkType.CDMA);
			Map<Signal,String> cdmaSignals = cdmaSignalInfoModel.getSignals();
			if(cdmaSignals != null){
				// The raw map is keyed by the SignalModel constants themselves. A constant absent
				// from it makes get return null, which replaces the "N/A" default.
				cdmaSignal.setCDMA_RSSI(cdmaSignals.get(SignalModel.CDMA_RSSI));
				cdmaSignal.setCDMA_ECIO(cdmaSignals.get(SignalModel.CDMA_ECIO));
				cdmaSignal.setEVDO_RSSI(cdmaSignals.get(SignalModel.EVDO_RSSI));
				cdmaSignal.setEVDO_ECIO(cdmaSignals.get(SignalModel.EVDO_ECIO));
				cdmaSignal.setEVDO_SNR(cdmaSignals.get(SignalModel.EVDO_SNR));
			}
		}
		return cdmaSignal;
	}
	
	/**
	 * 获取CDMA信号百分比相对法
	 * @return CDMASignalPrecentRelative
	 * **/
	public CDMASignalPrecentRelative getCDMASignalPrecentRelative(){
		CDMASignalPrecentRelative cdmaSignalPrecentRelative = new CDMASignalPrecentRelative();
		if(signalMapWrapper != null){
			// true selects the relative percent map; the strict getter asks for false instead. The
			// GSM and LTE relative getters make this same call and pick other keys from the
			// result.
			Map<String,String> cdmaPrecentSignals = signalMapWrapper.getPercentSignalMap(true);
			if(cdmaPrecentSignals != null){
				// Percent maps are keyed by each constant's name() text, unlike the raw map, which
				// is keyed by the constants. A missing key stores null.
				cdmaSignalPrecentRelative.setCDMA_RSSI(cdmaPrecentSignals.get(SignalModel.CDMA_RSSI.name()));
				cdmaSignalPrecentRelative.setCDMA_ECIO(cdmaPrecentSignals.get(SignalModel.CDMA_ECIO.name()));
				cdmaSignalPrecentRelative.setEVDO_RSSI(cdmaPrecentSignals.get(SignalModel.EVDO_RSSI.name()));
				cdmaSignalPrecentRelative.setEVDO_ECIO(cdmaPrecentSignals.get(SignalModel.EVDO_ECIO.name()));
				cdmaSignalPrecentRelative.setEVDO_SNR(cdmaPrecentSignals.get(SignalModel.EVDO_SNR.name()));
			}
		}
		return cdmaSignalPrecentRelative;
	}
	
	/**
	 * 获取CDMA信号百分比常规法
	 * @return CDMASignalPrecentStrict
	 * **/
	public CDMASignalPrecentStrict getCDMASignalPrecentStrict(){
		CDMASignalPrecentStrict cdmaSignalPrecentStrict = new CDMASignalPrecentStrict();
		if(signalMapWrapper != null){
			// false selects the strict percent map; otherwise this mirrors
			// getCDMASignalPrecentRelative field for field.
			Map<String,String> cdmaPrecentSignals = signalMapWrapper.getPercentSignalMap(false);
			if(cdmaPrecentSignals != null){
				cdmaSignalPrecentStrict.setCDMA_RSSI(cdmaPrecentSignals.get(SignalModel.CDMA_RSSI.name()));
				cdmaSignalPrecentStrict.setCDMA_ECIO(cdmaPrecentSignals.get(SignalModel.CDMA_ECIO.name()));
				cdmaSignalPrecentStrict.setEVDO_RSSI(cdmaPrecentSignals.get(SignalModel.EVDO_RSSI.name()));
				cdmaSignalPrecentStrict.setEVDO_ECIO(cdmaPrecentSignals.get(SignalModel.EVDO_ECIO.name()));
				cdmaSignalPrecentStrict.setEVDO_SNR(cdmaPrecentSignals.get(SignalModel.EVDO_SNR.name()));
			}
		}
		return cdmaSignalPrecentStrict;
	}
	
	/**
	 * 获取GSM信号
	 * @return GSMSignal
	 * **/
	public GSMSignal getGSMSignal(){
		GSMSignal gsmSignal = new GSMSignal();
		if(signalMapWrapper != null){
			// Same lookup as getCDMASignal, but on the NetworkType.GSM entry, which is likewise
			// dereferenced without a null check.
			ISignal gsmModel = (ISignal) signalMapWrapper.getNetworkMap().get(NetworkType.GSM);
			Map<Signal,String> gsmSignals = gsmModel.getSignals();
			if(gsmSignals != null){
				gsmSignal.setGSM_SIG_STRENGTH(gsmSignals.get(SignalModel.GSM_SIG_STRENGTH));
				gsmSignal.setGSM_BIT_ERROR(gsmSignals.get(SignalModel.GSM_BIT_ERROR));
				gsmSignal.setGSM_RSSI(gsmSignals.get(SignalModel.GSM_RSSI));
				gsmSignal.setGSM_ECIO(gsmSignals.get(SignalModel.GSM_ECIO));
			}
		}
		return gsmSignal;
	}
	
	/**
	 * 获取GSM信号百分比相对法
	 * @return GSMSignalPrecentRelative
	 * **/
	public GSMSignalPrecentRelative getGSMSignalPrecentRelative(){
		GSMSignalPrecentRelative gsmSignalPrecentRelative = new GSMSignalPrecentRelative();
		if(signalMapWrapper != null){
			// Reads the same relative map as the CDMA and LTE relative getters, taking only the
			// four GSM keys.
			Map<String,String> gsmPrecentSignals = signalMapWrapper.getPercentSignalMap(true);
			if(gsmPrecentSignals != null){
				String sigStrength = gsmPrecentSignals.get(SignalModel.GSM_SIG_STRENGTH.name());
				gsmSignalPrecentRelative.setGSM_SIG_STRENGTH(gsmPrecentSignals.get(SignalModel.GSM_SIG_STRENGTH.name()));
				gsmSignalPrecentRelative.setGSM_BIT_ERROR(gsmPrecentSignals.get(SignalModel.GSM_BIT_ERROR.name()));
				gsmSignalPrecentRelative.setGSM_RSSI(gsmPrecentSignals.get(SignalModel.GSM_RSSI.name()));
				gsmSignalPrecentRelative.setGSM_ECIO(gsmPrecentSignals.get(SignalModel.GSM_ECIO.name()));
			}
		}
		return gsmSignalPrecentRelative;
	}
	
	/**
	 * 获取GSM信号百分比常规法
	 * @return GSMSignalPrecentStrict
	 * **/
	public GSMSignalPrecentStrict getGSMSignalPrecentStrict(){
		GSMSignalPrecentStrict gsmSignalPrecentStrict = new GSMSignalPrecentStrict();
		if(signalMapWrapper != null){
			// Strict counterpart: it passes false and copies the same four keys.
			Map<String,String> gsmPrecentSignals = signalMapWrapper.getPercentSignalMap(false);
			if(gsmPrecentSignals != null){
				gsmSignalPrecentStrict.setGSM_SIG_STRENGTH(gsmPrecentSignals.get(SignalModel.GSM_SIG_STRENGTH.name()));
				gsmSignalPrecentStrict.setGSM_BIT_ERROR(gsmPrecentSignals.get(SignalModel.GSM_BIT_ERROR.name()));
				gsmSignalPrecentStrict.setGSM_RSSI(gsmPrecentSignals.get(SignalModel.GSM_RSSI.name()));
				gsmSignalPrecentStrict.setGSM_ECIO(gsmPrecentSignals.get(SignalModel.GSM_ECIO.name()));
			}
		}
		return gsmSignalPrecentStrict;
	}
	
	
	/**
	 * 获取LTE信号
	 * @return LTESignal
	 * **/
	public LTESignal getLTESignal(){
		LTESignal lteSignal = new LTESignal();
		if(signalMapWrapper != null){
			// Uses the NetworkType.LTE entry of the network map. Unlike in the CDMA and GSM
			// getters, SNR is filtered before it is stored.
			ISignal lteModel = (ISignal) signalMapWrapper.getNetworkMap().get(NetworkType.LTE);
			Map<Signal,String> lteSignals = lteModel.getSignals();
			if(lteSignals != null){
				lteSignal.setLTE_SIG_STRENGTH(lteSignals.get(SignalModel.LTE_SIG_STRENGTH));
				lteSignal.setLTE_RSRP(lteSignals.get(SignalModel.LTE_RSRP));
				lteSignal.setLTE_RSRQ(lteSignals.get(SignalModel.LTE_RSRQ));
				//SNR在-10到-7之间时视为数据未获得，展示为"N/A"
				String lteSNRStr = "N/A";
				// The comparison ignores case, so "n/a" is skipped too. A null reading passes this
				// test, but then parseInt(null) throws NumberFormatException and the empty catch
				// leaves "N/A".
				if(!"N/A".equalsIgnoreCase(lteSignals.get(SignalModel.LTE_SNR))){
					try{
						// Both bounds are inclusive: "-10" and "-7" become "N/A", while "-11" and
						// "-6" are kept. For example, "-8" parses to -8 and gives "N/A", and "12"
						// is stored as "12". A decimal such as "3.5" fails parseInt and also ends
						// as "N/A".
						if(Integer.parseInt(lteSignals.get(SignalModel.LTE_SNR)) >= -10 && Integer.parseInt(lteSignals.get(SignalModel.LTE_SNR)) <= -7){
							lteSNRStr = "N/A";
						}else{
							lteSNRStr = lteSignals.get(SignalModel.LTE_SNR);
						}
					}catch(NumberFormatException e){
						
					}
				}
				// Only SNR goes through the filter; CQI and RSSI below are copied raw, null
				// included.
				lteSignal.setLTE_SNR(lteSNRStr);
				lteSignal.setLTE_CQI(lteSignals.get(SignalModel.LTE_CQI));
				lteSignal.setLTE_RSSI(lteSignals.get(SignalModel.LTE_RSSI));
			}
		}
		return lteSignal;
	}
	
	/**
	 * 获取LTE信号百分比相对法
	 * @return LTESignalPrecentRelative
	 * **/
	public LTESignalPrecentRelative getLTESignalPrecentRelative(){
		LTESignalPrecentRelative lteSignalPrecentRelative = new LTESignalPrecentRelative();
		if(signalMapWrapper != null){
			// Relative counterpart of getLTESignal: getPercentSignalMap(true), read by the six LTE
			// constant names.
			Map<String,String> ltePrecentSignals = signalMapWrapper.getPercentSignalMap(true);
			if(ltePrecentSignals != null){
				lteSignalPrecentRelative.setLTE_SIG_STRENGTH(ltePrecentSignals.get(SignalModel.LTE_SIG_STRENGTH.name()));
				lteSignalPrecentRelative.setLTE_RSRP(ltePrecentSignals.get(SignalModel.LTE_RSRP.name()));
				lteSignalPrecentRelative.setLTE_RSRQ(ltePrecentSignals.get(SignalModel.LTE_RSRQ.name()));
				
				// The SNR range filter of getLTESignal is not applied here; SNR is copied from the
				// percent map like the other keys.
				lteSignalPrecentRelative.setLTE_SNR(ltePrecentSignals.get(SignalModel.LTE_SNR.name()));
				lteSignalPrecentRelative.setLTE_CQI(ltePrecentSignals.get(SignalModel.LTE_CQI.name()));
				lteSignalPrecentRelative.setLTE_RSSI(ltePrecentSignals.get(SignalModel.LTE_RSSI.name()));
			}
		}
		return lteSignalPrecentRelative;
	}
	
	/**
	 * 获取LTE信号百分比常规法
	 * @return LTESignalPrecentStrict
	 * **/
	public LTESignalPrecentStrict getLTESignalPrecentStrict(){
		LTESignalPrecentStrict lteSignalPrecentStrict = new LTESignalPrecentStrict();
		if(signalMapWrapper != null){
			// Strict counterpart, reading getPercentSignalMap(false) with the same six keys.
			Map<String,String> ltePrecentSignals = signalMapWrapper.getPercentSignalMap(false);
			if(ltePrecentSignals != null){
				lteSignalPrecentStrict.setLTE_SIG_STRENGTH(ltePrecentSignals.get(SignalModel.LTE_SIG_STRENGTH.name()));
				lteSignalPrecentStrict.setLTE_RSRP(ltePrecentSignals.get(SignalModel.LTE_RSRP.name()));
				lteSignalPrecentStrict.setLTE_RSRQ(ltePrecentSignals.get(SignalModel.LTE_RSRQ.name()));
				
				lteSignalPrecentStrict.setLTE_SNR(ltePrecentSignals.get(SignalModel.LTE_SNR.name()));
				lteSignalPrecentStrict.setLTE_CQI(ltePrecentSignals.get(SignalModel.LTE_CQI.name()));
				lteSignalPrecentStrict.setLTE_RSSI(ltePrecentSignals.get(SignalModel.LTE_RSSI.name()));
			}
		}
		return lteSignalPrecentStrict;
	}

	/**
	 * 注册
	 * **/
	public void register(){
		// Each call builds a new listener bound to this object, which is how setData receives
		// updates. The field keeps only the newest listener.
		signalListener = new SignalListener(this, context);
		// Needs the telephonyManager from the constructor. After unregister it is null, so it is
		// looked up again here.
		if(telephonyManager == null){
			telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		// Subscribes only to signal-strength changes; no other phone-state events are requested.
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// Runs after subscribing; unregister() undoes it with SignalModel.clear().
		SignalModel.init();
	}
	
	/**取消注册**/
	public void unregister(){
		// Unsubscribes with LISTEN_NONE only when both a manager and a listener exist. A call
		// before register(), or a second call, skips this block but still runs the resets below.
		if(telephonyManager != null && signalListener != null){
			telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
			signalListener = null;
			telephonyManager = null;
		}
		// With the wrapper dropped, later getter calls return all-"N/A" objects. With the callback
		// dropped, a late setData builds a wrapper but notifies nobody.
		signalMapWrapper = null;
		signalChangedCallback = null;
		SignalModel.clear();
	}
	
	// 当信号变化回调
	@Override
	public void setData(SignalArrayWrapper signalArrayWrapper) {
		// A null argument is ignored and the previous snapshot stays in place.
		if(signalArrayWrapper != null){
			// Assigned before the getters below run, because they all read this field rather than
			// a local.
			signalMapWrapper = new SignalMapWrapper(signalArrayWrapper.getFilteredArray(),telephonyManager);
			// The wrapper is replaced even when no callback is set, so the pull-style getters stay
			// current without one.
			if(signalChangedCallback != null){
				// Each getter builds a new object from the same wrapper, so all nine parts come
				// from one update. The percent map is requested six times, three with true and
				// three with false.
				SignalTotal signalTotal = new SignalTotal();
				signalTotal.setCDMASignal(getCDMASignal());
				signalTotal.setCDMASignalPrecentRelative(getCDMASignalPrecentRelative());
				signalTotal.setCDMASignalPrecentStrict(getCDMASignalPrecentStrict());
				signalTotal.setGSMSignal(getGSMSignal());
				signalTotal.setGSMSignalPrecentRelativel(getGSMSignalPrecentRelative());
				signalTotal.setGSMSignalPrecentStrict(getGSMSignalPrecentStrict());
				signalTotal.setLTESignal(getLTESignal());
				signalTotal.setLTESignalPrecentRelative(getLTESignalPrecentRelative());
				signalTotal.setLTESignalPrecentStrict(getLTESignalPrecentStrict());
				// Called synchronously inside setData, so it runs on the same thread that
				// delivered the update.
				signalChangedCallback.onSignalChanged(signalTotal);
			}
		}
	}
	
	// 本类不处理特殊信号值
	@Override
	public void setSpecData(String data) {
	}
	
	/**设置信号监听器**/
	public void setSignalChandedListener(SignalChangedCallback signalChangedCallback){
		// Only one callback is kept: a new one replaces the old, and null stops notifications.
		// unregister() also clears it, so it must be set again after re-registering.
		this.signalChangedCallback = signalChangedCallback;
	}
}
