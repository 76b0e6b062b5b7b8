/*
 * Expandable list that asks its OnLoadMoreListener for more data when the last item scrolls into
 * view, and registers itself as its own scroll listener. A loading flag blocks repeat requests
 * until onLoadMoreComplete is called, and passing false there stops all later requests.
 */
package com.obbelix.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 滚动到底部时触发加载更多
 */
public class LoadMoreExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    private boolean loading = false;
    private boolean hasMore = true;

    public LoadMoreExpandableListView(Context context) {
        super(context);
        // A later setOnScrollListener call on this list replaces this listener, and load-more then
        // stops.
        setOnScrollListener(this);
    }

    public LoadMoreExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * 一次加载结束；hasMore 为 false 时不再触发
     */
    public void onLoadMoreComplete(boolean hasMore) {
        this.loading = false;
        this.hasMore = hasMore;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With first visible item 15 and 5 visible out of 20, 15 + 5 >= 20, so one load starts. An
        // empty list with a total of 0 never triggers.
        if (!loading && hasMore && loadMoreListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }
}
