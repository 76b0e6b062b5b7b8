/*
 * Runs a web page load test inside a Fragment whose host activity, cast to
 * IWebViewFragmentCommunication in onAttach, receives progress, titles, event lines and results.
 * onPageStarted stores the start time and a device byte counter. shouldOverrideUrlLoading stamps
 * redirects. onPageFinished turns these shared fields into load time, response time and
 * throughput, and records them in WebViewResultData and the host's lists. After each finish, a
 * background loop injects JavaScript every 500 ms; if the page has a video element, the script's
 * prompt is caught by onJsPrompt and handed to MyJavaScriptInterface, which either switches the
 * host to a video test or shows a toast. onAttach must run before onCreateView, which calls
 * findView, init and then startWebViewAction in that order.
 */
package com.chinamobile.ots.videotest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.chinamobile.ots.videotest.data.WebViewResultData;
import com.chinamobile.ots.util.log.OTSLog;
import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面加载类
 */
public class WebViewTestActivity extends Fragment {
	private Context context = null;
	Activity activity = null;
	WebView mWebView;
	int selectedItem = 0;
	/**
	 * Static, so it is shared by every instance; onCreateView resets it to 1 and each page finish
	 * increments it.
	 */
	static int pageNumber = 0;
	IWebViewFragmentCommunication fragmentCommun = null;
	UtilInterfaceMethod utilInterface;
	private long startReportTime;
	boolean isOnResume = false;
	String currentURLForJS = "";
	/**
	 * Polled by the video-check thread: onResume sets it true, onPause and any video-check result
	 * set it false, and each page finish copies isOnResume into it.
	 */
	public boolean checkVideo;
	/**
	 * Milliseconds from page start to progress 100, recorded once per page; 0 means no value was
	 * recorded yet.
	 */
	long signalPrecentDuring = 0;
	int currentStartIndex = 0;
	int currentFinishIndex = 0;
	/**
	 * Keeps onProgressChanged from recording more than once; it is cleared only when the page that
	 * onPageStarted last recorded finishes.
	 */
	boolean alreadyDo = false;
	boolean isDetach = false;

	private long webStartTime = 0;

	/**
	 * Called from onDetach; the cookie removal goes through the process-wide CookieManager, so it
	 * drops cookies for every WebView in the app.
	 */
	private void clearWebView() {
		OTSLog.i("123456", "WebViewTestActivity.clearWebView");
		mWebView.clearHistory();
		mWebView.clearView();
		mWebView.clearCache(true);
		mWebView.clearFormData();
		CookieManager.getInstance().removeAllCookie();
		mWebView.invalidate();
	}

	final void executeJavaScriptCode() {
		OTSLog.i("123456", "WebViewTestActivity.executeJavaScriptCode");
		// When the page has a video element, the script calls prompt with message 'demo' and
		// default 'isIncludeVideo', the exact pair onJsPrompt matches; without one, nothing
		// happens and the next poll repeats the check.
		mWebView.loadUrl("javascript: var v=document.getElementsByTagName('video')[0]; if(v!=null)prompt('demo','isIncludeVideo');");

	}

	/**
	 * Static nested client that writes its timing results straight into the fragment's
	 * package-private fields through outer.
	 */
	static final class MYWebViewClient extends WebViewClient {
		boolean isOverride = false;
		final WebViewTestActivity outer;

		MYWebViewClient(WebViewTestActivity wtActivity) {
			outer = wtActivity;
		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);
			OTSLog.i("123456", "WebViewTestActivity.MYWebViewClient.onPageFinished===> url = " + url);

			outer.currentFinishIndex++;
			OTSLog.out("---page finish--->" + UtilsMethod.sdFormat.format(outer.loadStartTime) + ", URL:" + url);
			outer.loadDoneTime = System.currentTimeMillis();
			if (isOverride) {

				// Example: loadStartTime 1000, loadDoneTime 1800, override 300 gives responseTime
				// 1100 and loadTime 800.
				outer.responseTime = outer.loadDoneTime - outer.loadStartTime + outer.override;// 响应时间
				OTSLog.out("overridi-->" + outer.override);
				outer.loadTime = outer.loadDoneTime - outer.loadStartTime;
			} else {
				outer.responseTime = outer.loadDoneTime - outer.loadStartTime;
				outer.loadTime = outer.loadDoneTime - outer.loadStartTime;
				// Zeroed here so a redirect delay does not carry into the next page's response
				// time.
				outer.override = 0;
			}
			String current = UtilsMethod.getcurrentNetwork(outer.activity);// 当前网络类型
			// firstLoadPage holds the URL passed to the most recent onPageStarted, so the summary
			// below is built only when that page finishes.
			if (url.equals(outer.firstLoadPage)) {
				outer.fragmentCommun.setLoadInfoVisibility(View.VISIBLE);
				outer.endTime = System.currentTimeMillis();

				long allTime = outer.endTime - outer.startTime;
				double precentAllBytes = outer.getTotalBytes() - outer.startBytes;
				DecimalFormat df = new DecimalFormat("0.00");

				// Bytes are in KB (see getTotalBytes) and time is in ms; example: 500 KB over 2000
				// ms gives 500*8/2000*1000 = "2000.00Kbps".
				String totalDiff = df.format(precentAllBytes * 8 / allTime * 1000) + "Kbps";
				// A missing sample (0) or one longer than the whole load is replaced by allTime.
				if (outer.signalPrecentDuring >= allTime || outer.signalPrecentDuring == 0) {
					outer.signalPrecentDuring = allTime;
				}
				if (outer.signalPrecentDuring >= outer.loadDoneTime || outer.signalPrecentDuring == 0) {
					outer.signalPrecentDuring = outer.loadDoneTime;
				}
				// If onProgressChanged stored no byte sample, the byte delta for the whole page is
				// used instead.
				if (outer.precentSingleTestBytes == 0) {
					outer.precentSingleTestBytes = precentAllBytes;
				}
				// Example: 400 KB over 1600 ms gives "2000.00Kbps"; "0" is used only when no
				// duration is known.
				String preSignal = outer.signalPrecentDuring == 0 ? "0" : (df.format(outer.precentSingleTestBytes * 8 / outer.signalPrecentDuring * 1000) + "Kbps");
				if ("0".equals(preSignal)) {
				}
				// The number after the 80% label is signalPrecentDuring in ms, and current is the
				// network type.
				String fullLoadTimeText = "全部加载时间" + outer.loadTime + "ms" + " （" + current + "）";
				String percentLoadTimeText = ",80%加载时间：" + outer.signalPrecentDuring;
				StringBuffer loadInfo = new StringBuffer(fullLoadTimeText).append(percentLoadTimeText);

				outer.fragmentCommun.setLoadInfo(loadInfo.toString());
				// Reset so the next page's progress-100 event can record a new sample.
				outer.alreadyDo = false;
				outer.signalPrecentDuring = 0;
				outer.precentSingleTestBytes = 0;
			}

			// Results are recorded only while the fragment is attached and resumed; sb already
			// holds the title from onReceivedTitle, and WebViewResultData.result gets the whole
			// buffer built since the last onResume.
			if (outer.isDetach == false && outer.isOnResume) {

				WebViewResultData.data.addTaskEvent(UtilsMethod.sdFormat.format(outer.loadDoneTime) + "\n" + " 加载完成,URL:" + url + "\r\n"
						+ outer.utilInterface.GetNet1());

				outer.fragmentCommun.addToDetailList(UtilsMethod.sdFormat.format(outer.loadDoneTime) + "\n" + " 加载完成,URL:" + url + "\r\n"
						+ outer.utilInterface.GetNet1());

				outer.sb.append("URL：" + url);
				outer.sb.append("\n");
				outer.sb.append("打开时间:" + outer.loadTime + "ms");
				outer.sb.append("\n");
				outer.sb.append("跳转次数:" + outer.overridetimes);
				outer.sb.append("\n");
				WebViewResultData.result = outer.sb.toString();

				outer.fragmentCommun.addToResultList(outer.sb.toString());
			}

			// onPageFinished runs on the UI thread, so this Handler is bound to that looper and
			// the injected JavaScript also runs there, as WebView calls require.
			final Handler checkVideoHandler = new Handler() {
				public void handleMessage(Message msg) {
					OTSLog.i("123456", "WebViewTestActivity.MYWebViewClient.checkVideoHandler.handleMessage");
					outer.executeJavaScriptCode();
				}
			};

			// 6秒内每隔500ms检查一次页面是否包含视频
			Thread checkVideoThread = new Thread() {
				public void run() {
					OTSLog.i("123456", "WebViewTestActivity.MYWebViewClient.run");

					long startTime = System.currentTimeMillis();
					long currentTime = System.currentTimeMillis();
					// This posts about 13 checks (0 to 6000 ms, every 500 ms). It stops early once
					// checkVideo turns false, either on pause or when a video element is found.
					while (outer.checkVideo && currentTime - startTime <= 6000) {
						checkVideoHandler.sendEmptyMessage(0);
						try {
							sleep(500);
						} catch (InterruptedException e) {
						}
						currentTime = System.currentTimeMillis();
					}
				}
			};
			// Set before the thread starts; when the fragment is not resumed, the loop exits
			// without posting any check.
			outer.checkVideo = outer.isOnResume;
			checkVideoThread.start();

			pageNumber++;
			// Both counters restart at zero after every finished page.
			outer.currentStartIndex = 0;
			outer.currentFinishIndex = 0;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			OTSLog.out("---page start--->" + UtilsMethod.sdFormat.format(outer.loadStartTime) + ", URL:" + url);
			OTSLog.i("123456", "WebViewTestActivity.MYWebViewClient.onPageStarted===> url = " + url);
			outer.currentURLForJS = url;
			outer.fragmentCommun.setLoadInfoVisibility(View.INVISIBLE);
			outer.loadStartTime = System.currentTimeMillis();
			// Adds the gap since the last redirect to the running total; example: overrideTime
			// 5000, loadStartTime 5120, override 0 gives 120.
			outer.override = outer.loadStartTime - outer.overrideTime + outer.override;
			WebViewResultData.data.addTaskEvent(UtilsMethod.sdFormat.format(outer.loadStartTime) + "\n" + " 开始加载页面, URL:" + url + "\r\n" + outer.utilInterface.GetNet1());

			outer.fragmentCommun.addToDetailList(UtilsMethod.sdFormat.format(outer.loadStartTime) + "\n" + " 开始加载页面, URL:" + url + "\r\n"
					+ outer.utilInterface.GetNet1());

			// These three values are the baselines onPageFinished subtracts from.
			outer.firstLoadPage = url;
			outer.startTime = System.currentTimeMillis();
			outer.startBytes = outer.getTotalBytes();
		}

		/**
		 * Logs the error code and description, then an empty entry that separates it from the next
		 * event.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			WebViewResultData.data.addTaskEvent(UtilsMethod.sdFormat.format(System.currentTimeMillis()) + "\n" + "访问错误,错误码为:" + errorCode + ", " + "错误描述:"
					+ description + "\r\n" + outer.utilInterface.GetNet1());

			outer.fragmentCommun.addToDetailList(UtilsMethod.sdFormat.format(System.currentTimeMillis()) + "\n" + "访问错误,错误码为:" + errorCode + ", "
					+ "错误描述:" + description + "\r\n" + outer.utilInterface.GetNet1());
			WebViewResultData.data.addTaskEvent("");
			outer.fragmentCommun.addToDetailList("");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			OTSLog.out("---page redirect--->" + UtilsMethod.sdFormat.format(outer.loadStartTime) + ", URL:" + url);
			outer.overrideTime = System.currentTimeMillis();
			// The WebView loads the redirect itself and true is returned, so every redirect stays
			// in this view; overrideTime feeds the next onPageStarted, and overridetimes is
			// reported in the result and reset by startWebViewAction.
			view.loadUrl(url);
			WebViewResultData.data.addTaskEvent(UtilsMethod.sdFormat.format(outer.overrideTime) + "\n" + " 页面跳转,URL:" + url + "\r\n" + outer.utilInterface.GetNet1());

			outer.fragmentCommun.addToDetailList(UtilsMethod.sdFormat.format(outer.overrideTime) + "\n" + " 页面跳转,URL:" + url + "\r\n"
					+ outer.utilInterface.GetNet1());

			WebViewResultData.data.addTaskEvent("");
			outer.fragmentCommun.addToDetailList("");
			outer.overridetimes = outer.overridetimes + 1;
			return true;
		}
	}

	/**
	 * All timestamps and durations here are in ms from System.currentTimeMillis.
	 */
	long loadStartTime, loadDoneTime, responseTime, loadTime;
	long overrideTime, override;
	String firstLoadPage;
	long startTime = 0, endTime = 0;
	/**
	 * Both values are in KB, as returned by getTotalBytes.
	 */
	double startBytes = 0, precentSingleTestBytes;

	public boolean isOnResume() {
		return isOnResume;
	}

	private void findView(View testview) {

		// IDs are looked up by name at runtime through MResource, so activity must already be set
		// by onAttach.
		mWebView = (WebView) testview.findViewById(MResource.getIdByName(activity.getApplication(), "id", "webview"));
		pb = (ProgressBar) testview.findViewById(MResource.getIdByName(activity.getApplication(), "id", "loadprogressbar"));
		pb.setProgress(0);
	}

	DecimalFormat df = new DecimalFormat("0.000");

	final double getTotalBytes() {
		// Totals received and sent bytes for the whole device and divides by 1024, so other apps'
		// traffic is counted too.
		return (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) / 1024.0;
	}

	StringBuffer sb;

	/**
	 * Reached through onJsPrompt in init when the injected script prompts; it is not exposed to
	 * the page.
	 */
	class MyJavaScriptInterface {

		final WebViewTestActivity outer;

		MyJavaScriptInterface(WebViewTestActivity wtActivity) {
			outer = wtActivity;
		}

		@SuppressWarnings("unused")
		public void isIncludeVideo() {
			OTSLog.i("123456", "WebViewTestActivity.MyJavaScriptInterface.isIncludeVideo.currentURLForJS ==> " + outer.currentURLForJS);
			String videoType = outer.fragmentCommun.checkVideoUrl(currentURLForJS);
			// checkVideoUrl returns the string "null" when the site is unsupported; in both
			// branches checkVideo becomes false, which stops the polling loop.
			if (!videoType.equals("null")) {
				outer.fragmentCommun.turnToVideo(outer.currentURLForJS, true);
				checkVideo = false;
			} else {
				checkVideo = false;
				outer.mWebView.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "不支持该网站的视频测试!", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	ProgressBar pb;

	private void init() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(true);
		OTSLog.i("123456", "WebViewTestActivity.init");
		final MyJavaScriptInterface jsInterface = new MyJavaScriptInterface(this);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public Bitmap getDefaultVideoPoster() {
				return super.getDefaultVideoPoster();
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// result.confirm() answers the prompt so the page script does not wait on a
				// dialog, and returning true suppresses the default dialog; any other prompt gets
				// default handling.
				if ("demo".equals(message) && "isIncludeVideo".equals(defaultValue)) {
					result.confirm();
					jsInterface.isIncludeVideo();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				OTSLog.i("123456", "WebViewTestActivity.init.WebChromeClient.onProgressChanged===> newProgress = " + newProgress);
				if (newProgress == 0) {
					pb.setVisibility(View.VISIBLE);
				}
				pb.setProgress(newProgress);
				pb.postInvalidate();
				fragmentCommun.setWebviewProgress(newProgress);

				// For test type 1, records once the time and bytes since page start (example:
				// start 1000, progress 100 at 2600 gives 1600 ms) and asks the host to finish its
				// container; a negative byte delta is clamped to 0.
				if (newProgress == 100 && fragmentCommun.getCurrentTestType() == 1) {
					if (!alreadyDo) { // 只记录一次
						long currentFinishTime = System.currentTimeMillis();
						signalPrecentDuring = (currentFinishTime - loadStartTime);
						precentSingleTestBytes = (getTotalBytes() - startBytes);
						if (precentSingleTestBytes <= 0) {
							precentSingleTestBytes = 0;
						}
						alreadyDo = true;
						fragmentCommun.finishContainer(false);
					}
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				OTSLog.i("123456", "WebViewTestActivity.init.WebChromeClient.onReceivedTitle===> title = " + title);
				fragmentCommun.setLoadTitle("标题：" + title);
				// The title is appended to sb before onPageFinished adds the URL, load time and
				// redirect count.
				sb.append("标题：" + title);
				sb.append("\n");

			}
		});

		mWebView.setWebViewClient(new MYWebViewClient(WebViewTestActivity.this));

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are handed to another app through an ACTION_VIEW intent.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onAttach(Activity ac) {
		super.onAttach(ac);
		this.activity = ac;
		context = (Context) ac;
		// The host activity must implement IWebViewFragmentCommunication; if it does not, this
		// cast throws ClassCastException.
		fragmentCommun = (IWebViewFragmentCommunication) ac;
		isDetach = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View testview = inflater.inflate(MResource.getIdByName(
				activity.getApplication(), "layout",
				"auto_engine_web_test_fragment_layout"), null);
		utilInterface = fragmentCommun.getUtilInterface();
		// Resets the per-session counters and the result buffer before the first load starts.
		pageNumber = 1;
		sb = new StringBuffer();
		overrideTime = 0;
		overridetimes = 0;
		override = 0;

		findView(testview);
		init();
		startWebViewAction(fragmentCommun.getUrl());
		return testview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	int overridetimes;

	@Override
	public void onDetach() {
		super.onDetach();
		clearWebView();
		// isDetach is set after the WebView is cleared, so later page finishes skip result
		// recording.
		isDetach = true;
	};

	@Override
	public void onPause() {
		super.onPause();
		isOnResume = false;
		// Stops the video-check loop, and with isOnResume false, page finishes are no longer
		// recorded.
		checkVideo = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		sb = new StringBuffer();
		isOnResume = true;
		checkVideo = true;
	}

	/**
	 * fragmentCommun is set only in onAttach, so it is checked for null first.
	 */
	public void onUIContainerDestory() {
		if (fragmentCommun != null) {

			fragmentCommun.finishContainer(false);

		}
	}

	public void startWebViewAction(String url) {
		OTSLog.i("123456", "WebViewTestActivity.startWebViewAction(url) =====> url = " + url);

		// The current load is stopped first, even when the new URL turns out to be empty.
		mWebView.stopLoading();
		if (url != null && !"".equals(url)) {
			if (!url.contains("http://") && !url.contains("https://")) {
				url = "http://" + url;
			}
			mWebView.loadUrl(url);
			List<String> list = new ArrayList<String>();
			list.add(url);
			// URLs containing any of these substrings count as video pages, so currentStartIndex
			// and webStartTime are left unchanged.
			if (!url.contains("v.youku") && !url.contains("tv.sohu") && !url.contains("v.ifeng") && !url.contains("video")) {
				// 非视频页面才累计开始次数并记录开始时间
				currentStartIndex++;
				this.webStartTime = System.currentTimeMillis();
			}
			overridetimes = 0;
		} else {
			Toast.makeText(activity, "请先输入有效的目标IP地址", Toast.LENGTH_SHORT).show();
		}
	}

	public String getwifiSingal(Context context) {
		String wifiSignal = "N/A";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int singnal = wifiInfo.getRssi();

		// Only RSSI values strictly between -130 and -10 are reported, e.g. -65 gives "-65dBm";
		// anything else stays "N/A".
		if (singnal < -10 && singnal > -130) {
			wifiSignal = String.valueOf(singnal) + "dBm";
		}
		return wifiSignal;
	}
}
