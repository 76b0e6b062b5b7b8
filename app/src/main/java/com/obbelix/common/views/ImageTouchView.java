/*
 * Full-screen image viewer driven by one matrix. Each new drawable and each size change resets the
 * matrix so the whole image fits centred in the view. Pinch gestures then scale around the
 * fingers, between one and four times that fitted size, drags move the image, and a confirmed
 * single tap hides the view. The scale field tracks zoom relative to the fitted state and
 * fitCenter resets it to 1. Every touch event goes to both gesture detectors.
 */
package com.obbelix.common.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 全屏查看图片：双指缩放、拖动，单击隐藏
 */
public class ImageTouchView extends ImageView {

    /**
     * The only matrix that gestures post onto; fitCenter resets it.
     */
    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Zoom relative to the fitted image; onScale keeps it between 1 and 4.
     */
    private float scale = 1f;

    public ImageTouchView(Context context) {
        this(context, null);
    }

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with the image matrix set below, which other
        // scale types would replace.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float target = scale * factor;
                        // A step that would leave the range is skipped, not clamped: at scale 3.8
                        // a factor of 1.1 gives 4.18, so nothing changes. Returning true tells the
                        // detector the step is handled, so it is dropped rather than added into
                        // the next factor.
                        if (target < 1f || target > 4f) {
                            return true;
                        }
                        scale = target;
                        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        setImageMatrix(matrix);
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Hides the view itself; onSingleTapConfirmed fires only after the detector has
                // ruled out a double tap.
                setVisibility(GONE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so
                // negating them moves the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    /**
     * 图片按宽高比适配视图并居中
     */
    private void fitCenter() {
        Drawable d = getDrawable();
        // matrix is checked because ImageView's constructor can call setImageDrawable, when a
        // source is set in XML, before this subclass's field initialisers run. A zero size means
        // the view has not been laid out yet.
        if (d == null || matrix == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio fits the whole image: a 2000x1000 image in a 1080x1920 view gives
        // min(0.54, 1.92) = 0.54, drawn at 1080x540 and shifted down by (1920 - 540) / 2 = 690.
        float s = Math.min((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(s, s);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2,
                (getHeight() - d.getIntrinsicHeight() * s) / 2);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always returns true so the view keeps receiving the rest of each gesture.
        return true;
    }
}
