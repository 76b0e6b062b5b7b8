/*
 * Measures web page loading during a video test by handling WebView page events and keeping all
 * timings in fields of the owning VideoTestActivity. shouldOverrideUrlLoading stamps overrideTime
 * and loads the new URL itself. onPageStarted adds the gap since that stamp to override and
 * records the start time and byte count. onPageFinished turns these into load and response times
 * and the 80%-traffic rate, sends them to the fragment UI and WebViewResultData, and then polls
 * webViewJob for up to six seconds. onReceivedError reports the error and closes the container.
 */
package com.chinamobile.ots.videotest;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.chinamobile.ots.videotest.data.VideoTestSettings;
import com.chinamobile.ots.videotest.data.WebViewResultData;
import com.chinamobile.ots.util.log.OTSLog;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.text.DecimalFormat;

class MyWebViewClient extends WebViewClient {
	/**
	 * Shared state lives in this activity. Every timing, counter and flag used by the callbacks
	 * below is read from and written to its fields.
	 */
	final VideoTestActivity videoTestActivity;
	/**
	 * Selects which responseTime formula onPageFinished uses. While it is false, the redirect time
	 * kept in override is left out and reset.
	 */
	boolean isOverride = false;

	MyWebViewClient(VideoTestActivity videoTestActivity) {
		this.videoTestActivity = videoTestActivity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		OTSLog.i("123456", "VideoTestActivity.MyWebViewClient.onPageFinished");
		videoTestActivity.stack.clear();
		super.onPageFinished(view, url);
		videoTestActivity.fragmentCommun.setVideoTextVisibility(View.VISIBLE);
		// A message from checkVideoUrl is shown only when it is neither Java null nor the literal
		// text "null".
		String globalString = videoTestActivity.fragmentCommun.checkVideoUrl(videoTestActivity.fragmentCommun
				.getUrl());
		if (globalString != null && !globalString.equals("null")) {
			Toast.makeText(videoTestActivity.activity, globalString, Toast.LENGTH_SHORT).show();
		}
		videoTestActivity.currentFinishIndex++;
		OTSLog.out("---page finish--->"
				+ UtilsMethod.sdFormat.format(videoTestActivity.loadStartTime) + ", URL:" + url);
		// This is the end stamp for both branches below. It is paired with loadStartTime from the
		// latest onPageStarted.
		videoTestActivity.loadDoneTime = System.currentTimeMillis();
		// 判断是否有跳转时添加跳转时间
		if (isOverride) {
			// 过跳转链接的响应时间 =上一个跳转结束时间不是刚开始的下载时间+当前页面的下载时间
			videoTestActivity.responseTime = (videoTestActivity.loadDoneTime - videoTestActivity.loadStartTime) + videoTestActivity.override;
			OTSLog.out("overridi-->" + videoTestActivity.override);
			// 不包括跳转过程中的下载时间,即最后一个页面的下载时间
			videoTestActivity.loadTime = (videoTestActivity.loadDoneTime - videoTestActivity.loadStartTime);
		} else {
			// Without the redirect branch, response and load time are the same. For example, a
			// start at 10000 and a finish at 10450 gives 450 ms for both.
			videoTestActivity.responseTime = videoTestActivity.loadDoneTime - videoTestActivity.loadStartTime;
			videoTestActivity.loadTime = (videoTestActivity.loadDoneTime - videoTestActivity.loadStartTime);
			// This clears the redirect time that onPageStarted has been adding, so it does not
			// carry into the next measurement.
			videoTestActivity.override = 0;
		}

		String currentNetwork = UtilsMethod.getcurrentNetwork(videoTestActivity.activity);

		// firstLoadPage holds the URL of the most recent onPageStarted. The summary below runs
		// only when the page that finished is that same page.
		if (url.equals(videoTestActivity.firstLoadPage)) {

			videoTestActivity.fragmentCommun.setLoadInfoVisibility(View.VISIBLE);
			videoTestActivity.endTime = System.currentTimeMillis();
			// Gives the elapsed time since onPageStarted set startTime, in ms. It is cast to
			// double so the rate divisions below are floating point.
			double duration = (double) videoTestActivity.endTime - videoTestActivity.startTime;
			double totalBytes = videoTestActivity.getTotalBytes();
			// Counts the bytes moved since onPageStarted stored startBytes. For example, a counter
			// at 150000 now against 100000 at start gives 50000.
			double total = totalBytes - videoTestActivity.startBytes;
			DecimalFormat df = new DecimalFormat("0.00");
			String speed = df.format(
					total * 8d / duration * 1000d)
					+ "Kbps";
			// 从80%下载的那个时间点到最后一个页面的下载时间
			if ((videoTestActivity.signalPrecentDuring >= duration) || videoTestActivity.signalPrecentDuring == 0) {
				// If the 80% mark was not reached (still 0), or falls after the whole duration,
				// the whole duration is used instead.
				videoTestActivity.signalPrecentDuring = (long) duration;
			}

			// After the clamp above, the value is at most duration. Because loadDoneTime is a
			// wall-clock timestamp, this check catches the case where the value is still 0,
			// meaning duration was 0 ms.
			if ((videoTestActivity.signalPrecentDuring >= videoTestActivity.loadDoneTime)
					|| videoTestActivity.signalPrecentDuring == 0) {
				videoTestActivity.signalPrecentDuring = videoTestActivity.loadDoneTime;
			}

			// With no 80% byte count recorded, all bytes in the window are used. For example,
			// 50000 bytes over 2000 ms gives 50000*8/2000*1000 = 200000.
			if (videoTestActivity.precentSingleTestBytes == 0) {
				videoTestActivity.precentSingleTestBytes = total;
			}
			// 80%流量的平均下载速率
			double averageRate = videoTestActivity.precentSingleTestBytes * 8d
					/ videoTestActivity.signalPrecentDuring * 1000d;

			String precentLoadSpeed = "0";
			if (videoTestActivity.signalPrecentDuring == 0) {

			} else {
				precentLoadSpeed = df.format(averageRate) + "Kbps";
			}

			// 设置视频监控信息的UI

			// 同一页面下载耗时=主页面Content下载完比上次加载的时间

			String loadStatusMsg = OTS_VideoTestDoor.languageManager
					.getString("totalLoadingTime")
					+ videoTestActivity.loadTime
					+ "ms"
					+ " （" + currentNetwork + "）";
			// 前80%流量所使用的时间
			String loadStatusMsg2 = OTS_VideoTestDoor.languageManager
					.getString("eightyPercentLoadingTime") + videoTestActivity.signalPrecentDuring
					+ "ms";
			StringBuffer loadStatusMsgSB = new StringBuffer(loadStatusMsg);
			loadStatusMsgSB.append(loadStatusMsg2);
			videoTestActivity.fragmentCommun.setLoadInfo(loadStatusMsgSB.toString());
			// Clears the 80% tracking so the next page load starts from zero and the default rules
			// above apply again.
			videoTestActivity.alreadyDo = false;
			videoTestActivity.signalPrecentDuring = 0;
			videoTestActivity.precentSingleTestBytes = 0;
		}

		// Results are recorded only while the fragment is attached and the activity is resumed.
		// Otherwise the detail and result lists are not updated.
		if (!videoTestActivity.isDetach && videoTestActivity.isOnResume) {
			WebViewResultData.data.addTaskEvent(UtilsMethod.sdFormat
					.format(videoTestActivity.loadDoneTime)
					+ "\n"
					+ OTS_VideoTestDoor.languageManager
							.getString("page_load_to_complete_url")
					+ url
					+ "\r\n"
					+ VideoTestSettings.utilInterfaceMethod.GetNet1());
			videoTestActivity.fragmentCommun.addToDetailList(UtilsMethod.sdFormat
					.format(videoTestActivity.loadDoneTime)
					+ "\n"
					+ OTS_VideoTestDoor.languageManager
							.getString("page_load_to_complete_url")
					+ url
					+ "\r\n"
					+ VideoTestSettings.utilInterfaceMethod.GetNet1());

			// sb is never cleared here, so each finished page adds its own block.
			// WebViewResultData.result always holds every block built so far.
			videoTestActivity.sb.append("URL：" + (url));
			videoTestActivity.sb.append("\n");
			videoTestActivity.sb.append(OTS_VideoTestDoor.languageManager
					.getString("web_page_open_time") + videoTestActivity.loadTime + "ms");
			videoTestActivity.sb.append("\n");
			videoTestActivity.sb.append(OTS_VideoTestDoor.languageManager
					.getString("number_of_page_jump") + videoTestActivity.overridetimes);
			videoTestActivity.sb.append("\n");
			WebViewResultData.result = (videoTestActivity.sb.toString());
			videoTestActivity.fragmentCommun.addToResultList(videoTestActivity.sb.toString());
		}

		// Created inside a WebView callback, which runs on the UI thread. Because of this,
		// webViewJob runs on that thread even though the messages come from the worker thread
		// below.
		final Handler checkVideoHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				videoTestActivity.webViewJob();
			};
		};
		Thread checkVideoTimeoutThread = new Thread() {

			@Override
			public void run() {
				OTSLog.i("123456", "VideoTestActivity.MyWebViewClient.run");
				final long start = System.currentTimeMillis();
				long end = System.currentTimeMillis();
				// Asks for a video check about every 500 ms. It stops once checkVideo turns false
				// or after 6 seconds, which allows at most about 13 requests.
				while (videoTestActivity.checkVideo && (end - start) <= 6 * 1000) {
					checkVideoHandler.sendEmptyMessage(0);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					end = System.currentTimeMillis();
				}
			}
		};
		checkVideoTimeoutThread.start();

		// Both page counters are cleared at the end of every finish. The earlier increment of
		// currentFinishIndex is only seen by code that runs before this point.
		videoTestActivity.currentStartIndex = 0;
		videoTestActivity.currentFinishIndex = 0;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		OTSLog.i("123456", "VideoTestActivity.MyWebViewClient.onPageStarted");
		OTSLog.out("---page start--->"
				+ UtilsMethod.sdFormat.format(videoTestActivity.loadStartTime) + ", URL:" + url);
		videoTestActivity.currentURLForJS = url;
		videoTestActivity.fragmentCommun.setLoadInfoVisibility(View.INVISIBLE);
		videoTestActivity.loadStartTime = System.currentTimeMillis();
		// Adds the gap since the last redirect stamp. For example, a redirect stamped at 1000 and
		// a start at 1300 add 300 ms. The total stays until a finish outside the redirect branch
		// resets it.
		videoTestActivity.override += videoTestActivity.loadStartTime - videoTestActivity.overrideTime;
		WebViewResultData.data.addTaskEvent(UtilsMethod.sdFormat
				.format(videoTestActivity.loadStartTime)
				+ "\n"
				+ OTS_VideoTestDoor.languageManager
						.getString("start_loading_the_page_url")
				+ url
				+ "\r\n"
				+ VideoTestSettings.utilInterfaceMethod.GetNet1());

		videoTestActivity.fragmentCommun.addToDetailList(UtilsMethod.sdFormat
				.format(videoTestActivity.loadStartTime)
				+ "\n"
				+ OTS_VideoTestDoor.languageManager
						.getString("start_loading_the_page_url")
				+ url
				+ "\r\n"
				+ VideoTestSettings.utilInterfaceMethod.GetNet1());
		// 第一次网页加载
		videoTestActivity.firstLoadPage = url;
		videoTestActivity.startTime = System.currentTimeMillis();
		// This byte baseline is subtracted in onPageFinished to get the traffic for this load.
		videoTestActivity.startBytes = videoTestActivity.getTotalBytes();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		OTSLog.i("123456", "VideoTestActivity.MyWebViewClient.onReceivedError");
		Toast.makeText(videoTestActivity.activity,
				"errorCode:" + errorCode + "description:" + description
						+ ",URL:" + failingUrl, Toast.LENGTH_LONG).show();
		// Saves the current KPI string before the container is finished, so the failed run still
		// leaves a status entry.
		VideoTestActivity.realStatusList.add(videoTestActivity.getKpiString());

		videoTestActivity.fragmentCommun.setVideoTextVisibility(View.VISIBLE);
		videoTestActivity.fragmentCommun.finishContainer(true, videoTestActivity.abstractPath, videoTestActivity.detailPath);
		super.onReceivedError(view, errorCode, description, failingUrl);

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String input) {
		OTSLog.i("123456",
				"VideoTestActivity.MyWebViewClient.shouldOverrideUrlLoading");
		// 再次一获取第一帧锚点
		videoTestActivity.isFirstFrame = true;
		// These flags make the JavaScript first-frame detection run again for the page being
		// loaded.
		videoTestActivity.isControlJs = true;
		// 获取JS第一帧
		videoTestActivity.isControlFirstFrame = true;
		OTSLog.out("---page redirect--->"
				+ UtilsMethod.sdFormat.format(videoTestActivity.loadStartTime) + ", URL:" + input);
		// This stamp is what onPageStarted subtracts from to measure the redirect gap.
		videoTestActivity.overrideTime = System.currentTimeMillis();
		// The WebView loads the URL itself and returns true. That way each redirect is logged and
		// counted here before its onPageStarted.
		view.loadUrl(input);
		WebViewResultData.data.addTaskEvent(UtilsMethod.sdFormat
				.format(videoTestActivity.overrideTime)
				+ "\n"
				+ OTS_VideoTestDoor.languageManager
						.getString("page_jump_url")
				+ input
				+ "\r\n"
				+ VideoTestSettings.utilInterfaceMethod.GetNet1());

		videoTestActivity.fragmentCommun.addToDetailList(UtilsMethod.sdFormat
				.format(videoTestActivity.overrideTime)
				+ "\n"
				+ OTS_VideoTestDoor.languageManager
						.getString("page_jump_url")
				+ input
				+ "\r\n"
				+ VideoTestSettings.utilInterfaceMethod.GetNet1());

		// Empty entries act as separators after each redirect record in both logs.
		WebViewResultData.data.addTaskEvent("");
		videoTestActivity.fragmentCommun.addToDetailList("");
		// Shown in onPageFinished as the page jump count. It is never reset in the code shown.
		videoTestActivity.overridetimes++;
		return true;
	}
}
