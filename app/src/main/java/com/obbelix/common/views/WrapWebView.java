/*
 * Vertical container with the content on top and a footer below it, kept out of view by a negative
 * bottom padding equal to the footer height. When the check listener says the content is scrolled
 * to the bottom, an upward drag past the touch slop is intercepted. This view then scrolls its own
 * contents up by the drag distance, at most bottomHeight, to reveal the footer. Lifting or
 * cancelling scrolls back to 0.
 */
package com.obbelix.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 答案页容器：内容在上，底部附加视图（footer）在内容滚到底后上拉露出，松手收回
 */
public class WrapWebView extends LinearLayout {

    public interface CheckListener {
        boolean isScrolledToBottom();
    }

    private View content;
    private View backContent;
    private int bottomHeight;
    private CheckListener checkListener;
    private final int touchSlop;
    private float lastY;
    private boolean dragging;

    public WrapWebView(Context context) {
        this(context, null);
    }

    public WrapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        // Index 0 keeps the content above the footer; zero height with weight 1 gives it the
        // remaining space.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setBackContent(View view) {
        if (backContent != null) {
            removeView(backContent);
        }
        backContent = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight));
        // footer 放在可见区域之外
        setPadding(0, 0, 0, -bottomHeight);
    }

    public void setBottomHeight(int height) {
        bottomHeight = height;
        // Before a footer exists only the value is stored, and setBackContent applies it later.
        if (backContent != null) {
            backContent.getLayoutParams().height = height;
            // The padding changes with the height so the footer stays just out of view.
            setPadding(0, 0, 0, -bottomHeight);
            requestLayout();
        }
    }

    public void setChecklister(CheckListener listener) {
        checkListener = listener;
    }

    public boolean isAtTop() {
        // True when the footer is fully hidden.
        return getScrollY() == 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // Only an upward move past the slop counts, and only with a footer present and the
                // content at its bottom.
                if (backContent != null && dy < -touchSlop && checkListener != null
                        && checkListener.isScrolledToBottom()) {
                    dragging = true;
                    lastY = ev.getY();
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
                // Moving the finger up gives a negative dy and a larger scroll: scrollY 40 with dy
                // -25 gives 65, clamped to 0..bottomHeight.
                int y = (int) (getScrollY() - dy);
                if (y < 0) {
                    y = 0;
                } else if (y > bottomHeight) {
                    y = bottomHeight;
                }
                scrollTo(0, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The footer always snaps back out of view on release and is not held open.
                scrollTo(0, 0);
                return true;
            default:
                return dragging || super.onTouchEvent(ev);
        }
    }
}
