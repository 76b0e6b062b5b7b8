/*
 * Draws a grey ring with a white arc clockwise from 12 o'clock for progress percent, and the
 * number centred inside. Drawing uses the square of side min(width, height) at the top-left
 * corner; setProgress stores the value and redraws.
 */
package net.quatenex.szxy.android.view.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条，中间显示百分比数字
 */
public class NumberCircleProgressBar extends View {

    private int progress = 0;

    private final RectF rect = new RectF();
    private final Paint paint = new Paint();

    public NumberCircleProgressBar(Context context) {
        super(context);
    }

    public NumberCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int diameter = Math.min(getWidth(), getHeight());
        paint.setAntiAlias(true);
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        // The 3 px inset is half the 6 px stroke, so the ring is not clipped at the edges.
        rect.set(3, 3, diameter - 3, diameter - 3);
        paint.setColor(Color.GRAY);
        canvas.drawArc(rect, -90, 360, false, paint);
        paint.setColor(Color.WHITE);
        // The sweep is progress times 3.6 degrees. For example, 25 gives 90 degrees, a quarter
        // ring.
        canvas.drawArc(rect, -90, 360 * (progress / 100f), false, paint);

        String text = progress + "%";
        paint.setStyle(Paint.Style.FILL);
        // The style is switched to FILL and the stroke to 0 before drawing the text, because the
        // arcs left the paint set to a 6 px stroke.
        paint.setStrokeWidth(0);
        paint.setTextSize(diameter / 4f);
        // The x value centres the text horizontally. With a diameter of 200 the text size is 50,
        // so the baseline lands at 125, near the middle.
        canvas.drawText(text, (diameter - paint.measureText(text)) / 2f, (diameter + paint.getTextSize()) / 2f, paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

}
