/*
 * Hosts the result screen: a title, a hidden right-hand label and two tab buttons, summary and
 * detail, that swap a fresh fragment into the webtest_contentfragment container. All view, layout
 * and color ids are looked up by name at runtime through MResource, and every label comes from the
 * shared language manager. onCreate sets the layout and stores the application context before
 * initView. initView wires the buttons, paints the summary tab as selected and shows the summary
 * fragment first.
 */
package com.chinamobile.ots.videotest;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WebViewResultTabHostActivity extends FragmentActivity {
    /**
     * Application context from onCreate; initView and both click handlers read colors through it,
     * so it must be set before initView runs.
     */
    Context context;
    Button summary_message;
    Button detail_message;

    TextView mainTitile = null;

    /**
     * Looks up the views, labels them, installs the tab listeners and then shows the summary tab
     * as the initial state; it needs setContentView to have run first, or the findViewById lookups
     * return null.
     */
    private void initView() {
        mainTitile = (TextView) findViewById(MResource.getIdByName(getApplication(),
                "id", "mainTitile"));
        mainTitile.setText(OTS_VideoTestDoor.languageManager.getString("summary"));
        TextView rightTxt = (TextView) findViewById(MResource.getIdByName(getApplication(),
                "id", "rightTxt"));
        rightTxt.setVisibility(View.GONE);

        summary_message = (Button) findViewById(MResource.getIdByName(
                getApplication(), "id", "summary_message"));
        detail_message = (Button) findViewById(MResource.getIdByName(getApplication(),
                "id", "detail_message"));
        summary_message.setText(OTS_VideoTestDoor.languageManager.getString("summary"));
        detail_message.setText(OTS_VideoTestDoor.languageManager.getString("detail"));

        // Selecting summary swaps the colors so summary gets white4bg text on blue_window_title
        // and detail the inverse, then replaces the container with a new summary fragment.
        summary_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mainTitile.setText(OTS_VideoTestDoor.languageManager
                        .getString("summary"));
                summary_message.setTextColor(context.getResources().getColor(
                        MResource.getIdByName(getApplication(), "color",
                                "white4bg")));
                summary_message.setBackgroundColor(context.getResources().getColor(
                        MResource.getIdByName(getApplication(), "color",
                                "blue_window_title")));
                detail_message.setTextColor(context.getResources().getColor(
                        MResource.getIdByName(getApplication(), "color",
                                "blue_window_title")));
                detail_message.setBackgroundColor(context.getResources().getColor(
                        MResource.getIdByName(getApplication(), "color",
                                "white4bg")));
                // Each click builds a new fragment instance rather than reusing one. The
                // transaction is committed without a back-stack entry, so Back leaves the activity
                // instead of returning to the previous tab.
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                WebViewSummaryResultActivity webViewSummaryResultActivity = new WebViewSummaryResultActivity();
                transaction.replace(
                        MResource.getIdByName(getApplication(), "id",
                                "webtest_contentfragment"),
                        webViewSummaryResultActivity);
                transaction.commit();

            }
        });

        // Mirror of the summary handler: detail becomes the highlighted tab and the container
        // receives a new detail fragment.
        detail_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                mainTitile.setText(OTS_VideoTestDoor.languageManager
                        .getString("detail"));

                detail_message.setTextColor(context.getResources().getColor(
                        MResource.getIdByName(getApplication(), "color",
                                "white4bg")));
                detail_message.setBackgroundColor(context.getResources().getColor(
                        MResource.getIdByName(getApplication(), "color",
                                "blue_window_title")));
                summary_message.setTextColor(context.getResources().getColor(
                        MResource.getIdByName(getApplication(), "color",
                                "blue_window_title")));
                summary_message.setBackgroundColor(context.getResources().getColor(
                        MResource.getIdByName(getApplication(), "color",
                                "white4bg")));
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                WebViewDetailResultActivity webViewDetailResultActivity = new WebViewDetailResultActivity();
                transaction.replace(
                        MResource.getIdByName(getApplication(), "id",
                                "webtest_contentfragment"),
                        webViewDetailResultActivity);
                transaction.commit();
            }
        });

        // Same colors the summary click applies, so the first screen looks as if summary had been
        // tapped.
        summary_message.setTextColor(context.getResources().getColor(
                MResource.getIdByName(getApplication(), "color", "white4bg")));
        summary_message.setBackgroundColor(context.getResources().getColor(
                MResource.getIdByName(getApplication(), "color",
                        "blue_window_title")));
        detail_message.setTextColor(context.getResources().getColor(
                MResource.getIdByName(getApplication(), "color",
                        "blue_window_title")));
        detail_message.setBackgroundColor(context.getResources().getColor(
                MResource.getIdByName(getApplication(), "color",
                        "white4bg")));
        // Initial content; without this commit the container stays empty until a tab is tapped.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        WebViewSummaryResultActivity webViewSummaryResultActivity = new WebViewSummaryResultActivity();
        transaction.replace(
                MResource.getIdByName(getApplication(), "id",
                        "webtest_contentfragment"),
                webViewSummaryResultActivity);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int ids = MResource.getIdByName(getApplication(), "layout",
                "auto_engine_website_detail_layout");
        setContentView(ids);
        // Stored before initView because its color setup dereferences context immediately; a null
        // context there would throw.
        context = getApplication();
        initView();
    }

}
