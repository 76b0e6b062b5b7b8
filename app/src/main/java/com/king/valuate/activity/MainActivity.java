/*
 * Shows an offline H5 exercise page in a full-screen WebView and connects it to the
 * recording-evaluation bridge. onCreate extracts the bundled zip into Configure.folder_Res, then
 * builds the WebView and its WVJBWebViewClient, then passes that client to
 * EvaluateHandlerRegister. Each step needs the one before it: the page is loaded from the
 * extracted files, and the register adds its handlers to the client.
 */
package com.king.valuate.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dtr.zbar.build.R;
import com.king.valuate.controller.EvaluateHandlerRegister;
import com.king.valuate.spell.util.Configure;
import com.king.valuate.spell.util.ResolutionUtil;
import com.king.valuate.spell.util.UnzipFromAssets;
import com.king.valuate.spell.util.WVJBWebViewClient;

import java.io.IOException;

/**
 * 测试 MainActivity
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {
	private final String TAG = "MainActivity";
	private ResolutionUtil util;
	private WebView webView;
	private WVJBWebViewClient webViewClient;

	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags are set before setContentView because requestWindowFeature must be
		// called before any content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_valuate_main);
		unZipH5Frame();
		initView();
		// 注册测评需要的方法
		registerHandlers();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	/**
	 * 释放文件夹
	 */
	private void unZipH5Frame() {
		// 把H5框架解压到指定的SD卡目录上
		Configure.getCreateAndroidSDcardPath(Configure.folder_Root);
		try {
			// With isReWrite false, files left on disk by an earlier run are kept. An IOException
			// is only printed, so initView still runs and loads the page even if extraction
			// failed.
			UnzipFromAssets.unZip(context, "ExerciseDemo.zip", Configure.folder_Res,
					false);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化 webView 的内容, frame 已解压到 Configure.folder_Res 下
	 */
	private void initView() {
		util = new ResolutionUtil(this);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// The value is a percentage from ResolutionUtil that fits the 720x1280 design page onto
		// this screen.
		webView.setInitialScale(util.getInitialScale());
		// 离线资源;
		webView.loadUrl("file://" + Configure.folder_Res + "ExerciseDemo/P_1/U_1/A/11AR1.html");
		// The client must exist before registerHandlers runs, because EvaluateHandlerRegister
		// registers every JavaScript handler on it.
		webViewClient = new WVJBWebViewClient(webView);
		webViewClient.enableLogging();
		webView.setWebViewClient(webViewClient);

	}

	/**
	 * 注册 语音测评的方法与功能
	 */
	private void registerHandlers() {
		new EvaluateHandlerRegister(context, webViewClient);

	}

}
