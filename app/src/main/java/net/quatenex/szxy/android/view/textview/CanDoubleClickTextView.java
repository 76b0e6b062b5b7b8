/*
 * Detects double taps by timing successive touch-down events against a configurable window and
 * reports them to an optional listener, without consuming any event.
 */
package net.quatenex.szxy.android.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 *         双击的textview
 *
 */

public class CanDoubleClickTextView extends TextView {

	// 双击回调对象
	private OnDoubleClickListener listener;
	// 有效时间; 也就是指定时间内，如果点击两下，就认作双击了
	private int doubleClickInterval = 1000;
	// 两次点击时间的临时记录
	private long lastClickTime;

	public CanDoubleClickTextView(Context context) {
		super(context);
	}

	public CanDoubleClickTextView(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	
	public CanDoubleClickTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// With the 1000 ms default, a press at 5000 stores 5000, and a press at 5600 gives 600
			// < 1000. That second press fires the listener and resets the record to 0, so a third
			// press starts a new pair.
			long currentClickTime = System.currentTimeMillis();
			if((System.currentTimeMillis() - lastClickTime) < doubleClickInterval){
				if (listener != null) {
					listener.onDoubleClick(this);
				}
				lastClickTime = 0;
			}else{
				lastClickTime = currentClickTime;
			}
			break;
		}
		// Every event still reaches TextView, so ordinary click and selection handling keep
		// working.
		return super.onTouchEvent(event);
	}

	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 双击回调接口，onDoubleClick(View v)
	 */
	public interface OnDoubleClickListener {
		void onDoubleClick(View v);
	}

	/**
	 * 设置指定的有效时间
	 */
	public void setDoubleClickInterval(int interval) {
		// Value in milliseconds, compared against the gap between presses on the next touch-down.
		this.doubleClickInterval = interval;
	}
}
