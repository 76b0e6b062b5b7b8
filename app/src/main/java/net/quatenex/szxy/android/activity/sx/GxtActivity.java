/*
 * Shows a web page whose address arrives in the "gxtUrl" intent extra, in a WebView with
 * JavaScript on. The activity registers itself with the page's scripts as "gxtPhone". Links keep
 * opening inside the same view. The back key closes the screen with a slide-out animation.
 */
package net.quatenex.szxy.android.activity.sx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.app.AnActivity;

import net.quatenex.szxy.android.R;

public class GxtActivity extends AnActivity {
	@InjectView(R.id.contentWebView)
	private WebView contentWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_content);

		initWidgets();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" }) private void initWidgets() {
		// If the extra is absent this is null and is still passed to loadUrl.
		String gxtUrl = getIntent().getStringExtra("gxtUrl");

		contentWebView.getSettings().setJavaScriptEnabled(true);
        // The activity object itself becomes the script-side "gxtPhone" object.
        contentWebView.addJavascriptInterface(this, "gxtPhone");
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWebView.setScrollContainer(true);

		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
				view.loadUrl(url);
				// Returning true tells the WebView the load is handled, since the URL was already
				// loaded into this view just above.
				return true;
			}
		});

		contentWebView.loadUrl(gxtUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the activity rather than stepping back through the WebView's page
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Set immediately after finish so this exit uses the left-slide pair instead of the
			// default transition.
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

    public void finishActivity() {
        finish();
    }
}
