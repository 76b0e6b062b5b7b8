/*
 * Fragment that shows the shared result list and keeps it current while visible. onAttach creates
 * the info list and the main-thread Handler. onCreateView inflates the list and binds an adapter
 * straight to VideoTestSettings.WebviewContainner.resultList. onResume starts a Timer whose
 * ResultRefreshTask posts a ResultRefreshRunnable to that Handler every second. The scroll
 * listener keeps isTranscriptMode_result in step with whether the user sits at the list's end, the
 * runnable uses it to choose the auto-scroll mode, and onPause stops the timer.
 */
package com.chinamobile.ots.videotest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.chinamobile.ots.videotest.data.VideoTestSettings;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewSummaryResultActivity extends Fragment {

    /**
     * True while the last row is visible after scrolling stops; starts true so new rows
     * auto-scroll until the user scrolls up.
     */
    boolean isTranscriptMode_result = true;
    private ArrayList info;

    // result listview and its adapter
    ArrayAdapter resultAdapter;
    ListView result_info_listView;

    // timer
    private Timer timer;
    private TimerTask timerTask;

    private Context mContext = null;
    Handler handler;

    /**
     * Replaces info with a copy of detailList; info must already exist, which holds because
     * onAttach runs before onCreateView.
     */
    final void initData() {
        info.clear();
        info.addAll(VideoTestSettings.WebviewContainner.detailList);
    }

    /**
     * A cancelled Timer cannot be restarted, so each resume builds a new one; the first refresh
     * runs after 1000 ms, then every 1000 ms, on the timer's own thread.
     */
    private void initTimer() {
        timer = new Timer();
        timerTask = new ResultRefreshTask(this);
        timer.schedule(timerTask, 1000L, 1000L);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(MResource.getIdByName(mContext, "layout",
                "auto_engine_webview_result_summary"), container, false);

        // test result
        result_info_listView = (ListView) view.findViewById(MResource.getIdByName(
                mContext, "id", "result_info_listView"));
        initData();

        // set result test info list
        resultAdapter = new ArrayAdapter<String>(mContext,
                MResource.getIdByName(mContext, "layout",
                        "listview_item_style7"), MResource.getIdByName(
                mContext, "id", "ItemText"), VideoTestSettings.WebviewContainner.resultList);

        result_info_listView.setAdapter(resultAdapter);
        result_info_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Example: with 20 rows, the user counts as at the end only when the last
                        // visible position is 19.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (!isTranscriptMode_result) {
                                isTranscriptMode_result = true;
                            }
                        } else {
                            if (isTranscriptMode_result) {
                                isTranscriptMode_result = false;
                            }
                        }
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplication();
        info = new ArrayList();
        // handler of the main thread
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstatnceState) {
        return initView(inflater, container);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling here and nulling the fields stops refreshes from touching the views while
        // paused, and lets onResume create a fresh pair.
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timerTask = null;
        timer = null;

    }

    @Override
    public void onResume() {
        super.onResume();
        initTimer();
    }
}
