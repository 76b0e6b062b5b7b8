/*
 * Abstract base for device reports. It keeps a MonitorInfo header that fillHeader fills with
 * device, OS, app, network, SIM, cell and GPS details, taken from utility classes and the
 * EnvironmentInfo singleton. Subclasses supply reset and flush. gb2312Write writes text to a
 * stream in GB2312. clear releases the context and the header, after which fillHeader can no
 * longer be used.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.common.CSVFormatUtil;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.gps.LocationData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

abstract public class DeviceDetailReport
{

    public static final String tag = "DeviceDetailReport";

    /**
     * A strong reference taken from the weak one in the constructor, so the context stays
     * reachable through this object until clear runs.
     */
    public Context             contextWR;

    private WeakReference<Context>     mcontextWR;

    /**
     * Header record that fillHeader overwrites field by field on each call.
     */
    public MonitorInfo         mheader;

    public class resultFileSuffix
    {

    }

    public DeviceDetailReport(Context context)
    {
        this.mcontextWR = new WeakReference<Context>(context);
        this.contextWR = mcontextWR.get();
        mheader = new MonitorInfo();
    }

    /**
     * The time argument is formatted with DateFormater.format7 for the header's time field; every
     * other value is read from the device at the moment of the call.
     */
    public void fillHeader(long time)
    {

        LocationData location = EnvironmentInfo.getInstance().getLocationData();

        mheader.model = Build.MODEL;
        mheader.macAddr = DeviceInfoUtil.getMacAddress(contextWR);
        mheader.network_name = NetworkUtil.getWifiSSID(contextWR);
        mheader.systemtype = "Android";
        mheader.mobileVersion = DeviceInfoUtil.getOSVersionName();
        mheader.currentVersion = ComponentUtil.getAPPVersionName(contextWR,
                contextWR.getPackageName());
        mheader.time = DateFormater.format7(time);
        mheader.network = NetworkUtil.getCurrentConnectedNetworkType(contextWR);

        mheader.localIp = NetworkUtil.getLocalIP();
        mheader.publicIp = NetworkUtil.getExternalIP(SagaUrl.IP);

        mheader.firmware = DeviceInfoUtil.getOSVersionName();
        mheader.server = SagaUrl.IP;

        mheader.operation = SIMUtil.getOperatorInfo(contextWR);
        mheader.imei = DeviceInfoUtil.getIMEI(contextWR);
        // CPU name and frequency are joined by a comma, so the combined value goes through
        // formatCommaAndQuoToken to keep the comma from splitting a CSV field.
        mheader.cpu = CSVFormatUtil.formatCommaAndQuoToken(DeviceInfoUtil.getCpuName() + ","
                + DeviceInfoUtil.getCurCpuFreq());

        mheader.resolution = DeviceInfoUtil.getResolution(contextWR);
        // Builds a Chinese-labelled total and available RAM pair in human-readable sizes; it
        // contains a comma, so it is escaped the same way as the CPU field.
        mheader.storage = CSVFormatUtil.formatCommaAndQuoToken("总内存: "
                + Formatter.formatFileSize(contextWR, DeviceInfoUtil.getTotalRAMMemory())
                + ", 可用: "
                + Formatter.formatFileSize(contextWR, DeviceInfoUtil.getAvailRAMMemory(contextWR)));
        mheader.baseVersion = DeviceInfoUtil.getBaseVersion();
        mheader.coreVersion = DeviceInfoUtil.getKernelVersion();

        mheader.insideVersion = DeviceInfoUtil.getInternalVersion();
        mheader.manufacturer = DeviceInfoUtil.getManufacturer();

        mheader.simSerialnum = SIMUtil.getSimSerialNumber(contextWR);
        mheader.simStatus = SIMUtil.getSIMStatus(contextWR);

        // Every cell field starts as "N/A" and keeps that value when the network info is null or
        // the current network type matches none of the branches below.
        String cell1 = "N/A";
        String cell2 = "N/A";
        String network1 = "N/A";
        String network2 = "N/A";
        String rssi1 = "N/A";
        String rssi2 = "N/A";
        String sinr1 = "N/A";
        String sinr2 = "N/A";
        String wifiRssi = "N/A";

        NetworkStandbyUtil.NetworkInfo nerworkInfo = EnvironmentInfo.getInstance().getNetworkInfo();

        if (nerworkInfo != null)
        {
            // In dual standby, slot 1 takes the record for the network in use and slot 2 takes the
            // GSM record. For example, when the current type contains "LTE", cell1 becomes the LTE
            // tac/pci and cell2 the GSM lac/cid, while sinr2 stays "N/A".
            boolean isDual = nerworkInfo.isDualStandby();
            String currentNetwork = NetworkUtil.getCurrentInUseNetworkType(contextWR);
            if (isDual)
            {
                // Types are matched by substring, in the order LTE, 3G, 2G, so only the first
                // match decides the values.
                if (currentNetwork.contains("LTE"))
                {
                    cell1 = nerworkInfo.letNetworkInfo.tac + "/" + nerworkInfo.letNetworkInfo.pci;
                    cell2 = nerworkInfo.gsmNetworkInfo.lac + "/" + nerworkInfo.gsmNetworkInfo.cid;
                    network1 = nerworkInfo.letNetworkInfo.networkType;
                    network2 = nerworkInfo.gsmNetworkInfo.networkType;
                    rssi1 = nerworkInfo.letNetworkInfo.signal;
                    rssi2 = nerworkInfo.gsmNetworkInfo.signal;
                    sinr1 = nerworkInfo.letNetworkInfo.sinr;
                    sinr2 = "N/A";
                } else if (currentNetwork.contains("3G"))
                {
                    cell1 = nerworkInfo.g3NetworkInfo.lac + "/"
                            + nerworkInfo.g3NetworkInfo.cid;
                    cell2 = nerworkInfo.gsmNetworkInfo.lac + "/" + nerworkInfo.gsmNetworkInfo.cid;
                    network1 = nerworkInfo.g3NetworkInfo.networkType;
                    network2 = nerworkInfo.gsmNetworkInfo.networkType;
                    rssi1 = nerworkInfo.g3NetworkInfo.signal;
                    rssi2 = nerworkInfo.gsmNetworkInfo.signal;
                    sinr1 = "N/A";
                    sinr2 = "N/A";
                } else if (currentNetwork.contains("2G"))
                {
                    cell1 = nerworkInfo.gsmNetworkInfo.lac + "/" + nerworkInfo.gsmNetworkInfo.cid;
                    cell2 = "N/A";
                    network1 = nerworkInfo.gsmNetworkInfo.networkType;
                    network2 = "N/A";
                    rssi1 = nerworkInfo.gsmNetworkInfo.signal;
                    rssi2 = "N/A";
                    sinr1 = "N/A";
                    sinr2 = "N/A";
                }
            }
            else
            {
                // In single standby only the slot-1 fields are set; all slot-2 fields keep "N/A".
                if (currentNetwork.contains("LTE"))
                {
                    cell1 = nerworkInfo.letNetworkInfo.tac + "/" + nerworkInfo.letNetworkInfo.pci;
                    network1 = nerworkInfo.letNetworkInfo.networkType;
                    rssi1 = nerworkInfo.letNetworkInfo.signal;
                    // SINR is taken only from the LTE record; for 3G and 2G it stays "N/A".
                    sinr1 = nerworkInfo.letNetworkInfo.sinr;
                } else if (currentNetwork.contains("3G"))
                {
                    cell1 = nerworkInfo.g3NetworkInfo.lac + "/"
                            + nerworkInfo.g3NetworkInfo.cid;
                    network1 = nerworkInfo.g3NetworkInfo.networkType;
                    rssi1 = nerworkInfo.g3NetworkInfo.signal;
                    sinr1 = "N/A";
                } else if (currentNetwork.contains("2G"))
                {
                    cell1 = nerworkInfo.gsmNetworkInfo.lac + "/" + nerworkInfo.gsmNetworkInfo.cid;
                    network1 = nerworkInfo.gsmNetworkInfo.networkType;
                    rssi1 = nerworkInfo.gsmNetworkInfo.signal;
                    sinr1 = "N/A";
                }
            }

            // Wi-Fi signal strength is recorded only while Wi-Fi is connected; otherwise it keeps
            // "N/A".
            if (NetworkUtil.isWifiConnected(contextWR))
            {
                wifiRssi = nerworkInfo.wifiNetworkInfo.signal;
            }

        }

        mheader.cell1 = cell1;
        mheader.cell2 = cell2;
        mheader.net1standard = network1;
        mheader.net2standard = network2;
        mheader.rssi1 = rssi1;
        mheader.rssi2 = rssi2;
        mheader.net1sinr = sinr1;
        mheader.net2sinr = sinr2;
        mheader.wifiRssi = wifiRssi;

        mheader.netWorkType = NetworkUtil.getNetWorkTypes(contextWR);
        mheader.nwStatus = NetworkUtil.getDataState(contextWR);
        // Only the exact value "no_roaming" gives the no-roaming text; any other result, including
        // null, is reported as roaming.
        if ("no_roaming".equals(SIMUtil.getNetworkRoamingInfo(contextWR)))
        {
            mheader.romingStatus = "无漫游";
        }
        else
        {
            mheader.romingStatus = "正在漫游";
        }
        mheader.imsi = SIMUtil.getIMSI(contextWR);

        // Only the exact string "无服务" marks the header as out of service; any other state is
        // reported as in service.
        if ("无服务".equals(NetworkUtil.getNetworkServiceState(contextWR)))
        {
            mheader.serviceStatus = "无服务";
        }
        else
        {
            mheader.serviceStatus = "服务中";
        }
        // dateStatus is filled from the same getDataState call used for nwStatus above.
        mheader.dateStatus = NetworkUtil.getDataState(contextWR);
        mheader.callStatus = NetworkUtil.getCallState(contextWR);

        // Latitude and longitude are joined by a comma and escaped for CSV, like the CPU field.
        mheader.gps = CSVFormatUtil.formatCommaAndQuoToken(location.latitude + ","
                + location.longitude);
        mheader.streetInfo = location.addrStr;
        // Concatenating with an empty string stores the APN type as text.
        mheader.apnt = "" + NetworkUtil.getAPNType(contextWR);
        // The MNC is taken from the IMSI, with "--" passed as the fallback argument.
        mheader.mnc = SIMUtil.getMNCByIMSI(SIMUtil.getIMSI(contextWR), "--");

        EnvironmentInfo.SimInfo simInfo = EnvironmentInfo.getInstance().getSimInfo();

        // Phone number and province code fall back to "N/A" when EnvironmentInfo has no SIM info.
        mheader.phoneNum = simInfo!=null?simInfo.getPhoneNum():"N/A";
        mheader.provinceCode = simInfo!=null?simInfo.getAreaCode():"N/A";

    }

    public abstract void reset();

    public abstract void flush();

    /**
     * Encodes the string as GB2312 and writes all of its bytes. Encoding and I/O exceptions are
     * caught and dropped, so callers get no signal that a write failed.
     */
    protected void gb2312Write(String str, FileOutputStream fp)
    {
        try
        {
            fp.write(str.toString().getBytes("GB2312"), 0, str.toString().getBytes("GB2312").length);
        }
        catch (UnsupportedEncodingException e)
        {
        }
        catch (IOException e)
        {
        }
    }

    /**
     * After this call the context and header are null, so fillHeader and any subclass use of
     * mheader must not run again.
     */
    public void clear()
    {
        contextWR = null;
        mcontextWR = null;
        mheader = null;
    }
}
