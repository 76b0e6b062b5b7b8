/*
 * Shows a column's detail page in a WebView and records per-column read state in preferences.
 * onCreate resolves the site config from the login region code. initViews then reads the Column
 * extra, sets the title from its type and rebuilds the stored state list for that type. It loads
 * the detail URL carrying the column id and the computed state. JavaScript alerts and confirms
 * become native dialogs, and page progress drives the bar.
 */
package net.quatenex.szxy.android.activity.mainPage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.enums.ColumnTypeSxEnum;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.config.WebsiteConfigs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情界面
 */
public class ContentActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button backButton;

	@InjectView(R.id.title)
	private TextView titleText;

	@InjectView(R.id.contentwebView)
	private WebView contentWebView;

	@InjectView(R.id.contproBarWeb)
	private ProgressBar progressBar;

	// 网站配置对象
	private WebsiteConfig websiteConfig;

	// 获取progressbar的handler
	private final Handler handler = new Handler();

	/**
	 * Becomes "1" only when nothing was stored for this column's id, or when this column's stored
	 * state was "0". A missing id is added to the stored list.
	 */
	private String columnState = "0";

	/**
	 * The state written for an id that is not yet in the stored list.
	 */
	private final String defaultState = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		// The site base URL depends on the region code of the logged-in user.
		websiteConfig = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode());
		initViews();
	}

	private void initViews() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finishWithAnim is inherited from BaseActivity.
				finishWithAnim();
			}
		});

		// Expects a Column under the extra "titleItem". Its type picks the title and the
		// preference key.
		Column column = (Column) this.getIntent().getSerializableExtra("titleItem");

		// Types other than these four keep the layout's default title.
		if (column.getColumnType() == ColumnTypeSxEnum.EDUCATION_INFORMATION.getValue()) {
			titleText.setText("资讯");
		} else if (column.getColumnType() == ColumnTypeSxEnum.COMMON_PROBLEM.getValue()) {
			titleText.setText("常见问题");
		} else if (column.getColumnType() == ColumnTypeSxEnum.ACTIVITY_AREA.getValue()) {
			titleText.setText("活动");
		} else if (column.getColumnType() == ColumnTypeSxEnum.FAMOUS_SCHOOL.getValue()) {
			titleText.setText("学校详情");
		}

		// The preference key is the column type number as a string. For example, type 3 reads and
		// writes key "3", so each type keeps its own list.
		PreferenceModel p = PreferenceModel.instance(this);
		// Read state is kept per column type as JSON of the form
		// {"stateList":[{"id":..,"state":..}]}. The default "" means nothing is stored yet.
		String jsonString = (String) p.getSystemProperties(column.getColumnType() + "", "", Types.STRING);
		JSONObject newObject = null;
		JSONObject retObject = null;
		try {
			newObject = new JSONObject();
			// When something is stored, every entry is copied into a fresh array, so the saved
			// string always holds the whole list.
			if (!jsonString.equals("")) {
				retObject = new JSONObject(jsonString);
				JSONArray newState = new JSONArray();
				JSONArray stateList = retObject.getJSONArray("stateList");
				int len = stateList.length();
				boolean found = false;
				for (int i = 0; i < len; i++) {
					JSONObject object = (JSONObject) stateList.get(i);
					JSONObject object2 = new JSONObject();
					// Opening a column marks its entry "1". All other entries are copied
					// unchanged.
					if (object.getString("id").equals(column.getId())) {
						object2.put("id", object.getString("id"));
						object2.put("state", "1");
						found = true;
						// Example: stored [{"id":"12","state":"0"},{"id":"7","state":"1"}] and
						// column 12 give [{"id":"12","state":"1"},{"id":"7","state":"1"}] with
						// columnState "1". Had entry 12 already been "1", columnState would stay
						// "0".
						if (object.getString("state").equals("0")) {
							columnState = "1";
						}
					} else {
						object2.put("id", object.getString("id"));
						object2.put("state", object.getString("state"));
					}
					newState.put(object2);
				}
				if (!found) {
					JSONObject object = new JSONObject();
					object.put("id", column.getId());
					object.put("state", defaultState);
					columnState = "1";
					newState.put(object);
				}
				newObject.put("stateList", newState);
			} else {
				JSONArray newState = new JSONArray();
				JSONObject object = new JSONObject();
				object.put("id", column.getId());
				object.put("state", defaultState);
				columnState = "1";
				newState.put(object);
				newObject.put("stateList", newState);
			}
			// The rebuilt list replaces the stored string. On a JSONException nothing is saved,
			// and columnState keeps whatever value it had reached.
			p.saveSystemProperties(column.getColumnType() + "", newObject.toString(), Types.STRING);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", column.getId());
		map.put("state", columnState);
		// Query values are appended as they are. For id 12 and state 1 the path ends in
		// "/column/getColumnDetailById.htm?id=12&state=1".
		String path = websiteConfig.getUrl() + "/column/getColumnDetailById.htm?" + "id=" + column.getId() + "&state=" + columnState;

		// JavaScript is enabled for the detail page, and its alert and confirm calls are routed to
		// the dialogs below.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWebView.setScrollContainer(true);
		contentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Each exit from the dialog completes the JsResult once: OK confirms, and back or
				// outside cancel calls cancel. The script's blocked alert call can then return.
				new AlertDialog.Builder(ContentActivity.this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						dialog.dismiss();
					}
				}).setTitle("提示").setMessage(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				}).create().show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				// For confirm, OK makes the script's confirm call return true. Cancel, or
				// cancelling by back, makes it return false.
				new AlertDialog.Builder(ContentActivity.this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
						dialog.dismiss();
					}
				}).setTitle("提示").setMessage(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				}).create().show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(progress);
				// The bar is hidden 200 ms after progress reaches 100. An earlier update below 100
				// shows it again.
				if (progress == 100) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
						}
					}, 200);
				}
			}
		});

		// Apart from shouldOverrideUrlLoading, these overrides only call the superclass.
		contentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Network URLs load in this same view. Any other scheme, and null, is consumed without
			// loading anything.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null) {
					return true;
				}
				if (URLUtil.isNetworkUrl(url)) {
					contentWebView.loadUrl(url);
					return true;
				} else {
					return true;
				}
			}
		});

		registerForContextMenu(contentWebView);
		// Loading starts only after both clients are set, so the first page's progress, dialogs
		// and links all go through them.
		contentWebView.loadUrl(path);
	}
}
