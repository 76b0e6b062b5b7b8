/*
 * Horizontally scrolling title row for a ViewPager. setViewPager stores the pager and optional tab
 * layout params and can add a page-change listener. notifyDataSetChanged then builds one TextView
 * per adapter page and highlights the current page. updateSelection gives the chosen tab the
 * selected colour and the others grey, and scrolls that tab to the centre. Text size, selected
 * colour and justShow only affect tabs built afterwards, so set them before setViewPager or call
 * notifyDataSetChanged again.
 */
package com.obbelix.common.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标题栏：每页一个标题，选中页高亮
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds one TextView per page, in page order; updateSelection depends on each child's index
     * matching its page position.
     */
    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private int textSize = 14;
    private int selectedColor = Color.BLACK;
    private int normalColor = Color.GRAY;
    private boolean justShow = false;
    private LinearLayout.LayoutParams tabLayoutParams;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView takes a single child, so every tab goes into this container.
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTextSize(int sp) {
        this.textSize = sp;
    }

    /**
     * true 时标题只显示，不响应点击
     */
    public void setJustShow(boolean justShow) {
        this.justShow = justShow;
    }

    public void setTabIndiTextColor(int color) {
        this.selectedColor = color;
    }

    public void setViewPager(ViewPager pager, boolean listenPageChange, LinearLayout.LayoutParams params) {
        this.pager = pager;
        this.tabLayoutParams = params;
        // With false, page swipes do not move the highlight, and the caller must call
        // updateSelection.
        if (listenPageChange) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateSelection(position);
                }
            });
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Old tabs are cleared first, so a missing pager or adapter leaves the strip empty.
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // textSize is read here, at build time.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // Padding is in raw pixels.
            tab.setPadding(20, 0, 20, 0);
            if (!justShow) {
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(position);
                    }
                });
            }
            // Each tab gets its own copy of the supplied params, so a later change to one tab's
            // params leaves the other tabs unchanged.
            LinearLayout.LayoutParams lp = tabLayoutParams != null ? new LinearLayout.LayoutParams(tabLayoutParams)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, lp);
        }
        updateSelection(pager.getCurrentItem());
    }

    /**
     * 选中页高亮并滚动到可见
     */
    public void updateSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == position ? selectedColor : normalColor);
        }
        // getChildAt returns null for an index outside the tabs, so no scroll happens then.
        View child = tabsContainer.getChildAt(position);
        if (child != null) {
            // Centres the tab: in a 1080-pixel strip, a 200-pixel tab at left 900 gives a target
            // of 900 - (1080 - 200) / 2 = 460. smoothScrollTo clamps targets outside the scroll
            // range, such as negative ones for the first tabs.
            smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
        }
    }
}
