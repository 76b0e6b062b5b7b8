/*
 * Shows a fixed list of ready-made Views as ViewPager pages. instantiateItem adds the view at the
 * given position to the container and returns that same view as the page key. destroyItem removes
 * it again, and no page is ever rebuilt.
 */
package net.quatenex.szxy.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 页面列表适配器：每个页面是一个现成的View
 */
public class ListPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<View> views;

    public ListPagerAdapter(Context context, List<View> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so the match is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is looked up by position again rather than taken from object; both refer to the
        // same view.
        container.removeView(views.get(position));
    }
}
