/*
 * Vertical container with a header view above a content view, where vertical drags resize the
 * header between zero and headerHeight. While the check listener reports content,
 * onInterceptTouchEvent takes an upward drag when any header shows, and a downward drag when the
 * header is not full and the content is at its top. onTouchEvent then adds each move's distance to
 * the header height. visibleHeight is the header's current height, and applyVisibleHeight writes
 * it to the header's layout params.
 */
package com.obbelix.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 搜题详情容器：题目图片（backContent）在上，答案（content）在下。
 * 有答案时上滑收起图片，答案在顶部时下拉展开图片。
 */
public class WrapFeedSearchView extends LinearLayout {

    public interface CheckListener {
        boolean isContentAtTop();

        boolean hasContent();
    }

    private View content;
    private View backContent;
    private int headerHeight;
    private int visibleHeight;
    private CheckListener checkListener;
    private final int touchSlop;
    private float lastY;
    private boolean dragging;

    public WrapFeedSearchView(Context context) {
        this(context, null);
    }

    public WrapFeedSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        // Zero height with weight 1 makes the content fill whatever height the header leaves.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setBackContent(View view) {
        if (backContent != null) {
            removeView(backContent);
        }
        backContent = view;
        // Index 0 keeps the header above the content whatever order the setters run in; its height
        // starts at visibleHeight, which is 0 until setHeaderHeight runs.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, visibleHeight));
    }

    public void setChecklister(CheckListener listener) {
        checkListener = listener;
    }

    /**
     * 设置题目图片区域高度，show 为 true 时完全展开
     */
    public void setHeaderHeight(int height, boolean show) {
        headerHeight = height;
        // With show false the current height is kept but capped at the new maximum: a visible 300
        // with a new height of 200 gives 200, and a visible 100 stays 100.
        applyVisibleHeight(show ? height : Math.min(visibleHeight, height));
    }

    private void applyVisibleHeight(int height) {
        visibleHeight = height;
        if (backContent != null) {
            backContent.getLayoutParams().height = height;
            backContent.requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Each gesture starts undecided, and lastY is the point the slop is measured from.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (checkListener != null && checkListener.hasContent()) {
                    // The content-at-top check on downward drags leaves normal content scrolling
                    // to the content until it cannot scroll up any further.
                    if (dy < -touchSlop && visibleHeight > 0) {
                        dragging = true;
                    } else if (dy > touchSlop && visibleHeight < headerHeight
                            && checkListener.isContentAtTop()) {
                        dragging = true;
                    }
                    if (dragging) {
                        // Moving lastY to the point where the drag was taken makes onTouchEvent
                        // measure from there, so the slop distance is not applied as a jump.
                        lastY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // A downward move adds height: 150 plus a 30-pixel move gives 180, then the result
                // is clamped to 0..headerHeight.
                int height = (int) (visibleHeight + dy);
                if (height < 0) {
                    height = 0;
                } else if (height > headerHeight) {
                    height = headerHeight;
                }
                applyVisibleHeight(height);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                // Other actions are claimed while dragging and passed to LinearLayout otherwise.
                return dragging || super.onTouchEvent(ev);
        }
    }
}
