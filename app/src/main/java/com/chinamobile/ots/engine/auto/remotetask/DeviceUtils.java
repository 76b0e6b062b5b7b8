/*
 * Turns a device's static description and one status sample into a single JSON string.
 * convertDeviceBeanToJson copies fields from DeviceInfo and DeviceStatusLog into two string maps,
 * placed under the keys deviceinfo and devicelog. It adds an appid made by hashing the app's
 * package name, and Gson writes the nested map. Dates in both halves go through
 * convertDateToString.
 */
package com.chinamobile.ots.engine.auto.remotetask;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.MD5Builder;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceUtils {

    public static String convertDeviceBeanToJson(DeviceInfo devInfo, DeviceStatusLog devLog) {
        // Both objects are needed for the two halves of the payload; if either is null the method
        // returns null instead of a partial JSON string.
        if (devInfo == null || devLog == null) {
            return null;
        }
        Map<String, String> devInfoMap = new HashMap<String, String>();
        Map<String, String> devLogMap = new HashMap<String, String>();

        devInfoMap.put("authkey", devInfo.getAuthKey());
        devInfoMap.put("device_model", devInfo.getModel());
        devInfoMap.put("device_info", devInfo.getInfo());
        devInfoMap.put("device_type", devInfo.getType());



        devInfoMap.put("device_firm", devInfo.getMfr());
        devInfoMap.put("device_belong", devInfo.getBelong());
        devInfoMap.put("device_os", devInfo.getOs());
        devInfoMap.put("device_os_ver", devInfo.getOsVer());
        devInfoMap.put("device_imei", devInfo.getImei());
        // The appid is the MD5 of the package name from EnvironmentInfo. If the digest algorithm
        // is unavailable, the stack trace is printed and the plain package name is sent instead.
        String appid = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
        try {
            appid = MD5Builder.getMD5(appid);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        devInfoMap.put("appid", appid);
        devInfoMap.put("device_mac", devInfo.getMac());
        devInfoMap.put("device_hw_ver", devInfo.getHwVer());
        devInfoMap.put("device_fw_ver", devInfo.getFwVer());
        devInfoMap.put("device_bb_ver", devInfo.getBbVer());
        devInfoMap.put("device_resolution", devInfo.getDistinguish());
        devInfoMap.put("device_cpu", devInfo.getCpu());
        devInfoMap.put("device_memory", devInfo.getMemory());
        devInfoMap.put("device_img", devInfo.getImg());
        devInfoMap.put("more_info", devInfo.getMoreinfo());
        devInfoMap.put("last_update_time", convertDateToString(devInfo.getLastUpdateTime()));
        // Fixed platform tag; unlike the copied fields it is never null.
        devInfoMap.put("type", "MOBILE_ANDROID");

        devLogMap.put("device_status", devLog.getDeviceState());
        devLogMap.put("network_operation", devLog.getOperator());
        devLogMap.put("test_status", devLog.getTestState());
        devLogMap.put("test_info", devLog.getTestInfo());
        devLogMap.put("test_type", devLog.getTestType());
        devLogMap.put("task_id", devLog.getTaskID());
        devLogMap.put("test_case_id", devLog.getCaseID());
        devLogMap.put("network_apn", devLog.getApn());
        devLogMap.put("network_ipv4", devLog.getIpv4());
        devLogMap.put("network_ipv6", devLog.getIpv6());
        devLogMap.put("device_imsi", devLog.getImsi());
        devLogMap.put("device_tmis", devLog.getMtmsi());
        devLogMap.put("network_current_port", devLog.getCurrentPort());
        devLogMap.put("wireless_pci", devLog.getPci());
        devLogMap.put("wireless_tm", devLog.getTm());
        devLogMap.put("wireless_tac", devLog.getTac());
        devLogMap.put("wireless_sinr", devLog.getSinr());
        devLogMap.put("wireless_rsrp", devLog.getRsrp());
        devLogMap.put("wireless_cell_id", devLog.getCellId());
        devLogMap.put("wireless_n_cell_id", devLog.getnCellId());
        // device_cpu and device_memory also appear in devInfoMap. The two maps are separate
        // objects, so these per-sample values do not overwrite the static ones.
        devLogMap.put("device_cpu", devLog.getCpu());
        devLogMap.put("device_memory", devLog.getMemory());
        devLogMap.put("device_io", devLog.getIo());
        devLogMap.put("device_battery", devLog.getBattery());
        // Non-string fields are converted with toString. A null becomes an empty string, so
        // toString is never called on null.
        devLogMap.put("device_ischarging", devLog.getIsCharging() == null ? "" : devLog.getIsCharging().toString());
        devLogMap.put("device_run_apps", devLog.getRunApps() == null ? "" : devLog.getRunApps().toString());
        devLogMap.put("device_longitude", devLog.getLongitude() == null ? "" : devLog.getLongitude().toString());
        devLogMap.put("device_latitude", devLog.getLatitude() == null ? "" : devLog.getLatitude().toString());
        devLogMap.put("device_height", devLog.getHeight() == null ? "" : devLog.getHeight().toString());
        devLogMap.put("device_velocity", devLog.getVelocity() == null ? "" : devLog.getVelocity().toString());
        devLogMap.put("update_time", convertDateToString(devLog.getUpdateTime()));

        // The outer map gives the JSON two top-level objects, deviceinfo and devicelog, each a
        // flat object of string values.
        Map<String, Map<String, String>> devMap = new HashMap<String, Map<String, String>>();
        devMap.put("deviceinfo", devInfoMap);
        devMap.put("devicelog", devLogMap);

        Gson json = new Gson();
        return json.toJson(devMap).toString();
    }

    /**
     * 格式化时间"yyyy-MM-dd HH:mm:ss"
     */
    public static String convertDateToString(Date date) {
        // A null date maps to an empty string, like the other missing values blanked by the
        // caller.
        if (date == null) {
            return "";
        }
        String datePattern = "yyyy-MM-dd HH:mm:ss";
        try {
            // A new formatter per call means no SimpleDateFormat instance is shared, since that
            // class is not thread-safe. Locale.UK fixes digits and symbols whatever the device
            // locale is; the time zone stays the JVM default.
            SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.UK);
            return sdf.format(date);
        } catch (Exception e) {
            // Any formatting failure is rethrown unchecked, so callers need not declare or catch
            // it.
            throw new RuntimeException(e);
        }
    }
}
