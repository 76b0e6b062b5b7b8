/*
 * Shows a web page inside a dialog with a title bar, buttons, a loading indicator and a
 * tap-to-retry panel, and slides and fades itself in and out with two rebound springs. onCreate
 * inflates and wires the views, measures the layout for the slide offsets, sizes the window and
 * WebView, then starts loading the URL. show() starts the in-animation once the window is up,
 * while dismiss() only starts the out-animation; spring callbacks later call finishDismiss, which
 * closes the window through Dialog's own dismiss. Page script can close the dialog through a
 * bridge object, and load errors swap the WebView for the retry panel.
 */
package com.obbelix.live.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.common.util.LogUtil;
import com.obbelix.common.utils.ScreenUtil;
import com.obbelix.common.views.BeatLoadingView;
import com.obbelix.sdk.R;

/**
 * Obbelix alert dialog
 */
public class ObbelixWebViewDialog extends Dialog implements View.OnClickListener {
	private boolean hideButtons = false;
	private DialogInterface.OnClickListener leftListener;
	private DialogInterface.OnClickListener rightListener;
	private String title;
	private String url;
	private Activity activity;
	private Button rightButton;
	private Button leftButton;
	private boolean cancelable = false;
	private boolean autoDismiss = true;
	private View dialogView;
	private WebView webView;
	private TextView titleView;
	private SpringSystem springSystem;
	private Spring alphaSpring;
	private Spring slideSpring;
	private int topOffset, bottomOffset;
	/**
	 * Direction flag read by translateDialog, fadeDialog and the slide spring's rest callback;
	 * animateIn sets it before moving the springs so their updates use the right start point and
	 * alpha formula.
	 */
	private boolean animatingIn = true;

	private View noNetworkLayout;
	private BeatLoadingView loadingView;

	/**
	 * Passes cancelable as true with no cancel listener; the activity is kept for inflation,
	 * resources and posting the script-driven close onto the UI thread.
	 */
	public ObbelixWebViewDialog(Activity context, String title, String url,
			boolean hideButtons) {
		super(context, true, (DialogInterface.OnCancelListener) null);
		this.activity = context;
		this.title = title;
		this.url = url;
		this.hideButtons = hideButtons;
	}

	/**
	 * Returns the name of this dialog.
	 */
	protected String getDialogName() {
		return getClass().getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A zero color is fully transparent, so only the inflated layout's own background shows.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialogView = LayoutInflater.from(activity).inflate(
				R.layout.view_webview_dialog_alert, null);

		setContentView(dialogView);
		this.findViewById(R.id.dialog_root).setOnClickListener(this);

		this.titleView = (TextView) findViewById(R.id.skin_dialog_title);
		webView = ((WebView) findViewById(R.id.webview));
		noNetworkLayout = findViewById(R.id.no_network_layout);
		noNetworkLayout.setOnClickListener(this);
		loadingView = (BeatLoadingView) findViewById(R.id.opinion_callback_loading);
		loadingView.setContentText(activity
				.getString(R.string.pull_to_refresh_refreshing_label));
		loadingView.startLoading();
		webView = (WebView) findViewById(R.id.webview);
		if (this.title != null) {
			this.titleView.setText(this.title);
		}

		this.rightButton = (Button) findViewById(R.id.skin_dialog_right_btn);
		rightButton.setOnClickListener(this);
		this.leftButton = (Button) findViewById(R.id.skin_dialog_left_btn);
		leftButton.setOnClickListener(this);

		// Only the left button and its divider are hidden; the right button stays, so a tap can
		// still close the dialog.
		if (hideButtons) {
			leftButton.setVisibility(View.GONE);
			this.findViewById(R.id.divider_view).setVisibility(View.GONE);
		}
		// Order matters: initSprings measures dialogView, which must already be inflated, and
		// setupWebView ends in loadPage, which toggles the loadingView and noNetworkLayout found
		// above.
		initSprings();
		setupWindowLayout();
		setupWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		sizeWebView();
		webView.setWebViewClient(new DialogWebViewClient());
		// Page script can call ClosePageJavascript.close() to run the animated dismiss.
		webView.addJavascriptInterface(new PageCloseBridge(this),
				"ClosePageJavascript");
		// From API 17 on, only methods marked @JavascriptInterface are reachable from the page
		// under the name obbelix.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "obbelix");
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		loadPage();
	}

	/**
	 * size webview according to screen dimensions
	 */
	private void sizeWebView() {
		// Width is the screen width less a dp30 margin on each side, and height follows from it by
		// 826/650 in integer math: on a 1080px screen with dp30 at 90px, width is 900 and height
		// 900*826/650 = 1143.
		int maxWidth = ScreenUtil.getScreenWidth(activity)
				- activity.getResources().getDimensionPixelSize(R.dimen.dp30)
				* 2;
		int maxHeight = maxWidth * 826 / 650;
		LogUtil.debug("audioError", "width:" + maxWidth + ",height:" + maxHeight);
		webView.getLayoutParams().width = maxWidth;
		webView.getLayoutParams().height = maxHeight;
	}

	/**
	 * @param stateCode
	 *            0:loading 1:loadingError
	 */
	private void setLoadState(int stateCode) {
		// Any code other than 0 or 1 leaves the views unchanged.
		switch (stateCode) {
		case 0:
			webView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.GONE);
			loadingView.startLoading();
			break;
		case 1:
			webView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Every call, including retries from the no-network panel, resets the views to the loading
	 * state before requesting the URL again.
	 */
	private void loadPage() {
		setLoadState(0);
		webView.loadUrl(url);
	}

	/**
	 * Makes the window fill the screen with its content centered
	 */
	private void setupWindowLayout() {
		// Starts from a copy of the current window attributes, so only width, height and gravity
		// change.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(this.getWindow().getAttributes());
		// In landscape the window width is set to the screen height that ScreenUtil reports;
		// otherwise it spans the full width.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			params.width = ScreenUtil.getScreenHeight(getContext());
		} else {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(params);
		String dialogName = getDialogName();
		if (dialogName != null) {
		}

	}

	@Override
	public void onClick(View v) {
		// The right button passes which=1 and the left which=0 to their listeners; with no
		// listener either one falls back to the animated dismiss. A tap on the no-network panel
		// retries the load, and taps on dialog_root match no branch.
		int resId = v.getId();
		if (resId == R.id.skin_dialog_right_btn) {
			if (rightListener != null) {
				rightListener.onClick(this, 1);
			} else {
				this.dismiss();
			}
		} else if (resId == R.id.skin_dialog_left_btn) {
			if (leftListener != null) {
				leftListener.onClick(this, 0);
			} else {
				this.dismiss();
			}
		} else if (resId == R.id.no_network_layout) {
			loadPage();
		}
	}

	private void initSprings() {
		springSystem = SpringSystem.create();

		// Slide spring moves the dialog, alpha spring fades it
		slideSpring = springSystem
				.createSpring()
				.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(5, 5))
				.addListener(new SimpleSpringListener() {
					@Override
					public void onSpringUpdate(Spring spring) {
						translateDialog((float) spring.getCurrentValue());
					}

					@Override
					public void onSpringAtRest(Spring spring) {
						// If we're animating out, at rest means our job is
						// done.
						if (!animatingIn) {
							finishDismiss(true);
						}
					}
				});
		alphaSpring = springSystem
				.createSpring()
				.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 8))
				.addListener(new SimpleSpringListener() {
					@Override
					public void onSpringUpdate(Spring spring) {
						fadeDialog((float) spring.getCurrentValue());
					}
				});

		// Find the height to animate from, and the height to layout the
		// animating view so that it is off screen
		int screenHeight = ScreenUtil.getScreenHeight(getContext())
				- ScreenUtil.getStatusBarHeight(getContext());
		// UNSPECIFIED specs give the layout's natural height. Example: a 1920px screen less a 60px
		// status bar leaves 1860; with a measured height of 1000, topOffset is 430 and
		// bottomOffset 1430.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		dialogView.measure(widthSpec, heightSpec);
		int measuredHeight = dialogView.getMeasuredHeight();
		topOffset = (screenHeight - measuredHeight) / 2;
		bottomOffset = topOffset + measuredHeight;

	}

	/**
	 * Animating in, the slide spring runs from 0 to 1, so the view moves from -bottomOffset (above
	 * the screen) down to 0. Animating out, it runs from 1 to 0, so the view moves from 0 down to
	 * topOffset. With offsets 430 and 1430, value 0.5 gives -715 going in and 215 going out.
	 */
	public void translateDialog(float value) {
		// value is mapped from [0,1] to [start,0]
		float start = animatingIn ? -bottomOffset : topOffset;
		float end = 0;
		float currentDistance = mapRange(value, start, end);
		ViewHelper.setTranslationY(dialogView, currentDistance);
	}

	/**
	 * The alpha spring always runs from 1 to 0, so alpha is 1 - value while animating in and value
	 * itself while animating out. Once an outgoing fade drops below 0.01 the window closes without
	 * waiting for the slide spring to rest.
	 */
	public void fadeDialog(float value) {
		ViewHelper.setAlpha(dialogView, animatingIn ? 1 - value : value);
		if (!animatingIn && value < .01) {
			finishDismiss(false);
		}
	}

	/**
	 * Sets the direction first, then jumps each spring to its start and sets its target: the slide
	 * goes 0 to 1 when entering and 1 to 0 when leaving, and alpha goes 1 to 0 either way.
	 */
	public void animateIn(boolean animateIn) {
		this.animatingIn = animateIn;
		slideSpring.setCurrentValue(animateIn ? 0 : 1);
		slideSpring.setEndValue(animateIn ? 1 : 0);
		alphaSpring.setCurrentValue(1);
		alphaSpring.setEndValue(0);
	}

	/**
	 * Given a value which falls in the range [0,1], map that value
	 * proportionally to the range [outStart,outEnd]
	 * 
	 * @return proportionally mapped value
	 */
	public float mapRange(float value, float outStart, float outEnd) {
		return (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1,
				outStart, outEnd);
	}

	@Override
	public void show() {
		// The window must be showing before the in-animation starts moving and fading dialogView.
		super.show();
		animateIn(true);
	}

	/**
	 * Closes the window through Dialog.dismiss, bypassing the animated override below. It is
	 * reached from the slide spring coming to rest or from a near-zero outgoing fade.
	 */
	public void finishDismiss(boolean changeAlpha) {
		if (changeAlpha) {
			super.dismiss();
		} else {
			super.dismiss();
		}
	}

	/**
	 * Only starts the out-animation; the window stays open until a spring callback calls
	 * finishDismiss. A second call restarts both springs from their start values.
	 */
	@Override
	public void dismiss() {
		animateIn(false);
	}

	/**
	 * Exposed to page script as ClosePageJavascript. The dismiss() inside run() resolves to the
	 * enclosing dialog's animated dismiss.
	 */
	public class PageCloseBridge {
		Dialog dialog;

		public PageCloseBridge(Dialog dia) {
			this.dialog = dia;
		}

		@JavascriptInterface
		public void close() {
			// JavaScript calls arrive off the UI thread
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismiss();
				}

			});
		}
	}

	public class DialogWebViewClient extends WebViewClient {

		/**
		 * Returning the default (false) lets the WebView load followed links itself, inside the
		 * dialog.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the spinner is hidden here; setLoadState(0) already made the WebView visible.
			loadingView.hideLoading(true);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Swaps the WebView and spinner for the no-network panel; a tap on that panel reloads
			// through onClick.
			setLoadState(1);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling the handler stops loading the page that raised the certificate error.
			handler.cancel();
		}
	}
}
