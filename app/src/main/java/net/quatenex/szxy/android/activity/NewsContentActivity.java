/*
 * Displays one news column from the Column passed in the launching intent. The body loads into a
 * WebView from a server URL built from the column id. Title, modify time, source and click count
 * are filled straight from the Column. A progress bar tracks the page load and hides shortly after
 * it completes.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.util.DateUtils2;

public class NewsContentActivity extends TitleBaseActivity {
    @InjectView(R.id.contentTitle)
    private TextView contentTitle;
    @InjectView(R.id.timeContent)
    private TextView timeContent;
    @InjectView(R.id.punishContent)
    private TextView punishContent;
    @InjectView(R.id.contentwebView)
    private WebView contentwebView;
    @InjectView(R.id.contproBarWeb)
    private ProgressBar contproBarWeb;
    @InjectView(R.id.clickCount)
    private TextView clickCount;
    private final Handler handler = new Handler();

    private Column column = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView. initTitle and initWidgets both dereference column, so the
        // intent must carry a Column under "eduNews" or they throw NullPointerException.
        column = (Column) getIntent().getSerializableExtra("eduNews");
        setContentView(R.layout.news_content);
        initWidgets();
    }

    @Override
    protected TitleConfig initTitle() {
        return new TitleConfig(column.getTitle(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsContentActivity.this.onBackPress();
            }
        });
    }


    private void initWidgets() {
        // For column id 42 this appends "/column/getColumnDetailById.htm?id=42" to the site's base
        // URL.
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/column/getColumnDetailById.htm?id="
                + column.getId();

        contentwebView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {

                // Each progress event makes the bar visible again, so a new navigation inside the
                // WebView shows it even after an earlier hide.
                if (contproBarWeb.getVisibility() != View.VISIBLE) {
                    contproBarWeb.setVisibility(View.VISIBLE);
                }

                contproBarWeb.setProgress(progress);

                // At 100 the full bar stays visible for another 200 ms before the handler hides
                // it.
                if (progress == 100) {

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            contproBarWeb.setVisibility(View.GONE);

                        }
                    }, 200L);

                }
            }

        });

        registerForContextMenu(contentwebView);
        contentwebView.loadUrl(url);

        contentTitle.setText(column.getTitle());
        timeContent.setText(DateUtils2.formatDate(column.getModifyTime()));
        punishContent.setText(column.getSource());
        // The count is shown after a fixed label prefix.
        clickCount.setText("点击量:" + column.getClickedCount());
    }

}
