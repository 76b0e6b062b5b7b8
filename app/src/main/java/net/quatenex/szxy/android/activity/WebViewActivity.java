package net.quatenex.szxy.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.asynctask.GetTokenTask;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.ProgressWebView;

public class WebViewActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.contentWebView)
	private ProgressWebView contentWebView;
	@InjectView(R.id.webHead)
	private RelativeLayout webHead;
	
	private final String mPageName = "WebViewPage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_content);

		// 设置webview js监听
		new MobclickAgentJSInterface(this, contentWebView, new WebChromeClient());
		initWidgets();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWidgets() {
		 webHead.setVisibility(View.VISIBLE);
		final String titileName = getIntent().getStringExtra("titileName");
		final String webUrl = getIntent().getStringExtra("webUrl");
		title.setText(titileName);
		returnBtn.setVisibility(Button.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
				WebViewActivity.this.overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		// Titles are compared with the module enum names. For these five modules the page loads
		// only after the token task succeeds.
		if (ModuleType.EXCELLENT_FULLMARKS.toString().equals(titileName)
				|| ModuleType.PARENT_COLLECTION.toString().equals(titileName)
				|| ModuleType.CHINESE_PAPER.toString().equals(titileName)
				|| ModuleType.WISDOM_STUDY.toString().equals(titileName)
				|| ModuleType.SYCHRONOUS_CLASSROOM.toString().equals(titileName)) {
			Params params = new Params(getLoginedUser());
			GetTokenTask getTokenTask = new GetTokenTask(this, false);
			getTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					String token = (String) result.getObject();
					if (Validators.isEmpty(token)) {
						ToastUtils.displayTextShort(WebViewActivity.this, "获取到的token为空");
					} else {
						// The token is appended as is, so webUrl must already end where the token
						// belongs; e.g. "…?token=" plus "abc" gives "…?token=abc". An empty token
						// shows a toast and no page loads.
						String thirdPlatWebUrl = webUrl + token;
						setContentWebView(thirdPlatWebUrl);
					}
				}
			});
			
			getTokenTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				@Override
				public void failCallback(Result result) {
					// On failure the task's message is shown and the view stays blank.
					ToastUtils.displayTextShort(WebViewActivity.this, result.getMessage());
				}
			});
			
			getTokenTask.execute(new Params[] { params });
		} else {
			setContentWebView(webUrl);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setContentWebView(String webUrl) {
		contentWebView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the two @JavascriptInterface methods below as
		// synchroClassroom.startVideoActivity and synchroClassroom.finishActivity.
		contentWebView.addJavascriptInterface(this, "synchroClassroom");
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWebView.setScrollContainer(true);
		contentWebView.setDownloadListener(new MyWebViewDownLoadListener());
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("local://")) {
					 url =  url.replace("local://", "");
					 String[]params = url.split("\\?");
					if(params[0].equals("playVideo")){
						String[]pas = params[1].split("&");
						if(pas[0].startsWith("videoUrl")){
							String[] split = pas[0].split("=");
						   String videoUrl =  "http://"+split[1];
						   startVideoActivity(videoUrl);
						}
						
					}
					return true;
				}
				// Every other link loads in this same view, so navigation stays in the app and
				// builds the history the back key uses.
				view.loadUrl(url);
				return true;
			}
		});
		contentWebView.loadUrl(webUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (contentWebView.canGoBack()) {
				contentWebView.goBack();
			} else {
				finishActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not saved here; the address is handed to whatever app handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public void startVideoActivity(String videoUrl){
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user leaving, so
		// onUserLeaveHint is not called on the current activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("vedio.url", videoUrl);  
		intent.setClass(this, VideoActivity.class);
		startActivity(intent);
		
	}
	
	@JavascriptInterface
	public void finishActivity(){
		this.finish();
        this.overridePendingTransition(R.anim.pull_in_left,
                R.anim.push_out_right);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // onPageEnd pairs with the onPageStart in onResume, using the same page name.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
}
