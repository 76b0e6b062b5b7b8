/*
 * Draws a ring whose arc, starting at the top, shows progress as a fraction of maxProgress in
 * half-transparent white. The setters store the value and request a redraw: setProgress calls
 * invalidate on the UI thread, and setProgressNotInUiThread calls postInvalidate from other
 * threads. onDraw fits the ring into the top-left square of the view's smaller side.
 */
package com.obbelix.live.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private int maxProgress = 100;
    private int progress = 0;

    RectF rect = new RectF();
    Paint paint = new Paint();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int myHeight = getHeight();
        int myWidth = getWidth();

        if (myWidth != myHeight) {

            // A non-square view uses its smaller side, so a 200x120 view draws inside a 120x120
            // square anchored at the top-left corner.
            int diameter = Math.min(myWidth, myHeight);
            myWidth = diameter;
            myHeight = diameter;
        }

        paint.setAntiAlias(true);

        paint.setColor(Color.TRANSPARENT);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);

        // The oval is inset by half the 10-pixel stroke so the stroke stays inside the square; a
        // 120 square gives an oval spanning 5 to 115.
        int regionDiff = 5;
        rect.left = regionDiff;
        rect.top = regionDiff;
        rect.right = myWidth - regionDiff;
        rect.bottom = myHeight - regionDiff;
        canvas.drawArc(rect, -90, 360, false, paint);
        paint.setColor(Color.argb(128, 255, 255, 255));
        // The sweep is 360 times the fraction, so progress 25 of 100 sweeps 90 degrees; the float
        // cast keeps integer division from rounding the fraction down to 0.
        canvas.drawArc(rect, -90, 360 * ((float) progress / maxProgress), false, paint);  //-90是从12点钟方向开始
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int value) {
        maxProgress = value;
    }

    public void setProgress(int value) {
        progress = value;
        invalidate();
    }


    public void setProgressNotInUiThread(int value) {
        progress = value;
        this.postInvalidate();
    }

}
