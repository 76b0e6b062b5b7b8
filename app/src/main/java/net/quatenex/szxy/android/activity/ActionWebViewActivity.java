/*
 * Shows a page under the logged-in user's etoh url in a WebView and lets page scripts call this
 * activity through the actionClassroom bridge to open a photo picker, play a video, reset the
 * upload counter or close the screen. Camera or album images are resized with
 * ImageUtils.changeSize and uploaded to savePic.htm on the same base url, and each reply is pushed
 * back into the page by running uploadPic or error. Page file inputs open FileExplorerActivity,
 * and onActivityResult hands the chosen file to the stored ValueCallback.
 */
package net.quatenex.szxy.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.album.AlbumUtils;
import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.obnetec.bigappleui.album.entity.ImageItem;
import com.obnetec.bigappleui.fileexplorer.widget.FileExplorerActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.CameraUtils;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.LogUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.ProgressWebView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ActionWebViewActivity extends BaseActivity {
	@InjectView(R.id.contentWebView)
	private ProgressWebView contentWebView;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.webHead)
	private RelativeLayout webHead;
	private final String mPageName = "WebViewPage";
	/**
	 * Pending callback from a page file input, stored by openFileChooser; it must get one value, a
	 * Uri or null, and then be cleared, as onActivityResult does on success and on cancel.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private final static int REQUEST_LOAD_FILE = 1;
	private final static int LOAD_IMAGE_FROM_ALBUM = 2;
	private final static int LOAD_IMAGE_FROM_CAMERA = 3;
	/**
	 * Camera target from CameraUtils.takePhoto, replaced on each camera request; its path is saved
	 * to the bundle as photoPath.
	 */
	private Result<Uri> photoResult;
	private String photoPath;
	private SelectPhotoDialog selectPhotoDialog;
	/**
	 * Third argument to uploadPic: incremented for every upload reply that parses as JSON, success
	 * or not, and reset to 0 by initWidgets and backLoadClick; e.g. two uploads after a reset send
	 * 1 then 2.
	 */
	private int picCode = 0;
	List<String> selectedImageUrlList = new ArrayList<String>();
	/**
	 * Created during construction on the UI thread, so runnables posted from JavaScript-bridge
	 * calls, which arrive on another thread, run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		setContentView(R.layout.webview_content);
		new MobclickAgentJSInterface(this, contentWebView, new WebChromeClient());
		initWidgets();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWidgets() {
		webHead.setVisibility(View.VISIBLE);
		picCode = 0;
		String titileName = "\u4f20\u7edf\u8282\u65e5---\u6e05\u660e\u8282";
		// The url comes from the logged-in user's website config, so getLoginedUser must not be
		// null here.
		String webUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/holidayactivity/activityIntroduce.htm";
		title.setText(titileName);
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});

		// One dialog is reused; each button dismisses it after starting its picker, whose result
		// comes back to onActivityResult as LOAD_IMAGE_FROM_ALBUM or LOAD_IMAGE_FROM_CAMERA.
		selectPhotoDialog = new SelectPhotoDialog(this, false);
		selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlbumUtils.gotoAlbumForSingle(ActionWebViewActivity.this, LOAD_IMAGE_FROM_ALBUM);
				selectPhotoDialog.dismiss();
			}
		});
		selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				photoResult = CameraUtils.takePhoto(ActionWebViewActivity.this, LOAD_IMAGE_FROM_CAMERA);
				selectPhotoDialog.dismiss();
			}
		});
		setContentWebView(webUrl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setContentWebView(String webUrl) {
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.addJavascriptInterface(this, "actionClassroom");
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWebView.setScrollContainer(true);

		contentWebView.setDownloadListener(new MyWebViewDownLoadListener());
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link whose host equals the etoh url's host, ignoring case, loads in this view;
				// any other link, including one with no host, goes to an ACTION_VIEW intent, and a
				// failure there is only logged. Returning true stops the WebView's own navigation
				// in both branches.
				String host = Uri.parse(url).getHost();
				String trustedHost = Uri.parse(getLoginedUser().getWebsiteConfig().getEtohUrl()).getHost();
				if (host != null && host.equalsIgnoreCase(trustedHost)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						LogUtils.error(e);
					}
				}
				return true;
			}
		});

		// These openFileChooser overloads are not overrides; each stores the callback and opens
		// FileExplorerActivity for at most one file, returning as REQUEST_LOAD_FILE.
		contentWebView.setWebChromeClient(new WebChromeClient() {
			// 网页选择文件时打开文件浏览器
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent fileIntent = new Intent();
				fileIntent.setClass(ActionWebViewActivity.this, FileExplorerActivity.class);
				fileIntent.putExtra("param.limiti.count", 1);// 最多选择文件的数量
				fileIntent.putExtra("param.if.multiple.choice", true);// 是否可以多选
				ActionWebViewActivity.this.startActivityForResult(fileIntent, REQUEST_LOAD_FILE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent fileIntent = new Intent();
				fileIntent.setClass(ActionWebViewActivity.this, FileExplorerActivity.class);
				fileIntent.putExtra("param.limiti.count", 1);// 最多选择文件的数量
				fileIntent.putExtra("param.if.multiple.choice", true);// 是否可以多选
				ActionWebViewActivity.this.startActivityForResult(fileIntent, REQUEST_LOAD_FILE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent fileIntent = new Intent();
				fileIntent.setClass(ActionWebViewActivity.this, FileExplorerActivity.class);
				fileIntent.putExtra("param.limiti.count", 1);// 最多选择文件的数量
				fileIntent.putExtra("param.if.multiple.choice", true);// 是否可以多选
				ActionWebViewActivity.this.startActivityForResult(fileIntent, REQUEST_LOAD_FILE);
			}
		});

		contentWebView.loadUrl(webUrl);
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera path across recreation, preferring the live photoResult and falling
		// back to the photoPath restored in onCreate.
		outState.putString("photoPath", photoResult != null ? photoResult.getValue().getPath() : photoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Uri result = null;
			// The explorer's paths arrive in the param.result list; only the first becomes the Uri
			// for the page, matching the limit of one set when it was opened.
			if (requestCode == REQUEST_LOAD_FILE) {
				List<String> selPathList = new ArrayList<String>();
				selPathList.addAll(data.getStringArrayListExtra("param.result"));
				result = Uri.fromFile(new File(selPathList.get(0)));
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
			if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
				String imagePath = photoResult != null ? photoResult.getValue().getPath() : photoPath;
				if (imagePath != null) {
					String id = UUIDUtils.createId();
					String fileFormat = StringUtils.substringAfterLast(imagePath, ".");
					// The copy gets a new id and the source extension, e.g. /x/a.jpg becomes
					// IMAGE_PATH + id + ".jpg", so each upload reads its own file.
					String fileName = Constants.IMAGE_PATH + id + "." + fileFormat;
					ImageUtils.changeSize(imagePath, fileName, 900, 900);
					uploadFile(fileName);
				}
			} else if (LOAD_IMAGE_FROM_ALBUM == requestCode) {
				List<ImageItem> temp2 = AlbumConfig.getSelListAndClear();
				// Each album image with a path is resized and uploaded separately, so the page
				// gets one uploadPic or error call per image.
				for (ImageItem t2 : temp2) {
					if (t2.imagePath != null) {
						String id = UUIDUtils.createId();
						String fileFormat = StringUtils.substringAfterLast(t2.imagePath, ".");
						String fileName = Constants.IMAGE_PATH + id + "." + fileFormat;
						ImageUtils.changeSize(t2.imagePath, fileName, 900, 900);
						uploadFile(fileName);
					}
				}
			}
		}
		// 取消选择时也要回调网页，否则无法再次选择文件
		if (resultCode == Activity.RESULT_CANCELED) {
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		}

	}

	/**
	 * Expects a JSON reply with success, plus name and fileUrl when success is "1" or message
	 * otherwise; bad JSON or a missing key is only logged, and the page hears nothing.
	 */
	private void uploadFile(String filePath) {
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/holidayactivity/savePic.htm";
		HttpUtils.uploadFile(url, new File(filePath), new RequestCallBack<String>() {
			@Override
			public void onSuccess(String retStr) {
				LogUtils.debug(retStr);
				try {
					JSONObject retObj = new JSONObject(retStr);
					picCode++;
					if ("1".equals(retObj.getString("success"))) {
						String picName = escapeJs(retObj.getString("name"));
						// Backslashes are doubled before quotes are escaped so the backslash added
						// before a quote is not doubled too; e.g. a'b\c becomes a\'b\\c, which
						// stays inside the quoted JS string.
						String picUrl = retObj.getString("fileUrl").replaceAll("\\\\", "\\\\\\\\").replace("'", "\\'");
						// The page must define uploadPic(name, url, code); picCode arrives as a
						// quoted string.
						contentWebView.loadUrl("javascript:uploadPic('" + picName + "','" + picUrl + "','" + picCode + "')");
					} else {
						String message = escapeJs(retObj.getString("message"));
						ToastUtils.displayTextShort(ActionWebViewActivity.this, "上传失败，请检查网络是否稳定");
						contentWebView.loadUrl("javascript:error('" + message + "')");
					}
				} catch (Exception e) {
					LogUtils.error(e);
				}

			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A transport failure only shows a toast; the page is not called and picCode is
				// unchanged.
				ToastUtils.displayTextShort(ActionWebViewActivity.this, "上传失败");
			}
		});

	}

	/** 转义后放入JS单引号字符串 */
	private static String escapeJs(String value) {
		// Same two-step escape as fileUrl; null passes through and would reach the script as the
		// quoted text null.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	@JavascriptInterface
	public void startPicDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				selectPhotoDialog.show();
			}
		});
	}

	@JavascriptInterface
	public void backLoadClick() {
		// Lets the page restart the numbering, so the next parsed reply sends 1.
		picCode = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back walks the web history first and only closes the screen, with the return
			// button's slide animation, when there is no page to go back to.
			if (contentWebView.canGoBack()) {
				contentWebView.goBack();
			} else {
				finishActivity();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@JavascriptInterface
	public void startVideoPlayerActivity(String videoUrl) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.parse(videoUrl);
		intent.setDataAndType(uri, "video/*");
		startActivity(intent);
	}

	/**
	 * 结束当前Activity
	 */
	@JavascriptInterface
	public void finishActivity() {
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// resumeTimers restarts JavaScript timers for all WebViews in the process, not only this
		// one.
		contentWebView.resumeTimers();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

}
