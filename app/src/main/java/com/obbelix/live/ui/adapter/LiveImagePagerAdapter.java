/*
 * Pages through the question images, one FeedTitleFragment per image. It keeps a
 * position-to-fragment map of the pages currently instantiated, so refreshItem and updateProgress
 * can reach a live fragment without rebuilding the pager. Each page's data and handler are set
 * both when getItem creates a fragment and when the state adapter hands back an existing or
 * restored one.
 */
package com.obbelix.live.ui.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.live.ui.fragment.FeedTitleFragment;
import com.obbelix.live.ui.model.LiveImage;

import java.util.List;

/**
 * 答疑题目图片分页，每页一个 FeedTitleFragment
 */
public class LiveImagePagerAdapter extends FragmentStatePagerAdapter {

    private final List<LiveImage> images;
    private final Handler handler;
    /**
     * Holds only fragments between their instantiateItem and destroyItem calls; a position with no
     * entry has its updates ignored.
     */
    private final SparseArray<FeedTitleFragment> fragments = new SparseArray<FeedTitleFragment>();

    public LiveImagePagerAdapter(FragmentManager fm, List<LiveImage> images, Handler handler) {
        super(fm);
        this.images = images;
        this.handler = handler;
    }

    @Override
    public Fragment getItem(int position) {
        FeedTitleFragment fragment = new FeedTitleFragment();
        fragment.setData(images.get(position), position);
        fragment.setHandler(handler);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The state adapter may return a fragment restored from saved state without calling
        // getItem, so setting data and handler here covers restored pages too.
        Object item = super.instantiateItem(container, position);
        if (item instanceof FeedTitleFragment) {
            FeedTitleFragment fragment = (FeedTitleFragment) item;
            fragment.setData(images.get(position), position);
            fragment.setHandler(handler);
            fragments.put(position, fragment);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the fragment is torn down, so refreshItem and updateProgress
        // do not reach a detached page.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null list counts as having no pages.
        return images == null ? 0 : images.size();
    }

    /**
     * 重新显示指定页
     */
    public void refreshItem(int index) {
        FeedTitleFragment fragment = fragments.get(index);
        // The bound check covers an images list that has shrunk since the fragment was registered.
        if (fragment != null && index < images.size()) {
            fragment.setData(images.get(index), index);
            fragment.refreshView();
        }
    }

    /**
     * 上传进度：size 为 0 时隐藏进度条
     */
    public void updateProgress(int index, int progress, int size) {
        FeedTitleFragment fragment = fragments.get(index);
        if (fragment != null) {
            // Only a size of 0 hides the bar; for example, updateProgress(2, 40, 0) hides it, and
            // any other size shows it.
            fragment.updateProgress(index, progress, size == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
