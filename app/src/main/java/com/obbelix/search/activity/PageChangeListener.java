/*
 * Runs on each page change: it keeps the tab strip's highlight in step with the newly selected
 * answer page, then scrolls that page's fragment back to its top.
 */
package com.obbelix.search.activity;

import android.support.v4.view.ViewPager;

import com.obbelix.common.views.PagerSlidingTabStrip;

/**
 * 切换答案：同步标题高亮，新页面回到顶部
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final FeedSearchActivity activity;
    private final PagerSlidingTabStrip tabStrip;

    PageChangeListener(FeedSearchActivity activity, PagerSlidingTabStrip tabStrip) {
        this.activity = activity;
        this.tabStrip = tabStrip;
    }

    @Override
    public void onPageSelected(int position) {
        if (tabStrip != null) {
            tabStrip.updateSelection(position);
        }
        if (activity.pagerAdapter != null) {
            // getFragment returns null when no fragment is held for that position, and the scroll
            // is then skipped.
            FeedSearchFragment fragment = activity.pagerAdapter.getFragment(position);
            if (fragment != null) {
                fragment.scrollToTop();
            }
        }
    }
}
