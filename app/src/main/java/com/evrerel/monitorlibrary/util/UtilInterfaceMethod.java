/*
 * Gives test plugins readings of the test environment: cell identifiers, signal strings, LTE SINR,
 * a network description and the last GPS fix. The constructor registers a SignalInterface with
 * GetMobileSignal whose callbacks overwrite the cached signal fields, and registers
 * SignalInfoManager, so the signal getters return "N/A" until the first callback arrives. Cell,
 * network and location data are read fresh on each call.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.chinamobile.ots.util.common.CellUtil;
import com.evrerel.signalinfo.Manager.SignalInfoManager;

/**
 * 插件取测试环境信息（小区、信号、SINR、网络、GPS）的接口，构造时即开始监听信号
 */
public class UtilInterfaceMethod {

    private Context mContext;
    private String language;
    private GetMobileSignal getMobileSignal;
    private SignalInfoManager signalInfoManager;
    // 监听回调前为"N/A"
    private String signal = "N/A";
    /**
     * Written only by the onGsmSignal callback.
     */
    private String gsmSignal = "N/A";

    public UtilInterfaceMethod(Context context, String language) {
        this.mContext = context;
        this.language = language;
        getMobileSignal = new GetMobileSignal(context, new SignalInterface() {
            @Override
            public void onSignal(String s) {
                signal = s;
            }

            @Override
            public void onGsmSignal(String s) {
                gsmSignal = s;
            }
        });
        signalInfoManager = new SignalInfoManager(context);
        // getLTESnr reads from this manager, so it is registered as soon as the object is built.
        signalInfoManager.register();
    }

    /**
     * 网络1小区LAC,网络1小区CI,网络2小区LAC,网络2小区CI；取不到的项为"N/A"
     */
    public String getCellInfo() {
        String[] nets = UtilsMethod.getNetWorkArray(mContext);
        String lac = CellUtil.getLac(mContext);
        String ci = CellUtil.getCi(mContext);
        String lac2 = "N/A";
        String ci2 = "N/A";
        // The second pair is filled only when getNetWorkArray reports a second network; it reuses
        // the first LAC and takes the CI from getCid. With one network the result is
        // "lac,ci,N/A,N/A".
        if (!"".equals(nets[1])) {
            lac2 = lac;
            ci2 = CellUtil.getCid(mContext);
        }
        return lac + "," + ci + "," + lac2 + "," + ci2;
    }

    /**
     * 网络1信号强度
     */
    public String getSignal() {
        return signal;
    }

    /**
     * 网络2（GSM）信号强度
     */
    public String getGsmSignal() {
        return gsmSignal;
    }

    /**
     * LTE SINR，未取得为"N/A"
     */
    public String getLTESnr() {
        String snr = signalInfoManager.getLTESignal().getLTE_SNR();
        // A null SINR is shown as "N/A".
        return snr == null ? "N/A" : snr;
    }

    /**
     * 当前网络及信号，用于日志行
     */
    public String GetNet1() {
        String[] nets = UtilsMethod.getNetWorkArray(mContext);
        // An empty type becomes "N/A", giving for example "网络:LTE, 制式:N/A, 信号:-95dBm".
        String net1 = "".equals(nets[0]) ? "N/A" : nets[0];
        return "网络:" + UtilsMethod.getcurrentNetwork(mContext) + ", 制式:" + net1 + ", 信号:" + getSignal();
    }

    /**
     * 最近一次GPS定位的经纬度，无定位为"--"
     */
    public String getGpsCoordinate() {
        Location location = getLastLocation();
        if (location == null) {
            return "--";
        }
        // Longitude comes first, for example "116.3/39.9".
        return location.getLongitude() + "/" + location.getLatitude();
    }

    /**
     * 最近一次GPS定位的速度（km/h），无定位或无速度为"--"
     */
    public String getGPSSpeedInfo() {
        Location location = getLastLocation();
        if (location == null || !location.hasSpeed()) {
            return "--";
        }
        // The speed is in m/s, and ×3.6 gives km/h, so 10 m/s shows as "36.00".
        return UtilsMethod.decFormat.format(location.getSpeed() * 3.6);
    }

    private Location getLastLocation() {
        // Only the GPS provider's cached fix is read, and no new fix is requested; any exception,
        // such as a missing location permission, gives null and then "--".
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }
}
