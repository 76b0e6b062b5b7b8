/*
 * Centres a TextView's text together with its left or right compound drawable as one block. Before
 * the normal drawing, onDraw measures the text, the drawable padding and the drawable's intrinsic
 * width, pins gravity to that side, and shifts the canvas by half of the leftover width.
 * setLeftDrawable sets only a left drawable at its intrinsic size and clears the other three.
 */
package com.obbelix.live.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 支持Drawable在文字左边或右边时，自动居中显示的控件
 */
public class DrawableCenterTextView extends TextView {
    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            Drawable drawableRight = drawables[2];
            // If only top or bottom drawables are set, the canvas is not moved.
            if (drawableLeft != null || drawableRight != null) {
                float text_Width = getPaint().measureText(getText().toString());
                int drawable_Padding = getCompoundDrawablePadding();
                int drawable_Width = 0;
                float startPadding = 0;
                // When both sides are set, the left drawable wins and the right one plays no part
                // in the offset.
                if (drawableLeft != null) {
                    drawable_Width = drawableLeft.getIntrinsicWidth();
                    float bodyWidth = text_Width + drawable_Padding + drawable_Width;
                    // Example: width 300, text 100, padding 10 and drawable 40 give a body of 150,
                    // so the block shifts 75 to the right from the left edge.
                    startPadding = (getWidth() - bodyWidth) / 2;
                    // Gravity is pinned to the left so the shift starts from a known edge; ORing
                    // keeps the vertical gravity bits that were already set.
                    setGravity(getGravity()| Gravity.LEFT);
                } else if (drawableRight != null) {
                    drawable_Width = drawableRight.getIntrinsicWidth();
                    float bodyWidth = text_Width + drawable_Padding + drawable_Width;
                    // The shift is negative because right gravity puts the block against the right
                    // edge, so it moves left by the same half gap.
                    startPadding = -(getWidth() - bodyWidth) / 2;
                    setGravity(getGravity()| Gravity.RIGHT);
                }
                canvas.translate(startPadding, 0);
            }
        }
        super.onDraw(canvas);
    }

    public void setLeftDrawable(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
