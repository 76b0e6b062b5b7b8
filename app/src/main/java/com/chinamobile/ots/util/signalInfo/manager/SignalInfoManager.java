/*
 * Keeps the latest CDMA, GSM and LTE readings in one shared instance and turns them into typed
 * beans on request. After init supplies a Context, register attaches either the vendor listener or
 * a TelephonyManager listener, and each is given this instance as its update target. Updates
 * arrive through the two UpdateSignal methods. setData rebuilds the SignalMapWrapper that every
 * getter reads, and setSpecData stores the two special strings that the GSM and LTE getters use in
 * place of parsed values. After either update, if a callback is set, all nine getters run in turn
 * and their beans reach the callback together in one SignalTotal.
 */
package com.chinamobile.ots.util.signalInfo.manager;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.common.NetworkUtil;
import com.evrerel.signalinfo.Manager.CDMASignal;
import com.evrerel.signalinfo.Manager.CDMASignalPrecentRelative;
import com.evrerel.signalinfo.Manager.CDMASignalPrecentStrict;
import com.evrerel.signalinfo.Manager.GSMSignal;
import com.evrerel.signalinfo.Manager.GSMSignalPrecentRelative;
import com.evrerel.signalinfo.Manager.GSMSignalPrecentStrict;
import com.evrerel.signalinfo.Manager.LTESignal;
import com.evrerel.signalinfo.Manager.LTESignalPrecentRelative;
import com.evrerel.signalinfo.Manager.LTESignalPrecentStrict;
import com.chinamobile.ots.util.signalInfo.enums.NetworkType;
import com.chinamobile.ots.util.signalInfo.enums.Signal;
import com.chinamobile.ots.util.signalInfo.listeners.CoolPadSignalListener;
import com.chinamobile.ots.util.signalInfo.listeners.SignalListener;
import com.chinamobile.ots.util.signalInfo.signals.ISignal;
import com.evrerel.signalinfo.util.SignalArrayWrapper;
import com.evrerel.signalinfo.util.SignalMapWrapper;
import com.zenlalio.android.tracker.CoolpadDevice;

import java.util.Map;

/**
 * Process-wide holder of the latest signal readings. init(Context) must run before register(), or
 * context and tm are still null.
 */
public class SignalInfoManager implements SignalListener.UpdateSignal {

    /**
     * Created on the first getInstance call and kept for the life of the process, so listeners,
     * readings and the callback are shared by every caller.
     */
    private static SignalInfoManager instance = null;

    /**
     * Set by init. It is used to build listeners in register, and getGSMSignal and getLTESignal
     * pass it to NetworkUtil while map is null.
     */
    private Context context = null;

    /**
     * Obtained in init; it is used for the listen calls and passed into each new SignalMapWrapper.
     */
    private TelephonyManager tm = null;

    private SignalListener listener = null;

    /**
     * Null until the first setData with a non-null array, and only replaced after that, so once
     * set the getters stay on their full-reading branch for good.
     */
    private SignalMapWrapper map = null;

    /**
     * Holds one receiver only, so setting it again replaces the previous one; while it is null the
     * two update methods store data without building a snapshot.
     */
    private SignalChangedCallback callback = null;

    private CoolPadSignalListener coolpadListener = null;

    // to record special value
    private String lteSignal = "N/A";

    /**
     * Both hold the latest halves from setSpecData. "N/A" means there is no special reading.
     */
    private String gsmSignal = "N/A";

    private SignalInfoManager() {
    }

    /**
     * The null check outside the lock skips synchronization once the instance exists. The second
     * check inside stops two threads that both saw null from each creating one.
     */
    public static SignalInfoManager getInstance() {
        if (instance == null) {
            synchronized (SignalInfoManager.class) {
                if (instance == null) {
                    instance = new SignalInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Can be called again; later register and unregister calls use the new context and the
     * TelephonyManager taken from it.
     */
    public void init(Context context) {
        this.context = context;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Coolpad devices use the vendor listener instead of TelephonyManager. unregister repeats the
     * same check, so the two paths must stay in step. Each call overwrites the listener field, so
     * only the most recent listener can be unregistered.
     */
    public void register() {
        if (CoolpadDevice.isCoolpadDevice()) {
            coolpadListener = new CoolPadSignalListener(context, this);
            coolpadListener.addListener();
        } else {
            listener = new SignalListener(this, context);
            // Only signal-strength events are requested on this path.
            tm.listen(listener, SignalListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * Uses the same device check as register, and the null checks make it a no-op if register
     * never ran. Fields and readings are kept, so the getters still return the last values after
     * unregistering.
     */
    public void unregister() {
        if (CoolpadDevice.isCoolpadDevice()) {
            if (coolpadListener != null) {
                coolpadListener.removeListener();
            }
        } else {
            if (tm != null && listener != null) {
                // LISTEN_NONE cancels every event this listener was subscribed to.
                tm.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * Replaces any earlier callback; passing null turns the snapshots off.
     */
    public void setSignalChandedListener(SignalChangedCallback listener) {
        this.callback = listener;
    }

    /**
     * Returns an empty bean until setData has built the map. The network map must hold an entry
     * for every NetworkType queried here and below.
     */
    public CDMASignal getCDMASignal() {
        CDMASignal data = new CDMASignal();

        if (this.map != null) {
            Map<NetworkType, ISignal> networkMap = this.map.getNetworkMap();
            // The null check below covers only the signals map. A key missing from it makes
            // Map.get return null, so an absent EVDO_SNR, for example, reaches setEVDO_SNR as
            // null.
            Map<Signal, String> valueData = networkMap.get(NetworkType.CDMA).getSignals();
            if (valueData != null) {
                data.setCDMA_RSSI(valueData.get(Signal.CDMA_RSSI));
                data.setCDMA_ECIO(valueData.get(Signal.CDMA_ECIO));

                data.setEVDO_RSSI(valueData.get(Signal.EVDO_RSSI));
                data.setEVDO_ECIO(valueData.get(Signal.EVDO_ECIO));
                data.setEVDO_SNR(valueData.get(Signal.EVDO_SNR));
            }
        }
        return data;
    }

    /**
     * Has two branches. With no map, only GSM_RSSI is filled, from the special value, and every
     * other field keeps the bean's default. With a map, the parsed fields are copied and the
     * special value may replace GSM_RSSI.
     */
    public GSMSignal getGSMSignal() {
        GSMSignal data = new GSMSignal();

        // Before any full reading exists, only the special value is offered. It is reset to "N/A"
        // when no network is in use.
        if (map == null) {
            if (NetworkUtil.getCurrentInUseNetworkType(context).equals("N/A")) {
                // The reset is written to the field, so it also holds for later calls, including
                // those after setData, until setSpecData stores a new value. For example, after
                // setSpecData("-95dBm|-80dBm") GSM_RSSI is "-80dBm", but one call made while no
                // network is in use leaves it "N/A" from then on.
                gsmSignal = "N/A";
            }
            data.setGSM_RSSI(gsmSignal);
        } else {
            Map<NetworkType, ISignal> networkMap = this.map.getNetworkMap();
            Map<Signal, String> valueData = networkMap.get(NetworkType.GSM).getSignals();

            if (valueData != null) {

                data.setGSM_SIG_STRENGTH(valueData.get(Signal.GSM_SIG_STRENGTH));
                data.setGSM_BIT_ERROR(valueData.get(Signal.GSM_BIT_ERROR));
                data.setGSM_RSSI(valueData.get(Signal.GSM_RSSI));
                data.setGSM_ECIO(valueData.get(Signal.GSM_ECIO));

                // A special reading overrides the parsed GSM_RSSI.
                if (!gsmSignal.equalsIgnoreCase("N/A")) {
                    data.setGSM_RSSI(gsmSignal);
                }
            }
        }
        return data;
    }

    /**
     * Mirrors getGSMSignal with LTE_RSRP in the role of GSM_RSSI, and the same lasting reset to
     * "N/A" applies. With no map it returns only the special value, for example "-95dBm" after
     * setSpecData("-95dBm|N/A").
     */
    public LTESignal getLTESignal() {
        LTESignal data = new LTESignal();

        if (map == null) {

            if (NetworkUtil.getCurrentInUseNetworkType(context).equals("N/A")) {
                lteSignal = "N/A";
            }
            data.setLTE_RSRP(lteSignal);
        } else {
            Map<NetworkType, ISignal> networkMap = this.map.getNetworkMap();
            Map<Signal, String> valueData = networkMap.get(NetworkType.LTE).getSignals();
            if (valueData != null) {

                data.setLTE_SIG_STRENGTH(valueData.get(Signal.LTE_SIG_STRENGTH));
                data.setLTE_RSRP(valueData.get(Signal.LTE_RSRP));
                data.setLTE_RSRQ(valueData.get(Signal.LTE_RSRQ));
                data.setLTE_SNR(valueData.get(Signal.LTE_SNR));
                data.setLTE_CQI(valueData.get(Signal.LTE_CQI));
                data.setLTE_RSSI(valueData.get(Signal.LTE_RSSI));

                // A special reading overrides the parsed LTE_RSRP.
                if (!lteSignal.equals("N/A")) {
                    data.setLTE_RSRP(lteSignal);
                }

            }
        }

        return data;
    }

    /**
     * getPercentSignalMap(true) gives the relative percentages and false gives the strict ones.
     * Keys are Signal enum names.
     */
    public CDMASignalPrecentRelative getCDMASignalPrecentRelative() {

        CDMASignalPrecentRelative signal = new CDMASignalPrecentRelative();

        if (this.map != null) {

            // Each getter asks the wrapper for a new percent map, so one snapshot in setData makes
            // six such requests, three relative and three strict.
            Map<String, String> precentSignalMapRelative = this.map.getPercentSignalMap(true);
            if (precentSignalMapRelative != null) {

                // A key missing from the percent map is passed on as null.
                signal.setCDMA_RSSI(precentSignalMapRelative.get(Signal.CDMA_RSSI.name()));
                signal.setCDMA_ECIO(precentSignalMapRelative.get(Signal.CDMA_ECIO.name()));

                signal.setEVDO_RSSI(precentSignalMapRelative.get(Signal.EVDO_RSSI.name()));
                signal.setEVDO_ECIO(precentSignalMapRelative.get(Signal.EVDO_ECIO.name()));
                signal.setEVDO_SNR(precentSignalMapRelative.get(Signal.EVDO_SNR.name()));
            }
        }

        return signal;
    }

    public CDMASignalPrecentStrict getCDMASignalPrecentStrict() {

        CDMASignalPrecentStrict signal = new CDMASignalPrecentStrict();

        if (this.map != null) {
            // Despite the variable's name, the false argument makes this the strict map.
            Map<String, String> precentSignalMapRelative = this.map.getPercentSignalMap(false);
            if (precentSignalMapRelative != null) {
                signal.setCDMA_RSSI(precentSignalMapRelative.get(Signal.CDMA_RSSI.name()));
                signal.setCDMA_ECIO(precentSignalMapRelative.get(Signal.CDMA_ECIO.name()));

                signal.setEVDO_RSSI(precentSignalMapRelative.get(Signal.EVDO_RSSI.name()));
                signal.setEVDO_ECIO(precentSignalMapRelative.get(Signal.EVDO_ECIO.name()));
                signal.setEVDO_SNR(precentSignalMapRelative.get(Signal.EVDO_SNR.name()));
            }
        }

        return signal;
    }

    public GSMSignalPrecentRelative getGSMSignalPrecentRelative() {

        GSMSignalPrecentRelative signal = new GSMSignalPrecentRelative();

        if (this.map != null) {
            Map<String, String> precentSignalMapRelative = this.map.getPercentSignalMap(true);
            if (precentSignalMapRelative != null) {

                signal.setGSM_SIG_STRENGTH(precentSignalMapRelative.get(Signal.GSM_SIG_STRENGTH
                        .name()));
                signal.setGSM_BIT_ERROR(precentSignalMapRelative.get(Signal.GSM_BIT_ERROR.name()));
                signal.setGSM_RSSI(precentSignalMapRelative.get(Signal.GSM_RSSI.name()));
                signal.setGSM_ECIO(precentSignalMapRelative.get(Signal.GSM_ECIO.name()));

            }
        }

        return signal;
    }

    public GSMSignalPrecentStrict getGSMSignalPrecentStrict() {

        GSMSignalPrecentStrict signal = new GSMSignalPrecentStrict();
        if (this.map != null) {

            Map<String, String> precentSignalMapRelative = this.map.getPercentSignalMap(false);
            if (precentSignalMapRelative != null) {

                signal.setGSM_SIG_STRENGTH(precentSignalMapRelative.get(Signal.GSM_SIG_STRENGTH
                        .name()));
                signal.setGSM_BIT_ERROR(precentSignalMapRelative.get(Signal.GSM_BIT_ERROR.name()));
                signal.setGSM_RSSI(precentSignalMapRelative.get(Signal.GSM_RSSI.name()));
                signal.setGSM_ECIO(precentSignalMapRelative.get(Signal.GSM_ECIO.name()));
            }
        }
        return signal;
    }

    public LTESignalPrecentRelative getLTESignalPrecentRelative() {

        LTESignalPrecentRelative signal = new LTESignalPrecentRelative();

        if (this.map != null) {
            Map<String, String> precentSignalMapRelative = this.map.getPercentSignalMap(true);
            if (precentSignalMapRelative != null) {

                signal.setLTE_SIG_STRENGTH(precentSignalMapRelative.get(Signal.LTE_SIG_STRENGTH
                        .name()));
                signal.setLTE_RSRP(precentSignalMapRelative.get(Signal.LTE_RSRP.name()));
                signal.setLTE_RSRQ(precentSignalMapRelative.get(Signal.LTE_RSRQ.name()));
                signal.setLTE_SNR(precentSignalMapRelative.get(Signal.LTE_SNR.name()));
                signal.setLTE_CQI(precentSignalMapRelative.get(Signal.LTE_CQI.name()));
                signal.setLTE_RSSI(precentSignalMapRelative.get(Signal.LTE_RSSI.name()));

            }
        }

        return signal;
    }

    public LTESignalPrecentStrict getLTESignalPrecentStrict() {

        LTESignalPrecentStrict signal = new LTESignalPrecentStrict();

        if (this.map != null) {

            Map<String, String> precentSignalMapRelative = this.map.getPercentSignalMap(false);
            if (precentSignalMapRelative != null) {

                signal.setLTE_SIG_STRENGTH(precentSignalMapRelative.get(Signal.LTE_SIG_STRENGTH
                        .name()));
                signal.setLTE_RSRP(precentSignalMapRelative.get(Signal.LTE_RSRP.name()));
                signal.setLTE_RSRQ(precentSignalMapRelative.get(Signal.LTE_RSRQ.name()));
                signal.setLTE_SNR(precentSignalMapRelative.get(Signal.LTE_SNR.name()));
                signal.setLTE_CQI(precentSignalMapRelative.get(Signal.LTE_CQI.name()));
                signal.setLTE_RSSI(precentSignalMapRelative.get(Signal.LTE_RSSI.name()));
            }

        }

        return signal;
    }

    /**
     * A null array is ignored: map, the special values and the callback stay untouched and no
     * snapshot is sent. The callback runs inside this call, before it returns.
     */
    @Override
    public void setData(SignalArrayWrapper signalStrength) {

        if (signalStrength != null) {
            // Each update replaces the map, and every getter below reads the new one.
            this.map = new SignalMapWrapper(signalStrength.getFilteredArray(), tm);

            if (callback != null) {
                // The map is rebuilt before any getter runs, so all nine parts of the snapshot
                // come from the same reading.
                SignalTotal info = new SignalTotal();

                info.setCDMASignal(getCDMASignal());
                info.setCDMASignalPrecentRelative(getCDMASignalPrecentRelative());
                info.setCDMASignalPrecentStrict(getCDMASignalPrecentStrict());

                info.setGSMSignal(getGSMSignal());
                info.setGSMSignalPrecentRelativel(getGSMSignalPrecentRelative());
                info.setGSMSignalPrecentStrict(getGSMSignalPrecentStrict());

                info.setLTESignal(getLTESignal());
                info.setLTESignalPrecentRelative(getLTESignalPrecentRelative());
                info.setLTESignalPrecentStrict(getLTESignalPrecentStrict());

                callback.onSignalChanged(info);
            }
        }
    }

    /**
     * Null or empty input is ignored. Only the two special strings change here and map stays as it
     * was, so the parsed parts of the snapshot repeat the last full reading.
     */
    @Override
    public void setSpecData(String data) {
        // Expects "lte|gsm" with both halves non-empty. String.split drops trailing empty strings,
        // so "-95|" yields one element and index 1 throws. For example, "-95dBm|N/A" sets
        // lteSignal to "-95dBm" and gsmSignal to "N/A".
        if (data != null && !data.equals("")) {
            this.lteSignal = data.split("\\|")[0];
            this.gsmSignal = data.split("\\|")[1];

            // The callback also fires while map is still null. The GSM and LTE getters then return
            // only the special values.
            if (callback != null) {
                // Built by the same nine calls as in setData, and the two lists have to stay alike
                // for both snapshots to carry the same fields. While map is null, the CDMA bean
                // and all six percent beans come back empty.
                SignalTotal info = new SignalTotal();

                info.setCDMASignal(getCDMASignal());
                info.setCDMASignalPrecentRelative(getCDMASignalPrecentRelative());
                info.setCDMASignalPrecentStrict(getCDMASignalPrecentStrict());

                info.setGSMSignal(getGSMSignal());
                info.setGSMSignalPrecentRelativel(getGSMSignalPrecentRelative());
                info.setGSMSignalPrecentStrict(getGSMSignalPrecentStrict());

                info.setLTESignal(getLTESignal());
                info.setLTESignalPrecentRelative(getLTESignalPrecentRelative());
                info.setLTESignalPrecentStrict(getLTESignalPrecentStrict());

                callback.onSignalChanged(info);
            }
        }
    }
}
