/*
 * Receives feed broadcasts for a FeedSearchActivity. A delete broadcast closes the page when its
 * id matches feedId. Every other action is ignored unless its id matches currentFeedId. Search
 * success loads the detail from FeedCache and shows it, and upload failure swaps the live layout
 * for the re-upload layout and the bottom bar.
 */
package com.obbelix.search.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obbelix.common.data.FeedCache;
import com.obbelix.common.model.FeedDetail;
import com.obbelix.sdk.R;

/**
 * 上传 / 搜索结果广播，只处理当前页面的 feed
 */
class FeedReceiver extends BroadcastReceiver {

    private final FeedSearchActivity activity;

    FeedReceiver(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving while the page is finishing change nothing.
        if (intent == null || activity.isFinishing()) {
            return;
        }
        String action = intent.getAction();
        String fid = intent.getStringExtra("feed_id");
        if ("com.obbelix.common.broadcast.feed_delete".equals(action)) {
            // Delete is matched against feedId, while the other actions use currentFeedId.
            if (fid != null && fid.equals(activity.feedId)) {
                activity.finish();
            }
            return;
        }
        // A null id, or a broadcast for another feed, is ignored.
        if (fid == null || !fid.equals(activity.currentFeedId)) {
            return;
        }
        if ("com.obbelix.common.broadcast.feed_search_success".equals(action)) {
            FeedDetail detail = FeedCache.getInstance().getFeed(fid);
            // A missing cache entry leaves the page as it is.
            if (detail != null) {
                // feedId takes the detail's own fid, which later delete broadcasts are matched
                // against.
                activity.feedId = detail.getFid();
                activity.showFeedDetail(detail, true);
            }
        } else if ("com.obbelix.common.broadcast.feed_upload_faile".equals(action)) {
            if (activity.loadingView != null) {
                activity.loadingView.cancelPendingHide();
            }
            activity.liveLayout.setVisibility(View.GONE);
            activity.researchText.setText(R.string.feed_reset_to_upload);
            activity.researchIcon.setVisibility(View.GONE);
            activity.researchLayout.setVisibility(View.VISIBLE);
            activity.bottomLayout.setVisibility(View.VISIBLE);
        }
    }
}
