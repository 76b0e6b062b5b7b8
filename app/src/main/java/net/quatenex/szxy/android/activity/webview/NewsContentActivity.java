/*
 * Shows one news column item. The serialized Column in the "eduNews" extra supplies the id for the
 * detail URL and the headline, publish time and click count shown above the WebView, while a
 * progress bar tracks loading. The share button sends the same URL, title and content to
 * ShareHelper. onCreate reads the Column before initView, and both use it directly, so the extra
 * must be present.
 */
package net.quatenex.szxy.android.activity.webview;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.ShareHelper;
import net.quatenex.szxy.android.util.DateUtils2;

public class NewsContentActivity extends BaseActivity {
	
	@InjectView(R.id.returnBtn)
	private Button returnButton;
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.rightBtn)
	private Button shareButton;
	
	@InjectView(R.id.contentTitle)
	private TextView contentTitleView;
	@InjectView(R.id.timeContent)
	private TextView timeView;
	
	@InjectView(R.id.contentwebView)
	private WebView webView;
	@InjectView(R.id.clickCount)
	private TextView clickCountView;
	@InjectView(R.id.contproBarWeb)
	private ProgressBar progressBar;
	
	private String contentUrl;
	private String title;
	
	/**
	 * Created on the main thread with the activity, so the delayed hide below runs on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	
	private Column column = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content);
		column = (Column) getIntent().getSerializableExtra("eduNews");
		title = getIntent().getStringExtra("title"); //添加标题栏
		// A column with id 42 gives the server base URL followed by
		// "/column/getColumnDetailById.htm?id=42".
		contentUrl = LoginUserStore.getMpWebUrl() + "/column/getColumnDetailById.htm?id=" + column.getId();
		initView();
	}
	
	private void initView() {
		
		titleView.setText(title);
		
		// 设置分享
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		shareButton.setText("分享");
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the same detail URL that the WebView loads, with the column's title and
				// content.
				share(contentUrl, column.getTitle(), column.getContent());
			}
		});
		
		// 显示加载进度
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar reappears on the next progress report whenever it is hidden, such as
				// when a new page loads.
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);

				// At 100 the bar is hidden after a 200 ms delay, so the full bar can be seen
				// briefly.
				if (newProgress == 100) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
						}
					}, 200); // 延迟了0.2秒
				}
			}
		});
		
		registerForContextMenu(webView);
		
		webView.loadUrl(contentUrl);
		
		contentTitleView.setText(column.getTitle());
		// The publish time is formatted by DateUtils2, and the click count is shown after a fixed
		// label.
		timeView.setText(DateUtils2.formatDate(column.getPublishTime()));
		clickCountView.setText("点击量:" + column.getClickCount());
	}
	
	public void share(String pageUrl, String title, String content) {
		ShareHelper.showShare(this, null, pageUrl, null, title, content);
	}

}
