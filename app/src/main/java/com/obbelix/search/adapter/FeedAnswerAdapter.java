/*
 * Pages a list of answers and creates one FeedSearchFragment per position, filled with the
 * question HTML, the answer, and the shared extra info and book title. Alongside the pager's own
 * bookkeeping it keeps a position-to-fragment map of live pages and the current primary page. This
 * lets callers reach a page's fragment, for example to scroll it to the top, without going through
 * the FragmentManager.
 */
package com.obbelix.search.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.obbelix.common.model.FeedAnswer;
import com.obbelix.search.activity.FeedSearchFragment;

import java.util.List;

/**
 * 搜题答案分页，每个答案一个 FeedSearchFragment
 */
public class FeedAnswerAdapter extends FragmentStatePagerAdapter {

    private final List<FeedAnswer> answers;
    private final String questionHtml;
    private final String extraInfo;
    private final String bookTitle;
    /**
     * Holds only fragments between instantiateItem and destroyItem; any other position maps to
     * null.
     */
    private final SparseArray<FeedSearchFragment> fragments = new SparseArray<FeedSearchFragment>();
    /**
     * The last object the pager marked as primary; null until the first setPrimaryItem call.
     */
    private FeedSearchFragment currentFragment;

    public FeedAnswerAdapter(FragmentManager fm, List<FeedAnswer> answers, String questionHtml,
                             String extraInfo, String bookTitle) {
        super(fm);
        this.answers = answers;
        this.questionHtml = questionHtml;
        this.extraInfo = extraInfo;
        this.bookTitle = bookTitle;
    }

    @Override
    public Fragment getItem(int position) {
        // getCount reports 0 for a null list, so the pager never asks for an item then.
        FeedAnswer answer = answers.get(position);
        FeedSearchFragment fragment = new FeedSearchFragment();
        // 答案自带题干时用答案的题干，否则用Feed的题目
        String question = answer.getStemHtml() != null ? answer.getStemHtml() : questionHtml;
        fragment.setQuestion(question, answer.getAnswer(), extraInfo, bookTitle);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment restored from saved state without calling getItem. The map
        // is therefore filled here, not in getItem.
        Object item = super.instantiateItem(container, position);
        if (item instanceof FeedSearchFragment) {
            fragments.put(position, (FeedSearchFragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof FeedSearchFragment) {
            currentFragment = (FeedSearchFragment) object;
        }
    }

    @Override
    public int getCount() {
        return answers == null ? 0 : answers.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "答案" + (position + 1);
    }

    public FeedSearchFragment getCurrentFragment() {
        return currentFragment;
    }

    public FeedSearchFragment getFragment(int position) {
        return fragments.get(position);
    }
}
