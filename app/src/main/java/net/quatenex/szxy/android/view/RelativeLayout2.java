/*
 * Reports the soft keyboard opening or closing by watching this layout's height change at a
 * constant width.
 */
package net.quatenex.szxy.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能监听软键盘显示/隐藏的RelativeLayout（根据高度变化判断）
 */
public class RelativeLayout2 extends RelativeLayout {

	private OnKeyBoardStateChangListener onKeyBoardStateChangListener;

	public RelativeLayout2(Context context) {
		super(context);
	}

	public RelativeLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayout2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Nothing is reported without a listener, on the first layout (old height 0), or when the
		// width changed, as on rotation.
		if (onKeyBoardStateChangListener == null || oldh == 0 || oldw != w) {
			return;
		}
		// 高度明显变小表示键盘弹出，变大表示键盘收起
		if (oldh - h > oldh / 4) {
			onKeyBoardStateChangListener.onKeyBoardStateChanged(true);
		} else if (h - oldh > h / 4) {
			// For example, a drop from 1200 to 700 is a loss of 500, which is more than 300, so it
			// reports shown. Going back from 700 to 1200 is a gain of 500, which is more than
			// 1200/4, so it reports hidden. Changes of a quarter or less report nothing.
			onKeyBoardStateChangListener.onKeyBoardStateChanged(false);
		}
	}

	public void setOnKeyBoardStateChangListener(OnKeyBoardStateChangListener onKeyBoardStateChangListener) {
		this.onKeyBoardStateChangListener = onKeyBoardStateChangListener;
	}

	public interface OnKeyBoardStateChangListener {
		void onKeyBoardStateChanged(boolean shown);
	}
}
