/*
 * Each timer tick, on the handler's thread, reloads the fragment's data and sets auto-scroll to
 * always-scroll (2) only while the user is at the list's end and a video test runs, otherwise
 * disabled (0), then redraws.
 */
package com.chinamobile.ots.videotest;

import com.chinamobile.ots.videotest.data.VideoTestSettings;

class ResultRefreshRunnable implements Runnable {
    final ResultRefreshTask task;

    ResultRefreshRunnable(final ResultRefreshTask paramTask) {
        task = paramTask;
    }

    public void run() {
        task.fragment.initData();
        if ((task.fragment.isTranscriptMode_result) && (VideoTestSettings.Video.isrun)) {
            task.fragment.result_info_listView.setTranscriptMode(2);
        } else {
            task.fragment.result_info_listView.setTranscriptMode(0);
        }
        task.fragment.resultAdapter.notifyDataSetChanged();
    }
}
