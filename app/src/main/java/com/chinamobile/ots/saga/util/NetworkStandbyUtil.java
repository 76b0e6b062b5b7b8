/*
 * Builds a snapshot of the phone's network state: whether it is dual standby, which of LTE, 3G, 2G
 * and Wi-Fi it is standing by on, and the signal and cell details for each radio. getNetworkInfo
 * decides dual standby from a JSON device list fetched through ResourceUpdateManager. If that list
 * is absent or unusable, it falls back to a fixed list of models matched against Build.MODEL.
 * createNetworkInfo then sets the flags from a vendor system property when CoolpadDevice reports a
 * match, and otherwise from NetworkUtil's in-use network type. init(Context) must run before
 * getNetworkInfo, because it sets the shared context and the local model list.
 */
package com.chinamobile.ots.saga.util;

import android.content.Context;
import android.os.Build;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.updateres.ResourceUpdateManager;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.evrerel.monitorlibrary.util.SystemPropertiesUtil;
import com.zenlalio.android.tracker.CoolpadDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络状态获取类
 */
public class NetworkStandbyUtil {
    
    /**
     * Created on the first getInstance call; its state is filled only by init.
     */
    private static NetworkStandbyUtil networkStandbyUtil = null;
    
    /**
     * JSON array text from ResourceUpdateManager.getDeviceListJsonStr(true); getNetworkInfo
     * fetches it again before each use, so the value stored by init is always replaced.
     */
    private String durlStandbyList_server;
    
    /** Device models treated as dual standby when the server list is unavailable */
    private List<String> durlStandbyList_local;
    
    /**
     * Null until init runs; every NetworkUtil and SIMUtil call below receives this value.
     */
    private Context context;
    
    /**
     * Creates the instance on the first call and returns the same one afterwards; it has no
     * context or model list until init is called on it.
     */
    public static NetworkStandbyUtil getInstance() {
        if (networkStandbyUtil == null) {
            synchronized (NetworkStandbyUtil.class) {
                if (networkStandbyUtil == null) {
                    networkStandbyUtil = new NetworkStandbyUtil();
                }
            }
        }
        return networkStandbyUtil;
    }
    
    private NetworkStandbyUtil() {
       
    }
    
    /**
     * Stores the context, fetches the server list and builds a new local model list, so repeated
     * calls do not add duplicate entries; it returns the same singleton, allowing
     * getInstance().init(ctx).getNetworkInfo().
     */
    public NetworkStandbyUtil init(Context context) {
        this.context = context;
        durlStandbyList_server = ResourceUpdateManager.getInstance()
                .init(context).getDeviceListJsonStr(true);
        // isDBSDefault matches Build.MODEL against these strings with equals, so case and spacing
        // must match the reported model exactly.
        durlStandbyList_local = new ArrayList<String>();
        durlStandbyList_local.add("GT-N7108D");
        durlStandbyList_local.add("Coolpad 8736");
        durlStandbyList_local.add("L39t");
        durlStandbyList_local.add("M35t");
        durlStandbyList_local.add("Coolpad 8720L");
        durlStandbyList_local.add("GT-I9508C");
        durlStandbyList_local.add("SM-N9008V");
        durlStandbyList_local.add("XM50t");
        durlStandbyList_local.add("HTC 8088");
        durlStandbyList_local.add("K-Touch Tou ch 1");
        durlStandbyList_local.add("ZTE U9815");
        durlStandbyList_local.add("HUAWEI G716-L070");
        durlStandbyList_local.add("LG-E985T");
        durlStandbyList_local.add("HUAWEI C199");
        durlStandbyList_local.add("vivo X710L");
        durlStandbyList_local.add("vivo Xplay3S");
        durlStandbyList_local.add("H60-L01");
        durlStandbyList_local.add("ZTE Grand S II LTE");
        return getInstance();
    }
    
    /**
     * 获取网络信息
     */
    public NetworkInfo getNetworkInfo() {
        // The list is fetched on every call, so a list updated after init is used; a null or empty
        // result sends the decision to the local model list.
        durlStandbyList_server = ResourceUpdateManager.getInstance()
                .init(context).getDeviceListJsonStr(true);
        NetworkInfo networkInfo;
        if (durlStandbyList_server == null 
            || durlStandbyList_server.equals("")) {
            networkInfo = createNetworkInfo(isDBSDefault());
        } else {
            networkInfo = createNetworkInfo(isDualStandby(durlStandbyList_server));
        }
        return networkInfo;
    }
    
    /**
     * Null is tested first so contains and equals are never called on null; any value containing
     * N/A, such as "N/A" or "N/A dBm", counts as missing.
     */
    public boolean checkSignalValid(String signal) {
        if (signal == null || signal.contains("N/A") || signal.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the same rule as checkSignalValid; the detail builders call it to decide whether the
     * type they were passed needs deriving.
     */
    public boolean checkNetworkValid(String networkType) {
        if (networkType == null || networkType.contains("N/A") || networkType.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets the four standby flags and the LTE, 3G, GSM and Wi-Fi detail objects. When
     * getCoolpadNetworkType returns an empty string, the in-use type ("LTE", "3G", "2G" or
     * anything else) chooses the branch, and dual standby decides whether 2G is reported alongside
     * LTE. A detail object that a branch does not reassign stays a fresh instance whose fields are
     * null; it is never null itself.
     */
    private NetworkInfo createNetworkInfo(boolean isDualStandby) {
        String operator = SIMUtil.getOperatorInfo(context);
        
        NetworkInfo networkInfo = new NetworkInfo();
        networkInfo.setDualStandby(isDualStandby);
        
        String ifUseNetWorkType = NetworkUtil.getCurrentInUseNetworkType(context);
        
        LTENetworkInfo letNetworkInfo = new LTENetworkInfo();
        GSMNetworkInfo gsmNetworkInfo = new GSMNetworkInfo();
        GSMNetworkInfo g3NetworkInfo = new GSMNetworkInfo();
        
        // The tag is empty on other devices and for unmapped property values; a non-empty tag
        // takes the vendor branch further down.
        String coolpadNT = getCoolpadNetworkType();
        if (coolpadNT.equals("")) {
            if (isDualStandby) {
                // On a dual standby device using LTE, 2G is also flagged, and a GSM detail object
                // is built with the fixed type "GSM".
                if (ifUseNetWorkType.equals("LTE")) {
                    networkInfo.setStandByLTE(true);
                    networkInfo.setStandBy3G(false);
                    networkInfo.setStandBy2G(true);
                    networkInfo.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    letNetworkInfo = createLTENetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                    gsmNetworkInfo = createGSMNetworkInfo("GSM");
                } else if (ifUseNetWorkType.equals("3G")) {
                    networkInfo.setStandByLTE(false);
                    networkInfo.setStandBy3G(true);
                    networkInfo.setStandBy2G(false);
                    networkInfo.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    g3NetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                } else if (ifUseNetWorkType.equals("2G")) {
                    networkInfo.setStandByLTE(false);
                    networkInfo.setStandBy3G(false);
                    networkInfo.setStandBy2G(true);
                    networkInfo.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    gsmNetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                } else {
                    // The device is not on cellular. If Wi-Fi is connected, every cellular detail
                    // object is still filled using getNetWorkTypes. Otherwise LTE and GSM both get
                    // "N/A", which createLTENetworkInfo may still replace from the operator if an
                    // LTE signal is present.
                    if (NetworkUtil.isWifiConnected(context)) {
                        networkInfo.setStandByLTE(false);
                        networkInfo.setStandBy3G(false);
                        networkInfo.setStandBy2G(false);
                        networkInfo.setStandbyWIFI(true);
                        letNetworkInfo = createLTENetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                        g3NetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                        gsmNetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                    } else {
                        networkInfo.setStandByLTE(false);
                        networkInfo.setStandBy3G(false);
                        networkInfo.setStandBy2G(false);
                        networkInfo.setStandbyWIFI(false);
                        letNetworkInfo = createLTENetworkInfo("N/A");
                        gsmNetworkInfo = createGSMNetworkInfo("N/A");
                    }
                }
            } else {
                // Single standby: only the in-use radio is flagged, and LTE details get the fixed
                // type "LTE" instead of the NetworkUtil lookup.
                if (ifUseNetWorkType.equals("LTE")) {
                    networkInfo.setStandByLTE(true);
                    networkInfo.setStandBy3G(false);
                    networkInfo.setStandBy2G(false);
                    networkInfo.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    letNetworkInfo = createLTENetworkInfo("LTE");
                } else if (ifUseNetWorkType.equals("3G")) {
                    networkInfo.setStandByLTE(false);
                    networkInfo.setStandBy3G(true);
                    networkInfo.setStandBy2G(false);
                    networkInfo.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    g3NetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                } else if (ifUseNetWorkType.equals("2G")) {
                    networkInfo.setStandByLTE(false);
                    networkInfo.setStandBy3G(false);
                    networkInfo.setStandBy2G(true);
                    networkInfo.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    gsmNetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                } else {
                    if (NetworkUtil.isWifiConnected(context)) {
                        networkInfo.setStandByLTE(false);
                        networkInfo.setStandBy3G(false);
                        networkInfo.setStandBy2G(false);
                        networkInfo.setStandbyWIFI(true);
                        letNetworkInfo = createLTENetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                        g3NetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                        gsmNetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
                    } else {
                        networkInfo.setStandByLTE(false);
                        networkInfo.setStandBy3G(false);
                        networkInfo.setStandBy2G(false);
                        networkInfo.setStandbyWIFI(false);
                        // Only the LTE detail is marked N/A here; the GSM object keeps its null
                        // fields.
                        letNetworkInfo = createLTENetworkInfo("N/A");
                    }
                }
            }
        } else {
            // A tag of the form "LTE,X" reports two radios. For example, "LTE,2G" splits into
            // ["LTE","2G"], so temp is "2G", the LTE and 2G flags become true, and the details get
            // "LTE" and "2G". Only 3G and 2G second parts are handled, and those are the only ones
            // getCoolpadNetworkType produces.
            if (coolpadNT.contains("LTE,")) {
                String temp = coolpadNT.split(",")[1];
                if (temp.equals("3G")) {
                    networkInfo.setStandByLTE(true);
                    networkInfo.setStandBy3G(true);
                    networkInfo.setStandBy2G(false);
                    networkInfo.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    letNetworkInfo = createLTENetworkInfo("LTE");
                    g3NetworkInfo = createGSMNetworkInfo("3G");
                } else if (temp.equals("2G")) {
                    networkInfo.setStandByLTE(true);
                    networkInfo.setStandBy3G(false);
                    networkInfo.setStandBy2G(true);
                    networkInfo.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                    letNetworkInfo = createLTENetworkInfo("LTE");
                    gsmNetworkInfo = createGSMNetworkInfo("2G");
                }
            } else if (coolpadNT.equals("LTE")) {
                networkInfo.setStandByLTE(true);
                networkInfo.setStandBy3G(false);
                networkInfo.setStandBy2G(false);
                networkInfo.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                letNetworkInfo = createLTENetworkInfo("LTE");
            } else if (ifUseNetWorkType.equals("3G")) {
                networkInfo.setStandByLTE(false);
                networkInfo.setStandBy3G(true);
                networkInfo.setStandBy2G(false);
                networkInfo.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                g3NetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
            } else if (ifUseNetWorkType.equals("2G")) {
                networkInfo.setStandByLTE(false);
                networkInfo.setStandBy3G(false);
                networkInfo.setStandBy2G(true);
                networkInfo.setStandbyWIFI(NetworkUtil.isWifiConnected(context));
                gsmNetworkInfo = createGSMNetworkInfo(NetworkUtil.getNetWorkTypes(context, operator));
            } else if (NetworkUtil.isWifiConnected(context)) {
                networkInfo.setStandByLTE(false);
                networkInfo.setStandBy3G(false);
                networkInfo.setStandBy2G(false);
                networkInfo.setStandbyWIFI(true);
            } else {
                networkInfo.setStandByLTE(false);
                networkInfo.setStandBy3G(false);
                networkInfo.setStandBy2G(false);
                networkInfo.setStandbyWIFI(false);
                letNetworkInfo = createLTENetworkInfo("N/A");
            }
        }
        // All four detail objects are attached whichever branch ran, and the Wi-Fi details are
        // read fresh whatever the Wi-Fi flag says.
        networkInfo.letNetworkInfo = letNetworkInfo;
        networkInfo.g3NetworkInfo = g3NetworkInfo;
        networkInfo.gsmNetworkInfo = gsmNetworkInfo;
        networkInfo.wifiNetworkInfo = createWIFINetworkInfo();
        return networkInfo;
    }
    
    /**
     * Copies LTE RSRP, SINR, CI, PCI and TAC from the EnvironmentInfo singleton. If the given type
     * fails checkNetworkValid but the RSRP passes checkSignalValid, the type is derived from the
     * operator string. For example, "N/A" with RSRP "-98" becomes "TD-LTE" or "FDD-LTE" depending
     * on the operator marker, and an operator matching no marker leaves "N/A".
     */
    private LTENetworkInfo createLTENetworkInfo(String networkType) {
        String operator = SIMUtil.getOperatorInfo(context);
        LTENetworkInfo lTENetworkInfo = new LTENetworkInfo();
        EnvironmentInfo environmentInfo = EnvironmentInfo.getInstance();
        lTENetworkInfo.networkType = networkType;
        lTENetworkInfo.signal = environmentInfo.getSignalInfo().getLteRSRP();
        lTENetworkInfo.sinr = environmentInfo.getSignalInfo().getLteSINR();
        lTENetworkInfo.ci = environmentInfo.getCellInfo().getCi();
        lTENetworkInfo.pci = environmentInfo.getCellInfo().getPci();
        lTENetworkInfo.tac = environmentInfo.getCellInfo().getTac();
        if (checkNetworkValid(lTENetworkInfo.networkType)) {
            //networkType is expected
        } else {
            // derive the LTE type from the operator when only the signal is known
            if (checkSignalValid(lTENetworkInfo.signal)) {
                if (operator.contains("CMCC")) {
                    lTENetworkInfo.networkType = "TD-LTE";
                } else if (operator.contains("CUCC") 
                    || operator.contains("CMPAK")) {
                    lTENetworkInfo.networkType = "FDD-LTE";
                }
            }
        }
        return lTENetworkInfo;
    }
    
    /**
     * Copies GSM RSSI, CID and LAC from EnvironmentInfo and stores the given type unchanged;
     * unlike the LTE builder, no type is derived. It builds both the 2G and the 3G detail objects.
     */
    private GSMNetworkInfo createGSMNetworkInfo(String networkType) {
        SIMUtil.getOperatorInfo(context);
        GSMNetworkInfo gSMNetworkInfo = new GSMNetworkInfo();
        EnvironmentInfo environmentInfo = EnvironmentInfo.getInstance();
        gSMNetworkInfo.networkType = networkType;
        gSMNetworkInfo.signal = environmentInfo.getSignalInfo().getGsmRSSI();
        gSMNetworkInfo.cid = environmentInfo.getCellInfo().getCid();
        gSMNetworkInfo.lac = environmentInfo.getCellInfo().getLac();
        if (checkNetworkValid(gSMNetworkInfo.networkType)) {
            
        } else {
            if (checkSignalValid(gSMNetworkInfo.signal)) {

            }
        }
        return gSMNetworkInfo;
    }
    
    /**
     * The type is "WIFI" only when getWifiState returns exactly "CONNECTED", and "N/A" otherwise;
     * signal, SSID, channel and frequency are copied whatever the state.
     */
    private WIFINetworkInfo createWIFINetworkInfo() {
        WIFINetworkInfo wIFINetworkInfo = new WIFINetworkInfo();
        String state = NetworkUtil.getWifiState(context);
        String type = "N/A";
        if (state.equals("CONNECTED")) {
            type = "WIFI";
        } else {
            type = "N/A";
        }
        wIFINetworkInfo.networkType = type;
        wIFINetworkInfo.signal = NetworkUtil.getWifiSingal(context);
        wIFINetworkInfo.ssid = NetworkUtil.getWifiSSID(context);
        wIFINetworkInfo.channel = NetworkUtil.getWifiChannel(context);
        wIFINetworkInfo.frequency = NetworkUtil.getWifiFrequency(context);
        return wIFINetworkInfo;
    }
    
    /**
     * Parses a JSON array of objects that each carry a "voicemode" string. Each element overwrites
     * the result, so the last one decides: [{"voicemode":"DSB"},{"voicemode":"x"}] gives false.
     * "DSB" or a value containing 双待 gives true, and an empty value defers to isDBSDefault.
     */
    private boolean isDualStandby(String durlStandbyList) {
        boolean dualStandby = false;
        if (durlStandbyList == null || "".equals(durlStandbyList)) {
            dualStandby = isDBSDefault();
        } else {
            try {
                JSONArray ary = new JSONArray(durlStandbyList);
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject obj = ary.getJSONObject(i);
                    if (obj == null) {
                        dualStandby = isDBSDefault();
                    } else {
                        // org.json's getString throws JSONException when the key is missing, so an
                        // element without "voicemode" lands in the catch below.
                        String voiceMode = obj.getString("voicemode");
                        if (voiceMode == null
                                || "".equals(voiceMode)) {

                            dualStandby = isDBSDefault();
                        } else if ("DSB".equals(voiceMode)
                                || voiceMode.contains("双待")) {
                            dualStandby = true;
                        } else {
                            dualStandby = false;
                        }
                    }
                }
            } catch (JSONException e) {
                // Any parse or missing-key failure discards the results of earlier elements and
                // uses the local model list instead.
                dualStandby = isDBSDefault();
            }
        }
        return dualStandby;
    }
    
    /**
     * Returns true only when the list built by init contains Build.MODEL exactly; before init the
     * list is null and the answer is false.
     */
    private boolean isDBSDefault() {
         if (durlStandbyList_local != null && !durlStandbyList_local.isEmpty()) {
             return durlStandbyList_local.contains(Build.MODEL);
         } else {
             return false;
         }
    }
    
    /**
     * Returns a tag only when CoolpadDevice.isCoolpadDevice() is true, mapping the integer system
     * property to "2G,2G", "3G,3G", "LTE", "LTE,2G" or "LTE,3G". A non-numeric property leaves -1
     * because the NumberFormatException is swallowed. The values -1 and 1, and any unlisted value,
     * all give "", which sends createNetworkInfo down the generic path.
     */
    private String getCoolpadNetworkType() {
        String networkType = "";
        boolean isCoolpad = CoolpadDevice.isCoolpadDevice();
        if (isCoolpad) {
            String propVal = SystemPropertiesUtil.get("yulong.current.actmode");
            int networkInt = -1;
            try {
                networkInt = Integer.parseInt(propVal);
            } catch (NumberFormatException e) {
            }
            switch (networkInt) {
                case -1:
                    networkType = "";
                    break;
                case 0:
                    networkType = "2G,2G";
                    break;
                case 1:
                    networkType = "";
                    break;
                case 2:
                    networkType = "3G,3G";
                    break;
                case 3:
                    networkType = "LTE";
                    break;
                case 4:
                    networkType = "LTE,2G";
                    break;
                case 5:
                    networkType = "LTE,2G";
                    break;
                case 6:
                    networkType = "LTE,3G";
                    break;
                default:
                    networkType = "";
                    break;
            }
        }        
        return networkType;
    }
    
    /**
     * 4G网络信息类
     */
    public class LTENetworkInfo {
        /**
         * Public fields filled by createLTENetworkInfo; signal holds the RSRP string, and
         * networkType may be rewritten there from the operator.
         */
        public String networkType;

        public String signal;
        
        public String sinr;
        
        public String pci;
        
        public String tac;
        
        public String ci;
        
        @Override
        public String toString() {
            // Produces text like "networkType:TD-LTE, signal:-98, sinr:12, ..."; null fields print
            // as "null".
            String string = "networkType:" + networkType + ", "
                            + "signal:" + signal + ", "
                            + "sinr:" + sinr + ", "
                            + "pci:" + pci + ", "
                            + "tac:" + tac + ", "
                            + "ci:" + ci;
            return string;
        }
    }

    /**
     * Used for both the 3G and the GSM detail objects; signal is the GSM RSSI. As a non-static
     * inner class, each instance keeps a reference to the enclosing NetworkStandbyUtil.
     */
    public class GSMNetworkInfo {
        public String networkType;
        
        public String signal;
        
        public String cid;
        
        public String lac;
        
        @Override
        public String toString() {
            String string = "networkType:" + networkType + ", "
                            + "signal:" + signal + ", "
                            + "cid:" + cid + ", "
                            + "lac:" + lac;
            return string;
        }
    }

    /**
     * Filled by createWIFINetworkInfo; networkType is either "WIFI" or "N/A".
     */
    public class WIFINetworkInfo {
        public String networkType;
        
        public String signal;
        
        public String ssid;
        
        public String channel;
        
        public String frequency;
        
        @Override
        public String toString() {
            String string = "networkType:" + networkType + ", "
                            + "signal:" + signal + ", "
                            + "ssid:" + ssid + ", "
                            + "channel:" + channel + ", "
                            + "frequency:" + frequency;
            return string;
        }
    }

    /**
     * Returned by getNetworkInfo. Standby flags are private with accessors, while detail objects
     * are public fields that createNetworkInfo always assigns. Several flags can be true at once,
     * for example LTE and 2G on a dual standby device.
     */
    public class NetworkInfo {
        private boolean isDualStandby;
        
        public LTENetworkInfo letNetworkInfo;
        
        /**
         * Holds the 3G details, using the same type as the GSM details below.
         */
        public GSMNetworkInfo g3NetworkInfo;
        
        public GSMNetworkInfo gsmNetworkInfo;
        
        public WIFINetworkInfo wifiNetworkInfo;
        
        private boolean isStandby2G;
        
        private boolean isStandby3G;
        
        private boolean isStandbyLTE;
        
        private boolean isStandbyWIFI;

        public boolean isDualStandby() {
            return isDualStandby;
        }

        public void setDualStandby(boolean isDualStandby) {
            this.isDualStandby = isDualStandby;
        }
        
        public boolean isStandBy2G() {
            return isStandby2G;
        }
        
        public void setStandBy2G(boolean isStandBy2G) {
            this.isStandby2G = isStandBy2G;
        }

        public boolean isStandBy3G() {
            return isStandby3G;
        }

        public void setStandBy3G(boolean isStandBy3G) {
            this.isStandby3G = isStandBy3G;
        }

        public boolean isStandByLTE() {
            return isStandbyLTE;
        }

        public void setStandByLTE(boolean isStandByLTE) {
            this.isStandbyLTE = isStandByLTE;
        }
        
        public boolean isStandbyWIFI() {
            return isStandbyWIFI;
        }

        public void setStandbyWIFI(boolean isStandbyWIFI) {
            this.isStandbyWIFI = isStandbyWIFI;
        }
    }
}
