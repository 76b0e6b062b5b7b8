/*
 * Runs a general in-app browser. start() packs a title, URL, token flag and optional cpId and
 * appPage into the intent. onCreate first configures the WebView in initWebSettings; initData then
 * adds login and token parameters to the URL and loads it through handleNavigationParams, which
 * also reads the query to set up the header's right button. Pages call back through the
 * @JavascriptInterface methods. For a cpId, a usage id kept in the memory cache under
 * "update_cp_duration" is created on open and updated on close or pause. File inputs go through
 * openImageChooser and return to onActivityResult under request code 1.
 */
package net.quatenex.szxy.android.activity.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.VideoActivity;
import net.quatenex.szxy.android.activity.action.BlueDreamUploadActivity;
import net.quatenex.szxy.android.activity.action.EpEditUploadActivity;
import net.quatenex.szxy.android.activity.action.EpUploadActivity;
import net.quatenex.szxy.android.activity.action.RedDreamUploadActivity;
import net.quatenex.szxy.android.activity.contact.InvitedUserActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.adapter.list.ModuleIconAdapter;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.changelog.ToolbarModules;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgDetailDao;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.enums.IntegralActivityEnum;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.ShareHelper;
import net.quatenex.szxy.android.helper.TokenHelper;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.task.TokenTask;
import net.quatenex.szxy.android.task.cp.AddExCpUsage;
import net.quatenex.szxy.android.task.cp.ModifyExCpUsage;
import net.quatenex.szxy.android.task.score.AddIntegralTask;
import net.quatenex.szxy.android.util.AppUtil;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.NetworkUtils;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.StringHelper;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;

import org.apache.commons.lang.StringUtils;

public class WebViewActivity extends BaseActivity {
	@InjectView(R.id.webViewLayout)
	private LinearLayout webViewLayout;

	@InjectView(R.id.webHead)
	private RelativeLayout webHead;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.closeBtn)
	private Button closeBtn;

	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.contentWebView)
	private WebView contentWebView;

	@InjectView(R.id.videoFullView)
	private FrameLayout videoFullView;

	/**
	 * Kept so hideCustomView can route through the same client that showed the full-screen view.
	 */
	private CustomWebChromeClient chromeClient;
	/**
	 * Non-null only while a full-screen view from the page sits in videoFullView; inCustomView,
	 * the back key and the return button test it.
	 */
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Set by showSharePopup; onDestroy dismisses it if it is still showing.
	 */
	private PopupWindow popupWindow;
	/**
	 * Single-file callback from the openFileChooser overloads. Whichever path answers it sets it
	 * back to null, so the callback is answered only once.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Multi-file callback from onShowFileChooser. onActivityResult prefers it over uploadMessage
	 * when both are set.
	 */
	private ValueCallback<Uri[]> uploadMessageArray;
	/**
	 * Query parameters of the latest URL given to handleNavigationParams. The right button's
	 * listener reads "action" from this field at click time, so a click runs the action of the
	 * most recent call, not the one present when the listener was set.
	 */
	private Map<String, String> params;

	private String url;
	/**
	 * When set, the close, return and back paths go through handleCpExit so the usage record is
	 * updated before the activity finishes.
	 */
	private String cpId;

	/**
	 * Page name reported to analytics as page start in onResume and page end in onPause.
	 */
	private final String pageName = "WebViewPage";
	/**
	 * Used only by sendClassGroup, which saves the outgoing message locally before sending and
	 * marks it sent afterwards.
	 */
	private final MsgDetailDao messageDao = DaoRegistry.getMsgDetailDao();
	private MessageClient weixinClient = MessageClient.getInstance();
	/**
	 * Maps each URL to the title received for it. onPageFinished reapplies it, so going back
	 * restores the earlier page's title.
	 */
	private Map<String, String> pageTitles = new HashMap<String, String>();
	/**
	 * Camera target file for the current chooser. It is returned when the chooser comes back
	 * without data, since the camera writes to this file.
	 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
		setContentView(R.layout.webview_content);
		// Settings and clients go first because initData may start loading the page at once.
		initWebSettings();
		initData();
	}

	public static void start(Activity activity, String titileName, String webUrl, boolean isNeedToken, String cpId,
			String appPage) {
		if (Validators.isEmpty(webUrl)) {
			ToastHelper.showShortToast(activity, "未维护跳转地址");
		}

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(activity, WebViewActivity.class);
		intent.putExtra("titileName", titileName);
		intent.putExtra("webUrl", webUrl);
		intent.putExtra("isNeedToken", isNeedToken);
		// appPage travels only with a non-empty cpId, so the "study" integral check in initData
		// also needs a cpId.
		if (!StringUtils.isEmpty(cpId)) {
			intent.putExtra("cpId", cpId);
			intent.putExtra("appPage", appPage);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}

	private void initData() {
		webHead.setVisibility(View.VISIBLE);
		String titleName = getIntent().getStringExtra("titileName");
		url = getIntent().getStringExtra("webUrl");
		// An empty URL ends the activity here, before any button or load is set up.
		if (Validators.isEmpty(url)) {
			ToastHelper.showShortToast(this, "地址不存在");
			finish();
			return;
		}

		boolean isNeedToken = getIntent().getBooleanExtra("isNeedToken", false);
		if (!Validators.isEmpty(titleName)) {
			title.setText(titleName);
		}

		cpId = getIntent().getStringExtra("cpId");
		if (!Validators.isEmpty(cpId)) {
			// isLoaded true records a new usage for a logged-in user; the cpId is passed as the
			// page argument.
			handleCpExit(cpId, true);
		}

		closeBtn.setVisibility(View.VISIBLE);
		// With a cpId, closing ends the usage first and handleCpExit finishes the activity;
		// without one it finishes at once.
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!Validators.isEmpty(cpId)) {
					handleCpExit("", false);
				} else {
					finishActivity();
				}
			}
		});

		returnBtn.setVisibility(View.VISIBLE);
		// Same steps as the back key in onKeyDown: leave a full-screen view, else go back in
		// history, else leave the page.
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (inCustomView()) {
					hideCustomView();
					contentWebView.reload();
				} else {
					if (contentWebView.canGoBack()) {
						contentWebView.goBack();
					} else {
						// Loading a blank page replaces the current content before the activity
						// leaves.
						contentWebView.loadUrl("about:blank");
						if (!Validators.isEmpty(cpId)) {
							handleCpExit("", false);
						} else {
							finishActivity();
						}
					}
				}
			}
		});

		WebSettings settings = contentWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);

		// Login parameters are added only for a logged-in user; otherwise the URL loads unchanged.
		if (LoginUserStore.isLoggedIn(this)) {
			int loginType = 1;
			//如果费验证登录过则走免验证
			if ((Boolean) PreferenceStore.getInstance(this).get("has.action.verify.login" + getCurrentUser().getPhone(),
					false, Types.BOOLEAN)) {
				// loginType is 2 when the per-phone preference flag is true, and 1 otherwise.
				loginType = 2;
			}
			if (url.contains("/app/index.htm") || url.contains("app/zkj.htm")) {
				url = url + "&phone=" + getCurrentUser().getPhone() + "&loginType=" + loginType;
			}
			if (url.contains("app/zkjCampaign.htm")) {
				url = url + "&loginType=" + loginType;
			}

			if (url.contains("redPacketIndex")) {
				// Here "?" is used, and the user id is added only if the URL does not already
				// mention userId.
				if (!url.contains("userId")) {
					url = url + "?userId=" + getCurrentUser().getUserId();
				}
			}

			if (isNeedToken) {
				// A stored token is used directly; when there is none, TokenTask fetches one and
				// the page loads from its callbacks.
				String token = TokenHelper.getToken(this, getCurrentUser());
				if (StringUtils.isEmpty(token)) {
					TokenTask tokenTask = new TokenTask(this, false);
					tokenTask.setSuccessCallback(new SuccessCallback() {

						@Override
						public void onSuccess(Result result) {
							// The callback reads the url field when it runs, so it uses the URL
							// with the login parameters already applied.
							String token = (String) result.getValue();
							// An empty token, or a failure below, still loads the page, just
							// without a token.
							if (Validators.isEmpty(token)) {
								handleNavigationParams(url, contentWebView, true);
							} else {
								String tokenUrl = url.contains("?") ? (url + "&token=" + token)
										: (url + "?token=" + token);
								handleNavigationParams(tokenUrl, contentWebView, true);
							}
						}
					});

					tokenTask.setFailureCallback(new ErrorCallback() {

						@Override
						public void onError(Result result) {
							handleNavigationParams(url, contentWebView, true);
						}
					});

					tokenTask.execute(new KeyValuePair(currentUser));
				} else {
					handleNavigationParams(url.contains("?") ? (url + "&token=" + token) : (url + "?token=" + token),
							contentWebView, true);
				}

			} else {
				handleNavigationParams(url, contentWebView, true);
			}
		} else {
			handleNavigationParams(url, contentWebView, true);
		}

		// Points for using a study cp go only to a logged-in user who is both allowed and enabled
		// for points.
		if ("study".equals(getIntent().getStringExtra("appPage")) && LoginUserStore.isLoggedIn(this)) {
			if (getCurrentUser().isIntegralAllowed() && getCurrentUser().isIntegralEnabled()) {
				// Last award time is stored per user and cpId; with none stored, or at least one
				// hour since, another award is requested.
				String savedTime = (String) PreferenceStore.getInstance(this).get(
						"add_user_integral_" + IntegralActivityEnum.USE_CP.getValue() + getCurrentUser().getUserId()
								+ cpId, "", Types.STRING);
				if (StringUtils.isEmpty(savedTime)
						|| DateUtils2.hoursBetween(new Date(), DateUtils2.parseSecond(savedTime)) >= 1) {
					AddIntegralTask task = new AddIntegralTask(this, false, cpId);
					task.setSuccessCallback(new SuccessCallback() {

						@Override
						public void onSuccess(Result result) {
							// The time is saved only after a successful award, so a failed request
							// is retried on the next opening.
							PreferenceStore.getInstance(WebViewActivity.this).put(
									"add_user_integral_" + IntegralActivityEnum.USE_CP.getValue()
											+ getCurrentUser().getUserId() + cpId,
									DateUtils2.formatMillis(new Date()), Types.STRING);
						}
					});
					task.execute(new KeyValuePair(getCurrentUser()),
							new KeyValuePair(IntegralActivityEnum.USE_CP.getValue()));
				}
			}
		}

	}

	private void initWebSettings() {
		WebSettings settings = contentWebView.getSettings();
		settings.setSavePassword(false);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		// App cache limit of 8 MB (1024 * 1024 * 8 bytes).
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		settings.setJavaScriptEnabled(true); // javascript enable
		// Pages can tell they run inside the app from the ":etohApp/<version>" suffix on the user
		// agent.
		settings.setUserAgentString(contentWebView.getSettings().getUserAgentString() + ":etohApp/"
				+ AppUtil.getVersionName(this)); // user defined user agent

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, HTTPS pages may load HTTP resources.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		// The "isJyztc" extra picks the name under which pages reach this activity's
		// @JavascriptInterface methods; both names expose the same methods.
		if (getIntent().getBooleanExtra("isJyztc", false)) {
			contentWebView.addJavascriptInterface(this, "eduapp");
		} else {
			contentWebView.addJavascriptInterface(this, "androidClientWebView");
		}

		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWebView.setScrollContainer(true);
		// Downloads are not saved here; the URL is handed to whatever app views it.
		contentWebView.setDownloadListener(new FileDownloadListener());

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			contentWebView.getSettings().setSavePassword(false);
		}

		chromeClient = new CustomWebChromeClient();
		contentWebView.setWebChromeClient(chromeClient);

		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String urlStr) {
				// For URLs containing "navigation" the right button is set up again without
				// reloading; for other URLs it is hidden.
				super.onPageFinished(view, urlStr);
				String pageTitle = pageTitles.get(urlStr);
				if (!Validators.isEmpty(pageTitle)) {
					title.setText(pageTitle);
				}

				if (urlStr.contains("navigation")) {
					handleNavigationParams(urlStr, view, false);
				} else {
					rightBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				if (urlStr.contains("tel:")) {
					if (PermissionUtils.hasPermission(WebViewActivity.this, Manifest.permission.CALL_PHONE)) {
						Uri uri;
						if (urlStr.contains("tel:")) {
							uri = Uri.parse("tel:" + urlStr.substring(urlStr.lastIndexOf("/") + 1));
						} else {
							uri = Uri.parse(urlStr);
						}
						Intent it = new Intent(Intent.ACTION_CALL, uri);
						startActivity(it);
					} else {
						ToastHelper.showShortToast(WebViewActivity.this, "请打开设置中的拨打电话权限");
					}
				} else if (urlStr.startsWith("local://")) {
					String[] urlSplit = urlStr.replace("local://", "").split("\\?");
					if (urlSplit[0].equals("playVideo")) {
						String[] params = urlSplit[1].split("&");
						if (params[0].startsWith("videoUrl")) {
							String videoUrl = "http://" + params[0].split("=")[1];
							startVideoActivity(videoUrl);
						}
					}
				} else {
					if (urlStr.contains("navigation")) {
						handleNavigationParams(urlStr, view, true);
					} else if (urlStr.contains("sohunews:") || urlStr.contains("snssdk143:")
							|| urlStr.contains("alipays:")
							|| urlStr.contains("youku:") // 跳转优酷
							|| urlStr.contains("tbopen:")||urlStr.contains("amapuri:")
							|| urlStr.contains("jdmobile")// 跳转京东App
							|| urlStr.contains("sinaweibo")// 新浪微博
							|| urlStr.contains("wapssl")) {// 检测是不是需要打开APP跳转协议
						return false;
					} else if ("andeduprivateapi".equals(Uri.parse(urlStr).getScheme())
							|| "andedupayapi".equals(Uri.parse(urlStr).getScheme())) {// 检测是否是教育付费页面
						return false;
					} else {
						// Any other URL loads in this same view; the right button stays hidden
						// until onPageFinished decides.
						rightBtn.setVisibility(View.GONE);
						view.loadUrl(urlStr);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Needs both camera and storage permissions. If either is missing, each pending file callback
	 * is answered with null so the page's file input gets an empty result instead of waiting.
	 */
	private void openImageChooser() {
		if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
			ToastHelper.showShortToast(this, "请打开设置中的相机权限");
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}

			if (uploadMessageArray != null) {
				uploadMessageArray.onReceiveValue(null);
				uploadMessageArray = null;
			}
			return;
		}

		if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ToastHelper.showShortToast(this, "请打开设置中的SD卡存储权限");
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}

			if (uploadMessageArray != null) {
				uploadMessageArray.onReceiveValue(null);
				uploadMessageArray = null;
			}
			return;
		}

		File dir = new File(StoragePaths.tempImagesPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// A new random file name is used for each chooser, and the chooser reads it back as
		// photoUri.
		photoUri = Uri.fromFile(new File(StoragePaths.tempImagesPath + UUIDUtils.createId() + ".jpg"));
		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
		// Adds one explicit capture intent for each camera app, all writing to photoUri, as extra
		// entries beside the gallery picker.
		for (ResolveInfo res : listCam) {
			String packageName = res.activityInfo.packageName;
			Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			cameraIntents.add(intent);
		}

		final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
		galleryIntent.setType("image/*");

		Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
		// Request code 1 is the one onActivityResult and handleChooserResult check.
		startActivityForResult(chooserIntent, 1);
	}

	public boolean inCustomView() {
		return customView != null;
	}

	public void hideCustomView() {
		// The client clears the full-screen state; the activity then goes back to portrait.
		chromeClient.onHideCustomView();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * extract javascript method params from url and dynamic build navigation
	 */
	private void handleNavigationParams(String urlStr, final WebView webView, boolean needLoad) {
		// Builds a new params map on each call. A query needs at least two parameters to be read
		// at all, so "?navigation=1" alone leaves the button as it is.
		params = new HashMap<String, String>();
		String[] urlSplit = urlStr.split("\\?");
		if (urlSplit.length > 1) {
			String[] paramsStr = urlSplit[1].split("&");
			if (paramsStr.length > 1) {
				for (int i = 0; i < paramsStr.length; i++) {
					String[] param = paramsStr[i].split("=");
					// A parameter without "=" maps to "". Only the part between the first and
					// second "=" is kept, so "a=b=c" stores "b".
					params.put(param[0], param.length > 1 ? param[1] : "");
				}

				String appType = params.get("navigation");
				// A known value sets the button's look, an unknown value hides it, and a missing
				// one leaves it unchanged.
				if (!Validators.isEmpty(appType)) {
					if ("1".equals(appType)) {
						rightBtn.setVisibility(View.VISIBLE);
						rightBtn.setBackgroundResource(R.drawable.btn_refresh);
						rightBtn.setText("");
					} else if ("2".equals(appType)) {
						rightBtn.setVisibility(View.VISIBLE);
						rightBtn.setBackgroundResource(R.drawable.icon_top_more);
						rightBtn.setText("");
					} else if ("3".equals(appType)) {
						rightBtn.setVisibility(View.VISIBLE);
						rightBtn.setBackgroundResource(R.drawable.btn_user_set);
						rightBtn.setText("");
					} else if ("4".equals(appType)) {
						rightBtn.setVisibility(View.VISIBLE);
						rightBtn.setBackgroundResource(R.color.color_transparent);
						String txt = params.get("text");
						try {
							// Only style 4 shows text. For "?navigation=4&text=Go&action=doIt()"
							// the button reads "Go" and a click runs "javascript:doIt()".
							txt = URLDecoder.decode(txt, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							LogUtils.error("sxzy", "webview转码异常" + e.getMessage());
						}
						rightBtn.setText(txt);
					} else {
						rightBtn.setVisibility(View.GONE);
					}
				}

				if (!Validators.isEmpty(params.get("action"))) {
					rightBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							webView.loadUrl("javascript:" + params.get("action"));
						}
					});
				}
			}
		}

		// Callers pass false from onPageFinished, where the page is already loaded and only the
		// button needs updating.
		if (needLoad) {
			webView.loadUrl(urlStr);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press is consumed here, so the activity leaves only through finishActivity or
		// handleCpExit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				contentWebView.reload();
				return true;
			}

			if (contentWebView.canGoBack()) {
				contentWebView.goBack();
			} else {
				contentWebView.loadUrl("about:blank");
				if (!Validators.isEmpty(cpId)) {
					handleCpExit("", false);
				} else {
					finishActivity();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 1, the file chooser, is handled, and only while a file callback is
		// waiting.
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1) {
			if (uploadMessage == null && uploadMessageArray == null) {
				return;
			}

			// With RESULT_OK but no data, the camera path applies and the single-file callback
			// gets photoUri.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			if (resultCode == RESULT_OK) {
				if (uploadMessageArray != null) {
					handleChooserResult(requestCode, resultCode, intent);
				} else if (uploadMessage != null) {
					if (result == null) {
						uploadMessage.onReceiveValue(photoUri);
						uploadMessage = null;
					} else {
						uploadMessage.onReceiveValue(result);
						uploadMessage = null;
					}
				}
			} else {
				// On cancel both callbacks are answered with null so the page can open the chooser
				// again.
				if (uploadMessageArray != null) {
					uploadMessageArray.onReceiveValue(null);
					uploadMessageArray = null;
				}

				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleChooserResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != 1 || uploadMessageArray == null) {
			return;
		}

		Uri[] results = null;
		if (intent == null) {
			// If there is not data, then we may have taken a photo
			results = new Uri[] { photoUri };
		} else {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}

			if (dataString != null) {
				results = new Uri[] { Uri.parse(dataString) };
			}
		}

		if (results != null) {
			uploadMessageArray.onReceiveValue(results);
			uploadMessageArray = null;
		} else {
			Uri[] results2 = new Uri[] { photoUri };
			uploadMessageArray.onReceiveValue(results2);
			uploadMessageArray = null;
		}
	}

	/**
	 * With isLoaded true it starts a usage record and caches the returned id. With false it
	 * updates the cached record, then clears the id and finishes on success or failure; with no
	 * cached id it finishes at once. A logged-out user finishes on close and records nothing on
	 * open.
	 */
	private void handleCpExit(String pageUrl, final boolean isLoaded) {
		if (LoginUserStore.isLoggedIn(this)) {
			if (isLoaded) {
				AddExCpUsage usage = new AddExCpUsage(this, false);
				usage.setSuccessCallback(new SuccessCallback() {
					@Override
					public void onSuccess(Result result) {
						// 返回id存入缓存
						String usageId = (String) result.getValue();
						MemoryCacheUtils.put2("update_cp_duration", usageId);
					}
				});
				// 获取埋点参数
				String appPage = getIntent().getStringExtra("appPage");
				usage.execute(new KeyValuePair(getCurrentUser()), new KeyValuePair(pageUrl), new KeyValuePair(appPage));
			} else {
				String usageId = (String) MemoryCacheUtils.get2("update_cp_duration");
				if (!Validators.isEmpty(usageId)) {
					ModifyExCpUsage usage = new ModifyExCpUsage(getApplicationContext(), false);
					usage.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(Result result) {
							MemoryCacheUtils.put2("update_cp_duration", "");
							WebViewActivity.this.finishActivity();
						}
					});
					usage.setFailureCallback(new ErrorCallback() {
						@Override
						public void onError(Result result) {
							MemoryCacheUtils.put2("update_cp_duration", "");
							WebViewActivity.this.finishActivity();
						}
					});
					// 修改使用时间
					usage.execute(new KeyValuePair(getCurrentUser()), new KeyValuePair(usageId));
				} else {
					finishActivity();
				}
			}
		} else if (!isLoaded) {
			finishActivity();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		contentWebView.onPause();
		// WebView timers are paused process-wide, which is why onResume resumes them.
		contentWebView.pauseTimers();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
		// Skipped while a file chooser is open, since opening it pauses this activity. Otherwise a
		// cached usage id is reported; on success the id is cleared and this activity finishes, so
		// leaving the app ends the page once the update returns.
		if (uploadMessage == null && uploadMessageArray == null) {
			// 缓存里存在id,则向服务器提交该次使用信息
			String usageId = (String) MemoryCacheUtils.get2("update_cp_duration");
			if (!Validators.isEmpty(usageId) && LoginUserStore.isLoggedIn(this)) {
				ModifyExCpUsage usage = new ModifyExCpUsage(getApplicationContext(), false);
				usage.setSuccessCallback(new SuccessCallback() {
					@Override
					public void onSuccess(Result result) {
						// 成功后,清除缓存该id 并关闭该页面
						MemoryCacheUtils.put2("update_cp_duration", "");
						WebViewActivity.this.finish();
					}
				});
				// 修改使用时间
				usage.execute(new KeyValuePair(getCurrentUser()), new KeyValuePair(usageId));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		contentWebView.onResume();
		contentWebView.resumeTimers();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);

		// A landscape request, set while a full-screen view is shown, is kept; any other
		// orientation becomes portrait.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onDestroy() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		// The WebView is taken out of the layout before destruction. Cookies are cleared for the
		// whole app, not just this view.
		webViewLayout.removeView(contentWebView);
		contentWebView.removeAllViews();
		contentWebView.setVisibility(View.GONE);
		// The sync manager is created before CookieManager is used, as older platforms need.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		super.onDestroy();
	}

	private class FileDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	/**
	 * Caches page titles, shows full-screen page views in videoFullView, routes file inputs to
	 * openImageChooser and replaces the page's alert, confirm and prompt dialogs with native ones.
	 */
	public class CustomWebChromeClient extends WebChromeClient {
		private View customLoadingView;

		@Override
		public void onReceivedTitle(WebView view, String t) {
			super.onReceivedTitle(view, t);
			if (!Validators.isEmpty(t)) {
				// Titles are stored under the view's current URL so onPageFinished can bring them
				// back later.
				String url = view.getUrl();
				if (url != null) {
					pageTitles.put(url, t);
				}
				title.setText(t);
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second full-screen request while one is showing is refused through its callback.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			contentWebView.setVisibility(View.INVISIBLE);
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			videoFullView.addView(view);
			customView = view;
			customViewCallback = callback;
			videoFullView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (customView == null) {
				return;
			}

			// Order matters: the view is removed and customView cleared before the WebView is
			// told, so inCustomView is false again.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			customView.setVisibility(View.GONE);
			videoFullView.removeView(customView);
			customView = null;
			videoFullView.setVisibility(View.GONE);
			customViewCallback.onCustomViewHidden();
			contentWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once and reused for every later request.
			if (customLoadingView == null) {
				customLoadingView = LayoutInflater.from(WebViewActivity.this)
						.inflate(R.layout.video_loading_progress, null);
			}

			return customLoadingView;
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Returning true promises the callback will be answered, which onActivityResult or
			// openImageChooser then does.
			uploadMessageArray = filePathCallback;
			openImageChooser();
			return true;
		}

		/**
		 * These overloads serve older WebViews that have no onShowFileChooser; each stores a
		 * single-file callback.
		 */
		public void openFileChooser(ValueCallback<Uri> valueCallback) {
			uploadMessage = valueCallback;
			openImageChooser();
		}

		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
			uploadMessage = valueCallback;
			openImageChooser();
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
			uploadMessage = valueCallback;
			openImageChooser();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
			// 屏蔽keycode等于84之类的按键
			b.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
					return true;
				}
			});
			// 禁止响应按back键的事件
			b.setCancelable(false);
			AlertDialog dialog = b.create();
			dialog.show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			// OK confirms and Cancel cancels the script's confirm; the key listener below consumes
			// every key, including back.
			b.setTitle("提示").setMessage(message).setPositiveButton("确定", new AlertDialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});

			// 屏蔽keycode等于84之类的按键
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			b.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
					return true;
				}
			});
			b.create().show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
				final JsPromptResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle("提示").setMessage(message);

			// 和JsPromptResult按钮结果绑定
			final EditText input = new EditText(view.getContext());
			input.setSingleLine();
			input.setText(defaultValue);
			b.setView(input).setPositiveButton("确定", new AlertDialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK returns the typed text to the script's prompt, starting from its default
					// value.
					result.confirm(input.getText().toString());
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});

			// 屏蔽keycode等于84之类的按键
			b.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
					return true;
				}
			});

			b.create().show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onRequestFocus(WebView view) {
			super.onRequestFocus(view);
		}
	}

	@JavascriptInterface
	public void gotoEpUploadActivity(String userId, String canUseTypes) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra(EpUploadActivity.userIdKey, userId);
		intent.putExtra(EpUploadActivity.canUseTypeKey, canUseTypes);
		intent.setClass(this, EpUploadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@JavascriptInterface
	public void gotoEditEpUploadActivity(String epId, String type, String group, String content, String httpPre,
			String imgNum, String videoNum, String canUseType, String userId, String entryName) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("epId", epId);
		intent.putExtra("entryName", entryName);
		// Empty numeric strings become -1, while text that is not a number makes Integer.parseInt
		// throw.
		intent.putExtra("type", Validators.isEmpty(type) ? -1 : Integer.parseInt(type));
		intent.putExtra("group", Validators.isEmpty(group) ? -1 : Integer.parseInt(group));
		intent.putExtra("content", content);
		intent.putExtra("httpPre", httpPre);
		intent.putExtra("imgNum", Validators.isEmpty(imgNum) ? -1 : Integer.parseInt(imgNum));
		intent.putExtra("videoNum", Validators.isEmpty(videoNum) ? -1 : Integer.parseInt(videoNum));
		intent.putExtra("canUseType", canUseType);
		intent.putExtra("userId", userId);
		intent.setClass(this, EpEditUploadActivity.class);
		startActivity(intent);
	}

	@JavascriptInterface
	public void gotoBlueDreamActivity(String userId) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("userId", userId);
		intent.setClass(this, BlueDreamUploadActivity.class);
		startActivity(intent);
	}

	@JavascriptInterface
	public void gotoColorDreamActivity(String actName, String userId) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("userId", userId);
		intent.putExtra("actName", actName);
		intent.setClass(this, RedDreamUploadActivity.class);
		startActivity(intent);
	}

	// 刷新
	@JavascriptInterface
	public void refresh() {
		// Posted because a bridge call cannot touch the WebView directly off the UI thread.
		contentWebView.post(new Runnable() {
			@Override
			public void run() {
				contentWebView.reload();
			}
		});
	}

	@JavascriptInterface
	public void gotoLoginActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}

	@JavascriptInterface
	public void login() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}

	@JavascriptInterface
	public void finishActivity() {
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@JavascriptInterface
	public void finishBrowserActivity() {
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@JavascriptInterface
	public void startVideoActivity(String videoUrl) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("vedio.url", videoUrl);
		intent.setClass(this, VideoActivity.class);
		startActivity(intent);
	}

	@JavascriptInterface
	public void doOnlyShowShare(String title, String url, String image, String content, String link) {
		// Image, content and link are decoded one at a time, so a failure part way leaves the
		// earlier ones decoded. Title and url are passed as given.
		try {
			image = URLDecoder.decode(image, "UTF-8");
			content = URLDecoder.decode(content, "UTF-8");
			link = URLDecoder.decode(link, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtils.error("sxzy", "webview转码异常" + e);
		}
		ShareHelper.showShare(this, image, url, title, content, link);
	}

	// 调用微信分享
	@JavascriptInterface
	public void showShareWeixin(final String title, final String url, final String image, final String content,
			final String link) {
		// Posted because showSharePopup creates views, which must happen on the UI thread.
		contentWebView.post(new Runnable() {
			@Override
			public void run() {
				try {
					String image2 = URLDecoder.decode(image, "UTF-8");
					String content2 = URLDecoder.decode(content, "UTF-8");
					String link2 = URLDecoder.decode(link, "UTF-8");
					showSharePopup(title, url, image2, content2, link2);
				} catch (UnsupportedEncodingException e) {
					LogUtils.error("sxzy", "webview转码异常" + e);
				}
			}
		});
	}

	// webView action调用分享
	@JavascriptInterface
	public void doActionShare(final String url, final String content, final String link) {
		contentWebView.post(new Runnable() {
			@Override
			public void run() {
				// Title and image are left null; only url, content and link come from the page.
				showSharePopup(null, url, null, content, link);
			}
		});
	}

	@JavascriptInterface
	public void doActivityShare() {
		contentWebView.post(new Runnable() {
			@Override
			public void run() {
				// All share text and the link are fixed here; nothing comes from the page.
				showSharePopup(null, "http://share.example/xxt/liuliang/shareH5.html", null,
						"我抢到免费流量啦！和教育客户端正在免费送流量，手慢了可就送完了，赶紧的！和教育下载地址：http://share.example/xxt/liuliang/shareH5.html",
						"快来下载吧~");
			}
		});
	}

	@JavascriptInterface
	public void doSpringFestWeixinShare(String linkUrl, String appName, String appImage) {
		// Uses only linkUrl from the page, with fixed text and an image file under the app's
		// images path.
		ShareHelper
				.shareRedPacket(getCurrentUser(), this, linkUrl,
						"山西和教育新春送红包啦！火速来抢！最高200元！", StoragePaths.imagesPath
								+ "share_logo_springfest.jpg", "火速来抢！");
	}

	@JavascriptInterface
	public void doWeixinShare(String shareImage, String linkUrl, String appName, String appImage) {
		// Here both the image and the link come from the page; the text stays fixed.
		ShareHelper
				.shareRedPacket(getCurrentUser(), this, linkUrl, "山西和教育新春送红包啦！火速来抢！最高200元！", shareImage, "火速来抢！");

	}

	@JavascriptInterface
	public void doSpringFestRenRenShare() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.setClass(this, InvitedUserActivity.class);
		intent.putExtra(InvitedUserActivity.EXTRA_FROM_SPRING_FEST, true);
		startActivity(intent);
	}

	private void showSharePopup(final String title, final String url, final String image, final String content,
			final String link) {
		// A new popup is built on each call, shown below the header at its right edge and 288 px
		// wide. Item 0 reloads the page and item 1 opens sharing.
		View popupLayout = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
		popupWindow = new PopupWindow(popupLayout, NetworkUtils.dpToPx(10.0F, this), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(popupLayout);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_popup_window));

		ListView listView = (ListView) popupLayout.findViewById(R.id.listView);
		RelativeLayout line = (RelativeLayout) popupLayout.findViewById(R.id.popupLayout);
		line.setBackgroundResource(R.drawable.bg_xl);

		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.setWidth(288);
			popupWindow.showAsDropDown(webHead, webHead.getMeasuredWidth(), 0);
			List<EtohShowModule> showModules = ToolbarModules.getToolbarModules();
			ModuleIconAdapter moduleIconAdapter = new ModuleIconAdapter(this, showModules);
			listView.setAdapter(moduleIconAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow.dismiss();
					switch (position) {
					case 0:
						contentWebView.reload();
						break;
					case 1:
						ShareHelper.showShare(WebViewActivity.this, image, url, title, content, link);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void sendClassGroup(final String content, final String urlCallBack) {
		// The call does nothing unless the current time falls inside the fixed window set here.
		if (!(new Date().after(DateUtils2.parse("2016-02-01 00:00:00", "yyyy-MM-dd HH:mm:ss")) && new Date()
				.before(DateUtils2.parse("2016-02-09 00:00:00", "yyyy-MM-dd HH:mm:ss")))) {
			return;
		}
		String msgContent = content;
		try {
			String decoder = "UTF-8";
			msgContent = URLDecoder.decode(content, decoder);
		} catch (UnsupportedEncodingException e) {
			LogUtils.error("sxzy", "webview转码异常" + e);
		}
		if (!MessageClient.getInstance().isLogined()) {
			ToastHelper.showShortToast(WebViewActivity.this, "同步微信群聊失败,微信服务器连接异常");
		} else {
			// Only the first id of the comma list is used: "g1,g2" sends to "g1".
			String classGroup = getCurrentUser().getClassGroupIds();
			if (Validators.isEmpty(classGroup)) {
				ToastHelper.showShortToast(WebViewActivity.this, "暂无可以同步的班级群组");
			} else {
				classGroup = classGroup.split(",")[0];
				final MsgDetail msgDetail = new MsgDetail(UUIDUtils.createId(), getCurrentUser().getAccountId(), "",
						ToType.GROUP.getValue(), classGroup, true, MsgType.SPRINGFESTENVELOPE.getValue(), msgContent,
						new Date(), true, false, "", currentUser.getAccountId());
				// The message is saved locally before sending. It is marked sent and urlCallBack
				// is loaded only after a successful send, posted to the UI thread.
				messageDao.saveDetails(msgDetail);
				byte[] msgByte = StringHelper.encodeToBytes(msgContent, "utf-8");
				FromClientMsgMessage message = new FromClientMsgMessage(getCurrentUser().getAccountId(), ToType.GROUP,
						classGroup, MsgType.SPRINGFESTENVELOPE, msgByte, "");
				boolean success = weixinClient.sendMessage(null, null, message);
				if (success) {
					contentWebView.post(new Runnable() {
						@Override
						public void run() {
							messageDao.markSent(msgDetail.getId(), currentUser.getAccountId());
							contentWebView.loadUrl(urlCallBack);
						}
					});

				} else {
					ToastHelper.showShortToast(WebViewActivity.this, "同步微信群聊失败");
				}
			}
		}
	}

	@JavascriptInterface
	public void cpOrderApply(String cpId, String objectId) {
		// 记录开始办理业务时间,供埋点使用
		PreferenceStore.getInstance(WebViewActivity.this).put("cp_order_apply_start_time" + cpId + objectId,
				DateUtils2.formatMillis(new Date()), Types.STRING);
	}

}
