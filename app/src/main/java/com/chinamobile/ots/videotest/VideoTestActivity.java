/*
 * Runs a video-playback test inside a WebView and turns the page's HTML5 video events into
 * buffering and playing states. Injected JavaScript sends play, pause, timeupdate and ended events
 * through a bridge named "demo". A 500 ms timer compares the timeupdate counter between samples to
 * detect stalls. Each finished buffering interval is stored in bufferdList and buffer_time_list,
 * and status lines go both to the static realStatusList and to the host through
 * IWebViewFragmentCommunication. A timeout thread posts MSG_STOPTEST after TimeOut seconds;
 * stopTask then closes the play record, writes the summary and detail CSV files if a page has
 * finished loading, and resets timers, lists and WebView state. onAttach must run before
 * onCreateView, which builds the views and then starts executeTest or runTest.
 */
package com.chinamobile.ots.videotest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.chinamobile.ots.conf.TestTypeManager;
import com.chinamobile.ots.videotest.data.BufferStack;
import com.chinamobile.ots.videotest.data.GetEmbedAddress;
import com.chinamobile.ots.videotest.data.PlayRecord;
import com.chinamobile.ots.videotest.data.VideoTestSettings;
import com.chinamobile.ots.videotest.util.FileUtil;
import com.chinamobile.ots.util.log.OTSLog;
import com.chinamobile.ots.videotest.util.SignalPara;
import com.chinamobile.ots.videotest.util.StringUtil;
import com.chinamobile.ots.videotest.util.TimesUtil;
import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose host activity must implement IWebViewFragmentCommunication, since onAttach casts
 * the activity to that interface.
 */
public class VideoTestActivity extends Fragment {

	/**
	 * Log tag used by the inner classes and by videoPlaying; it is public and not final.
	 */
	public static String TAG = "123456";

	/**
	 * What-codes for mHandler. MSG_PLAYING and MSG_BUFFERING are dropped until the first accepted
	 * timeupdate clears isFirstFrame.
	 */
	public final static int MSG_PLAYING = 1000; // 播放中
	public final static int MSG_BUFFERING = 1001; // 缓冲中
	/**
	 * Sent by stopTaskMsg from the timeout thread so that stopTask runs on mHandler's thread
	 * rather than the caller's.
	 */
	public final static int MSG_STOPTEST = 1002; // 强制结束视频测试

	public static String ACTIVITY_FINISH = "com.chinamobile.ots.videotest.WebViewContainnerActivity_Finish";

	/*
	 * 视频播放结束动向
	 */
	public final static int MSG_VIDEO_PLAY_END = 1003;
	public final static int MSG_REQUETURL_FAILED = 1004;// 远程服务器请求失败
	public final static int MSG_REQUETURL_SUCCESS = 1005;// 远程服务器请求成功
	public final static int MSG_CLEAR_TEXT = 1006;// 清空 顶部设备信息 显示的数据
	/**
	 * Sent by videoBuffering once a stall lasts longer than TimeOut seconds; it shares the
	 * MsgVideoTimeout path with MSG_VIDEO_PLAY_END.
	 */
	public final static int MSG_BUFFER_TIMEOUT = 1007;// 缓冲超时
	public final static int MSG_SHOW_SPEED = 1008;// 显示视频速度
	public final static int MSG_REFRESHTEXT = 2000;// 刷新

	/**
	 * Static; playEndAndGenerateReport sets it to the summary CSV path built from executeID and a
	 * file-date stamp.
	 */
	public static String summaryPath = "";
	/**
	 * Static; playEndAndGenerateReport sets it to the detail CSV path, which has the same stem as
	 * summaryPath.
	 */
	public static String detailPathlinshi = "";
	public final static String BRODCAST_URL = "com.evrerel.remoteServiceUrl";// 接收远程连接地址广播
	/**
	 * The action sendBroacast uses for localized status text under BRODCAT_STATUS_KEY, from
	 * MsgVideoBuffering and MsgVideoPlaying.
	 */
	public final static String BRODCAST_STATUS = "com.evrerel.broadcast.playstatus";// 接收播放状态广播
	public final static String BRODCAST_URL_KEY = "URL"; // 远程服务器广播接收到的URL标记
	public final static String BRODCAT_STATUS_KEY = "status";// 播放状态广播标记
	/**
	 * videoPlaying sends this with the latest buffering duration in milliseconds, as a decimal
	 * string under BRODCAST_URL_BUFFER_KEY.
	 */
	public final static String BRODCAST_URL_BUFFER = "com.evrerel.videobuffering"; // 缓冲视频广播接收标记
	public final static String BRODCAST_URL_BUFFER_KEY = "buffer_value";
	/**
	 * onResume sends BRODCAST_SHOW_FLOAT and onStop sends BRODCAST_CLOSE_FLOAT, both with a null
	 * key and null content.
	 */
	public final static String BRODCAST_SHOW_FLOAT = "com.evrerel.show.float";
	public final static String BRODCAST_CLOSE_FLOAT = "com.evrerel.close.float";
	private static final String DOLLAR = "$";
    /**
     * Resolved once when the class loads; it is the base of abstractPath and detailPath.
     */
    private static final String SDCard = Environment.getExternalStorageDirectory().getPath();  //获取设备内存卡路径
    private String taskItemScriptPath = "";
	private String taskItemTempPath = "";
	private String OTSPackageName = "";
	private String OTSVersionName = "";
	/**
	 * Static and shared by all instances; holds status strings. executeTest and stopTask clear it,
	 * getDetailString writes it into the detail report, and checkStatus2 returns this same object.
	 */
	public static ArrayList realStatusList = new ArrayList();
	public static int executeTime_new=180;
	/**
	 * Static, so the rotation in TestControl carries across instances; it advances only when debug
	 * is true.
	 */
	private static int testcount=1;
	/**
	 * 此处路径写死
	 */
	String abstractPath = SDCard + "/" + "ots"+"/"+"1.3.7"+"/detail_report/" + "FreeTest_Report"+"/" +"video"+"/";
	/**
	 * Holds the same path as abstractPath; MsgVideoTimeout and onUIContainerDestory pass both to
	 * fragmentCommun.finishContainer.
	 */
	String detailPath = SDCard + "/" + "ots"+"/"+"1.3.7"+"/detail_report/" + "FreeTest_Report"+"/" +"video"+"/";

	/** 内部参数     */

	String firstLoadPage;

	/**
	 * getKpiString rebuilds this from empty on every call, so the field holds only the latest KPI
	 * string.
	 */
	private String kpiString;
	


	long loadDoneTime;
	long loadStartTime;
	long loadTime;
	/**
	 * override, overrideTime and overridetimes are zeroed in onCreateView.
	 */
	long override;
	long overrideTime;

	int overridetimes;

	/**
	 * Page-load progress bar; MyWebChromeClient shows it while progress is 90 or less and hides it
	 * above that.
	 */
	ProgressBar pb;

	double precentSingleTestBytes;
	long responseTime;

	/**
	 * Created in onCreateView. buildSummaryDevice and buildTestData use their own local builders,
	 * which hide this field.
	 */
	StringBuffer sb;


	/**
	 * Set once in onCreateView by getSignalPara. The report builders read it, so the cell and
	 * signal columns describe conditions when the view was created, not when the test ends.
	 */
	private SignalPara sp;

	private long startReportTime;

	/**
	 * Taken from fragmentCommun.getUtilInterface in onCreateView. getMessageEnd dereferences it,
	 * so no status line can be built before onCreateView has run.
	 */
	private UtilInterfaceMethod uiInterfaceMethod;
	WebView video_webview;


	/** 是否加载成功js监听 */
	public boolean checkVideo;

	/**
	 * Set by executeTest; GetEmbedAddress derives operator from it.
	 */
	String requestUrl = null;

	/** 开始缓冲的时间 */
	private long startBufferd = 0;
	/** 结束缓冲的时间 */
	private long endBufferd = 0;

	/**
	 * myRunnable stamps this when executeTest's worker thread starts, and teardown4test resets it
	 * to 0. getAbstractString replaces a 0 with endTime so the duration column comes out as 0.
	 */
	long startTime = 0;
	/**
	 * Set by the first play() event of a run and again by the first accepted timeupdate; stopPlay
	 * stores it in the PlayRecord.
	 */
	long startPlayTime = 0;
	/**
	 * Set by stopPlay; buildTestData subtracts startTime from it to get the test duration in
	 * milliseconds.
	 */
	long endTime = 0;

	/** 首帧时间(视频开始播放，到首帧画面之间的时间) */
	boolean isControlFirstFrame = true; // 首帧
	/**
	 * Length of the first buffering interval that videoPlaying closes while isControlFirstFrame is
	 * set; stopPlay reports it as the loading delay.
	 */
	long firstFrameTime = 0;

	/**
	 * 视频是否开始播放 视频正在播放 true 视频没有播放 false
	 */
	boolean isBack = true;
	
	/**
	 * Stays true until timeupdate accepts its first event. While it is true, mHandler ignores
	 * playing and buffering messages and onPause does not stop the task.
	 */
	boolean isFirstFrame = true; // 在视频开始的第一次缓存去掉
	/** 视频是否已经播放完毕 */
	boolean isPlayEnd = false;
	/** 处理关闭时播放异常问题 */ 
	boolean isFinish = false;
	/** 处理暂停时缓冲视频问题 */
	boolean isPause = false;
	/** 控制只执行一次executeJavaScriptCode()方法 */
	boolean isControlJs = true; 
	/** 控制只开启一个timer线程 */
	boolean isControlTimer = true; 

	/** 视频是否正在缓冲 */
	boolean isBuffer = false;
	/** 下载线程是否已退出。true：表示已退出。 */
	boolean isThreadExit = false;
	/** 脏数据判断，播放视频播放结束后，则updateTime无效 */
	boolean isDirty = false;
	/**
	 * Incremented by every play() event. At 0 it triggers the start time and the sampling timer,
	 * and timeupdate compares it with pauseCount.
	 */
	public int playCount = 0;

	/**
	 * Incremented by pause(); videoPlaying resets it to 0 each time a buffering interval closes.
	 */
	public int pauseCount = 0;
	/**
	 * Buffering durations in milliseconds, stored as decimal strings. stopPlay sums them and
	 * passes this same list object to the PlayRecord, so clearing it here also empties the
	 * record's delays.
	 */
	private ArrayList bufferdList = new ArrayList();
	// 缓冲后 正常播放停止时间记录
	private ArrayList playRecordList = new ArrayList();
	//	当前播放记录
	private PlayRecord playRecord = null;

	/** 定义使用的视频url */

	private String selectUrl = "";
	/** 视频运营商，用以获取默认地址 */
	private String operator = null;

	/**
	 * Round counter of MyTestTimeThread, checked against Repeat; teardown4test resets it.
	 */
	int currentCount = 0;
	/** 播放进度更新次数 */
	volatile int timeUpdateCount = 0;
	/**
	 * Sampling timer created lazily by workThread; teardown4test cancels it and sets it to null so
	 * the next run creates a new one.
	 */
	private Timer timer = null;

	/**
	 * Holds at most one timeUpdateCount sample between MyTimerTask runs; teardown4test clears it.
	 */
	BufferStack stack = new BufferStack();

	private Timer testTimer = null;
	/**
	 * Created by StartLogThread to run MyLogTask once per second; teardown4test cancels it.
	 */
	private Timer logTimer = null;

	/** 测试重复次数 */
	private int Repeat = 1;

	/** 间隔时间，单位：s */
	private int TaskInterval = 5;

	/** 相对于buffer，是整个video页面的超时 */
	private int TimeOut = 30;

	// 新增线程，下载指定视频。
	private Thread downloadThread = null;
	private Thread waitThread = null;
	/**
	 * When true, runTest calls TestControl before loading, which rotates selectUrl.
	 */
	private boolean debug = false;
	/**
	 * Connecting dialog that executeTest shows. myRunnable cancels it once the worker thread is
	 * running, and onDestroyView cancels it if it is still showing.
	 */
	ProgressDialog dialog = null;
	/**
	 * Host activity, set in onAttach. Several report and stop paths skip their UI work, or return
	 * an empty string, when it is null.
	 */
	Activity activity = null;
	private Context context = null;
	boolean isrefresh = true;
	/**
	 * Host activity cast in onAttach. It receives detail lines, label text, the buffer summary and
	 * finish requests.
	 */
	IWebViewFragmentCommunication fragmentCommun = null;
	boolean isOnResume = false;

	/**
	 * Text shown after the "state" label in SetText; "--" means idle.
	 */
	String video_state = "--";
	/**
	 * Count of completed buffering intervals, incremented in videoPlaying; stopTask and clear
	 * reset it to 0.
	 */
	private int video_buffer_count = 0;
	/**
	 * Buffering durations as Long values in milliseconds, created in onAttach. getTotalBuffereTime
	 * and setVideoBufferInfo take the total, max and min from it.
	 */
	private List buffer_time_list = null;
	/**
	 * Length of the most recently closed buffering interval, in milliseconds.
	 */
	private long bufferdtime_current = 0;
	/**
	 * Set when a page finishes loading at a URL that does not end in '#'. stopTask writes report
	 * files only while it is set, then clears it.
	 */
	boolean doPlaying = false;

	/**
	 * Bound to the main looper explicitly, so background threads such as myRunnable can post UI
	 * work through it.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Handler：用于视频测试时状态刷新等信。
	 */
	Handler mHandler = new Handler() {
		// Runs on the looper of the thread that created the fragment, because the Handler was
		// built with no looper argument. Timer threads and the JavaScript bridge send messages
		// here so that status updates and stopTask run on that thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PLAYING:
				// Before the first timeupdate, the initial page load would otherwise show up as a
				// buffering or playing event.
				if (!isFirstFrame) {
					MsgVideoPlaying();
				}
				break;

			case MSG_BUFFERING:
				if (!isFirstFrame) {
					MsgVideoBuffering();
				}
				break;
			case MSG_STOPTEST:
				stopTask();
				break;

			case MSG_VIDEO_PLAY_END:
				// 播放结束与缓冲超时同样处理
			case MSG_BUFFER_TIMEOUT: 
				MsgVideoTimeout();
				break;
			case MSG_SHOW_SPEED:
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Row terminator (CRLF) and column separator for the CSV text that buildSummaryDevice and
	 * buildTestData produce.
	 */
	private String end = "\r\n";
	private String dot = ",";
	/*执行ID*/
	private String executeID = "00000000";
	/**
	 * First buffering duration in seconds, formatted by UtilsMethod.decFormat; it stays "0" until
	 * MsgVideoPlaying reports an interval numbered 1.
	 */
	private String huanchongFistTimeForKPI = "0";
	/**
	 * Last URL let through by shouldOverrideUrlLoading, or the selectUrl set by runTest case 8.
	 * onReceivedError reloads it, and a trailing '#' triggers the one-time switch in
	 * onPageFinished.
	 */
	String currentURLForJS = "";
	double startBytes = 0;

	int currentFinishIndex = 0;
	long signalPrecentDuring = 0;

	int currentStartIndex = 0;

	/**
	 * When true, onProgressChanged returns without touching the progress bar.
	 */
	boolean isDetach = false;
	private String brown_report_manual_path = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Set once in onPageFinished. After that, shouldOverrideUrlLoading sends every other
	 * navigation to selectUrl, and runTest case 8 reruns the stored URL.
	 */
	boolean alreadyDo = false;
	/**当前视频网站地址*/
	private String currentVideoUrl = "";

	/**
	 * @Title: MsgVideoBuffering
	 * @Description:视频缓冲    这个只做上屏 和 发送刷新的广播。并不进行缓冲时间的统计。
	 */
	final void MsgVideoBuffering() {
		// Runs on mHandler's thread for MSG_BUFFERING. It sets start_buffere, which MyLogTask and
		// onPageFinished read, and numbers the buffering interval that is starting.
		OTSLog.i("123456","VideoTestActivity.MsgVideoBuffering");
		start_buffere=true;
		Toast.makeText(activity,OTS_VideoTestDoor.languageManager.getString("in_the_video_buffer")+"......", Toast.LENGTH_SHORT).show();
		video_state = OTS_VideoTestDoor.languageManager.getString("in_the_video_buffer")+"...";
		sendBroacast(BRODCAST_STATUS, BRODCAT_STATUS_KEY, OTS_VideoTestDoor.languageManager.getString("in_the_video_buffer")+"......");
		// video_buffer_count counts only finished intervals, so the interval now starting is
		// count+1. For example, after two closed intervals this one is 3, and MsgVideoPlaying
		// reports the same number when it closes.
		video_buffer_count_record = video_buffer_count+1;
		String realStatus=OTS_VideoTestDoor.languageManager.getString("realStatusStr",video_buffer_count_record);

		// Each status line goes both to realStatusList for the detail report and to the host's
		// detail list, so this method adds two entries to each.
		realStatusList.add(TimesUtil.getFormatData()+realStatus+getMessageEnd());
		fragmentCommun.addToDetailList(TimesUtil.getFormatData()+realStatus+getMessageEnd());
		realStatusList.add(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("in_the_video_buffer")+"......."+getMessageEnd());
		fragmentCommun.addToDetailList(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("in_the_video_buffer")+"......."+getMessageEnd());
	}

	/**
	 * @Title: MsgVideoPlaying
	 * @Description: 视频播放中       这个只做上屏 和 发送刷新的广播。  
	 */
	final void MsgVideoPlaying() {
		// Runs for MSG_PLAYING and is also called directly by onPageFinished. It reports the end
		// of the buffering interval numbered video_buffer_count_record, with the duration in
		// bufferdtime_current.
		OTSLog.i("123456","VideoTestActivity.MsgVideoPlaying");
		start_buffere = false;
		
		String realStatusEnd = OTS_VideoTestDoor.languageManager.getString("realStatusStr_end", video_buffer_count_record,bufferdtime_current);
		
		/*缓冲时间取第一次取得时间*/
		if(video_buffer_count_record==1){
			// For example, 1500 ms becomes 1500 / 1000.0 = 1.5 seconds before formatting. Only the
			// interval numbered 1 sets the KPI value; later intervals leave it unchanged.
			huanchongFistTimeForKPI = UtilsMethod.decFormat.format(bufferdtime_current / 1000.0);
		}
		
		realStatusList.add(TimesUtil.getFormatData()+realStatusEnd+getMessageEnd());
		fragmentCommun.addToDetailList(TimesUtil.getFormatData()+realStatusEnd+getMessageEnd());
		
		// The toast uses the application context here, while MsgVideoBuffering uses the activity.
		Toast.makeText(activity.getApplication(), OTS_VideoTestDoor.languageManager.getString("in_the_video_playback")+".......", Toast.LENGTH_SHORT).show();
		video_state = OTS_VideoTestDoor.languageManager.getString("in_the_video_playback");
		sendBroacast(BRODCAST_STATUS, BRODCAT_STATUS_KEY, OTS_VideoTestDoor.languageManager.getString("in_the_video_playback")+"........");
		
		realStatusList.add(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("start_play_video")+getMessageEnd());
		fragmentCommun.addToDetailList(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("start_play_video")+getMessageEnd());
		realStatusList.add(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("in_the_video_playback")+"......."+getMessageEnd());
		fragmentCommun.addToDetailList(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("in_the_video_playback")+"......."+getMessageEnd());
	
	}
	
	
	/**
	 * @Title: MsgVideoTimeout
	 * @Description:  视频超时
	 */
	final void MsgVideoTimeout() {
		// Handles both the end of the video and a buffering timeout. If playback has not been
		// closed yet, it pauses the WebView and calls stopPlay, so a PlayRecord exists before the
		// KPI is built.
		OTSLog.i("123456","VideoTestActivity.MsgVideoTimeout");
		if (!isPlayEnd) {
			if (video_webview != null) {
				video_webview.onPause();
			}
			stopPlay();
			isPlayEnd = true;
		}
		// Must run before stopTask. stopTask clears buffer_time_list and bufferdList, and
		// teardown4test empties playRecordList, which would leave the delay and total buffer time
		// at 0.
		String kpi = getKpiString();
		stopTask();
		// Added after stopTask has emptied realStatusList, so the KPI line becomes the first entry
		// of the emptied list.
		realStatusList.add(kpi);
		
		fragmentCommun.finishContainer(true, abstractPath, detailPath);
	}

	
	/**
	 * Schedules MyLogTask at once and then every 1000 ms. Each call adds another schedule to the
	 * same logTimer, and teardown4test cancels all of them.
	 */
	final void StartLogThread() {
		OTSLog.i("123456","VideoTestActivity.StartLogThread");
		if (logTimer == null)
			logTimer = new Timer("logTimer");
		logTimer.schedule(new MyLogTask(), 0, 1 * 1000);
	}
	
	/**
	 * Description: 控制视频widget中
	 * 视频url。代码逻辑：1-->2-->3-->4-->1
	 */
	private void TestControl() {
		// Each call moves the static testcount one step: 1→2 leaves selectUrl unchanged, then 2→3,
		// 3→4 and 4→1 each set a fixed page. Any other value sets a fourth page and resets
		// testcount to 1.
		OTSLog.i("123456","VideoTestActivity.TestControl");
		switch (testcount) {
		case 1:
			testcount = 2;
			break;
		case 2:
			selectUrl = "http://v.ifeng.com/ent/special/cinema/c104/index.shtml";
			testcount = 3;
			break;
		case 3:
			selectUrl = "http://m.tv.sohu.com/v1491250.shtml";
			testcount = 4;
			break;
		case 4:
			selectUrl = "http://tv.cntv.cn/live/cctv1?data=20131226&index=7.html";
			testcount = 1;
			break;

		default:
			selectUrl = "http://v.youku.com/v_show/id_XNjUyNzU4NTU2_ev_1.html";
			testcount = 1;
			break;
		}
	}
	/**
	 * buildSummaryDevice  创建概况数据的头
	 * @return
	 */
	private String buildSummaryDevice() {
		// Builds the device header of the summary CSV as "label,value" rows ending in CRLF, with
		// labels from languageManager. Missing values become placeholders: a null APN becomes
		// "N/A", missing Wi-Fi info becomes "--", and a null GPS interface gives "--" or "0".
		OTSLog.i("123456","VideoTestActivity.buildSummaryDevice");

		WifiInfo wifiInfo = getWifiInfo();

		String apn = UtilsMethod.getCurrentAPN(context);
		if (apn == null) {
			apn = "N/A";
		}

		StringBuilder sb = new StringBuilder();
		// startTime is in epoch milliseconds and is formatted by UtilsMethod.sdFormat.
		sb.append(OTS_VideoTestDoor.languageManager.getString("testTime")).append(dot).append(UtilsMethod.sdFormat.format(new Date(startTime))).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("deviceModel")).append(dot).append(Build.MODEL).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("OSVersion")).append(dot).append(Build.VERSION.RELEASE).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("testGPS")).append(dot).append(VideoTestSettings.utilInterfaceMethod != null ? VideoTestSettings.utilInterfaceMethod.getGpsCoordinate() : "--").append(end);
		// A GPS speed of "--" from the interface is replaced by "0", so this column always holds a
		// number or the interface's own text.
		sb.append(OTS_VideoTestDoor.languageManager.getString("testGPSSpeed")).append(dot).append(VideoTestSettings.utilInterfaceMethod != null && !"--".equals(VideoTestSettings.utilInterfaceMethod.getGPSSpeedInfo()) ? VideoTestSettings.utilInterfaceMethod.getGPSSpeedInfo() : "0").append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("nwType")).append(dot).append(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(activity)).append(end);
		// The platform's "<unknown ssid>" placeholder is replaced by "--".
		sb.append(OTS_VideoTestDoor.languageManager.getString("nwName")).append(dot).append((wifiInfo != null ? wifiInfo.getSSID() : "--").replace("<unknown ssid>", "--")).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("serverName")).append(dot).append(StringUtil.na_Unknown2Line(VideoTestSettings.OTSCloudServerIP)).append(end);		
		sb.append(OTS_VideoTestDoor.languageManager.getString("internalAddr")).append(dot).append(UtilsMethod.getLocalIP()).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("externalAddr")).append(dot).append(StringUtil.na_Unknown2Line(UtilsMethod.getExternalIP(VideoTestSettings.OTSCloudServerIP))).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("macAddr")).append(dot).append(wifiInfo != null ? wifiInfo.getMacAddress() : "--").append(end);
		// Cell and signal values come from sp, which onCreateView sampled.
		sb.append(OTS_VideoTestDoor.languageManager.getString("wl1xqxx")).append(dot).append(sp.getCell1()).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("wl2xqxx")).append(dot).append(sp.getCell2()).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("wl1wlzs")).append(dot).append(StringUtil.na_Unknown2Line(sp.getNet1standard())).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("wl1xhqd")).append(dot).append(sp.getRssi1()).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("wl1sinr")).append(dot).append(sp.getSinr1()).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("wl2wlzs")).append(dot).append(StringUtil.na_Unknown2Line(sp.getNet2standard())).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("wl2xhqd")).append(dot).append(sp.getRssi2()).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("wl2sinr")).append(dot).append(sp.getSinr2()).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("wifirssi")).append(dot).append(StringUtil.removeDbm(StringUtil.na_Unknown2Line(UtilsMethod.getwifiSingal(activity)))).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("logversion")).append(dot).append(VideoTestSettings.OTSVersionName + VideoTestSettings.logVersion).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("apn")).append(dot).append(apn).append(end);
		sb.append(OTS_VideoTestDoor.languageManager.getString("mnc")).append(dot).append(UtilsMethod.getMNCByIMSI(UtilsMethod.getIMSI(context), "--")).append(end);
		// The extra CRLF leaves an empty line between the device block and the summary header row
		// that buildTestData adds.
		sb.append(OTS_VideoTestDoor.languageManager.getString("description")).append(dot).append(VideoTestSettings.testDescription).append(end).append(end);

		return sb.toString();
	}


	/**
	 * 概要信息
	 * @return
	 */

	private String buildTestData() {
		// Builds one header line and one data row. The fields follow the order of summary_header,
		// are comma-separated, and the last field has no trailing comma. getAllDelayStr wraps its
		// list in double quotes so the commas inside it stay in one column.
		OTSLog.i("123456","VideoTestActivity.buildTestData");
		StringBuilder sb = new StringBuilder();
		
		sb.append(OTS_VideoTestDoor.languageManager.getString("summary_header")).append(end);

		sb.append(UtilsMethod.sdFormat.format(startTime)).append(dot);
		sb.append(UtilsMethod.sdFormat.format(endTime)).append(dot);
		sb.append(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(activity)).append(dot);
		sb.append(OTS_VideoTestDoor.languageManager.getString("video_a_video_playback_test")).append(dot);
		sb.append(VideoTestSettings.url).append(dot);
		sb.append(video_buffer_count).append(dot);
		sb.append(getAllDelayStr()).append(dot);
		// Test duration in milliseconds; for example, a start of 10000 and an end of 40000 give
		// 30000.
		sb.append(endTime-startTime).append(dot);
		sb.append(VideoTestSettings.utilInterfaceMethod != null ? VideoTestSettings.utilInterfaceMethod.getGpsCoordinate() : "--").append(dot);
		sb.append(VideoTestSettings.utilInterfaceMethod != null ? VideoTestSettings.utilInterfaceMethod.getGPSSpeedInfo() : "0").append(dot);
		sb.append(sp.getCell1()).append(dot);
		sb.append(sp.getCell2()).append(dot);
		sb.append(StringUtil.na_Unknown2Line(sp.getNet1standard())).append(dot);
		sb.append(StringUtil.removeDbm(StringUtil.na_Unknown2Line(sp.getRssi1()))).append(dot);
		sb.append(StringUtil.removeDb(StringUtil.na_Unknown2Line(sp.getSinr1()))).append(dot);
		sb.append(StringUtil.na_Unknown2Line(sp.getNet2standard())).append(dot);
		sb.append(StringUtil.removeDbm(StringUtil.na_Unknown2Line(sp.getRssi2()))).append(dot);
		sb.append(StringUtil.removeDb(StringUtil.na_Unknown2Line(sp.getSinr2()))).append(dot);
		sb.append(StringUtil.removeDbm(StringUtil.na_Unknown2Line(UtilsMethod.getwifiSingal(activity))));

		return sb.toString();
	}

	/**
	 * Called from stopTask. It clears history, cached content, form data and cookies so the next
	 * run starts without the previous session's data; cookies are removed only when any exist.
	 */
	final void clearWebView() {
		OTSLog.i("123456","VideoTestActivity.clearWebView");
		if (video_webview != null) {
			video_webview.clearHistory();
			video_webview.clearView();
			video_webview.clearCache(true);
			video_webview.clearFormData();
			video_webview.loadUrl("");
			video_webview.invalidate();
			CookieManager cookie = CookieManager.getInstance();
			if (cookie.hasCookies())
				cookie.removeAllCookie();
		}
	}
	/** 检测页面中的视频：执行JavaScript代码 */
	final void webViewJob() {
		// Injects the video event listeners into the page currently loaded.
		executeJavaScriptCode();
	}

	/** 执行JavaScript代码 */
	final void executeJavaScriptCode() {


		// Injects a javascript: URL that takes the page's first <video> element and makes its
		// events call methods on window.demo, the bridge that initWebView registers. If the page
		// has no video element yet, the script stops inside the page and no events reach the
		// bridge.
		OTSLog.i("123456","VideoTestActivity.executeJavaScriptCode");

		// Cleared so that onLoadResource does not inject again; teardown4test sets it back to
		// true.
		isControlJs = false;
		// The host decides autoplay per currentVideoUrl; a value of 1 appends v.play() to the
		// script.
		int autoPlay = fragmentCommun.getAutoPlayFlag(currentVideoUrl);
		String jsStr = "javascript: "
				+ "var v=document.getElementsByTagName('video')[0]; "
				+ "v.addEventListener('play',function(){window.demo.play();},true);"
				+ "v.addEventListener('pause',function(){window.demo.pause();},true);"
				+ "v.addEventListener('timeupdate',function(){window.demo.timeupdate();},true);"
				+ "v.addEventListener('ended',function(){window.demo.ended();},true);"
				+ (autoPlay==1?"v.play();":"");
		video_webview.loadUrl(jsStr);
	}

	/**
	 * 概要数据
	 * @return
	 */
	private String getAbstractString() {


		// Returns an empty string if stopPlay has not created a PlayRecord yet, or if activity is
		// null; otherwise it returns the device header followed by the data row.
		OTSLog.i("123456","VideoTestActivity.getAbstractString");
		
		if (playRecordList.size() == 0) {
			return "";
		} else {
			String videoTestTime = VideoTestSettings.Video.getTestTime();
			if (activity == null) {
				return "";
			}
			if(videoTestTime.contains(OTS_VideoTestDoor.languageManager.getString("play_time"))){
				videoTestTime.replace(OTS_VideoTestDoor.languageManager.getString("play_time"), "").trim();
			}
			// Without this, endTime minus 0 would put the whole epoch timestamp into the duration
			// column.
			if (startTime == 0) {
				startTime = endTime;
			}
			
			return buildSummaryDevice() + buildTestData();
		}
	}

	/**
	 * 获取延时
	 */
	private String getAllDelayStr() {
		// Joins the first PlayRecord's buffering durations into one quoted CSV field; for example,
		// ["1200","800"] gives "1200,800" with surrounding quotes, and an empty list gives two
		// quote marks. A non-numeric entry stops the loop, and the caught exception returns the
		// partial text without a closing quote.
		OTSLog.i("123456","VideoTestActivity.getAllDelayStr");
		PlayRecord record = null;
		String delay = "\"";//加转义符
		try {
			if(playRecordList.size() > 0){
				record = (PlayRecord) playRecordList.get(0);
			}
			if (record != null) {
				List delayList = record.getPlayDelay();
				int count = delayList.size();
				 
				for (int i = 0; i < count; i++) {
					delay += Integer.parseInt((String) delayList.get(i));
					if (i != count - 1) {
						delay += ",";
					}
				}
			}
			delay +="\"";//加转义符

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return delay;
	}


	/**
	 * 获取默认的URL
	 */
	private String getDefaultUrl() {
		// Maps operator to a home page. A null or empty operator gets the first default, and an
		// operator that matches no branch returns null.
		OTSLog.i("123456","VideoTestActivity.getDefaultUrl");
		String defaultUrl = null;
		if (operator == null || "".equals(operator)) {
			defaultUrl = "http://www.youku.com";
		} else {
			// 优酷
			if (operator.equalsIgnoreCase("youku"))
				defaultUrl = "http://www.youku.com";
			// 搜狐
			else if (operator.startsWith("sohu"))
				defaultUrl = "http://tv.sohu.com";
			// 央视网
			else if (operator.startsWith("cntv"))
				defaultUrl = "http://tv.cntv.cn";
			// 凤凰
			else if (operator.equalsIgnoreCase("ifeng"))
				defaultUrl = "http://v.ifeng.com";
		}
		return defaultUrl;
	}




	/**
	 * 计算延时：各次缓冲时间求和
	 * @return
	 * 
	 */
	private int getDelay() {
		// Sums the first PlayRecord's buffering durations in milliseconds; for example, "1200" and
		// "800" give 2000. A non-numeric entry stops the sum and the partial total is returned.
		OTSLog.i("123456","VideoTestActivity.getDelay");
		PlayRecord record = null;//视频播放录记录
		int delay = 0;
		try {
			if(playRecordList.size() > 0){
				record = (PlayRecord) playRecordList.get(0);
			}
			if (record != null) {
				List delayList = record.getPlayDelay();
				int count = delayList.size();
				for (int i = 0; i < count; i++) {
					delay += Integer.parseInt((String) delayList.get(i));
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return delay;
	}
	
	/**
	 * Joins the status lines under a localized title, one per line, for the detail CSV; it returns
	 * an empty string when activity is null.
	 */
	private String getDetailString() {
		int realStatusListCount = realStatusList.size();
		if (activity == null) {
			return "";
		}
		String returnResult = OTS_VideoTestDoor.languageManager.getString("video_test_types_video_playback_test")+"\n";
		for (int i = 0; i < realStatusListCount; i++) {
			returnResult += realStatusList.get(i) ;
			returnResult+="\n";
		}
		return  returnResult;
	}

	/**
	目的：判断Session是否成功。
	 * 生成Kpi数据。
	 */
	final String getKpiString() {
		// Builds "|result|" + delay(ms)$count$first(s)$total(s)$ + "success" or "fail" + "|kpi".
		// The result is "success" only when getDelay() is above 0, so a run with no closed
		// buffering interval is reported as "fail".
		OTSLog.i("123456","VideoTestActivity.getKpiString");
		
		kpiString = "";
		/*延时值*/
		kpiString += getDelay() + "(ms)" + "$" ;
		/*缓冲类的*/
		kpiString += video_buffer_count_record+ "$" ;
		/*首次缓冲时长*/
		kpiString += huanchongFistTimeForKPI + "(s)" + "$";
		/*总共缓冲时间*/
		kpiString += UtilsMethod.decFormat.format(getTotalBuffereTime() / 1000.0) + "(s)" + "$";
		
		// getDelay is called a second time, and nothing changes playRecordList between the two
		// calls.
		kpiString="|result|"+(getDelay() > 0
				?kpiString+"success"
				:(kpiString)+"fail")+"|kpi";
		
		return kpiString;
	}
	
	
	/**
	 * 动态获取基站参数
	 */
	private SignalPara getSignalPara(UtilInterfaceMethod utilInterfaceMethod) {
		// Expects getCellInfo to return at least four comma-separated fields. Fields 0 and 1 form
		// cell1 as "a/b" and fields 2 and 3 form cell2; with fewer fields, both keep "--/--".
		String cell1 = "--/--";
		String cell2 = "--/--";
		String cellinfo = utilInterfaceMethod.getCellInfo();
		if (cellinfo != null) {
			try {
				// For example, "1,2,3,4" gives cell1 "1/2" and cell2 "3/4"; any parse exception
				// leaves the defaults in place.
				if (cellinfo.split(",").length > 3) {
					cell1 = cellinfo.split(",")[0] + "/"
							+ cellinfo.split(",")[1];
					cell2 = cellinfo.split(",")[2] + "/"
							+ cellinfo.split(",")[3];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// getNetWorkArray must return at least two entries; an empty standard string becomes
		// "N/A".
		String[] netWorkArray = UtilsMethod.getNetWorkArray(activity);
		String net1standard = netWorkArray[0];
		String net2standard = netWorkArray[1];
		net1standard = "".equals(net1standard) ? "N/A" : net1standard;
		net2standard = "".equals(net2standard) ? "N/A" : net2standard;

		String net1sinr = "N/A";
		String net2sinr = "N/A";
		// SINR is read only for LTE standards, and both slots read the same getLTESnr value.
		if (net1standard.toUpperCase().contains("LTE")) {
			net1sinr = utilInterfaceMethod.getLTESnr();
		}
			
		if (net2standard.toUpperCase().contains("LTE")) {
			net2sinr = utilInterfaceMethod.getLTESnr();
		}
		// rssi1 comes from getSignal and rssi2 from getGsmSignal.
		String rssi1 = utilInterfaceMethod.getSignal();	
		String rssi2 = utilInterfaceMethod.getGsmSignal();
		SignalPara sp = new SignalPara();

		// Each value first goes through na_Unknown2Line and then has its unit suffix removed.
		sp.setCell1(StringUtil.removeDb(StringUtil.na_Unknown2Line(cell1)));
		sp.setCell2(StringUtil.removeDb(StringUtil.na_Unknown2Line(cell2)));
		sp.setNet1standard(StringUtil.na_Unknown2Line(net1standard));
			
		
		sp.setNet2standard(StringUtil.na_Unknown2Line(net2standard));

		sp.setRssi1(StringUtil.removeDbm(StringUtil.na_Unknown2Line(rssi1)));
		sp.setRssi2(StringUtil.removeDbm(StringUtil.na_Unknown2Line(rssi2)));
	
		
		
		sp.setSinr1(StringUtil.removeDb(StringUtil.na_Unknown2Line(net1sinr)));
		sp.setSinr2(StringUtil.removeDb(StringUtil.na_Unknown2Line(net2sinr)));
		return sp;
	}
	
	
	/**
	 * 获取总共花费的缓冲时间
	 * @return
	 */
	private long getTotalBuffereTime() {
		// Adds up the Long entries of buffer_time_list; for example, 1200 and 800 give 2000 ms. A
		// null list gives 0.
		OTSLog.i("123456","VideoTestActivity.getTotalBuffereTime");
		long totalBufferTime = 0;
		if (buffer_time_list != null) {
			for (int i = 0; i < buffer_time_list.size(); i++) {
				totalBufferTime += (Long) buffer_time_list.get(i);
			}
		}
		return totalBufferTime;
	}

	/**
	 * @Title: getTotalBytes
	 * @Description: 流量总量
	 * @return
	 */
	final double getTotalBytes() {
		// TrafficStats counts bytes received and sent by the whole device since boot, not by this
		// app; dividing by 1024.0 gives KiB.
		OTSLog.i("123456","VideoTestActivity.getTotalBytes");
		return (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) / 1024.0;
	}
	/**
	 * @Title: getWifiInfo
	 * @return
	 */
	private WifiInfo getWifiInfo() {
		// Returns null when there is no WifiManager or no connection info; callers then write
		// "--".
		OTSLog.i("123456","VideoTestActivity.getWifiInfo");
		WifiManager wifiManager = (WifiManager) activity.getApplication().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				return wifiInfo;
			}
		}
		return null;
	}

	/**
	 * @Title: initView
	 * @param view
	 */
	private void initView(View view) {
		// Resolves view ids by resource name through MResource, which needs activity to be set by
		// onAttach first.
		video_webview  = (WebView) view.findViewById(MResource.getIdByName(activity.getApplication(), "id", "video_webview"));
		pb = (ProgressBar)view.findViewById(MResource.getIdByName(activity.getApplication(), "id", "loadprogressbar"));

		pb.setProgress(0);
	}

	/**
	 * @Title: initWebView
	 * @Description: 初始化视频Webview
	 */
	private void initWebView() {
		// Configures the WebView before the first load. JavaScript must be enabled for the
		// injected listeners to work.
		OTSLog.i("123456","VideoTestActivity.initWebView");
		video_webview.getSettings().setSupportZoom(true);// 设置可以支持缩放
		video_webview.getSettings().setJavaScriptEnabled(true);// 设置支持JavaScript
		video_webview.getSettings().setBuiltInZoomControls(true);// 设置显示缩放按钮
		// LOAD_NO_CACHE makes each run fetch page and media data from the network instead of the
		// cache.
		video_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		video_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 是否支持通过JS打开窗口
		video_webview.getSettings().setUseWideViewPort(true);// 缩放至屏幕的大小
		video_webview.getSettings().setAllowFileAccess(true);// 设置可以访问文件
		video_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		video_webview.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		video_webview.getSettings().setPluginState(WebSettings.PluginState.ON);

		// Registers the bridge under "demo", the name the injected script calls through
		// window.demo.
		video_webview.addJavascriptInterface(new DemoJavaScriptInterface(video_webview),"demo");
		// The back key steps back through WebView history when possible; returning false lets the
		// key pass on otherwise.
		video_webview.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent arg2) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && video_webview.canGoBack()) {
					video_webview.goBack(); // goBack()表示返回WebView的上一页面
					return true;
				}
				return false;
			}
		});
		
		video_webview.setWebChromeClient(new MyWebChromeClient());
		video_webview.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * Joins lines without separators, so line breaks are lost; it reads with the platform default
	 * charset and does not close the stream.
	 */
	final String inputStream2String(InputStream in) throws IOException {
		OTSLog.i("123456","VideoTestActivity.inputStream2String");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuffer sb = new StringBuffer();
		String text;

		while ((text = reader.readLine()) != null) {
			sb.append(text);
		}

		return sb.toString();
	}	

	
	/**
	 * @Title: playEndAndGenerateReport
	 * @Description: 视频播放测试结束，生成报告。
	 */
	final void playEndAndGenerateReport() {
		// Writes the summary file first and then the detail file. The KPI line is added to
		// realStatusList only after both files are written, so it is not in the detail file. On
		// IOException only a failure line is recorded.
		OTSLog.i("123456","VideoTestActivity.playEndAndGenerateReport");
		try {
			String foramtFileDate = TimesUtil.getForamtFileDate();
			
			String str = executeID + "_" +  TestTypeManager.OTS_CACAPABILITY_ID_VIDEO+ ".000"+ "_"+ executeID+ "-"+ foramtFileDate;
			summaryPath = VideoTestSettings.OTSSummaryReportDir   + str  + ".summary.csv";
			detailPathlinshi = VideoTestSettings.OTSDetailReportDir   + str + ".detail.csv";
			
			FileUtil.outputAbstract(summaryPath, getAbstractString());
			FileUtil.outputDetail(detailPathlinshi, getDetailString());
			if (activity != null) {
				realStatusList.add(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("test_report_has_been_generated"));
				fragmentCommun.addToDetailList(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("test_report_has_been_generated"));
			}

			// stopTask calls this before it clears its lists, so the KPI still sees this run's
			// buffering data.
			realStatusList.add(getKpiString());
		} catch (IOException e) {
		
			if (activity != null) {
				realStatusList.add(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("test_report_generation_failure"));
				fragmentCommun.addToDetailList(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("test_report_generation_failure"));
			}
		}

	}

	// 远程服务器请求失败
	final void remotRequestFailed() {
		// Falls back to the operator's default page and logs the fallback.
		OTSLog.i("123456","VideoTestActivity.remotRequestFailed");
		selectUrl = getDefaultUrl();

		realStatusList.add(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("service_request_failed_plz_go_to_the_default") + selectUrl + OTS_VideoTestDoor.languageManager.getString("plz_select_the_test_video"));
		fragmentCommun.addToDetailList(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("service_request_failed_plz_go_to_the_default") + selectUrl + OTS_VideoTestDoor.languageManager.getString("plz_select_the_test_video"));
		// Passing true makes runTest choose the page from VideoTestSettings.playOperator instead
		// of loading selectUrl directly.
		runTest(selectUrl, true);
	}

	/**
	 * Reads "url" and "operator" from the JSON data. If parsing fails or a key is missing, both
	 * fields keep their previous values.
	 */
	final void remoteRequestSuccess(String data) {
		OTSLog.i("123456","VideoTestActivity.remotRequestSuccess(data)    data = " + data);

		JSONObject jsonObject;
		try {
			// JSONObject.getString throws when a key is missing, so a body without "url" leaves
			// selectUrl at its earlier value, which starts out empty.
			jsonObject = new JSONObject(data);
			selectUrl = jsonObject.getString("url");
			operator = jsonObject.getString("operator");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		realStatusList.add(TimesUtil.getFormatData()+ OTS_VideoTestDoor.languageManager.getString("broadcast_address_request_is_successful"));
		fragmentCommun.addToDetailList(TimesUtil.getFormatData()+ OTS_VideoTestDoor.languageManager.getString("broadcast_address_request_is_successful"));

		if (selectUrl == null) {
			realStatusList.add(TimesUtil.getFormatData()+ OTS_VideoTestDoor.languageManager.getString("broadcast_address_is_empty"));
			fragmentCommun.addToDetailList(TimesUtil.getFormatData()+ OTS_VideoTestDoor.languageManager.getString("broadcast_address_is_empty"));
			selectUrl = getDefaultUrl();
		} else {
			realStatusList.add(TimesUtil.getFormatData()+ OTS_VideoTestDoor.languageManager.getString("broadcast_address_request_is_successful"));
			fragmentCommun.addToDetailList((TimesUtil.getFormatData()+ OTS_VideoTestDoor.languageManager.getString("broadcast_address_request_is_successful")));
		}
		// A URL without "html" in it is replaced by the default page; for example, an unchanged
		// empty selectUrl lands here.
		if(!selectUrl.contains("html")){
			Toast.makeText(activity, OTS_VideoTestDoor.languageManager.getString("please_give_a_playable_html_addresses"), Toast.LENGTH_SHORT).show();
			selectUrl = getDefaultUrl();

			realStatusList.add(TimesUtil.getFormatData()+ OTS_VideoTestDoor.languageManager.getString("video_address_was_invalid_to_jump_to_the_default_address") + selectUrl + OTS_VideoTestDoor.languageManager.getString("plz_select_the_test_video"));
			fragmentCommun.addToDetailList(TimesUtil.getFormatData()+ OTS_VideoTestDoor.languageManager.getString("video_address_was_invalid_to_jump_to_the_default_address") + selectUrl + OTS_VideoTestDoor.languageManager.getString("plz_select_the_test_video"));
		
		}
		fragmentCommun.turnToView(selectUrl);
	}

	/**
	 * Sends a broadcast with one string extra; onResume and onStop pass a null key and null
	 * content.
	 */
	final void sendBroacast(String action, String key, String content) {
		OTSLog.i("123456","VideoTestActivity.sendBroacast(action,key,content)==>>action = +"+action+"||key = "+key+"||content = "+content);
		Intent in = new Intent(action);
		in.putExtra(key, content);
		activity.sendBroadcast(in);
	}
	
	/**
	 * With no recorded intervals it shows a fixed text; otherwise it shows the max, min and total
	 * in milliseconds, for example 1200, 800 and 2000 for [1200, 800].
	 */
	private void setVideoBufferInfo() {
		OTSLog.i("123456","VideoTestActivity.setVideoBufferInfo");
		String buffer_info = "";
		// Checked first so that Collections.max and min never see an empty list, which would
		// throw.
		if (buffer_time_list == null || buffer_time_list.isEmpty()) {
			buffer_info = OTS_VideoTestDoor.languageManager.getString("video_bufere_info_zero");
		} else {
			buffer_info = OTS_VideoTestDoor.languageManager.getString("video_buffere_time", Collections.max(buffer_time_list),Collections.min(buffer_time_list), getTotalBuffereTime());
		}
		fragmentCommun.setVideoBufferInfo(buffer_info);
	}

	/**
	 * runTest starts FloatService; stopService stops it.
	 */
	private void startService() {
		OTSLog.i("123456","VideoTestActivity.startService");
		Intent intent = new Intent(activity.getApplication(), FloatService.class);
		activity.startService(intent);
	}
	/**
	 * Skips the stop when activity is null.
	 */
	private void stopService() {
		OTSLog.i("123456","VideoTestActivity.stopService");
		if(activity != null){
			Intent intent = new Intent(activity.getApplication(), FloatService.class);
			activity.stopService(intent);
		}
	}
	
	/**
	 * Starts the thread that ends the test after TimeOut seconds per round.
	 */
	final void testThread(){
		OTSLog.i("123456","VideoTestActivity.testThread");
		MyTestTimeThread mtt = new MyTestTimeThread();
		mtt.start();
	}



	// 视频缓冲。
	final void videoBuffering() {
		// Called from MyTimerTask on the timer thread; the body is posted to mHandler so the flags
		// change on that thread.
		OTSLog.i("123456","VideoTestActivity.videoBuffering");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		// Only the first call of a stall sets isBuffer, sends MSG_BUFFERING and stamps the start;
		// later calls just check the elapsed time. For example, with TimeOut 30, a stall still
		// present 30.5 s after its start sends MSG_BUFFER_TIMEOUT.
		if (isBuffer == false) {
			isBuffer = true;
			// 视频正在缓冲
			Message m = new Message();
			m.what = MSG_BUFFERING;
			mHandler.sendMessage(m);
			startBufferd = System.currentTimeMillis();
		}
		// 缓冲时间超过设置的超时时间
		if (System.currentTimeMillis() - startBufferd > TimeOut * 1000) {
			realStatusList.add(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("buffer_timeout_test_fails_stop_the_test") +getMessageEnd());
			fragmentCommun.addToDetailList(TimesUtil.getFormatData()+ OTS_VideoTestDoor.languageManager.getString("buffer_timeout_test_fails_stop_the_test")+getMessageEnd());

			mHandler.sendEmptyMessage(MSG_BUFFER_TIMEOUT);
		}
			}
		});
	}
	// 视频播放。 播放部分 会进行对于数据缓存的处理。数据会记录在buffer_time_list中。
	final void videoPlaying() {
		// Called by timeupdate and by MyTimerTask. It does anything only while a buffering
		// interval is open, and then closes that interval.
		OTSLog.i("123456","VideoTestActivity.videoPlaying");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		if (isBuffer == true) {
			video_buffer_count++;
			endBufferd = System.currentTimeMillis();// 取得当前的时间
			// For example, a start of 10000 and an end of 11500 give 1500 ms; Math.abs keeps the
			// value positive even if the two stamps are in the wrong order.
			bufferdtime_current = Math.abs(startBufferd - endBufferd);// 缓冲的时间
			buffer_time_list.add(bufferdtime_current);
			OTSLog.d(TAG, "缓冲时间:" + bufferdtime_current);
			
			// Only the first closed interval after a reset becomes firstFrameTime.
			if (isControlFirstFrame) {
				firstFrameTime = bufferdtime_current;
				isControlFirstFrame = false;
			}
			bufferdList.add(bufferdtime_current + "");	//保存本次缓存了多长时间
			sendBroacast(BRODCAST_URL_BUFFER, BRODCAST_URL_BUFFER_KEY, bufferdtime_current + "");

			Message m = new Message();
			m.what = MSG_PLAYING;// 视频播放中
			mHandler.sendMessage(m);
			// Resetting pauseCount lets timeupdate accept events again after a pause-heavy
			// stretch.
			pauseCount = 0;
			isBuffer = false;
		}
			}
		});
	}
	
	
	/**
	 * Runs MyTimerTask now and then every 500 ms. play() guards with isControlTimer, so one run
	 * starts it only once.
	 */
	final void workThread(){

		OTSLog.i("123456","VideoTestActivity.workThread");
		if(timer == null){
			timer = new Timer();
		}
		timer.schedule(new MyTimerTask(), 0, 500);
	}
	
	/**
	 * Refreshes the host's labels. While the test runs and has not ended, a blank test time is set
	 * to play_time plus a formatted 0.
	 */
	public void SetText() {
		OTSLog.i("123456","VideoTestActivity.SetText");
		
		fragmentCommun.setVideoTimeInfo(VideoTestSettings.Video.getTestTime()+" "+OTS_VideoTestDoor.languageManager.getString("state")+video_state);
		if (VideoTestSettings.Video.isrun) {
			if (!isPlayEnd) {
				if(VideoTestSettings.Video.getTestTime().equals("")){
					VideoTestSettings.Video.setTestTime(OTS_VideoTestDoor.languageManager.getString("play_time")+TimesUtil.getFormatTime(0));//点击起始值
				}
				fragmentCommun.setVideoTimeInfo(VideoTestSettings.Video.getTestTime()+" "+OTS_VideoTestDoor.languageManager.getString("state")+video_state);
			}
		} else {
			// After a finished run, a test time that still contains the play_time label resets to
			// 0 and shows "--"; otherwise the state reads as completed.
			if (isFinish && isPlayEnd) {
				if (VideoTestSettings.Video.getTestTime().contains(OTS_VideoTestDoor.languageManager.getString("play_time"))) {
					video_state = "--";
					VideoTestSettings.Video.setTestTime(OTS_VideoTestDoor.languageManager.getString("play_time")+TimesUtil.getFormatTime(0));
				}else{
					video_state = OTS_VideoTestDoor.languageManager.getString("video_has_completed_playing");
				}
				fragmentCommun.setVideoTimeInfo(VideoTestSettings.Video.getTestTime() + " " + OTS_VideoTestDoor.languageManager.getString("state") + video_state);
			}
		}

		fragmentCommun.setVideoSpeed(OTS_VideoTestDoor.languageManager.getString("the_current_speed")+VideoTestSettings.Video.currenSpeed +" "+ OTS_VideoTestDoor.languageManager.getString("video_buffere_info", video_buffer_count));
		setVideoBufferInfo();
	}
	
	/**
	 * Returns the shared static list itself, so any changes the caller makes affect this
	 * fragment's status.
	 */
	public List checkStatus2() {
		OTSLog.i("123456","VideoTestActivity.checkStatus2");
		return realStatusList;
	}
	/*fragment 数据生成时会清空数据*/
	public void clear() {
		// Stops a run that is still active, ignoring any exception from stopTask, and then resets
		// the shared Video settings and counters.
		OTSLog.i("123456","VideoTestActivity.clear");
		
		if (!isFinish && VideoTestSettings.Video.isrun) {
			isrefresh = false;
			VideoTestSettings.Video.isrun = false;
			isFinish = true;
			try {
				stopTask();
			} catch (Exception e) {
			}
			
		}
		VideoTestSettings.Video.setTestTime("");
		VideoTestSettings.Video.currentTime = "";
		VideoTestSettings.Video.currenSpeed = "";

		executeTime_new = 0;

		bufferdtime_current = 0;
		video_buffer_count = 0;

		start_buffere = false;
		video_state = "--";
		
	}

	/**
	 * Starts a run: it resets status, clears realStatusList, logs the configured TimeOut, derives
	 * operator, starts myRunnable on a new thread and shows the connecting dialog.
	 */
	public void executeTest(String url) {
		OTSLog.i("123456","VideoTestActivity.executeTest(url) =====> url = "+url);


		bufferdtime_current = 0;
		video_state = "--";
		isFinish = false;
		this.requestUrl = url;
		realStatusList.clear();
		realStatusList.add(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("video_test_began")+
				getMessageEnd());

		fragmentCommun.addToDetailList(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("video_test_began")+
				getMessageEnd());

		operator = GetEmbedAddress.getOperatorChars(requestUrl);
		
		realStatusList.add(OTS_VideoTestDoor.languageManager.getString("test_the_basic_configuration")+"\n"
				
				+OTS_VideoTestDoor.languageManager.getString("overtime_with_colon")+TimeOut+OTS_VideoTestDoor.languageManager.getString("second_with_bracket")
		);
		fragmentCommun.addToDetailList(OTS_VideoTestDoor.languageManager.getString("test_the_basic_configuration")+"\n"
				
				+OTS_VideoTestDoor.languageManager.getString("overtime_with_colon")+TimeOut+OTS_VideoTestDoor.languageManager.getString("second_with_bracket")
		);

		// The thread starts before the dialog exists, but its cancel is posted to the main looper.
		// When executeTest runs on the main thread, that cancel therefore runs after the dialog
		// below has been created.
		downloadThread = new Thread(myRunnable);
		downloadThread.start();
		
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// This dialog is replaced at once by the one ProgressDialog.show returns.
		dialog = new ProgressDialog(activity);
		dialog = ProgressDialog.show(activity,OTS_VideoTestDoor.languageManager.getString("expandrive"), OTS_VideoTestDoor.languageManager.getString("was_connecting")+"....");
	}

	/**
	 * Appends a newline and the network text from GetNet1; this needs uiInterfaceMethod from
	 * onCreateView.
	 */
	public String getMessageEnd(){
		return "\n"+uiInterfaceMethod.GetNet1();
	}

	/**
	 * Returns the Wi-Fi RSSI with "dBm" only when it lies strictly between -130 and -10; for
	 * example, -65 gives "-65dBm" and -10 gives "N/A".
	 */
	public String getwifiSingal(Context activity) {
		OTSLog.i("123456","VideoTestActivity.getwifiSingal");
		WifiManager wifiService = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiService.getConnectionInfo();
		int wifisignal = wifiinfo.getRssi();
		if(wifisignal<-10 && wifisignal>-130){
		return String.valueOf(wifisignal)+"dBm";
		}else{
			return "N/A";
		}
	}

	public boolean isOnResume() {
		OTSLog.i("123456","VideoTestActivity.isOnResume = "+isOnResume);
		return isOnResume;
	}

	/**
	 * Casting the activity throws ClassCastException if the host lacks the interface.
	 * buffer_time_list is created here so it exists before any playback callback.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		fragmentCommun = (IWebViewFragmentCommunication) activity;
		buffer_time_list = new ArrayList();
		context = activity.getApplication();
	}

	/**
	 * Order matters: uiInterfaceMethod, TimeOut, the views and the WebView must all be ready
	 * before a test starts, because the test loads into video_webview and every status line calls
	 * getMessageEnd.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout with a null parent.
		View view = inflater.inflate(MResource.getIdByName(context, "layout","auto_engine_video_test_fragment_layout"), null);
		uiInterfaceMethod = fragmentCommun.getUtilInterface();
		sb = new StringBuffer();

		// 初始化超时
		TimeOut = VideoTestSettings.timeout;
		
		overrideTime = 0;//总时间
		overridetimes = 0 ;	//重叠次数
		override = 0;	//重叠时间

		initView(view);
		initWebView();

		// 计算基站信息
		sp = getSignalPara(VideoTestSettings.utilInterfaceMethod);
		
		// A request URL goes through executeTest. Any other URL goes to runTest with the intent's
		// isVideoPlayURL flag, which defaults to false.
		if (fragmentCommun.isVideoRequestURL(fragmentCommun.getUrl())) {
			executeTest(fragmentCommun.getUrl());
		}else{
			
			/*正常的连接地址。*/
			boolean isVideoPlayUrl = activity.getIntent().getBooleanExtra("isVideoPlayURL", false);
			
			runTest(fragmentCommun.getUrl(), isVideoPlayUrl);
		}

		return view;
	}

	/**
	 * Cancels the connecting dialog if it is still showing.
	 */
	@Override
	public void onDestroyView() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		}

		isrefresh = false;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Leaving the screen ends the test, but only after playback has begun and onResume has set
	 * Video.isFinsh.
	 */
	@Override
	public void onPause() {
		OTSLog.i("123456","VideoTestActivity.onpause");
		isOnResume = false;
		if (!isFirstFrame && VideoTestSettings.Video.isFinsh) {
			isrefresh = false;
			
			stopTask();
			
			
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		OTSLog.i("123456","VideoTestActivity.onResume");
		
		isrefresh = true;
		
		
		isOnResume = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
		
		// Setting Video.isFinsh lets onPause stop the task.
		VideoTestSettings.Video.isFinsh=true;
		/*开启广播显示浮标*/
		sendBroacast(BRODCAST_SHOW_FLOAT, null, null);
	}

	@Override
	public void onStop() {
		super.onStop();
		/*关闭浮标*/
		sendBroacast(BRODCAST_CLOSE_FLOAT, null, null);
	}

	/**
	 * Stops the task and asks the host to finish with the report paths.
	 */
	public void onUIContainerDestory() {
		OTSLog.i("123456","VideoTestActivity.onUIContainerDestory");
		stopTask();
		if (fragmentCommun != null) {
			fragmentCommun.finishContainer(true, abstractPath, detailPath);
		}
	}

	/**
	 * Records the URL and starts FloatService, then posts the load to the main looper. With
	 * isVideoPlayUrl false it simply loads url. With true, playOperator 1 or 2 starts executeTest
	 * on a fixed mobile page, 8 reruns the stored URL once alreadyDo is set, and any other value
	 * does nothing.
	 */
	public  void runTest(final String url, final boolean isVideoPlayUrl) {

		OTSLog.i("123456","VideoTestActivity.runTest.url = "+url);

		/*记录当前执行的视频地址*/
		currentVideoUrl = url;
        startService();
		if (debug)
			TestControl();
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isVideoPlayUrl) {

					switch (VideoTestSettings.playOperator) {
					case 1:
						/*Youku*/
						firstLoadPage = "http://m.youku.com";
						
						executeTest(firstLoadPage);
						
						break;
					case 2:
						/*SKHTV*/
						firstLoadPage = "http://m.tv.sohu.com/";
						executeTest(firstLoadPage);

						
						break;
						
					// Until onPageFinished sets alreadyDo, this case only logs; afterwards it
					// reloads currentVideoUrl as an ordinary page.
					case 8:
						
						/*LETV*/
						
						if (alreadyDo) {
							selectUrl = currentVideoUrl;
							runTest(selectUrl, false);
						}else {
							OTSLog.i("123", "开始做opear切换。具体操作请详见youku 或者 iqiyi 视频的click事件。");
						}
						currentURLForJS= selectUrl;
						
						break;

					default:
						break;
					}
					
					
				} else {
					video_webview.loadUrl(url);
				}
			}
		});
	}
	/**
	 * Closes the current playback. isThreadExit stops MyTimerTask sampling and timeupdate
	 * handling, and a PlayRecord is added that holds this run's buffering list and its start and
	 * end times.
	 */
	public void stopPlay() {
		OTSLog.i("123456","VideoTestActivity.stopPlay");
		isThreadExit = true;
		endTime = System.currentTimeMillis();
		playRecord = new PlayRecord();
		int size = 0;
		if (bufferdList != null) {
			size = bufferdList.size();
		}
		long totalBufferTime = 0;
		// Sums the stored strings; for example, "1200" and "800" give 2000 ms. A non-numeric entry
		// is skipped.
		for (int i = 0; i < size; i++) {
			try {
				totalBufferTime += Long.parseLong((String) bufferdList.get(i));// 总缓冲时间
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// Stores the bufferdList object itself, so clearing bufferdList later also empties this
		// record's delays.
		playRecord.setPlayDelay(bufferdList);
		playRecord.setBuffedCount(size);
		playRecord.setStartPlayTime(startPlayTime);
		playRecord.setEndPlayTime(endTime);
		playRecordList.add(playRecord);
		if (activity != null) {
			String result = OTS_VideoTestDoor.languageManager.getString("total_buffer_time")
					+ totalBufferTime + "ms"
					+ "\n"
					+ OTS_VideoTestDoor.languageManager.getString("buffering_count")
					+ size
					+ "\n"
					+ OTS_VideoTestDoor.languageManager.getString("loading_time_delay") + firstFrameTime + "ms";
			
			realStatusList.add(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("video_playback_complete"));
			if (fragmentCommun != null) {
				fragmentCommun.addToDetailList(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("video_playback_complete"));
			}
		}
	}
	
	/**
	 * Can be called more than once. stopPlay runs only while isPlayEnd is false, and reports are
	 * written only while doPlaying is set. The run's lists, timers and WebView are reset
	 * afterwards.
	 */
	public void stopTask() {
		OTSLog.i("123456","VideoTestActivity.stopTask");
		
		if (!isPlayEnd) {
			if (video_webview != null) {
				video_webview.onPause();
			}
			stopPlay();
			isPlayEnd = true;
		}
		isFinish = true;
		/*进行生成*/
		if(doPlaying){
			// Reports are written before the clears below, because getAbstractString and
			// getKpiString read these lists.
			playEndAndGenerateReport();
			doPlaying = false;
		}
		/*summary*/
		realStatusList =(ArrayList) checkStatus2();
		
		// The end line reaches the host's list, but realStatusList is emptied right after.
		if (activity != null) {
			realStatusList.add(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("end_of_the_video_test"));
			fragmentCommun.addToDetailList(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("end_of_the_video_test"));
			
		}
		//进行一次清除已达到再次进行的效果
		realStatusList.clear();
		bufferdList.clear();
		if (buffer_time_list != null) {
			buffer_time_list.clear();
		}
		video_buffer_count = 0;
		// playRecord was created by stopPlay; this gives it the emptied bufferdList again.
		playRecord.setPlayDelay(bufferdList);
		
		stopService();
		
		// A NullPointerException from clearing the WebView or tearing down is caught and printed,
		// so the remaining resets below still run.
		try {
			clearWebView();
			teardown4test();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		isrefresh = false;
		
		bufferdtime_current = 0;
		video_state = "--";
		
	}
	

	/**
	 * 此方法用于给handler统一发Message.用于结束任务的完成。
	 */
	public void stopTaskMsg(){
		// Lets background threads route a stop through mHandler instead of calling stopTask on
		// their own thread.
		OTSLog.i("123456","VideoTestActivity.stopTaskMsg");
		mHandler.sendEmptyMessage(MSG_STOPTEST);
	}
	
	/**
	 * Cancels all timers and resets the per-run flags. isControlJs and isControlTimer go back to
	 * true so the next run can inject the script and start sampling again.
	 */
	public void teardown4test(){
		
		OTSLog.i("123456","VideoTestActivity.teardown4test");
		if(testTimer != null){
			testTimer.cancel();
			testTimer = null;
		}
		
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
		if(logTimer != null){
			logTimer.cancel();
			logTimer = null;
		}
		

		startBufferd = 0;// 开始缓冲的时间
		endBufferd = 0;// 结束缓冲的时间
		startTime = 0;
		startPlayTime = 0;
		endTime = 0;
		isControlJs = true;
		isControlTimer = true;
		firstFrameTime = 0;
		isFirstFrame = true;
		playCount = 0;
		pauseCount = 0;
		currentCount = 0;
		video_state = "--";

		bufferdList.clear();//缓冲时间记录
		playRecordList.clear();//视频播放记录
		stack.clear(); //视频stack
		
		
		// Stops FloatService again; this is harmless when stopTask has already stopped it.
		stopService();
		if(activity != null){
			File cacheDir = activity.getCacheDir();
			
			if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
				
				// Deletes only the top-level entries of the cache directory; File.delete does not
				// remove a non-empty subdirectory, so the final delete of cacheDir fails if one
				// remains.
				for (File item : cacheDir.listFiles()) {
					
					item.delete();
					
				}
		
				cacheDir.delete();
				
			}
			
			// Removes the WebView's databases by name, if they exist.
			activity.deleteDatabase("webview.db");
			activity.deleteDatabase("webviewCache.db");
		}
	}



	/**
	 * Runs on the thread that executeTest starts; it stamps startTime and starts the timeout
	 * thread.
	 */
	private Runnable myRunnable = new Runnable() {
		public void run() {
			OTSLog.i(TAG,"VideoTestActivity.Runnable run()");
			startTime = System.currentTimeMillis();
			//启动超时计时线程
			testThread();
			// The test is under way: close the connecting dialog that executeTest shows
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.cancel();
					}
				}
			});
		}
	};
	
	/**
	 * Mirrors page-load progress in pb.
	 */
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(isDetach){
				return;
			}
			// The bar is hidden above 90% so it disappears before the load fully completes.
			if(newProgress>90){
				pb.setProgress(newProgress);
				pb.setVisibility(View.GONE);
			}else{
				pb.setProgress(newProgress);
				pb.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * @ClassName: MyWebViewClient
	 */
	class MyWebViewClient extends WebViewClient {

		/**
		 * The first resource loaded after a reset injects the listeners early, before
		 * onPageFinished.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			if (isControlJs) {
				isControlJs = false;
				executeJavaScriptCode();
			}
		}
		
		/**
		 * 覆盖webview界面跳转 不跳到另外一个webview。
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true stops the WebView from handling the navigation itself.
			OTSLog.i(TAG,"VideoTestActivity.MyWebViewClient.shouldOverrideUrlLoading(view, url) =  " + url);
			OTSLog.i(TAG,"VideoTestActivity.currentURLForJS:"+currentURLForJS);

			// selectUrl is loaded explicitly in this WebView.
			if (url.equals(selectUrl)) {
				view.loadUrl(url);
				return true;
			}
			
			// Navigations whose URL contains this host fragment are swallowed and not loaded.
			if (url.contains("m.iqiyi")) {
				return true;
			}
                        
            // After the one-time switch, every other navigation is sent to selectUrl.
            if (alreadyDo) {
                view.loadUrl(selectUrl);
                return true;
            }
			
            // Remembers the URL so that onPageFinished can test it and onReceivedError can reload
            // it.
            currentURLForJS = url;
			
            return super.shouldOverrideUrlLoading(view, url);
        }

		@Override
		public void onPageFinished(final WebView view, String url) {
			// A remembered URL ending in '#' triggers a one-time switch: alreadyDo is set and
			// selectUrl is replaced with a fixed page.
			if (currentURLForJS.endsWith("#") && !alreadyDo) {
				OTSLog.e("12", "do presentUrl addre;"+url);

				alreadyDo = true;
				selectUrl = "http://www.letv.com";
				super.onPageFinished(view, url);
			}
			// Pages whose URL ends in '#' are treated as intermediate and do not start the test.
			if (url.endsWith("#")) {
				super.onPageFinished(view, url);
				return;
			}
			
			// Marks that a page loaded, so stopTask will write reports, and resets the retry
			// counter for load errors.
			doPlaying = true;
			completeJample = 0;//页面加载错误后重新加载 最多3次
			// When start_buffere is set, MsgVideoPlaying runs twice; the first call clears
			// start_buffere.
			if(start_buffere){MsgVideoPlaying();}
			 MsgVideoPlaying();

			// 动态添加 监听 && 执行相关操作
			executeJavaScriptCode();
		}
		
		/**
		 * Counts load errors since the last finished page; a reload happens only while the count
		 * is below 3. For example, errors 1 and 2 reload, and error 3 stops reloading.
		 */
		int completeJample = 0;
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			OTSLog.d(TAG, "-----onReceivedError----" + "\r\n" + description);
			// Drops the last character of description and appends ')'.
			realStatusList.add(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("page_load_error")+description.substring(0, description.length()-1) + ")");
			fragmentCommun.addToDetailList(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("page_load_error")+description.substring(0, description.length()-1) + ")");
			completeJample++;
			if(completeJample<3){
				realStatusList.add(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("do_load_video_page_again"));
				fragmentCommun.addToDetailList(TimesUtil.getFormatData()+OTS_VideoTestDoor.languageManager.getString("do_load_video_page_again"));
				view.loadUrl(currentURLForJS);
			}
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The default WebViewClient handling cancels the load when an SSL error occurs.
			OTSLog.d("123", "---onReceivedSslError--" + error.getUrl() + "\r\n" + error.getPrimaryError());
			super.onReceivedSslError(view, handler, error);
		}
	}

	/**
	 * @ClassName: DemoJavaScriptInterface 实现JS调用Android的方法
	 * @Description: 播放事件发生 暂停播放 播放中
	 */
	class DemoJavaScriptInterface {
		/**
		 * The WebView argument is not stored.
		 */
		public DemoJavaScriptInterface(WebView video_webview2) {
		}

		/** 无论playCount多少 都会进行 执行  进行了去重 即可*/
		public void play() {


			// Called from page JavaScript through window.demo. The first play of a run stamps
			// startPlayTime and starts the sampler, and every play clears isPlayEnd.
			OTSLog.i(TAG, "playCount:"+playCount+",startPlayTime:"+startPlayTime);

			if (playCount == 0) {
				startPlayTime = System.currentTimeMillis();

				/*计时线程只开启一次*/
				if (isControlTimer) {

					workThread();
					
					isControlTimer = false;
				}
			}

			playCount++;

			/*是用于防止手动点击网站的播放暂停*/
			isPlayEnd = false;

			// Sends only the buffering status message; it does not open an interval, because
			// isBuffer is set only by videoBuffering.
			Message m = new Message();
			m.what = MSG_BUFFERING;// 视频缓冲
			mHandler.sendMessage(m);
		}

		/** 点击视频 和 视频播放结束时都会触发暂停事件    */
		public void pause() {
			// Sends the same buffering status as play and counts the pause. timeupdate ignores
			// events while pauses outnumber plays.
			Message m = new Message();
			m.what = MSG_BUFFERING;// 视频缓冲
			mHandler.sendMessage(m);
			
			pauseCount++;
		}
		/** 视频播放中   */
		public void timeupdate() {
			
			// Events are ignored after stopPlay, and while pauseCount exceeds playCount; for
			// example, one play and two pauses drop events until videoPlaying resets pauseCount.
			if (isThreadExit) {
				return;
			}
			if (playCount < pauseCount) {
				OTSLog.d(TAG, "playCount < pauseCount");
				return;
			}
			// The first accepted event stamps startPlayTime and clears isFirstFrame, which lets
			// mHandler start handling status messages.
			if (isFirstFrame) {
				startPlayTime = System.currentTimeMillis();
				isFirstFrame = false;
			}
			// MyTimerTask compares this counter between samples. isDirty marks that an event
			// arrived, and videoPlaying closes any open buffering interval.
			timeUpdateCount++;// 播放进度更新
			isDirty = true;
			videoPlaying();
		}

		/** 视频播放结束 */
		public void ended() {
			OTSLog.i(TAG, "playEnd--------------");
			Message msg = Message.obtain();
			msg.what = MSG_VIDEO_PLAY_END;
			// The 2 s delay gives the last playback messages time to be handled before
			// MsgVideoTimeout ends the run.
			mHandler.sendMessageDelayed(msg,2*1000);// 播放完毕
		}

	}

	/**@ClassName: MyTestTimeThread  
	 * @Description:测试时长线程
	 */
	class MyTestTimeThread extends Thread {

		/**
		 * Each round sleeps TimeOut seconds and then requests a stop. With Repeat 1 and TimeOut
		 * 30, MSG_STOPTEST is sent at 30 s, and once more after the loop exits.
		 */
		@Override
		public void run() {
			OTSLog.i(TAG, "currentCount:" + currentCount + "|Repeat:" + Repeat);
			// An interrupted sleep is only printed, and the round continues to the stop request.
			while(currentCount < Repeat){
				try {
					Thread.sleep(TimeOut * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				OTSLog.i(TAG, "MyTestTimeThread.timeUp.currentCount:" + currentCount + "|Repeat:" + Repeat);
				/*超时值为0表示无限制*/
			
				if(TimeOut == 0){
					return;
				}
				
				// stopTask can be requested several times; its isPlayEnd and doPlaying checks keep
				// stopPlay and report writing to one run each.
				stopTaskMsg();

				currentCount++;
			}
			stopTaskMsg();
		}
		
	}
	
	/**
	 * Number of the buffering interval most recently started; MsgVideoPlaying and getKpiString
	 * read it.
	 */
	private int video_buffer_count_record = 0;
	/**
	 * True from MsgVideoBuffering until the next MsgVideoPlaying; MyLogTask and onPageFinished
	 * read it.
	 */
	boolean start_buffere = false;
	
	/**
	 * Runs on the timer thread every 500 ms. videoBuffering and videoPlaying post their work to
	 * mHandler, so the flags they set change on the handler thread, not here.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			OTSLog.i("123456", "VideoTestActivity.MyTimerTask.run");
			// Nothing is sampled while paused or after the thread has exited.
			if (!isThreadExit && !isPause) {
				// The stack holds at most one sample, so a compare happens every second run. For
				// example, push 5, then 5 means buffering, or 8 with isDirty means playing.
				if (stack.isEmpty()) {
					stack.push(timeUpdateCount);
				} else {
					// An unchanged time-update counter since the last sample means the video is buffering
					int lastCount = stack.pop();
					if (timeUpdateCount == lastCount) {
						videoBuffering();
					} else if (isDirty && timeUpdateCount > lastCount) {
						videoPlaying();
					}
					// Cleared after each compare, so the next compare reports playing only if a
					// new timeupdate has arrived.
					isDirty = false;
				}
			}
		}
	}

	
	/**
	 * Runs every second once StartLogThread has scheduled it, and adds periodic status lines while
	 * buffering or playing.
	 */
	class MyLogTask extends TimerTask {

		/**
		 * Adds at most one status line per run to both realStatusList and the fragment's detail list.
		 */
		@Override
		public void run() {
			OTSLog.i("123456", "VideoTestActivity.MyLogTask.run");
			// A buffering line needs both isBuffer and start_buffere.
			if (isBuffer && start_buffere) {
				// Ends with getMessageEnd, like the lines MsgVideoBuffering adds.
				realStatusList.add(TimesUtil.getFormatData() + OTS_VideoTestDoor.languageManager.getString("in_the_video_buffer") + "......." + getMessageEnd());
				fragmentCommun.addToDetailList(TimesUtil.getFormatData() + OTS_VideoTestDoor.languageManager.getString("in_the_video_buffer") + "......." + getMessageEnd());
			}
			OTSLog.d(TAG, "the is Buffer:" + isBuffer);
			// A playback line needs the video not ended, not paused, and neither buffer flag set.
			// Any other state adds nothing.
			if (!isPlayEnd && !isPause && !isBuffer && !start_buffere) {
				realStatusList.add(TimesUtil.getFormatData() + OTS_VideoTestDoor.languageManager.getString("in_the_video_playback") + "......." + getMessageEnd());
				fragmentCommun.addToDetailList(TimesUtil.getFormatData() + OTS_VideoTestDoor.languageManager.getString("in_the_video_playback") + "......." + getMessageEnd());
			}
		}
	}
}
