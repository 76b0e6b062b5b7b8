/*
 * Lays children side by side, one container width apart, and scrolls the container itself to show
 * one at a time. A horizontal drag scrolls it directly, kept between the first and last page. On
 * release snapToScreen starts a Scroller toward the chosen page, which computeScroll advances
 * frame by frame. currentScreen is the page last chosen and is used to realign the scroll after
 * each measure.
 */
package com.obnetec.bigappleui.viewpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动翻页的容器: each child fills the container and stands one page to the right of the one
 * before; a drag or a fling moves to the next or previous page. The offset is the horizontal
 * margin (px) left at each side of a page.
 */
public class ViewPage extends ViewGroup {

	/**
	 * Fling speed in pixels per second above which a release turns the page whatever the position.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;

	private int currentScreen = 0;
	private int offset = 0;
	private float lastMotionX;
	private boolean dragging;

	public ViewPage(Context context) {
		this(context, null);
	}

	public ViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 设置每页两侧留出的距离(px) */
	public void setOffset(int offset) {
		this.offset = offset;
		requestLayout();
	}

	/** 直接跳到某一页(无动画) */
	public void setToScreen(int whichScreen) {
		// Clamped to existing pages, e.g. with 3 children 5 becomes 2, and with none it becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, Math.max(0, getChildCount() - 1)));
		currentScreen = whichScreen;
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scrollTo(whichScreen * getWidth(), 0);
	}

	/** 动画滑到某一页 */
	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, Math.max(0, getChildCount() - 1)));
		int delta = whichScreen * getWidth() - getScrollX();
		// Duration is 2 ms per pixel, e.g. a 540 px move takes 1080 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		currentScreen = whichScreen;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Each child is narrower than the container by the offset on both sides, never below 0.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * offset), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec)));
		}
		// Realigns to the current page after a size change, since pages are one width apart.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// A GONE child takes no slot, so the children after it move up a page.
				child.layout(childLeft + offset, 0, childLeft + offset + child.getMeasuredWidth(), child.getMeasuredHeight());
				childLeft += width;
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch during a running snap is taken at once, so the scroll can be stopped and
			// dragged.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel is checked; lastMotionX is reset when the drag starts, so the
			// first scroll does not include the slop distance.
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and scrolls toward later pages; the
			// result stays between 0 and the last page's start.
			int deltaX = (int) (lastMotionX - x);
			lastMotionX = x;
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			int target = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, so it goes back a page if there is
			// one.
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				int width = getWidth();
				// Otherwise snaps to the nearest page, e.g. scrollX 700 and width 480 gives (700 +
				// 240) / 480 = 1.
				snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : 0);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}
}
