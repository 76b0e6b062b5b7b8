/*
 * Builds network status text for test messages and writes detail and summary report data through a
 * CapacityReportCreator. addShowListNetMsg takes raw report messages and flattens them or fills in
 * cell info. It then swaps a marker for the current network line from getNetworkMessage and caches
 * each result. getNetworkMessage keeps the previous WIFI traffic reading across calls so it can
 * show the change since then. writeReportInfo creates the report files on its first call, so both
 * path setters must be called before it.
 */
package com.chinamobile.ots.engine.report;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.chinamobile.ots.engine.report.model.EnginReportStringUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil.GSMNetworkInfo;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil.LTENetworkInfo;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil.NetworkInfo;
import com.chinamobile.ots.util.common.CellUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.common.TrafficStatsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description:报表的写入
 * 
 */

public class EngineReportManager
{

    /**
     * Cleared by the first writeReportInfo call; until then reportCreator stays null.
     */
    private boolean needInit = true;

    private Context context = null;

    /**
     * Created on the first writeReportInfo call and reused by every later call.
     */
    private CapacityReportCreator reportCreator = null;

    /**
     * Maps a prepared message (flattened or with cell info filled in) to its final text with
     * network info. Nothing in this class removes entries, so a message seen again returns the
     * network text stored when it first appeared.
     */
    private HashMap messageCache = new HashMap();

    /**
     * Result of the header write at initialisation; this flag is not reassigned later, so while it
     * is false, writeReportInfo calls addSummaryHeader before every non-empty summary batch.
     */
    private boolean summaryHeaderAdded = false;

    /**
     * The first WIFI reading only stores a baseline and reports zero traffic; later readings
     * report the difference from the previous reading. Example: readings 1000 then 4000 show
     * traffic 0 then 3000 bytes.
     */
    private boolean firstWifiFlux = true;

    private long lastWifiFlux = 0l;

    private String detailReportPath = "";

    private String summaryReportPath = "";

    /**
     * Multiline mode makes each match one line without its terminator, so joining all matches
     * removes the line breaks.
     */
    private Pattern linePattern = Pattern.compile("(?m)^.*$");

    /**
     * @param context
     *            setContext
     */
    public EngineReportManager(Context context) {
        super();
        this.context = context;
    }

    /**
     * description:组装当前使用网络的小区、制式、信号强度和SINR信息
     */
    private String getCellNetworkInfo() {
        String networkInfo = "";
        String cellInfo;
        String networkTypeInfo;
        String signalInfo;
        String sinrInfo;
        NetworkInfo info = EnvironmentInfo.getInstance().getNetworkInfo();
        String netType = NetworkUtil.getCurrentInUseNetworkType(context);
        // 2G and 3G take the cell as LAC/CID and LTE takes it as TAC/PCI, each part passed through
        // na_Unknown2Line. Only LTE supplies a SINR. Any other type gives '--' for all four
        // values.
        if (netType.equals("2G")) {
            GSMNetworkInfo gsmInfo = info.gsmNetworkInfo;
            cellInfo = EnginReportStringUtil.na_Unknown2Line(gsmInfo.lac)
                    + "/" + EnginReportStringUtil.na_Unknown2Line(gsmInfo.cid);
            networkTypeInfo = EnginReportStringUtil
                    .na_Unknown2Line(gsmInfo.networkType);
            signalInfo = EnginReportStringUtil
                    .na_Unknown2Line(gsmInfo.signal);
            // GSM-style entries have no SINR, so a placeholder fills that line.
            sinrInfo = "--";
        } else if (netType.equals("3G")) {
            GSMNetworkInfo g3Info = info.g3NetworkInfo;
            cellInfo = EnginReportStringUtil.na_Unknown2Line(g3Info.lac) + "/"
                    + EnginReportStringUtil.na_Unknown2Line(g3Info.cid);
            networkTypeInfo = EnginReportStringUtil
                    .na_Unknown2Line(g3Info.networkType);
            signalInfo = EnginReportStringUtil
                    .na_Unknown2Line(g3Info.signal);
            sinrInfo = "--";
        } else if (netType.equals("LTE")) {
            LTENetworkInfo lteInfo = info.letNetworkInfo;
            cellInfo = EnginReportStringUtil.na_Unknown2Line(lteInfo.tac)
                    + "/" + EnginReportStringUtil.na_Unknown2Line(lteInfo.pci);
            networkTypeInfo = EnginReportStringUtil
                    .na_Unknown2Line(lteInfo.networkType);
            signalInfo = EnginReportStringUtil
                    .na_Unknown2Line(lteInfo.signal);
            sinrInfo = EnginReportStringUtil.na_Unknown2Line(lteInfo.sinr);
        } else {
            cellInfo = "--";
            networkTypeInfo = "--";
            signalInfo = "--";
            sinrInfo = "--";
        }
        networkInfo = null;
        StringBuilder builder = new StringBuilder();
        // 语言固定为中文，英文分支不会执行
        if ("zh".equals("en")) {
            builder.append("Network Cell:");
            builder.append(cellInfo);
            builder.append("\nNetwork Type:");
            builder.append(networkTypeInfo);
            builder.append("\nNetwork Signal Strength(dBm):");
            builder.append(signalInfo);
            builder.append("\nSINR(dB):");
            builder.append(sinrInfo);
            networkInfo = builder.toString();
        } else {
            // Produces four newline-separated lines: cell, network type, signal in dBm and SINR in
            // dB. addShowListNetMsg puts this text in place of the (midnetmsg) marker.
            builder.append("小区信息:");
            builder.append(cellInfo);
            builder.append("\n网络制式:");
            builder.append(networkTypeInfo);
            builder.append("\n信号强度(dBm):");
            builder.append(signalInfo);
            builder.append("\nSINR(dB):");
            builder.append(sinrInfo);
            networkInfo = builder.toString();
        }
        return networkInfo;
    }

    /**
     * description:从环境管理类读取网络信息，组装成显示用的字符串
     * 
     * @param context
     * @return 以换行开头的网络信息，无网络信息时为空串
     */
    private String getNetworkMessage(Context context) {
        String msg = "";
        String cellLacCid = null;
        // The connection kind chooses between the WIFI summary and the cellular summary.
        String network = NetworkUtil.getCurrentNetwork(context);
        EnvironmentInfo info = EnvironmentInfo.getInstance();
        if (info != null) {
            NetworkInfo networkInfo = info.getNetworkInfo();
            if (networkInfo != null) {
                if ("WIFI".equals(network)) {
                    String netWorkName = NetworkUtil.getWifiSSID(context);
                    String netWorkSignal = NetworkUtil
                            .getWifiSingal(context);
                    // The reading is compared with the value kept from the previous WIFI call;
                    // Formatter.formatFileSize turns the byte difference into readable text.
                    long currentFlux = TrafficStatsUtil.getWifiFlux();
                    long flux = 0l;
                    if (firstWifiFlux) {
                        firstWifiFlux = false;
                        lastWifiFlux = currentFlux;
                    } else {
                        flux = currentFlux - lastWifiFlux;
                        lastWifiFlux = currentFlux;
                    }
                    msg = "WIFI Network:" + netWorkName + ",WIFI Signal:"
                            + netWorkSignal + "dBm,WIFI Traffic:"
                            + Formatter.formatFileSize(context, flux);
                } else {

                    String opName = SIMUtil.getOperatorInfo(context);
                    String netWorkType = NetworkUtil
                            .getNetWorkTypes(context, opName);
                    // splitString keeps the text after '=' when there is one, e.g. 'lac=4102'
                    // becomes '4102', and only then is na_Unknown2Line applied.
                    String cellLac = splitString(CellUtil.getLac(context));
                    cellLac = EnginReportStringUtil.na_Unknown2Line(cellLac);
                    String cellCid = splitString(CellUtil.getCid(context));
                    cellCid = EnginReportStringUtil.na_Unknown2Line(cellCid);
                    cellLacCid = cellLac + "/" + cellCid;
                    String cellTac = splitString(CellUtil.getTac(context));
                    cellTac = EnginReportStringUtil.na_Unknown2Line(cellTac);
                    String cellPci = splitString(CellUtil.getPci(context));
                    cellPci = EnginReportStringUtil.na_Unknown2Line(cellPci);
                    String cellTacPci = cellTac + "/" + cellPci;
                    String netType = NetworkUtil
                            .getCurrentInUseNetworkType(context);

                    // On a dual-standby phone, an LTE connection lists two networks: the LTE cell
                    // with RSRP and SINR, then the 2G cell with Rxlev. Other cases list one
                    // network. For a type other than LTE, 2G or 3G, msg stays empty and the result
                    // is a lone newline.
                    if ((networkInfo.isDualStandby())) {
                        if ("LTE".equals(netType)) {
                            // Empty signal strings show as '--'; SINR is appended without that
                            // check.
                            msg = "Network(1):"
                                    + netWorkType
                                    + ","
                                    + "Cell:"
                                    + cellTacPci
                                    + ","
                                    + "RSRP:"
                                    + (TextUtils
                                            .isEmpty(networkInfo.letNetworkInfo.signal) ? "--"
                                            : networkInfo.letNetworkInfo.signal)
                                    + "dBm,"
                                    + "SINR:"
                                    + networkInfo.letNetworkInfo.sinr
                                    + "\nNetwork(2):"
                                    + "2G"
                                    + ","
                                    + "Cell:"
                                    + cellLacCid
                                    + ","
                                    + "Rxlev:"
                                    + (TextUtils
                                            .isEmpty(networkInfo.gsmNetworkInfo.signal) ? "--"
                                            : networkInfo.gsmNetworkInfo.signal)
                                    + "dBm";
                        } else if ("2G".equals(netType)) {
                            msg = "Network:" + netWorkType + "," + "Cell:"
                                    + cellLacCid + ","
                                    + "Rxlev:"
                                    + (TextUtils
                                            .isEmpty(networkInfo.gsmNetworkInfo.signal) ? "--"
                                            : networkInfo.gsmNetworkInfo.signal)
                                    + "dBm";
                        } else if ("3G".equals(netType)) {
                            msg = "Network:"
                                    + netWorkType
                                    + ","
                                    + "Cell:"
                                    + cellLacCid
                                    + ","
                                    + "RSCP:"
                                    + (TextUtils
                                            .isEmpty(networkInfo.g3NetworkInfo.signal) ? "--"
                                            : networkInfo.g3NetworkInfo.signal)
                                    + "dBm";
                        }
                    } else {
                        // Single-standby phones use the same one-network formats, with LTE also
                        // showing SINR.
                        if ("LTE".equals(netType)) {
                            msg = "Network:"
                                    + netWorkType
                                    + ","
                                    + "Cell:"
                                    + cellTacPci
                                    + ","
                                    + "RSRP:"
                                    + (TextUtils
                                            .isEmpty(networkInfo.letNetworkInfo.signal) ? "--"
                                            : networkInfo.letNetworkInfo.signal)
                                    + "dBm" + "," + "SINR:"
                                    + networkInfo.letNetworkInfo.sinr;
                        } else if ("2G".equals(netType)) {
                            msg = "Network:" + netWorkType + "," + "Cell:"
                                    + cellLacCid + "," + "Rxlev:" +
                                    (TextUtils
                                            .isEmpty(networkInfo.gsmNetworkInfo.signal) ? "--"
                                            : networkInfo.gsmNetworkInfo.signal)
                                    + "dBm";
                        } else if ("3G".equals(netType)) {
                            msg = "Network:"
                                    + netWorkType
                                    + ","
                                    + "Cell:"
                                    + cellLacCid
                                    + ","
                                    + "RSCP:"
                                    + (TextUtils
                                            .isEmpty(networkInfo.g3NetworkInfo.signal) ? "--"
                                            : networkInfo.g3NetworkInfo.signal)
                                    + "dBm";
                        }
                    }
                }
                msg = "\n" + msg;
            }
        }
        return msg;
    }

    /**
     * description:为消息附加网络信息并缓存，返回给界面显示的消息列表
     * 
     * @param reportMessages
     * @param networkType
     * @param title
     * @return
     */
    public List addShowListNetMsg(List reportMessages, String networkType,
            String title) {
        // Each non-empty message goes through three steps: the detailContent marker (any case) is
        // renamed to showNetworkMessageEnd, the message is prepared, and then that marker is
        // replaced by the network text.
        List showList = new ArrayList();
        String msg = null;
        String message = null;
        // Every element must be a String; iteration runs over this copy of the list.
        List<String> reportMessagesTemp = new ArrayList<String>(reportMessages);
        // Network text is read once per call even when the list is empty. Every message in the
        // batch therefore shares one snapshot, and the WIFI baseline moves once per call.
        String networkmsg2 = getNetworkMessage(context);
        for (String msgTemp : reportMessagesTemp) {
            if (TextUtils.isEmpty(msgTemp)) {
                continue;
            }
            message = msgTemp.replaceAll("(?i)\\|detailContent",
                    "|showNetworkMessageEnd");

            String result = "";
            msg = message;
            Matcher m = linePattern.matcher(message);
            // Messages without '|result' are joined into one line, e.g.
            // 'a\nb|showNetworkMessageEnd' becomes 'ab|showNetworkMessageEnd'. Messages with it
            // keep their line breaks and get the multi-line cell info in place of (midnetmsg).
            if (!message.contains("|result")) {
                // 去掉换行，把多行拼成一行
                while (m.find()) {
                    result = result + m.group();
                }
                msg = result;
            } else {
                msg = message.replace("(midnetmsg)", getCellNetworkInfo());
            }
            // The key is the prepared message, so an identical later message reuses the stored
            // text even after the network has changed.
            if (messageCache.containsKey(msg)) {
                showList.add(messageCache.get(msg));
            } else {
                // quoteReplacement keeps any '$' or '\' in the network text literal, so they are
                // not read as group references.
                String networkMessage = msg.replaceAll(
                        "(?i)\\|showNetworkMessageEnd",
                        Matcher.quoteReplacement(networkmsg2));
                messageCache.put(msg, networkMessage);
                showList.add(networkMessage);
            }
        }
        return showList;
    }

    /**
     * Read only on the first writeReportInfo call; later changes do not reach the existing report
     * creator.
     */
    public void setDetailReportPath(String detailPath) {
        this.detailReportPath = detailPath;
    }

    public void setSummaryReportPath(String summaryPath) {
        this.summaryReportPath = summaryPath;
    }

    /**
     * Returns the text between the first and second '=' when the string contains one, e.g.
     * 'cid=1234' gives '1234'; otherwise returns the input unchanged. The argument must not be
     * null.
     */
    public String splitString(String ss) {
        if (ss.contains("=")) {
            String[] message = ss.split("=");
            return message[1];
        }
        return ss;
    }

    /**
     * description:将数据写入报表
     * 
     * @param msg
     *            详细报表数据
     * @param list
     *            汇总报表数据
     */
    public void writeReportInfo(List msg, List list, String networkType) {

        // The first call builds the creator for this networkType and creates both report files
        // from the paths set earlier. Later calls ignore networkType and any path changes.
        if (needInit) {
            reportCreator = new CapacityReportCreator(context, networkType);
            reportCreator.createDetailReport(this.detailReportPath);
            reportCreator.createSummaryReport(this.summaryReportPath);
            this.summaryHeaderAdded = reportCreator.addSummaryHeader();
            needInit = false;
        }
        // Summary rows are written before detail rows, and null or empty lists are skipped.
        if ((list != null) && (list.size() > 0)) {
            if (!summaryHeaderAdded) {
                reportCreator.addSummaryHeader();
            }
            reportCreator.addSummaryReportInfo(list);
        }
        if ((msg != null) && (msg.size() > 0)) {
            reportCreator.addDetaiReportInfo(msg);
        }
    }

}
