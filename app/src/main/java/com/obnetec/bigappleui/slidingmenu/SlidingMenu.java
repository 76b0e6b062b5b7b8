/*
 * Slides the second child sideways over the first to uncover it, driven by touch.
 * onInterceptTouchEvent decides when a gesture becomes a drag. onTouchEvent then moves the content
 * by translationX within 0 and the menu width, and on release either opens it fully or closes it.
 * menuShowing records the last settled choice. With fewer than two children getContent is null and
 * touches pass through untouched.
 */
package com.obnetec.bigappleui.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: the first child is the menu, the second the content laid over it. Dragging the content
 * to the right uncovers the menu (kept open when dragged past half its width); showContent covers
 * it again.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * Length in milliseconds of the open and close animations.
	 */
	private static final int ANIMATION_DURATION = 250;

	private final int touchSlop;
	private boolean menuShowing = false;
	private boolean dragging = false;
	private float downX;
	private float downY;
	/**
	 * Content translation when the drag began; each move adds the finger's travel since downX to
	 * it.
	 */
	private float startTranslation;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Null unless there are at least two children, so a lone child is never treated as the menu.
	 */
	private View getMenu() {
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	private View getContent() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getMenuWidth() {
		View menu = getMenu();
		return menu == null ? 0 : menu.getWidth();
	}

	/** 菜单是否显示中 */
	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** 收起菜单，显示内容 */
	public void showContent(boolean animate) {
		moveContentTo(0, animate);
		menuShowing = false;
	}

	/**
	 * Cancelling first stops an earlier animation from carrying on toward its old target after
	 * this call sets a new one.
	 */
	private void moveContentTo(float x, boolean animate) {
		View content = getContent();
		if (content == null) {
			return;
		}
		content.animate().cancel();
		if (animate) {
			content.animate().translationX(x).setDuration(ANIMATION_DURATION).start();
		} else {
			content.setTranslationX(x);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getContent() == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// A tap on the uncovered content closes the menu.
			if (menuShowing && ev.getX() >= getContent().getTranslationX()) {
				dragging = true;
				startTranslation = getContent().getTranslationX();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// A drag starts only once the finger has passed the touch slop and moved more sideways
			// than up or down, so mainly vertical moves stay with the children.
			if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				dragging = true;
				startTranslation = getContent().getTranslationX();
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View content = getContent();
		if (content == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			startTranslation = content.getTranslationX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Example with a 300 px menu: closed content dragged 200 px right lands at 200,
			// dragged 400 px is clamped to 300, and dragging left never goes below 0.
			float x = startTranslation + event.getX() - downX;
			content.setTranslationX(Math.max(0, Math.min(getMenuWidth(), x)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean moved = Math.abs(event.getX() - downX) > touchSlop;
			// Opens only for a real drag that ends past half the menu width (150 of 300 px); a
			// tap, which moves less than the slop, always closes.
			if (moved && content.getTranslationX() > getMenuWidth() / 2) {
				moveContentTo(getMenuWidth(), true);
				menuShowing = true;
			} else {
				showContent(true);
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
