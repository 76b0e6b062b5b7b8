/*
 * A fragment that lists the shared detail lines in a ListView and refreshes them every second
 * while it is resumed. The timer thread posts work to a Handler created in onAttach. That work
 * copies WebviewContainner.detailList into info, the same list the adapter holds, and calls
 * notifyDataSetChanged. The list scrolls itself to the newest line only while Video.isrun is set
 * and the user has left the list scrolled to its end. onPause cancels the timer, and onResume
 * starts a new one.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.chinamobile.ots.videotest.data.VideoTestSettings.Video;
import com.chinamobile.ots.videotest.data.VideoTestSettings.WebviewContainner;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewDetailResultActivity extends Fragment {
	private Context mContext = null;

	ListView detail_info_listView;
	VideoListViewAdapter detailAdapter;

	Handler handler;
	private ArrayList info;

	/** 设置ListView的模式 */
	boolean isTranscriptMode_detail = true;

	private Timer timer;

	private TimerTask timerTask;

	final void initData() {
		// info is refilled in place rather than replaced, because the adapter holds this same list
		// object.
		info.clear();
		info.addAll(WebviewContainner.detailList);
	}

	private void initTimer() {
		timer = new Timer();

		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						initData();

						// With always-scroll on, new rows pull the view to the bottom; turned off,
						// the user's position is kept.
						if (isTranscriptMode_detail && Video.isrun) {
							detail_info_listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						} else {
							detail_info_listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						}

						detailAdapter.notifyDataSetChanged();
					}
				});
			}
		};

		// The first refresh comes one second after resume, then one follows each second.
		timer.schedule(timerTask, 1000, 1000);
	}

	private View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(MResource.getIdByName(mContext, "layout",
				"auto_engine_webview_result_detail"), container, false);

		detail_info_listView = (ListView) view.findViewById(MResource
				.getIdByName(mContext, "id", "detail_info_listView"));

		initData();
		detailAdapter = new VideoListViewAdapter(WebViewDetailResultActivity.this,
				mContext, info);
		detail_info_listView.setAdapter(detailAdapter);

		detail_info_listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// At rest, seeing the last row turns auto-scroll back on; any other position
					// turns it off. For example, with 20 rows and last visible position 19,
					// auto-scroll is on.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isTranscriptMode_detail) {
							isTranscriptMode_detail = true;
						}
					} else {
						if (isTranscriptMode_detail) {
							isTranscriptMode_detail = false;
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
		// info and handler are created here so they exist before onCreateView calls initData.
		mContext = activity.getApplication();

		info = new ArrayList();

		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (timerTask != null) {
			timerTask.cancel();
		}

		if (timer != null) {
			timer.cancel();
		}

		// A cancelled Timer cannot be scheduled again, which is why onResume builds a new one
		// through initTimer.
		timerTask = null;
		timer = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		initTimer();
	}
}
