/*
 * Turns platform SignalStrength updates into output for an UpdateSignal callback. Each non-null
 * update passes its raw toString text to a SignalArrayWrapper, which is created on the first
 * update and then refreshed through filterSignals. diffSignalAdapter then picks a device-specific
 * way to read an LTE value and a second value, and sends both as an "LTE|GSM" text through
 * setSpecData. Values read by reflection are limited to -130..-20 and are otherwise reported as
 * "N/A". A device that matches none of the model, operator or CTRS checks gets no setSpecData
 * call.
 */
package com.chinamobile.ots.util.signalInfo.listeners;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.evrerel.signalinfo.util.SignalArrayWrapper;

import java.lang.reflect.Method;

public class SignalListener extends PhoneStateListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Created on the first non-null update, so that later updates only filter into the same
     * instance.
     */
    private SignalArrayWrapper signalWrapper = null;

    private Context context = null;

    /**
     * Holds the last value of getGsmSignalStrength. The -100 start value is overwritten on every
     * update before it is read.
     */
    private int gsmValue = -100;

    private UpdateSignal listener;

    public SignalListener(UpdateSignal listener, Context context) {

        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        if (signalStrength != null) {

            if (signalWrapper == null) {
                signalWrapper = new SignalArrayWrapper(signalStrength.toString(), listener);
            } else {
                signalWrapper.filterSignals(signalStrength.toString());
            }

            diffSignalAdapter(signalStrength);
        }
    }

    /**
     * Invokes the named no-argument method on signalStrength and parses its result as an int. A
     * missing method, a failed call or a value outside -130..-20 yields "N/A". For example,
     * getLteDbm returning -105 gives "-105", and returning 0 gives "N/A".
     */
    private String getSignalByReflex(Class<?> signalClass, Method method,
            SignalStrength signalStrength, String methodName) {
        Method getLteDbm = null;
        try {
            // getDeclaredMethod finds only methods declared on the concrete class itself, not
            // inherited ones.
            getLteDbm = signalClass.getDeclaredMethod(methodName);
        } catch (NoSuchMethodException e) {
            return "N/A";
        }
        // Needed so that a non-public method of the concrete class can still be invoked.
        getLteDbm.setAccessible(true);
        String mobileSignal = "N/A";
        Object obj = null;
        try {
            obj = getLteDbm.invoke(signalStrength, (Object[]) null);
        } catch (Exception e) {
            return mobileSignal;
        }
        int signal = Integer.valueOf(obj.toString());
        mobileSignal = String.valueOf(signal);
        if (!((signal <= -20) && (signal >= -130))) {
            mobileSignal = "N/A";
        }
        return mobileSignal;
    }

    private void sendSpecSignal(String lteSignal, String gsmSignal) {
        // With no listener this does nothing; otherwise the callback receives the two values
        // joined by a pipe, such as "N/A|-97".
        if (listener != null) {
            String signal2Listener = new StringBuilder(String.valueOf(lteSignal)).append("|").append(gsmSignal)
                    .toString();
            listener.setSpecData(signal2Listener);
        }
    }

    private void diffSignalAdapter(SignalStrength signalStrength) {
        // The network type decides whether an LTE value is read and which reading each device
        // branch uses for the second field.
        String network = NetworkUtil.getCurrentInUseNetworkType(context);
        String gsmSignal = null;
        String lteSignal = "N/A";
        String deviceModel = Build.MODEL;
        Class<?> typedClass = null;
        Method lteDbmMethod = null;
        try {
            // Resolving the runtime class of the object, rather than SignalStrength itself, lets
            // its own declared methods be found by reflection. If this fails, nothing is sent.
            typedClass = Class.forName(signalStrength.getClass().getName());
        } catch (ClassNotFoundException e1) {
            return;
        }
        int signal = 0;
        if ("LTE".equals(network)) {
            // lteSignal stays "N/A" unless the network is "LTE".
            lteSignal = getSignalByReflex(typedClass, lteDbmMethod, signalStrength, "getLteDbm");
        }
        gsmValue = signalStrength.getGsmSignalStrength();

        // For the first model group, the second value comes from the space-separated fields of
        // toString: index 3 on 3G, index 1 on LTE or 2G, and the raw getGsmSignalStrength number
        // on any other network. None of these go through the range check.
        if (deviceModel.contains("HUAWEI P7-L07") || deviceModel.contains("H60-L01")) {
            String[] temp = signalStrength.toString().split(" ");
            String signal4P7 = new StringBuilder(String.valueOf(gsmValue)).toString();
            if ("3G".equals(network))
                signal4P7 = temp[3];
            else if ("LTE".equals(network))
                signal4P7 = temp[1];
            else if ("2G".equals(network))
                signal4P7 = temp[1];
            gsmSignal = signal4P7;
            sendSpecSignal(lteSignal, gsmSignal);
        } else if (deviceModel.contains("GT-I9508")) {
            // On LTE this model fills both halves from getLteDbm; on other networks the second
            // value comes from getDbm.
            if ("LTE".equals(network))
                gsmSignal = getSignalByReflex(typedClass, lteDbmMethod, signalStrength,
                        "getLteDbm");
            else
                gsmSignal = getSignalByReflex(typedClass, lteDbmMethod, signalStrength,
                        "getDbm");
            sendSpecSignal(lteSignal, gsmSignal);
        } else if (deviceModel.contains("HUAWEI D2") || deviceModel.contains("G610")
                || deviceModel.contains("HONOR H30-L01")
                || deviceModel.contains("HONOR H30-L02") || deviceModel.contains("H30-U10")
                || deviceModel.contains("HUAWEI HN3-U01")
                || deviceModel.contains("HUAWEI P6-U06") || deviceModel.contains("GT-N7108D")
                || deviceModel.contains("mt6582tdv1") || deviceModel.contains("SM-G9009W")
                || deviceModel.contains("HUAWEI C199") || deviceModel.contains("SM-N9109W")
                || deviceModel.contains("SM-G9008V") || deviceModel.contains("MX4")
                || deviceModel.contains("MT7-TL00")
                || SIMUtil.getOperatorInfo(context).contains("CTCC")
                || NetworkUtil.isCTRS(context)) {
            if ("LTE".equals(network)) {
                // Converts the GSM strength with 2*x-113. For example 10 gives -93, while 99 gives
                // 85, which fails the range check and falls back to getDbm.
                signal = 2 * gsmValue - 113;
                gsmSignal = new StringBuilder(String.valueOf(signal)).toString();
                if (!((signal <= -20) && (signal >= -130))) {
                    gsmSignal = "N/A";
                }
                if (gsmSignal.equals("N/A")) {
                    gsmSignal = getSignalByReflex(typedClass, lteDbmMethod, signalStrength,
                            "getDbm");
                }
            } else {
                gsmSignal = getSignalByReflex(typedClass, lteDbmMethod, signalStrength,
                        "getDbm");
            }
            sendSpecSignal(lteSignal, gsmSignal);
        }
    }

    /**
     * setData takes a SignalArrayWrapper, and setSpecData receives the "LTE|GSM" text built here
     * and in CoolPadSignalListener.
     */
    public interface UpdateSignal {

        public void setData(SignalArrayWrapper data);

        public void setSpecData(String data);
    }
}
