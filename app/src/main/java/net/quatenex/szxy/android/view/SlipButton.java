/*
 * A two-state toggle drawn from four bitmaps: one background per state and a thumb that follows
 * the finger while dragging and rests at one end otherwise. Releasing sets checked when the thumb
 * is in the left half and reports a change through OnToggleListener; setChecked does the same from
 * code.
 */
package net.quatenex.szxy.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.quatenex.szxy.android.R;

// 自定义滑动开关，继承View，实现自己的绘制函数
// onDraw()以及onMeasure()
public class SlipButton extends View {

	private Bitmap bgOnBitmap;
	private Bitmap btnOnBitmap;
	private Bitmap bgOffBitmap;
	private Bitmap btnOffBitmap;

	private Bitmap currentBtnBitmap;

	private boolean checked = false; // 表示开关状态
	private boolean touching = false;// 表示开关是处于拖动状态还是处于点击状态

	private float thumbX; // 滑块x坐标
	private int thumbTop; // 滑块y坐标

	private final Matrix drawMatrix = new Matrix();

	private final Paint paint = new Paint();
	
	private final Context context;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadBitmaps();
	}

	private void loadBitmaps() {
		bgOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slip_bg_on);
		bgOffBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.slip_bg_off);
		btnOnBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.slip_btn_on);
		btnOffBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.slip_btn_off);
		// thumbTop centres the thumb vertically. The starting thumbX is the right end, which
		// matches the unchecked state.
		thumbTop = (bgOnBitmap.getHeight() - btnOnBitmap.getHeight()) / 2;
		thumbX = bgOnBitmap.getWidth() - btnOnBitmap.getWidth();
	}

	// 测量绘制view的大小
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int mWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		int mHeightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Without an EXACTLY spec the view takes the background bitmap's size. Bitmaps are drawn
		// unscaled.
		int mFinalWidth = MeasureSpec.EXACTLY != mWidthMode ? bgOnBitmap
				.getWidth() : mWidthSize;
		int mFinalHeight = MeasureSpec.EXACTLY != mHeightMode ? bgOnBitmap
				.getHeight() : mHeightSize;

		setMeasuredDimension(mFinalWidth, mFinalHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 1,画背景图
		if (checked) {
			canvas.drawBitmap(bgOnBitmap, drawMatrix, paint);
		} else {
			canvas.drawBitmap(bgOffBitmap, drawMatrix, paint);
		}
		// 2,画滑块
		float offset = 0.0f;
		if (touching) {
			// 如果正处于拖动状态，滑块的位置就应该跟随手指的移动而改变
			if (thumbX >= bgOnBitmap.getWidth()) {
				offset = bgOnBitmap.getWidth() - btnOnBitmap.getWidth(); 
				// 处理极值情况，既手指拖动到最右侧时位图应该显示都最右端
				currentBtnBitmap = btnOffBitmap;
			} else {
				// While dragging, the thumb is centred under the finger. With a 100 px background
				// and a 40 px thumb, a finger at x 30 gives an offset of 10.
				offset = thumbX - btnOnBitmap.getWidth() / 2;
				currentBtnBitmap = btnOnBitmap;
			}
		} else {
			// 如果没有处于拖动状态，那么滑块位置就应该依赖于当前的开关状态
			if (checked) {
				offset = 5.f;
				currentBtnBitmap = btnOnBitmap;
			} else {
				offset = bgOnBitmap.getWidth() - btnOnBitmap.getWidth();
				currentBtnBitmap = btnOffBitmap;
			}
		}

		// 取极值，既当手指 稍微偏出图片一点时不会出现异样效果
		if (offset <= 0.0f) {
			// The thumb stays 5 px inside both ends. In the 100/40 example the range is 5 to 55,
			// so a finger at x 10 (offset -10) draws at 5.
			offset = 5.f;
		} else if (offset > bgOnBitmap.getWidth() - btnOnBitmap.getWidth() - 5) {
			offset = bgOnBitmap.getWidth() - btnOnBitmap.getWidth() - 5;
		}

		canvas.drawBitmap(currentBtnBitmap, offset, thumbTop, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false here means the view gets no further events from that gesture.
			if (event.getX() > bgOnBitmap.getWidth()
					|| event.getY() > bgOnBitmap.getHeight()) {
				return false;
				// 如果手点击位置不在开关上方，那么开关就不应该处于拖动状态，而应该还是处于点击状态
			}
			touching = true;
			thumbX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			thumbX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// 松手时根据滑块所在位置（是否在左半边）决定开关状态
			boolean oldChecked = checked;
			// Uses the integer half width: with a 100 px background, releasing at x 49 sets
			// checked and at x 50 clears it.
			checked = thumbX < (bgOnBitmap.getWidth() / 2);
			if (listener != null && oldChecked != checked) {
				listener.onToggle(checked);
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private OnToggleListener listener;

	public interface OnToggleListener {
		void onToggle(boolean checked);
	}

	public void setOnToggleListener(OnToggleListener listener) {
		this.listener = listener;
	}
	
	
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Setting the current value does nothing and calls no listener. A real change calls the
		// listener even though it came from code.
		if (checked == this.checked)
			return;

		this.checked = checked;
		if (this.checked) {
			thumbX = 5.f;
		} else {
			thumbX = bgOnBitmap.getWidth() - btnOnBitmap.getWidth();
		}
		
		invalidate();

		if (listener != null) {
			listener.onToggle(this.checked);
		}
	}
}
