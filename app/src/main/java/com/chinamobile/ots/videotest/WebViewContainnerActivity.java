/*
 * Hosts the video or web test fragment, shows its progress text, and forwards detail and result
 * lines to shared lists and to the execution-state notifier. onCreate runs initView, initSpinner,
 * initParams and initFragment in that order. The views must exist before clearTextView touches
 * them, and the video-name map must be built before startAction checks the URL. initFragment picks
 * the starting URL and checks it, then turnToVideo either starts a test on the already-resumed
 * fragment or swaps the fragment into the container. onPause and teardown4test stop the video
 * fragment's task and set isbackpressed, which makes checkVideoUrl return null from then on.
 */
package com.chinamobile.ots.videotest;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.ots.videotest.data.VideoTestSettings;
import com.chinamobile.ots.videotest.data.VideoTestSettings.Video;
import com.chinamobile.ots.videotest.data.VideoTestSettings.WebviewContainner;
import com.chinamobile.ots.videotest.data.VisualizationExecutionStateNotifier;
import com.chinamobile.ots.util.log.OTSLog;
import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewContainnerActivity extends FragmentActivity implements OnClickListener, IWebViewFragmentCommunication {
	public final static String TESTDATA_KEY = "TESTDATA_KEY";
	public final static String TESTTYPE_KEY = "TESTTYPE_KEY";
	public final static String ISCLOSEWHENFINISH_KEY = "isclosewhenfinish";

	public final static int TESTTYPE_WEB = 1;
	public final static int TESTTYPE_VIDEO = 2;

	private String currentURL = "";
	/**
	 * Starts as the video type and is not assigned anywhere else in this class, so every switch on
	 * it takes the video branch here.
	 */
	private int currentTestType = TESTTYPE_VIDEO;

	private Context mContext;

	private boolean isManual = false;
	private boolean isbackpressed = false;
	private boolean isCloseWhenFinish = true;

	private FragmentManager fragmentManager = null;
	private FragmentTransaction fragmentTransaction = null;

	private VideoTestActivity video_fragment = null;
	private WebViewTestActivity webView_fragment = null;

	private RelativeLayout testInfo_layout = null;

	private TextView page_title = null;
	private TextView load_detail = null;
	private TextView load_progress = null;

	private TextView video_timeInfo = null;
	private TextView video_speed = null;
	private TextView video_buffer_Info = null;

	PopupWindow ipDropdown_popup = null;
	private ArrayAdapter<String> weburl_adapter = null;
	private ListView webAddList = null;

	/**
	 * Maps video names to video URLs; it stays null until initParams runs, and getVideoURL,
	 * isVideoURL and isVideoRequestURL all read it.
	 */
	private Map videoDataPair = null;

	/*
	 * map each video name to its video url, taken from the string array resources
	 */
	private Map InitVideoDataArray() {
		String[] keys = mContext.getResources().getStringArray(
				MResource.getIdByName(mContext, "array",
						"videourlkeys"));

		String[] values = mContext.getResources().getStringArray(
				MResource.getIdByName(mContext, "array",
						"videourlvalues"));

		Map hashMap = new HashMap();

		// The two resource arrays are paired by index. A duplicate name keeps the last URL, and a
		// values array shorter than keys throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keys.length; i++) {
			hashMap.put(keys[i], values[i]);
		}

		return hashMap;
	}

	private void clearTextView() {
		page_title.setText("");
		load_detail.setText("");

		clearVideoTextView();
		// Besides clearing the labels, this also resets the video fragment's own state.
		video_fragment.clear();
	}

	private void clearVideoTextView() {
		video_timeInfo.setText("");
		video_timeInfo.setVisibility(View.GONE);

		video_speed.setText("");
		video_speed.setVisibility(View.GONE);

		video_buffer_Info.setText("");
		video_buffer_Info.setVisibility(View.GONE);
	}

	private List getAdapterData() {
		List<String> dataList = new ArrayList<String>();

		// Arrays.asList gives a fixed-size list, but initSpinner only copies it with addAll, so
		// the shared list stays growable.
		dataList = Arrays.asList(mContext.getResources().getStringArray(
				MResource.getIdByName(mContext, "array",
						"weburls")));

		return dataList;
	}

	// video name -> video url
	private String getVideoURL(String key) {
		String value = "";

		// An unknown name yields an empty string, not null.
		if (videoDataPair.containsKey(key)) {
			value = (String) videoDataPair.get(key);
		}

		return value;
	}

	private void initFragment() {
		fragmentManager = getSupportFragmentManager();

		webView_fragment = new WebViewTestActivity();
		video_fragment = new VideoTestActivity();

		String url = null;

		// isCloseWhenFinish is set to true just before the check, so the branch always runs:
		// isManual becomes true and a default URL is chosen for the test type.
		isCloseWhenFinish = true;
		if (isCloseWhenFinish) {
			isManual = true;

			if (currentTestType == TESTTYPE_WEB) {
				url = "www.baidu.com";
			} else if (currentTestType == TESTTYPE_VIDEO) {
				// In cloud mode the settings supply a video name, which startAction later resolves
				// through videoDataPair; otherwise they supply a URL that is used as is.
				url = VideoTestSettings.ifGetUrlFromCloud ? VideoTestSettings.urlName : VideoTestSettings.url;
			}
		}

		// This replaces the first dropdown entry that initSpinner stored in currentURL.
		currentURL = url;

		switch (currentTestType) {
		case TESTTYPE_WEB:
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(
					MResource.getIdByName(mContext, "id",
							"fragment_container"), webView_fragment);
			fragmentTransaction.commitAllowingStateLoss();
			break;

		case TESTTYPE_VIDEO:
			// The labels and fragment state are cleared first, then startAction checks currentURL
			// and hands it to turnToVideo.
			clearTextView();
			startAction();

			break;
		}
	}

	private void initParams() {
		videoDataPair = InitVideoDataArray();
		isbackpressed = false;
	}

	private void initSpinner() {
		// The shared list is emptied and refilled from the weburls resource, so URLs that
		// startAction appended during an earlier creation are dropped.
		WebviewContainner.webURLDate.clear();
		WebviewContainner.webURLDate.addAll(getAdapterData());
		weburl_adapter = new ArrayAdapter<String>(mContext, MResource.getIdByName(mContext, "layout",
				"listview_item_style8"), MResource.getIdByName(mContext, "id",
				"ItemText_8"), WebviewContainner.webURLDate);

		LayoutInflater inflater = LayoutInflater.from(mContext);

		/**
		 * Custom dropdown list box layout
		 */
		View ip_dropdown = inflater.inflate(MResource.getIdByName(
				mContext, "layout", "custom_dropdown_list_layout"), null);

		webAddList = (ListView) ip_dropdown.findViewById(MResource
				.getIdByName(mContext, "id", "ping_ip_dropdown_list"));

		webAddList.setAdapter(weburl_adapter);

		// Picking an item only closes the popup; it does not change currentURL.
		webAddList.setOnItemClickListener(new OnItemClickListener() {
			private int loc = 0;
			private long time = 0;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				long currentTime = System.currentTimeMillis();
				String addText = parent.getAdapter().getItem(position).toString().trim();

				if (ipDropdown_popup != null) {
					ipDropdown_popup.dismiss();
				}
			}
		});

		webAddList.setAdapter(weburl_adapter);

		// Throws if the weburls array is empty. The value is overwritten later in initFragment.
		currentURL = (String) WebviewContainner.webURLDate.get(0);

		// The popup takes five sixths of the screen width, so a 1080 px wide display gives 900 px;
		// integer division rounds down.
		int popup_width = mContext.getResources().getDisplayMetrics().widthPixels * 5 / 6;

		ipDropdown_popup = new PopupWindow(ip_dropdown, popup_width,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		ipDropdown_popup.setFocusable(true);
		ipDropdown_popup.setBackgroundDrawable(new BitmapDrawable());
		ipDropdown_popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void initView() {
		TextView main_title = (TextView) findViewById(MResource.getIdByName(
				mContext, "id", "mainTitile"));
		main_title.setText(OTS_VideoTestDoor.languageManager.getString("mainTitile"));

		TextView detail = (TextView) findViewById(MResource.getIdByName(mContext,
				"id", "rightTxt"));
		detail.setText(OTS_VideoTestDoor.languageManager.getString("detail"));
		detail.setOnClickListener(this);

		testInfo_layout = (RelativeLayout) findViewById(MResource.getIdByName(
				mContext, "id", "testInfo_layout"));

		page_title = (TextView) findViewById(MResource.getIdByName(mContext,
				"id", "load_title"));
		load_detail = (TextView) findViewById(MResource.getIdByName(mContext,
				"id", "load_info"));
		load_progress = (TextView) findViewById(MResource.getIdByName(mContext,
				"id", "load_progress"));

		video_timeInfo = (TextView) findViewById(MResource.getIdByName(mContext,
				"id", "video_time"));
		video_speed = (TextView) findViewById(MResource.getIdByName(mContext,
				"id", "video_speed"));
		video_buffer_Info = (TextView) findViewById(MResource.getIdByName(mContext,
				"id", "video_buffer_info"));
	}

	// video name
	private boolean isVideoURL(String value) {
		return videoDataPair.containsKey(value);
	}

	/**
	 * Jump to specific test execution interface
	 */
	private void startAction() {
		page_title.setText(OTS_VideoTestDoor.languageManager.getString("webview_title_loading_website"));
		load_progress.setVisibility(View.VISIBLE);

		// A URL is accepted if it is a dotted IPv4 address, looks like a website, or is a known
		// video name; otherwise a toast is shown and no test starts.
		String resURL = currentURL;

		Pattern pattern_ipAdd = Pattern
				.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");

		Matcher matcher_ipAdd = pattern_ipAdd.matcher(resURL);

		Pattern pattern_website = Pattern
				.compile("([a-zA-z]+(://){0,1}[^\\s]*)");

		Matcher matcher_Website = pattern_website.matcher(resURL);

		if (!matcher_ipAdd.matches() && !matcher_Website.matches() && !isVideoURL(resURL)) {
			Toast.makeText(mContext, OTS_VideoTestDoor.languageManager.getString("plz_input_valid_ip_address"), Toast.LENGTH_SHORT).show();
			return;
		}

		if (resURL.contains("http://") == false && resURL.contains("https://") == false && !isVideoURL(resURL)) {
			resURL = "http://" + resURL;
			currentURL = resURL;
		}

		// Each accepted URL is added to the shared list at most once.
		if (!WebviewContainner.webURLDate.contains(resURL)) {
			WebviewContainner.webURLDate.add(resURL);
		}

		OTSLog.i("123456", "resURL = " + resURL);
		
		// In cloud mode only a known video name leads to a test, after it is resolved to its URL;
		// any other URL ends here. Without cloud mode the possibly prefixed URL is passed on
		// directly.
		if (VideoTestSettings.ifGetUrlFromCloud) {
			if (isVideoURL(resURL)) {
				resURL = getVideoURL(resURL);
				turnToVideo(resURL, false);
			}
		} else {
			turnToVideo(resURL, false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == MResource.getIdByName(mContext, "id", "rightTxt")) {
			// Clears the finished flag before opening the result tabs.
			Video.isFinsh = false;
			Intent intent = new Intent(WebViewContainnerActivity.this,
					WebViewResultTabHostActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void addToDetailList(String detail) {
		// WebViewDetailResultActivity polls this shared list every second; the notifier passes
		// each line on to its listeners right away.
		WebviewContainner.detailList.add(detail);

		VisualizationExecutionStateNotifier.getInstance().notifyOnDetailProgress(detail);
	}

	@Override
	public void addToResultList(String result) {
		WebviewContainner.resultList.add(result);

		VisualizationExecutionStateNotifier.getInstance().notifyOnSummaryProgress(result);
	}

	@Override
	public String checkVideoUrl(String url) {
		// Returns null once isbackpressed is set. Otherwise getAutoPlayFlag's -1 gives the literal
		// string "null", 0 gives the start-button prompt, and 1 gives the autoplay text.
		String strHit = null;

		OTSLog.i("123456", "WebViewContainerActivity.checkVideoUrl ==>url=" + url);
		
		if (!isbackpressed) {
			strHit = "";

			int flag = getAutoPlayFlag(url);

			switch (flag) {
			case -1:
				strHit = "null";
				break;

			case 0:
				strHit = OTS_VideoTestDoor.languageManager.getString("plz_click_the_start_button_start_test");
				break;

			case 1:
				strHit = OTS_VideoTestDoor.languageManager.getString("automatic_video_playback");
				break;
			}
		}

		return strHit;
	}

	@Override
	public void finishContainer(final boolean isFinishActivityAuto,
			String... testResult) {
		OTSLog.i("123456", "WebViewContainerActivity.finishContainer==>isFinishActivityAuto = " + isFinishActivityAuto);

		/** Notification the finished state of test and test result to listener */
		VisualizationExecutionStateNotifier.getInstance().notifyOnFinish(testResult);

		if (isFinishActivityAuto) {
			// The Handler is tied to the looper of the thread that calls finishContainer, so
			// finish() runs on that thread when message 0 arrives.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						finish();
						break;
					}
				}
			};

			// Waits one second off the calling thread, then sets the shared isTestFinish flag and
			// asks the handler to close the activity.
			Thread t = new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);

						if (isFinishActivityAuto) {
							VideoTestSettings.isTestFinish = true;
							
							handler.sendEmptyMessage(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};

			t.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context is used for every resource and MResource lookup in this class.
		mContext = this.getApplicationContext();

		setContentView(MResource.getIdByName(mContext, "layout",
				"auto_engine_website_container_layout"));

		initView();
		initSpinner();
		initParams();
		initFragment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		teardown4test();
	}

	@Override
	public void onPause() {
		OTSLog.i("123456", "WebViewContainerActivity.onPause");

		// Set before stopping the fragment so that any later checkVideoUrl call returns null.
		isbackpressed = true;

		switch (currentTestType) {
		case TESTTYPE_WEB:
			webView_fragment.onUIContainerDestory();
			break;

		case TESTTYPE_VIDEO:
			video_fragment.onUIContainerDestory();
			break;
		}

		// The video fragment is stopped and cleared whatever the test type.
		video_fragment.stopTask();
		video_fragment.clear();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		OTSLog.i("123456", "WebViewContainerActivity.onResume");

		// Re-shows whichever fragment is already added. One that was never added stays hidden, and
		// an empty transaction is committed.
		switch (currentTestType) {
		case TESTTYPE_WEB:
			fragmentTransaction = fragmentManager.beginTransaction();

			if (webView_fragment.isAdded()) {
				fragmentTransaction.show(webView_fragment);
			}

			fragmentTransaction.commitAllowingStateLoss();
			break;

		case TESTTYPE_VIDEO:
			fragmentTransaction = fragmentManager.beginTransaction();

			if (video_fragment.isAdded()) {
				fragmentTransaction.show(video_fragment);
			}

			fragmentTransaction.commitAllowingStateLoss();
			break;
		}
	}

	@Override
	public void setGoButton(boolean is_enable) {
	}

	@Override
	public void setLoadInfo(String value) {
		load_detail.setText(value);
	}

	@Override
	public void setLoadInfoVisibility(int visibility) {
		load_detail.setVisibility(visibility);
	}

	@Override
	public void setLoadTitle(String value) {
		// A new title also clears and hides the three video labels.
		page_title.setText(value);

		clearVideoTextView();
	}

	@Override
	public void setVideoBufferInfo(String value) {
		video_buffer_Info.setText(value);
	}

	@Override
	public void setVideoSpeed(String value) {
		video_speed.setText(value);
	}

	@Override
	public void setVideoTextVisibility(int visibility) {
		video_timeInfo.setVisibility(visibility);
		video_speed.setVisibility(visibility);
		video_buffer_Info.setVisibility(visibility);
	}

	@Override
	public void setVideoTimeInfo(String value) {
		video_timeInfo.setText(value);
	}

	@Override
	public void setWebviewProgress(int progress) {
		// The label is re-shown for any value below 100, so 40 shows the loading text followed by
		// "40%". At 100 the text is first set, then cleared, and the label hidden.
		if (progress != 100 && load_progress.getVisibility() != View.VISIBLE) {
			load_progress.setVisibility(View.VISIBLE);
		}

		load_progress.setText(OTS_VideoTestDoor.languageManager.getString("webview_loading_progress")
				+ progress + "%");

		if (progress == 100 && load_progress.getVisibility() != View.GONE) {
			load_progress.setText("");
			load_progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void turnToVideo(String url, boolean isVideoURL) {
		OTSLog.i("123456", "WebViewContainerActivity.trunToVideo(url) ==>url=" + url);
		
		// Stored first, so getUrl returns this URL to the fragment after the swap.
		this.currentURL = url;

		/**
		 * If video_fragment is in front of the container, stop the former test task,
		 * and running the second stage test; else replace it into the container.
		 */
		if (video_fragment.isOnResume()) {
			// A resumed fragment has its previous task stopped and reruns in place. A URL that is
			// a value in videoDataPair goes to executeTest, and any other URL goes to runTest.
			video_fragment.stopTaskMsg();

			if (isVideoRequestURL(currentURL)) {
				video_fragment.executeTest(this.currentURL);
			} else {
				video_fragment.runTest(this.currentURL, isVideoURL);
			}
		} else {
			// the flag of video url or video request url
			getIntent().putExtra("isVideoPlayURL", isVideoURL);

			fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.replace(
					MResource.getIdByName(mContext, "id",
							"fragment_container"), video_fragment);

			// Plain commit() throws IllegalStateException if called after the activity state is
			// saved, unlike the commitAllowingStateLoss used in initFragment.
			fragmentTransaction.commit();
		}
	}

	@Override
	public void turnToView(String url) {
		OTSLog.i("123456", "WebViewContainerActivity.trunToView(url) ==>url=" + url);
		
		this.currentURL = url;

		/**
		 * If webView_fragment is in front of the container, run the test task;
		 * else replace it into the container.
		 */
		if (webView_fragment.isOnResume()) {
			webView_fragment.startWebViewAction(this.currentURL);
		} else {
			fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.replace(
					MResource.getIdByName(mContext, "id",
							"fragment_container"), webView_fragment).show(
					webView_fragment);
			fragmentTransaction.commit();
		}
	}

	public void stopTask() {
		// The shared stop flag is raised before the fragment's task is stopped.
		VideoTestSettings.isPressStop = true;

		video_fragment.stopTask();
	}

	public void teardown4test() {
		// Does the same teardown as onPause without the lifecycle call, and runs from onDestroy
		// after super.onDestroy.
		OTSLog.i("123456", "WebViewContainerActivity.teardown4test");
		
		isbackpressed = true;

		switch (currentTestType) {
		case TESTTYPE_WEB:
			webView_fragment.onUIContainerDestory();
			break;

		case TESTTYPE_VIDEO:
			video_fragment.onUIContainerDestory();
			break;
		}

		video_fragment.stopTask();
		video_fragment.clear();
	}

	@Override
	public UtilInterfaceMethod getUtilInterface() {
		return VideoTestSettings.utilInterfaceMethod;
	}

	@Override
	public int getCurrentTestType() {
		return currentTestType;
	}

	@Override
	public String getUrl() {
		OTSLog.i("123456", "WebViewContainerActivity.getUrl ==>currentURL=" + currentURL);
		
		return currentURL;
	}

	@Override
	public boolean isVideoRequestURL(String url) {
		// Checks the map's URLs, whereas isVideoURL checks its names.
		return videoDataPair.containsValue(url);
	}

	@Override
	public int getAutoPlayFlag(String urlTemp) {
		OTSLog.i("123456", "WebViewContainnerActivity.getAutoPlayFlag=>urlTemp = " +urlTemp);
		
		// The first list is tested before "familyalbum", so a URL matching both gets 0.
		// Lower-casing makes both tests case-insensitive, and a URL matching neither keeps -1.
		int autoPlayFlag = -1;

		String lowerUrl = urlTemp.toLowerCase();
		if (lowerUrl.contains("youku")
				|| lowerUrl.contains("cntv")
				|| lowerUrl.contains("sohu")
				|| lowerUrl.contains("ifeng")
				|| lowerUrl.contains("apniispd")
				|| lowerUrl.contains("vidpk")
				|| lowerUrl.contains("dawn")
				|| lowerUrl.contains("tune")) {
			autoPlayFlag = 0;
		} else if (lowerUrl.contains("familyalbum")) {
			autoPlayFlag = 1;
		}

		return autoPlayFlag;
	}
}
