/*
 * Runs a video test through the MonitorInterface lifecycle, keeping most of its configuration in
 * static fields of VideoTestSettings that other classes read. setup4test fills those fields from
 * the setup Bundle and from a task JSON file, takes a signal snapshot, clears earlier results and
 * creates the WebViewContainnerActivity object. executeTest starts an activity of that class,
 * while stopTask and teardown4test call the held object. checkStatus2 and isTestFinish only read
 * shared static state. setup4test must succeed before executeTest, stopTask or teardown4test are
 * called, since mContext and webViewContainnerActivity are first set there.
 */
package com.chinamobile.ots.videotest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.chinamobile.ots.videotest.data.VideoTestSettings;
import com.chinamobile.ots.videotest.util.FileUtil;
import com.chinamobile.ots.videotest.util.LanguageManager;
import com.chinamobile.ots.videotest.util.SignalPara;
import com.chinamobile.ots.videotest.util.StringUtil;
import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OTS_VideoTestDoor extends Activity implements MonitorInterface {
    /**
     * Root of external storage, used to build the default report directories.
     */
    private static final String SDCard = Environment.getExternalStorageDirectory()
            .getPath();
    /**
     * Static and shared, so the language set up in setup4test also applies to other users of this
     * instance.
     */
    public static LanguageManager languageManager = LanguageManager.getInstance();
    public Context mContext;
    private String OTSLanguageCode = "";
    private String taskItemParamPath = "";
    private String taskItemScriptPath = "";
    private String taskItemOutputPath = "";
    private String taskItemOutputDetailReportPath = "";
    private String taskItemTempPath = "";
    private String OTSPackageName = "";
    private String OTSVersionName = "";
    /**
     * Fallback summary report directory, used when the Bundle gives no output path.
     */
    private String abstractPath = SDCard + "/ots/2.0.0/detail_report/TestCase_Report/00000000/" + "video/";
    private String detailPath = SDCard + "/ots/2.0.0/detail_report/TestCase_Report/00000000/" + "video/";
    /**
     * Created in setup4test and used there only as a class for the Intent and as the target for
     * stop and teardown.
     */
    private WebViewContainnerActivity webViewContainnerActivity;
    private SignalPara sp;

    /**
     * 从任务参数 JSON 中读取测试设置项。
     *
     * @throws JSONException
     */
    private void loadSettingsFromJson(String string) throws JSONException {
        // Every key read below is required: a missing key throws JSONException, and fields already
        // assigned before the throw keep their new values.
        JSONObject taskItemPara = new JSONObject(string).getJSONObject("taskitempara");
        String linkName = taskItemPara.getString("linkname");
        // A link containing the localized cloud marker or either getCtpHTTPUrl query is treated as
        // a name to resolve later. For example, ".../getCtpHTTPUrl.do?type=shipin" goes to urlName
        // with ifGetUrlFromCloud true. Any other link is used directly as the URL.
        if (!linkName.contains(languageManager.getString("url_from_cloud"))
                && !linkName.contains("getCtpHTTPUrl.do?type=videoweb")
                && !linkName.contains("getCtpHTTPUrl.do?type=shipin")) {

            VideoTestSettings.url = linkName;
            VideoTestSettings.ifGetUrlFromCloud = false;
        } else {
            VideoTestSettings.urlName = linkName;
            VideoTestSettings.ifGetUrlFromCloud = true;
        }
        VideoTestSettings.runTime = taskItemPara.getInt("runtime");
        VideoTestSettings.testTime = taskItemPara.getInt("testtime");
        VideoTestSettings.timeout = taskItemPara.getInt("statustimeout");
        VideoTestSettings.waitSecondsBeforeStart = taskItemPara.getInt("taskinterval");
    }

    /**
     * 获取信号参数
     */
    private SignalPara getSignalPara(UtilInterfaceMethod utilPack) {
        // Both cells stay "--/--" unless the cell info has at least four comma-separated parts.
        // For example, "a,b,c,d" gives "a/b" and "c/d".
        String cell_Info = "--/--";
        String cell_Info2 = "--/--";
        String cell1 = utilPack.getCellInfo();
        if (cell1 != null) {
            try {
                String[] cellInfoArray = cell1.split(",");
                if (cellInfoArray.length > 3) {
                    cell_Info = cellInfoArray[0] + "/" + cellInfoArray[1];
                    cell_Info2 = cellInfoArray[2] + "/" + cellInfoArray[3];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Slot 0 and slot 1 are read as the standards of the first and second network, and an
        // empty standard becomes "N/A".
        String[] networkTypesArray = UtilsMethod.getNetWorkArray(mContext);
        String net1standard = networkTypesArray[0];
        String net2standard = networkTypesArray[1];
        if ("".equals(net1standard)) {
            net1standard = "N/A";
        }
        if ("".equals(net2standard)) {
            net2standard = "N/A";
        }
        String sinr1 = "N/A";
        String sinr2 = "N/A";
        // SINR is read only for a slot whose standard contains "LTE" in any case. Both slots take
        // the same getLTESnr value.
        if (net1standard.toUpperCase().contains("LTE")) {
            sinr1 = utilPack.getLTESnr();
        }
        if (net2standard.toUpperCase().contains("LTE")) {
            sinr2 = utilPack.getLTESnr();
        }
        String rssi1 = utilPack.getSignal();
        String rssi2 = utilPack.getGsmSignal();
        SignalPara sp = new SignalPara();
        // Each raw value goes through na_Unknown2Line first. Cell and SINR values then go through
        // removeDb, and RSSI values through removeDbm.
        sp.setCell1(StringUtil.removeDb(StringUtil.na_Unknown2Line(cell_Info)));
        sp.setCell2(StringUtil.removeDb(StringUtil.na_Unknown2Line(cell_Info2)));
        sp.setNet1standard(StringUtil.na_Unknown2Line(net1standard));
        sp.setNet2standard(StringUtil.na_Unknown2Line(net2standard));
        sp.setRssi1(StringUtil.removeDbm(StringUtil.na_Unknown2Line(rssi1)));
        sp.setRssi2(StringUtil.removeDbm(StringUtil.na_Unknown2Line(rssi2)));
        sp.setSinr1(StringUtil.removeDb(StringUtil.na_Unknown2Line(sinr1)));
        sp.setSinr2(StringUtil.removeDb(StringUtil.na_Unknown2Line(sinr2)));
        return sp;
    }

    @Override
    public List checkStatus2() {
        // Returns the static list itself, so callers see entries as VideoTestActivity adds them.
        return VideoTestActivity.realStatusList;
    }

    @Override
    public void executeTest() {
        // Only the class is taken from the held object, and Android creates the activity that
        // runs. FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
        Intent intent = new Intent(mContext, webViewContainnerActivity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public boolean isTestFinish() {
        // setup4test resets this flag to false, so the value belongs to the current run.
        return VideoTestSettings.isTestFinish;
    }

    @Override
    public String setup4test(Context mContext, Bundle taskItemBundleSetup) {
        // Stays "fail" when the context or Bundle is null, or when the parameter file exists but
        // reads as null.
        String status = "fail";
        this.mContext = mContext;

        // A missing or empty language code falls back to "zh".
        OTSLanguageCode = taskItemBundleSetup.getString("OTSLanguageCode");
        if (OTSLanguageCode == null || OTSLanguageCode.equals("")) {
            OTSLanguageCode = "zh";
        }

        UtilInterfaceMethod utilInterfaceMethod = new UtilInterfaceMethod(mContext,
                OTSLanguageCode);
        // Published statically so other test classes can use the same helper.
        VideoTestSettings.utilInterfaceMethod = utilInterfaceMethod;
        sp = getSignalPara(utilInterfaceMethod);

        // This must run before loadSettingsFromJson, which reads the cloud marker through
        // languageManager.
        languageManager
                .init(OTS_VideoTestDoor.class, OTSLanguageCode);

        if (mContext != null && taskItemBundleSetup != null) {
            taskItemParamPath = taskItemBundleSetup.getString("taskItemParamPath");
            taskItemScriptPath = taskItemBundleSetup.getString("taskItemScriptPath");
            taskItemOutputPath = taskItemBundleSetup.getString("taskItemOutputPath");
            taskItemOutputDetailReportPath = taskItemBundleSetup
                    .getString("taskItemOutputDetailReportPath");
            taskItemTempPath = taskItemBundleSetup.getString("taskItemTempPath");
            OTSPackageName = taskItemBundleSetup.getString("OTSPackageName");
            OTSVersionName = taskItemBundleSetup.getString("OTSVersionName");
            String description = taskItemBundleSetup.getString("TestDescription");

            if (description == null) {
                VideoTestSettings.testDescription = "N/A";
            } else if ("".equals(description)) {
                VideoTestSettings.testDescription = "N/A";
            } else {
                VideoTestSettings.testDescription = description;
            }

            VideoTestSettings.OTSCloudServerIP = taskItemBundleSetup
                    .getString("OTSCloudServerIP");

            // Drops the "version_" prefix, so "version_X" becomes "X". A missing name becomes
            // "2.1.1".
            if (OTSVersionName != null) {
                VideoTestSettings.OTSVersionName = OTSVersionName.replace("version_", "");
            } else {
                OTSVersionName = "2.1.1";
                VideoTestSettings.OTSVersionName = OTSVersionName;
            }

            // Null or empty output paths fall back to the default video report directories.
            if (taskItemOutputPath == null || taskItemOutputPath.equals("")) {
                taskItemOutputPath = abstractPath;
            }
            if (taskItemOutputDetailReportPath == null || taskItemOutputDetailReportPath.equals("")) {
                taskItemOutputDetailReportPath = detailPath;
            }

            VideoTestSettings.OTSSummaryReportDir = taskItemOutputPath;
            VideoTestSettings.OTSDetailReportDir = taskItemOutputDetailReportPath;

            // Only null selects the demo parameter file. An empty path is kept as it is.
            if (taskItemParamPath == null) {
                taskItemParamPath = Environment.getExternalStorageDirectory().getPath()
                        + "/ots/VideoDemo/caseVideo.json";
            }

            File taskitemParaFile = new File(taskItemParamPath);

            // When the file does not exist, the JSON step is skipped and VideoTestSettings keeps
            // whatever values it already held.
            if (taskitemParaFile.exists()) {
                String string = FileUtil.ReadFile(taskitemParaFile);
                if (string == null) {
                    return status;
                }

                try {
                    // A JSONException is dropped, so setup still returns "success" with whatever
                    // settings were assigned before the failing key.
                    loadSettingsFromJson(string);
                } catch (JSONException e) {
                }
            }
            // Clears results left from an earlier run so the new test starts with empty lists.
            VideoTestSettings.WebviewContainner.detailList.clear();
            VideoTestSettings.WebviewContainner.resultList.clear();

            webViewContainnerActivity = new WebViewContainnerActivity();
            VideoTestSettings.isTestFinish = false;

            status = "success";
        }
        return status;
    }

    @Override
    public void stopTask() {
        // Needs a successful setup4test first, because webViewContainnerActivity is null until
        // then.
        webViewContainnerActivity.stopTask();
    }

    @Override
    public void teardown4test() {
        // Forwards teardown to the same object created in setup4test.
        webViewContainnerActivity.teardown4test();
    }

}
