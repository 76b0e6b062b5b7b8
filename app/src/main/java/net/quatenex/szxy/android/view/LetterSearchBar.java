/*
 * Draws a vertical strip of "#" and A–Z in equal bands and maps touches to them. The choose field
 * links the two halves: onTouchEvent sets it and calls invalidate, and onDraw colours that entry
 * blue. Lifting or cancelling the touch clears the highlight and notifies the dismiss listener.
 */
package net.quatenex.szxy.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条，按下/滑动时回调当前字母，抬起时通知隐藏字母提示
 */
public class LetterSearchBar extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint paint = new Paint();
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;
	private OnLetterChangeListener onLetterChange;
	private OnDismissListener dismissLetterShow;

	public LetterSearchBar(Context context) {
		super(context);
	}

	public LetterSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterSearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits 0.2 of a band above each band's bottom. At height 540 each band is
			// 20 px, so "#" has its baseline at y 16.
			float y = singleHeight * (i + 1) - singleHeight * 0.2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch y is scaled to a band. For example, y 100 on a 540 px bar gives 100/540*27 =
		// 5.0, so index 5 is "E".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (dismissLetterShow != null) {
				dismissLetterShow.onDismiss();
			}
			break;
		default:
			// The listener fires only when the band changes, so sliding inside one letter reports
			// it once. Indexes off the bottom are dropped.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onLetterChange != null) {
					onLetterChange.onLetterChange(LETTERS[index]);
				}
			}
			break;
		}
		invalidate();
		// Returning true keeps move and up events coming to this view.
		return true;
	}

	public void setOnLetterChange(OnLetterChangeListener onLetterChange) {
		this.onLetterChange = onLetterChange;
	}

	public void setDismissLetterShow(OnDismissListener dismissLetterShow) {
		this.dismissLetterShow = dismissLetterShow;
	}

	public interface OnLetterChangeListener {
		void onLetterChange(String letter);
	}

	/**
	 * This adds no members, so any implementation can be passed to setOnLetterChange.
	 */
	public interface OnLetterChange extends OnLetterChangeListener {
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	public interface DismissLetterListener extends OnDismissListener {
	}
}
