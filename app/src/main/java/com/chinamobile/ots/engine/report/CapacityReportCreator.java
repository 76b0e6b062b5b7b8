/*
 * Writes a device capacity test report as two GB2312-encoded CSV-style files, a detail file and a
 * summary file, that grow by appending. createDetailReport and createSummaryReport fix the two
 * paths first. addSummaryHeader then gathers device, network, location and user data, writes it as
 * label/value rows to the summary file, and stores the radio values in titleAppendix.
 * addDetaiReportInfo and addSummaryReportInfo append caller-supplied lines and replace marker
 * tokens with text from titleAppendix, so they rely on that header step having run. The language
 * code picks Chinese or English labels for the header and for the common title text.
 */
package com.chinamobile.ots.engine.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.report.model.EnginReportStringUtil;
import com.chinamobile.ots.engine.report.model.SummaryHeader;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance keeps its own pair of report files, its title appendix and its language. So one
 * creator serves one test run, and its two add methods serialize writes on the instance.
 */
public class CapacityReportCreator {

    /**
     * Stays null until createDetailReport runs; every detail write opens this file in append mode.
     */
    private File detailReportFile = null;
    /**
     * Stays null until createSummaryReport runs; both the header and the summary entries are
     * appended here.
     */
    private File summaryReportFile = null;

    /**
     * Used for every network, SIM, APN and version lookup in buildSummaryHeader.
     */
    private Context context;
    /**
     * Assigned only in buildSummaryHeader, which runs only from addSummaryHeader. The marker
     * branches in both add methods dereference it, so the header must be written before any entry
     * with a title or content marker arrives.
     */
    private ReportTitleAprend titleAppendix;
    /**
     * In multiline mode each match is one line without its terminator, so joining all matches
     * removes line breaks from an entry.
     */
    private Pattern linePattern = Pattern.compile("(?m)^.*$");
    private WeakReference contextRef;
    /**
     * Only the exact value "en" switches to English labels here; any other value, including the
     * default, keeps the Chinese labels.
     */
    private String languageCode = "zh";
    private String appId;

    /**
     * The context is read back from the weak reference at once and kept in the context field, so
     * the field holds it for the creator's lifetime. The app id decides which user fields go into
     * the summary header.
     */
    public CapacityReportCreator(Context context, String appId) {
        contextRef = new WeakReference<Context>(context);
        this.context = (Context) contextRef.get();
        this.appId = appId;
    }

    /**
     * Opens in append mode, so repeated calls add to the file rather than overwrite it. If the
     * file can't be opened, the exception is swallowed and null is returned.
     */
    private FileOutputStream openAppendStream(File file) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
        }
        return fileOutputStream;
    }

    /**
     * A null stream is ignored, so this can follow a failed open. Flush and close errors are
     * swallowed.
     */
    private void closeStream(FileOutputStream fileOutputStream) {
        if (fileOutputStream != null) {
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Every radio field starts as a "--" placeholder (cells as "--/--") and is overwritten only
     * for the networks the standby info reports. Cell strings are "TAC/PCI" for LTE and "LAC/CID"
     * for 3G and 2G, with unknown parts turned into dashes by na_Unknown2Line. As a side effect
     * this also rebuilds titleAppendix from the same values.
     */
    private SummaryHeader buildSummaryHeader() {
        EnvironmentInfo localEnvironmentInfo = EnvironmentInfo.getInstance();
        EnvironmentInfo.ThirdPartUserInfo localThirdPartUserInfo = localEnvironmentInfo.getThirdPartUserInfo();
        NetworkStandbyUtil.NetworkInfo networkInfo = localEnvironmentInfo.getNetworkInfo();
        String cell1 = "--/--";
        String cell2 = "--/--";
        String net1Standard = "--";
        String net2Standard = "--";
        String rssi1 = "--";
        String rssi2 = "--";
        String net1Sinr = "--";
        String wifiRssi = "--";
        // Reports "WIFI" when the current network is Wi-Fi. Otherwise it reports the cellular type
        // derived from the SIM operator.
        String network = "WIFI".equals(NetworkUtil.getCurrentNetwork(this.context)) ? "WIFI"
                : NetworkUtil.getNetWorkTypes(this.context, SIMUtil.getOperatorInfo(this.context));
        if (networkInfo != null) {
            NetworkStandbyUtil.LTENetworkInfo letNetworkInfo = networkInfo.letNetworkInfo;
            NetworkStandbyUtil.GSMNetworkInfo g3NetworkInfo = networkInfo.g3NetworkInfo;
            NetworkStandbyUtil.GSMNetworkInfo gsmNetworkInfo = networkInfo.gsmNetworkInfo;
            NetworkStandbyUtil.WIFINetworkInfo wifiNetworkInfo = networkInfo.wifiNetworkInfo;
            boolean isStandBy2G = networkInfo.isStandBy2G();
            boolean isStandBy3G = networkInfo.isStandBy3G();
            boolean isStandByLTE = networkInfo.isStandByLTE();
            boolean isStandbyWIFI = networkInfo.isStandbyWIFI();
            // Dual standby: LTE, if present, is network 1, with 3G preferred over 2G as network 2.
            // Without LTE, network 1 is 3G and network 2 is 2G, regardless of the 3G and 2G flags.
            // For example, LTE plus 2G gives cell1 = "tac/pci" and cell2 = "lac/cid" from the GSM
            // info.
            if (networkInfo.isDualStandby()) {
                if (isStandByLTE) {
                    cell1 = new StringBuilder(String.valueOf(EnginReportStringUtil.na_Unknown2Line(letNetworkInfo.tac))).append("/").append(EnginReportStringUtil.na_Unknown2Line(letNetworkInfo.pci)).toString();
                    net1Standard = EnginReportStringUtil.na_Unknown2Line(letNetworkInfo.networkType);
                    rssi1 = EnginReportStringUtil.na_Unknown2Line(letNetworkInfo.signal);
                    net1Sinr = EnginReportStringUtil.na_Unknown2Line(letNetworkInfo.sinr);
                    // If neither 3G nor 2G is on standby, network 2 keeps its "--" placeholders.
                    if (isStandBy3G) {
                        cell2 = new StringBuilder(String.valueOf(EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.lac))).append("/").append(EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.cid)).toString();
                        net2Standard = EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.networkType);
                        rssi2 = EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.signal);
                    } else if (isStandBy2G) {
                        cell2 = new StringBuilder(String.valueOf(EnginReportStringUtil.na_Unknown2Line(gsmNetworkInfo.lac))).append("/").append(EnginReportStringUtil.na_Unknown2Line(gsmNetworkInfo.cid)).toString();
                        net2Standard = EnginReportStringUtil.na_Unknown2Line(gsmNetworkInfo.networkType);
                        rssi2 = EnginReportStringUtil.na_Unknown2Line(gsmNetworkInfo.signal);
                    }
                } else {
                    cell1 = new StringBuilder(String.valueOf(EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.lac))).append("/").append(EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.cid)).toString();
                    net1Standard = EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.networkType);
                    rssi1 = EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.signal);
                    net1Sinr = "--";
                    cell2 = new StringBuilder(String.valueOf(EnginReportStringUtil.na_Unknown2Line(gsmNetworkInfo.lac))).append("/").append(EnginReportStringUtil.na_Unknown2Line(gsmNetworkInfo.cid)).toString();
                    net2Standard = EnginReportStringUtil.na_Unknown2Line(gsmNetworkInfo.networkType);
                    rssi2 = EnginReportStringUtil.na_Unknown2Line(gsmNetworkInfo.signal);
                }
            } else {
                if (isStandByLTE) {
                    cell1 = new StringBuilder(String.valueOf(EnginReportStringUtil.na_Unknown2Line(letNetworkInfo.tac))).append("/").append(EnginReportStringUtil.na_Unknown2Line(letNetworkInfo.pci)).toString();
                    net1Standard = EnginReportStringUtil.na_Unknown2Line(letNetworkInfo.networkType);
                    rssi1 = EnginReportStringUtil.na_Unknown2Line(letNetworkInfo.signal);
                    net1Sinr = EnginReportStringUtil.na_Unknown2Line(letNetworkInfo.sinr);
                } else if (isStandBy3G) {
                    cell1 = new StringBuilder(String.valueOf(EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.lac))).append("/").append(EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.cid)).toString();
                    net1Standard = EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.networkType);
                    rssi1 = EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.signal);
                    net1Sinr = "--";
                } else if (isStandBy2G) {
                    cell1 = new StringBuilder(String.valueOf(EnginReportStringUtil.na_Unknown2Line(gsmNetworkInfo.lac))).append("/").append(EnginReportStringUtil.na_Unknown2Line(gsmNetworkInfo.cid)).toString();
                    net1Standard = EnginReportStringUtil.na_Unknown2Line(gsmNetworkInfo.networkType);
                    rssi1 = EnginReportStringUtil.na_Unknown2Line(gsmNetworkInfo.signal);
                    net1Sinr = "--";
                }
                // Reset explicitly, even though these already hold the defaults, so network 2
                // never carries a value in single-standby mode.
                cell2 = "--/--";
                net2Standard = "--";
                rssi2 = "--";
            }
            // The Wi-Fi signal is copied as-is, without the dash conversion used for the cellular
            // values.
            if (isStandbyWIFI) {
                wifiRssi = wifiNetworkInfo.signal;
            }
        } else {
            net1Sinr = "--";
            rssi1 = "--";
            net1Standard = "--";
        }
        SummaryHeader localSummaryHeader = new SummaryHeader();
        localSummaryHeader.time = DateFormater.format7(System.currentTimeMillis());
        localSummaryHeader.model = Build.MODEL;
        localSummaryHeader.mainufecturers = Build.MANUFACTURER;
        localSummaryHeader.osversion = Build.VERSION.RELEASE;
        // GPS is written as "longitude latitude" separated by a space, not a comma, so it stays in
        // one CSV cell. Without a location, both GPS fields are "--".
        localSummaryHeader.gps = localEnvironmentInfo.getLocationData() == null ? "--"
                : new StringBuilder(String.valueOf(localEnvironmentInfo.getLocationData().longitude)).append(" ").append(localEnvironmentInfo.getLocationData().latitude).toString();
        localSummaryHeader.gpsSpeed = localEnvironmentInfo.getLocationData() == null ? "--"
                : EnginReportStringUtil.addQuotes(new StringBuilder(String.valueOf(localEnvironmentInfo.getLocationData().speed)).toString());
        localSummaryHeader.network = network;
        localSummaryHeader.network_name = EnginReportStringUtil.na_Unknown2Line(NetworkUtil.getWifiSSID(this.context));
        localSummaryHeader.server = SagaUrl.IP;
        localSummaryHeader.localIp = NetworkUtil.getLocalIP();
        localSummaryHeader.publicIp = NetworkUtil.getExternalIP(SagaUrl.IP);
        localSummaryHeader.macAddr = localEnvironmentInfo.getDeviceInfo() == null ? "--" : localEnvironmentInfo.getDeviceInfo().getMac();
        localSummaryHeader.cell1 = cell1;
        localSummaryHeader.cell2 = cell2;
        localSummaryHeader.net1standard = net1Standard;
        localSummaryHeader.rssi1 = rssi1;
        localSummaryHeader.net1sinr = net1Sinr;
        localSummaryHeader.net2standard = net2Standard;
        localSummaryHeader.rssi2 = rssi2;
        // Network 2 SINR is always "--", because no branch above reads a SINR for 3G or 2G.
        localSummaryHeader.net2sinr = "--";
        localSummaryHeader.wifirssi = wifiRssi;
        localSummaryHeader.apn = EnginReportStringUtil.na_Unknown2Line(NetworkUtil.getAPNType(this.context));
        localSummaryHeader.logversion = ComponentUtil.getSelfVersionName(this.context);
        localSummaryHeader.mnc = SIMUtil.getMNCByIMSI(SIMUtil.getIMSI(this.context), "--");
        // User fields that are empty or null become "N/A", while radio fields use "--".
        localSummaryHeader.province = TextUtils.isEmpty(localThirdPartUserInfo.getProvince()) ? "N/A" : localThirdPartUserInfo.getProvince();
        localSummaryHeader.district = TextUtils.isEmpty(localThirdPartUserInfo.getDistrict()) ? "N/A" : localThirdPartUserInfo.getDistrict();
        // For this app's own id, the description comes from the global test configuration; for
        // other callers it comes from the third-party user info.
        if (ComponentUtil.isSelfAppID(this.appId)) {
            localSummaryHeader.description = TextUtils.isEmpty(GlobalConf.BasicConfiguration.testDescription) ? "N/A" : GlobalConf.BasicConfiguration.testDescription;
        } else {
            localSummaryHeader.description = TextUtils.isEmpty(localThirdPartUserInfo.getDescription()) ? "N/A" : localThirdPartUserInfo.getDescription();
        }
        localSummaryHeader.userRole = TextUtils.isEmpty(localThirdPartUserInfo.getUserRole()) ? "N/A" : localThirdPartUserInfo.getUserRole();
        localSummaryHeader.phoneNumber = TextUtils.isEmpty(localThirdPartUserInfo.getPhoneNum()) ? "N/A" : localThirdPartUserInfo.getPhoneNum();
        // The appendix gets the same GPS and radio values as the header, with "--" in the network
        // 2 SINR slot, so the appended title and content text matches the summary header.
        this.titleAppendix = new ReportTitleAprend(localSummaryHeader.gps, localSummaryHeader.gpsSpeed, cell1, cell2, net1Standard, rssi1, net1Sinr, net2Standard, rssi2, "--", wifiRssi);
        return localSummaryHeader;
    }

    /**
     * Builds the full header block by calling buildSummaryHeader, which also refreshes
     * titleAppendix.
     */
    private String buildSummaryText() {
        String timeLabel = "测试时间";
        String modelLabel = "终端型号";
        String manufacturerLabel = "手机厂商";
        String osVersionLabel = "OS版本";
        String gpsLabel = "GPS位置";
        String gpsSpeedLabel = "GPS速度";
        String networkTypeLabel = "网络类型";
        String networkNameLabel = "网络名称";
        String serverLabel = "服务器信息";
        String localIpLabel = "终端内网地址";
        String publicIpLabel = "终端外网地址";
        String macLabel = "终端MAC地址";
        String cell1Label = "网络(1)小区信息";
        String cell2Label = "网络(2)小区信息";
        String net1StandardLabel = "网络(1)网络制式";
        String net2StandardLabel = "网络(2)网络制式";
        String rssi1Label = "网络(1)信号强度(dBm)";
        String rssi2Label = "网络(2)信号强度(dBm)";
        String net1SinrLabel = "网络(1)SINR(dB)";
        String net2SinrLabel = "网络(2)SINR(dB)";
        String wifiRssiLabel = "WIFI信号强度(dBm)";
        String logVersionLabel = "日志版本";
        String provinceLabel = "省";
        String districtLabel = "市";
        String phoneNumberLabel = "电话号码";
        String descriptionLabel = "测试描述";
        String userRoleLabel = "用户角色";
        // Only the exact value "en" switches the labels; the comparison is case-sensitive, so "EN"
        // keeps Chinese.
        if (this.languageCode.equals("en")) {
            timeLabel = "Time";
            modelLabel = "Terminal Model";
            manufacturerLabel = "Manufacturers";
            osVersionLabel = "OS Version";
            gpsLabel = "GPS";
            gpsSpeedLabel = "GPS Speed";
            networkTypeLabel = "Network Type";
            networkNameLabel = "Network Name";
            serverLabel = "Server Info";
            localIpLabel = "Internal Address";
            publicIpLabel = "External Address";
            macLabel = "MAC";
            cell1Label = "Network(1) Cell";
            cell2Label = "Network(2) Cell";
            net1StandardLabel = "Network(1) Type";
            net2StandardLabel = "Network(2) Type";
            rssi1Label = "Network(1) Signal Strength(dBm)";
            rssi2Label = "Network(2) Signal Strength(dBm)";
            net1SinrLabel = "Network(1) SINR(dB)";
            net2SinrLabel = "Network(2) SINR(dB)";
            wifiRssiLabel = "WIFI Signal Strength(dBm)";
            logVersionLabel = "Logversion";
            provinceLabel = "Province";
            districtLabel = "District";
            phoneNumberLabel = "Phone Number";
            descriptionLabel = "TestDescription";
            userRoleLabel = "User Role";
        }
        // Rows are written as "label,value\r\n". Network 1 standard, signal and SINR come before
        // the network 2 rows. The last row ends with an extra "\r\n", leaving a blank line after
        // the header.
        SummaryHeader summaryHeader = buildSummaryHeader();
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(new StringBuilder(String.valueOf(timeLabel)).append(",").append(summaryHeader.time).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(modelLabel)).append(",").append(summaryHeader.model).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(manufacturerLabel)).append(",").append(summaryHeader.mainufecturers).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(osVersionLabel)).append(",").append(summaryHeader.osversion).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(gpsLabel)).append(",").append(summaryHeader.gps).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(gpsSpeedLabel)).append(",").append(summaryHeader.gpsSpeed).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(networkTypeLabel)).append(",").append(summaryHeader.network).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(networkNameLabel)).append(",").append(summaryHeader.network_name).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(serverLabel)).append(",").append(summaryHeader.server).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(localIpLabel)).append(",").append(summaryHeader.localIp).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(publicIpLabel)).append(",").append(summaryHeader.publicIp).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(macLabel)).append(",").append(summaryHeader.macAddr).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(cell1Label)).append(",").append(summaryHeader.cell1).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(cell2Label)).append(",").append(summaryHeader.cell2).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(net1StandardLabel)).append(",").append(summaryHeader.net1standard).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(rssi1Label)).append(",").append(summaryHeader.rssi1).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(net1SinrLabel)).append(",").append(summaryHeader.net1sinr).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(net2StandardLabel)).append(",").append(summaryHeader.net2standard).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(rssi2Label)).append(",").append(summaryHeader.rssi2).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(net2SinrLabel)).append(",").append(summaryHeader.net2sinr).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(wifiRssiLabel)).append(",").append(summaryHeader.wifirssi).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf(logVersionLabel)).append(",").append(summaryHeader.logversion).append("\r\n").toString());
        // The APN and MNC labels are the same in both languages.
        localStringBuilder.append(new StringBuilder(String.valueOf("APN")).append(",").append(summaryHeader.apn).append("\r\n").toString());
        localStringBuilder.append(new StringBuilder(String.valueOf("MNC")).append(",").append(summaryHeader.mnc).append("\r\n").toString());
        // For this app's own id only the description row is written. Other callers get province,
        // district, phone number, description and user role. Either way the final row ends the
        // block with a blank line.
        if (ComponentUtil.isSelfAppID(this.appId)) {
            localStringBuilder.append(new StringBuilder(String.valueOf(descriptionLabel)).append(",").append(summaryHeader.description).append("\r\n\r\n").toString());
        } else {
            localStringBuilder.append(new StringBuilder(String.valueOf(provinceLabel)).append(",").append(summaryHeader.province).append("\r\n").toString());
            localStringBuilder.append(new StringBuilder(String.valueOf(districtLabel)).append(",").append(summaryHeader.district).append("\r\n").toString());
            localStringBuilder.append(new StringBuilder(String.valueOf(phoneNumberLabel)).append(",").append(summaryHeader.phoneNumber).append("\r\n").toString());
            localStringBuilder.append(new StringBuilder(String.valueOf(descriptionLabel)).append(",").append(summaryHeader.description).append("\r\n").toString());
            localStringBuilder.append(new StringBuilder(String.valueOf(userRoleLabel)).append(",").append(summaryHeader.userRole).append("\r\n\r\n").toString());
        }
        return localStringBuilder.toString();
    }

    /**
     * Flushes after each write. Encoding and I/O errors are printed and swallowed, so callers
     * never see them. A null stream still throws a NullPointerException, which addSummaryHeader
     * catches.
     */
    protected static void gb2312Write(String str, FileOutputStream fileOutputStream) {
        try {
            // Characters that GB2312 can't represent are replaced by the charset's replacement
            // bytes rather than causing an error. The byte array is encoded twice just to get its
            // length.
            fileOutputStream.write(str.toString().getBytes("GB2312"), 0, str.toString().getBytes("GB2312").length);
            fileOutputStream.flush();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The path must have a parent directory, because getParentFile is dereferenced; missing parent
     * directories are created.
     */
    private File createReportFile(String str) {
        File file = new File(str);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            // createNewFile leaves an existing file untouched. Reusing a path therefore keeps the
            // old contents, and later writes append after them.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Synchronized so entries from concurrent callers don't interleave within the detail file.
     * createDetailReport must have been called first.
     */
    public synchronized void addDetaiReportInfo(List list) {
        String line;
        // A null list writes nothing and doesn't even open the file.
        if (list != null && !list.equals(null)) {
            // The file is opened once for the whole batch and closed after the loop.
            FileOutputStream openAppendStream = openAppendStream(this.detailReportFile);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String entry = (String) list.get(i);
                // Empty or null entries are skipped, so they add no blank lines.
                if (!TextUtils.isEmpty(entry)) {
                    // Line breaks inside an entry are dropped by joining the per-line matches. For
                    // example, "a\nb" becomes "ab", so each entry ends up as a single output line.
                    Matcher matcher = this.linePattern.matcher(entry);
                    String joined = "";
                    while (matcher.find()) {
                        joined = new StringBuilder(String.valueOf(joined)).append(matcher.group()).toString();
                    }
                    // The marker is found case-insensitively and removed by a case-insensitive
                    // regex. The common title for the current language is appended in its place,
                    // and no newline is added on this branch.
                    if (joined.toLowerCase().contains("|detailtitle")) {
                        StringBuilder sb = new StringBuilder(String.valueOf(joined.replaceAll("(?i)\\|detailTitle", "")));
                        line = sb.append(this.titleAppendix.getCommonTitle(this.languageCode)).toString();
                    } else {
                        // A content marker is removed and replaced by the appendix's text form,
                        // again with no newline added. Plain entries get exactly one "\n"
                        // appended.
                        line = joined.toLowerCase().contains("|detailcontent") ? new StringBuilder(String.valueOf(joined.replaceAll("(?i)\\|detailContent", ""))).append(this.titleAppendix.toString()).toString() : new StringBuilder(String.valueOf(joined)).append("\n").toString();
                    }
                    gb2312Write(line, openAppendStream);
                }
            }
            // Runs after the loop, so the stream opened for the batch is closed even when every
            // entry was skipped.
            closeStream(openAppendStream);
        }
    }

    /**
     * Returns false only if building or writing the header throws something that gb2312Write
     * doesn't swallow. For example, a null stream from a failed open produces a
     * NullPointerException here, while an encoding or I/O error still returns true. This call also
     * sets titleAppendix, so it must precede entries that use markers.
     */
    public boolean addSummaryHeader() {
        boolean written;
        FileOutputStream openAppendStream = openAppendStream(this.summaryReportFile);
        try {
            gb2312Write(buildSummaryText(), openAppendStream);
            written = true;
        } catch (Exception e) {
            e.printStackTrace();
            written = false;
        }
        closeStream(openAppendStream);
        return written;
    }

    /**
     * Unlike the detail method, entries are not checked for emptiness, and plain entries are
     * written unchanged with no newline added. createSummaryReport must have been called first.
     */
    public synchronized void addSummaryReportInfo(List list) {
        if (list != null && !list.equals(null)) {
            FileOutputStream openAppendStream = openAppendStream(this.summaryReportFile);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String entry = (String) list.get(i);
                // Title entries lose all CR and LF characters before the language-specific common
                // title is appended.
                if (entry.toLowerCase().contains("|summarytitle")) {
                    // The marker is removed case-insensitively before the line breaks are
                    // stripped.
                    StringBuilder sb = new StringBuilder(String.valueOf(entry.replaceAll("(?i)\\|summaryTitle", "").replace("\n", "").replace("\r", "")));
                    entry = sb.append(this.titleAppendix.getCommonTitle(this.languageCode)).toString();
                } else if (entry.toLowerCase().contains("|summarycontent")) {
                    String withoutBreaks = entry.replace("\n", "").replace("\r", "");
                    // split drops trailing empty strings. "x|summaryContentY" gives ["x","Y"],
                    // which becomes x+T+Y+T. "|summaryContentx" gives ["","x"], which becomes
                    // T+x+T.
                    String[] split = withoutBreaks.split("(?i)\\|summaryContent");
                    // A single piece occurs when the marker is at the end, as in
                    // "x|summaryContent" giving ["x"]. The else branch then produces x+T.
                    if (split.length > 1) {
                        entry = "";
                        for (int i2 = 0; i2 < split.length; i2++) {
                            entry = new StringBuilder(String.valueOf(entry)).append(split[i2]).append(this.titleAppendix.toString()).toString();
                        }
                    } else {
                        entry = new StringBuilder(String.valueOf(withoutBreaks.replaceAll("(?i)\\|summaryContent", ""))).append(this.titleAppendix.toString()).toString();
                    }
                }
                gb2312Write(entry, openAppendStream);
            }
            closeStream(openAppendStream);
        }
    }

    /**
     * Must run before addDetaiReportInfo; an existing file at this path keeps its contents.
     */
    public void createDetailReport(String str) {
        this.detailReportFile = createReportFile(str);
    }

    /**
     * Must run before addSummaryHeader and addSummaryReportInfo; an existing file at this path
     * keeps its contents.
     */
    public void createSummaryReport(String str) {
        this.summaryReportFile = createReportFile(str);
    }

    /**
     * Affects only text built after this call: later header labels and later common titles from
     * titleAppendix.
     */
    public void setLanguageCode(String str) {
        this.languageCode = str;
    }
}
