/*
 * Writes a device report as a text file of "label,value" rows, with one row per field of the
 * inherited mheader. The constructors store the output path and the language code, and each flush
 * variant then builds the text through getHeaderString and passes it to the inherited gb2312Write.
 * The no-argument flush writes a shorter header for device info only. flush(Map) adds the cell and
 * signal rows and then appends the caller's key/value pairs. Both variants create missing parent
 * directories and overwrite any existing file.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

import com.chinamobile.ots.util.common.CSVFormatUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is use for generate device info report
 * 
 */
public class DeviceReportInfo extends DeviceDetailReport {

    /**
     * output absolute path
     */
    private String reportOutputPath = "";

    /**
     * CN/EN report
     */
    private String languageCode = "zh";

    /**
     * Stores the target file path and the label language; any code other than exactly "en" gives
     * Chinese labels.
     */
    public DeviceReportInfo(Context c, String reportOutputPath,String languageCode) {
        super(c);
        this.reportOutputPath = reportOutputPath;
        this.languageCode = languageCode;
    }

    /**
     * Keeps the file path and language the same way as the three-argument constructor, so both
     * produce the same report.
     */
    public DeviceReportInfo(Context c, String reportOutputFilePath,
            String reportUploadZipDir,String languageCode) {
        super(c);
        this.reportOutputPath = reportOutputFilePath;
        this.languageCode = languageCode;
    }

    @Override
    public void reset() {

    }

    /**
     * Only delegates, so whatever the parent class clears also applies here; this class adds no
     * state of its own to clear.
     */
    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Writes the device-info form of the header, with no cell, network-standard, signal, SINR or
     * Wi-Fi rows, because it passes true to getHeaderString.
     */
    @Override
    public void flush() {
        FileOutputStream fos = null;
        try {
            final String filename = reportOutputPath;
            final File file = new File(filename);
            File filenameParentDir = file.getParentFile();
            // Parent directories are created first because FileOutputStream fails with
            // FileNotFoundException when the directory does not exist.
            if (!filenameParentDir.exists()) {
                filenameParentDir.mkdirs();
            }
            // Opens with append false, so each flush replaces the earlier report instead of adding
            // to it.
            fos = new FileOutputStream(file, false);
            gb2312Write(getHeaderString(true), fos);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // fos stays null if the stream never opened, so the close is guarded; closing in
            // finally releases the handle even when writing fails.
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * write device info to file
     */
    public void flush(Map<String, String> data) {
        FileOutputStream fos = null;
        try {
            final String filename = reportOutputPath;
            final File file = new File(filename);
            File filenameParentDir = file.getParentFile();
            if (!filenameParentDir.exists()) {
                filenameParentDir.mkdirs();
            }
            fos = new FileOutputStream(file, false);
            // Passing false makes the header include the two-network cell, standard, signal and
            // SINR rows and the Wi-Fi signal row.
            String info = getHeaderString(false);
            // With a null map, only the header is written, and no extra blank line follows it.
            if (data != null) {
                Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    // The key and the value each pass through CSVFormatUtil.formatCommaAndQuoToken
                    // before they are joined, one CRLF-terminated row per entry, in the map's own
                    // iteration order.
                    info += CSVFormatUtil.formatCommaAndQuoToken(entry.getKey())
                            + ","
                            + CSVFormatUtil.formatCommaAndQuoToken(entry.getValue())
                            + "\r\n";
                }
                // A blank line closes the data section, the same way the header sections end.
                info += "\r\n";
            }
            gb2312Write(info, fos);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the labelled header text from mheader. The isDeviceInfo flag decides whether the
     * per-network radio rows are included.
     */
    private String getHeaderString(boolean isDeviceInfo) {
        // Most labels carry their trailing comma. The memory and test-position labels do not, so
        // the comma for those two is added where they are appended.
        String time_with_with_comma = "时间,";
        String terminal_type = "终端型号,";
        String system_type = "系统类型,";
        String system_version_num = "系统版本号,";
        String software_version = "软件版本号,";
        String vendor = "厂商,";
        String imei_with_comma = "IMEI,";
        String processor_with_comma = "处理器,";
        String dpi_with_comma = "分辨率,";
        String memory_with_no_blank = "内存";
        String baseband_version_with_comma = "基带版本,";
        String kernel_version_with_comma = "内核版本,";
        String internal_version_with_comma = "内部版本号,";
        String operator_with_comma = "运营商,";
        String sim_serial_with_comma = "SIM卡序列号,";
        String imsi_with_comma = "IMSI,";
        String network_type_with_comma = "网络类型,";
        String network_state_with_comma = "网络状态,";
        String roam_with_comma = "漫游,";
        String service_state_with_comma = "服务状态,";
        String data_connection_state_with_comma = "数据连接状态,";
        String call_status_with_comma = "通话状态,";
        String gps_location = "GPS位置,";
        String test_position = "测试位置";
        String network_name_with_comma = "网络名称,";
        String server_message_with_comma = "服务器信息,";
        String terminal_network_address_with_comma = "终端内网地址,";
        String terminal_public_address_with_comma = "终端外网地址,";
        String terminal_mac_address_with_comma = "终端MAC地址,";
        String call_apnt_with_comma = "APN,";
        String call_mnc_with_comma = "MNC,";
        String cell1_with_comma ="网络(1)小区信息,";
        String cell2_with_comma ="网络(2)小区信息,";
        String net1_with_comma = "网络(1)网络制式,";
        String net2_with_comma = "网络(2)网络制式,";
        String signal1_with_comma ="网络(1)信号强度(dBm),";
        String signal2_with_comma ="网络(2)信号强度(dBm),";
        String sinr1_with_comma = "网络(1)SINR(dB),";
        String sinr2_with_comma = "网络(2)SINR(dB),";
        String wifi_signal_with_comma="WIFI信号强度(dBm),";
        String phone_number_comma = "手机号码,";
        String area_code_comma = "省编码,";
        // The comparison is exact and case-sensitive, so "EN" or "en-US" still gives the Chinese
        // labels.
        if (languageCode.equals("en")) {
            time_with_with_comma = "Time,";
            terminal_type = "Terminal Mode,";
            system_type = "OS,";
            system_version_num = "OS Version,";
            software_version = "OTS Version,";
            vendor = "Manufacturer,";
            imei_with_comma = "IMEI,";
            processor_with_comma = "CPU,";
            dpi_with_comma = "Resolution,";
            memory_with_no_blank = "Mem";
            baseband_version_with_comma = "Baseband Version,";
            kernel_version_with_comma = "Kernel Version,";
            internal_version_with_comma = "Internal Version,";
            operator_with_comma = "Operator,";
            sim_serial_with_comma = "SIM Serial,";
            imsi_with_comma = "IMSI,";
            network_type_with_comma = "Network Type,";
            network_state_with_comma = "Network State,";
            roam_with_comma = "Roaming,";
            service_state_with_comma = "Service State,";
            data_connection_state_with_comma = "Connectivity,";
            call_status_with_comma = "Call Status,";
            call_apnt_with_comma = "APN,";
            gps_location = "GPS,";
            test_position = "Location";
            network_name_with_comma = "Network Name,";
            server_message_with_comma = "Service Info,";
            terminal_network_address_with_comma = "Internal IP,";
            terminal_public_address_with_comma = "External IP,";
            terminal_mac_address_with_comma = "MAC,";
            call_mnc_with_comma = "MNC,";
            cell1_with_comma ="Network(1) Cell,";
            cell2_with_comma ="Network(2) Cell,";
            net1_with_comma = "Network(1) Type,";
            net2_with_comma = "Network(2) Type,";
            signal1_with_comma ="Network(1) Signal Strength,";
            signal2_with_comma ="Network(2) Signal Strength,";
            sinr1_with_comma = "Network(1) SINR,";
            sinr2_with_comma = "Network(2) SINR,";
            wifi_signal_with_comma="WIFI Signal,";
            phone_number_comma = "Phone Number,";
            area_code_comma = "Province Code,";
        }

        // The rows form three sections: device hardware and software, SIM and network state, then
        // location and addressing. Each section ends with an empty line written as a doubled CRLF.
        final StringBuilder ret = new StringBuilder();
        // Header values are concatenated as they are, without the CSV token formatting used for
        // map entries.
        ret.append(time_with_with_comma + mheader.time + "\r\n");
        ret.append(terminal_type + mheader.model + "\r\n");
        ret.append(system_type + mheader.systemtype + "\r\n");
        ret.append(system_version_num + mheader.mobileVersion + "\r\n");
        ret.append(software_version + mheader.currentVersion + "\r\n");
        ret.append(vendor + mheader.manufacturer + "\r\n");
        ret.append(imei_with_comma + mheader.imei + "\r\n");
        ret.append(processor_with_comma + mheader.cpu + "\r\n");
        ret.append(dpi_with_comma + mheader.resolution + "\r\n");
        // The memory label has no trailing comma, so the separator is written here.
        ret.append(memory_with_no_blank + "," + mheader.storage + "\r\n");
        ret.append(baseband_version_with_comma + mheader.baseVersion + "\r\n");
        ret.append(kernel_version_with_comma + mheader.coreVersion + "\r\n");
        ret.append(internal_version_with_comma + mheader.insideVersion + "\r\n\r\n");

        ret.append(operator_with_comma + mheader.operation + "\r\n");
        ret.append(sim_serial_with_comma + mheader.simSerialnum + "\r\n");
        ret.append(imsi_with_comma + mheader.imsi + "\r\n");
        ret.append(network_type_with_comma + mheader.netWorkType + "\r\n");
        ret.append(network_state_with_comma + mheader.nwStatus + "\r\n");
        ret.append(roam_with_comma + mheader.romingStatus + "\r\n");
        ret.append(service_state_with_comma + mheader.serviceStatus + "\r\n");
        // This block runs only for the flush(Map) report. For example, flush() passes true, so the
        // rows jump from service state straight to data connection state.
        if(!isDeviceInfo){
            ret.append(cell1_with_comma + mheader.cell1 + "\r\n");
            ret.append(cell2_with_comma + mheader.cell2 + "\r\n");
            ret.append(net1_with_comma + mheader.net1standard + "\r\n");
            ret.append(net2_with_comma + mheader.net2standard + "\r\n");
            ret.append(signal1_with_comma + mheader.rssi1 + "\r\n");
            ret.append(signal2_with_comma + mheader.rssi2 + "\r\n");
            ret.append(sinr1_with_comma + mheader.net1sinr + "\r\n");
            ret.append(sinr2_with_comma + mheader.net2sinr + "\r\n");
            ret.append(wifi_signal_with_comma + mheader.wifiRssi + "\r\n");

        }
        ret.append(data_connection_state_with_comma + mheader.dateStatus + "\r\n");
        ret.append(call_status_with_comma + mheader.callStatus + "\r\n");
        ret.append(call_apnt_with_comma + mheader.apnt + "\r\n");
        // The doubled CRLF here ends the network section before the location rows.
        ret.append(call_mnc_with_comma + mheader.mnc + "\r\n\r\n");

        ret.append(gps_location + mheader.gps + "\r\n");
        // The test-position label also lacks a comma, so one is added before streetInfo.
        ret.append(test_position + "," + mheader.streetInfo + "\r\n");
        // The network-type label is used again here, this time with mheader.network, so two rows
        // in the report carry the same label.
        ret.append(network_type_with_comma + mheader.network + "\r\n");
        ret.append(network_name_with_comma + mheader.network_name + "\r\n");
        ret.append(server_message_with_comma + mheader.server + "\r\n");
        ret.append(terminal_network_address_with_comma + mheader.localIp + "\r\n");
        ret.append(terminal_public_address_with_comma + mheader.publicIp + "\r\n");
        ret.append(terminal_mac_address_with_comma + mheader.macAddr + "\r\n");
        ret.append(phone_number_comma+mheader.phoneNum+"\r\n");
        // The final doubled CRLF leaves a blank line before any data rows that flush(Map) appends.
        ret.append(area_code_comma+mheader.provinceCode+  "\r\n\r\n");
        return ret.toString();
    }

}
