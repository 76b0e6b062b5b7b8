/*
 * Shows the web page named by the "webUrl" extra in a WebView with a JavaScript bridge client, and
 * shows each page's title in the header. When a "cpId" extra is given and the user is logged in,
 * it opens a course usage record through AddExCpUsage and later closes that record through
 * ModifyExCpUsage. The open record id is shared through MemoryCacheUtils under
 * "update_cp_duration": the start callback stores it, and the close button, return button, back
 * key, onPause and onDestroy each send it back. On the "study" page it also requests points for
 * the user, spaced out by a timestamp kept in PreferenceStore.
 */
package net.quatenex.szxy.android.activity.webview;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.valuate.controller.EvaluateHandlerRegister;
import com.king.valuate.spell.application.SysApplication;
import com.king.valuate.spell.util.ResolutionUtil;
import com.king.valuate.spell.util.WVJBWebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.IntegralActivityEnum;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.cp.AddExCpUsage;
import net.quatenex.szxy.android.task.cp.ModifyExCpUsage;
import net.quatenex.szxy.android.task.score.AddIntegralTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.ToastHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 点读web页面.
 */
public class DianDuWebViewActivity extends BaseActivity {

	@InjectView(R.id.webHead)
	private RelativeLayout webHeadLayout;

	@InjectView(R.id.returnBtn)
	private Button returnButton;

	@InjectView(R.id.closeBtn)
	private Button closeButton;

	@InjectView(R.id.title)
	private TextView titleView;

	@InjectView(R.id.contentWebView)
	private WebView contentWebView;
	
	/**
	 * Installed on the WebView in initView; it keeps titleView and titleMap in step with the page
	 * titles.
	 */
	private TitleWebChromeClient chromeClient;
	private String currentUrl;
	private WVJBWebViewClient bridgeClient;
	private ResolutionUtil resolutionUtil;
	
	private String cpId;
	
	private final String tag = "DianDuWebViewActivity";
	
	/**
	 * Filled by TitleWebChromeClient, with each page URL mapped to the last non-empty title
	 * received for it.
	 */
	private Map<String, String> titleMap = new HashMap<String, String>(); // 保存标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_content); 

		// SysApplication is set up before initView, because initView hands the bridge client to
		// SysApplication.
		SysApplication.getInstance(getApplicationContext());
		SysApplication.setEvaluationModel(2);
		SysApplication.setWebContentsDebuggingEnabled(false);
		 		
		initView();
	}

	private void initView() {
		webHeadLayout.setVisibility(View.VISIBLE);
		// 获得参数
		String titileName = getIntent().getStringExtra("titileName");
		currentUrl = getIntent().getStringExtra("webUrl");
		// An empty URL only shows a toast; the setup below still runs and loads whatever value was
		// passed.
		if (Validators.isEmpty(currentUrl)) {
			ToastHelper.showShortToast(this, "地址不存在");
		}

		if (!Validators.isEmpty(titileName)) {
			titleView.setText(titileName);
		}
		
		// 消费传过来的课程ID
		cpId = getIntent().getStringExtra("cpId");
		// Opens the usage record at start. Its id comes back asynchronously, so a close that
		// happens before the reply finds no id and simply closes the page.
		if(!Validators.isEmpty(cpId)) {
			recordCpDuration(cpId, true); // 增加停留时长记录
		}
		
		// 学习版面的课程访问，需要做积分处理
		String appPage = getIntent().getStringExtra("appPage");
		if("study".equals(appPage)) {
			// 已登录
			if(LoginUserStore.isLoggedIn(this) && getCurrentUser().isIntegralAllowed() && getCurrentUser().isIntegralEnabled()) {
				// The key joins a fixed prefix, the activity value and the user id, so each user
				// has a separate last-award time.
				String mills = (String)PreferenceStore.getInstance(this).get("add_user_integral_"+IntegralActivityEnum.USE_CP.getValue()+getCurrentUser().getUserId(), "", Types.STRING);
				
				// Points are requested when no time is stored, or when DateUtils2.hoursBetween
				// reports at least 1 between the stored time and now.
				boolean isAddScore = StringUtils.isEmpty(mills) || DateUtils2.hoursBetween(DateUtils2.parseSecond(mills), new Date()) >= 1;
				if(isAddScore) {
					// 添加积分
					AddIntegralTask addTask = new AddIntegralTask(this, false);
					addTask.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(Result result) {
							// The time is saved only on success, so a failed request is tried
							// again the next time the page opens.
							PreferenceStore.getInstance(DianDuWebViewActivity.this).put("add_user_integral_" + IntegralActivityEnum.USE_CP.getValue()+getCurrentUser().getUserId(),
									DateUtils2.formatMillis(new Date()), Types.STRING);
						}
					});
					addTask.execute(new KeyValuePair[]{new KeyValuePair(getCurrentUser()), new KeyValuePair(IntegralActivityEnum.USE_CP.getValue())});
				} 
			}
		}
		
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a course id, closing is left to recordCpDuration, which calls
				// closeWithAnimation on every branch once the pending update has answered or was
				// never needed.
				if(!Validators.isEmpty(cpId)) {
					recordCpDuration("", false); // 更新停留时长记录
				} else {
					closeWithAnimation();
				}
			}
		});

		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back through the WebView history first. At the first page it loads
				// about:blank to stop the page, then closes the same way as the close button.
				if (contentWebView.canGoBack()) {

					contentWebView.goBack();

				} else {
					
					contentWebView.loadUrl("about:blank");
					
					if(!Validators.isEmpty(cpId)) {
						recordCpDuration("", false); // 更新停留时长记录
					} else {
						closeWithAnimation();
					}

				}
			}
		});

		// 设置WebView属性,能够执行Javascript脚本
		WebSettings webSettings = contentWebView.getSettings();
		// Wide viewport with overview mode lays the page out at its own width, scaled down to fit
		// the screen; zoom is allowed on top of that.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);

		 //给userAgentString加多一个标识
		 contentWebView.getSettings().setUserAgentString(contentWebView.getSettings().getUserAgentString() + "; etohApp");

		contentWebView.getSettings().setJavaScriptEnabled(true);
		chromeClient = new TitleWebChromeClient();
		contentWebView.setWebChromeClient(chromeClient);

		resolutionUtil = new ResolutionUtil(DianDuWebViewActivity.this);
		// ResolutionUtil computes the initial scale from this activity's screen.
		contentWebView.setInitialScale(resolutionUtil.getInitialScale());

		// The bridge client has to be the WebViewClient before the page loads; the same instance
		// is then passed to SysApplication and EvaluateHandlerRegister.
		bridgeClient = new WVJBWebViewClient(contentWebView);
		bridgeClient.enableLogging();
		contentWebView.setWebViewClient(bridgeClient);

		contentWebView.loadUrl(currentUrl);
		SysApplication.setCreateWebView(bridgeClient);
		new EvaluateHandlerRegister(this,bridgeClient);

	}
	
	/**
	 * 选课或者返回，记录停留时长
	 * @param extraId
	 */
	private void recordCpDuration(String extraId, boolean start) {
		// When logged out, a start does nothing and an end just closes the page.
		if(LoginUserStore.isLoggedIn(this)) { // 已经登录
			if(start) {
				AddExCpUsage addTask = new AddExCpUsage(this, false);
				addTask.setSuccessCallback(new SuccessCallback() {
					@Override
					public void onSuccess(Result result) {
						// Keeps the returned value as the open record id; the end branch, onPause
						// and onDestroy read it from here.
						MemoryCacheUtils.put2("update_cp_duration", (String)result.getValue());
					}
				});
				String appPage = getIntent().getStringExtra("appPage");
				// The page context from the "appPage" extra is sent along with the course id.
				addTask.execute(new KeyValuePair[]{new KeyValuePair(getCurrentUser()), new KeyValuePair(extraId), new KeyValuePair(appPage)});
			} else {
				// The id is empty if the start never succeeded or the record was already closed;
				// in that case the page just closes.
				String id = (String)MemoryCacheUtils.get2("update_cp_duration");
				if(!Validators.isEmpty(id)) {
					ModifyExCpUsage updateTask = new ModifyExCpUsage(getApplicationContext(), false);
					updateTask.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(Result result) {
							// Cleared on success and on failure alike, so onPause and onDestroy do
							// not send the same record again.
							MemoryCacheUtils.put2("update_cp_duration", ""); // 清空
							closeWithAnimation();
						}
					});
					updateTask.setFailureCallback(new ErrorCallback() {
						@Override
						public void onError(Result result) {
							MemoryCacheUtils.put2("update_cp_duration", ""); // 清空
							closeWithAnimation();
						}
					});
					updateTask.execute(new KeyValuePair[]{new KeyValuePair(getCurrentUser()), new KeyValuePair(id)});
				} else {
					closeWithAnimation();
				}
			}
		} else {
			if(!start) {
				closeWithAnimation();
			}
		}
	}
	
	/**
	 * 关闭页面的时候使用动画
	 */
	public void closeWithAnimation() {
		// overridePendingTransition has to follow finish so that this exit, rather than the
		// default, uses the slide animations.
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * 这个标题需要安卓客户端自己定义
	 *
	 */
	public class TitleWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Empty titles are ignored, so the header keeps the title from the intent until a page
			// reports a real one.
			if(!Validators.isEmpty(title)) {
				String url = view.getUrl();
				if(url != null) {
					titleMap.put(url, title); // 保存到集合中
				}
				
				titleView.setText(title);
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Mirrors the return button. It returns true so the default back handling does not finish
		// the activity before the usage update is sent.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			if (contentWebView.canGoBack()) {

				contentWebView.goBack();

			} else {

				contentWebView.loadUrl("about:blank"); //停止加载

				if(!Validators.isEmpty(cpId)) {
					recordCpDuration("", false); // 更新停留时长记录
				} else {
					closeWithAnimation();
				}
			}
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		contentWebView.onPause();
		contentWebView.pauseTimers();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
		
		// A pending record is updated when the page is paused. On success the id is cleared and
		// the activity finishes, so a paused page does not stay open. With no failure callback the
		// id is kept, and onDestroy sends it again.
		String id = (String)MemoryCacheUtils.get2("update_cp_duration");
		if(!Validators.isEmpty(id) && LoginUserStore.isLoggedIn(this)) {
			ModifyExCpUsage updateTask = new ModifyExCpUsage(getApplicationContext(), false);
			updateTask.setSuccessCallback(new SuccessCallback() {
				@Override
				public void onSuccess(Result result) {
					MemoryCacheUtils.put2("update_cp_duration", ""); // 清空
					finish(); // 切换到后台销毁当前Activity
				}
			});
			updateTask.execute(new KeyValuePair[]{new KeyValuePair(getCurrentUser()), new KeyValuePair(id)});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		contentWebView.onResume();
		contentWebView.resumeTimers();
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(contentWebView != null) {
			contentWebView.destroy();
		}
		
		// Sends any id still pending once more, with no callbacks, so the id is not cleared here.
		String id = (String)MemoryCacheUtils.get2("update_cp_duration");
		if(!Validators.isEmpty(id) && LoginUserStore.isLoggedIn(this)) {
			ModifyExCpUsage updateTask = new ModifyExCpUsage(getApplicationContext(), false);
			updateTask.execute(new KeyValuePair[]{new KeyValuePair(getCurrentUser()), new KeyValuePair(id)});
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	};

}
