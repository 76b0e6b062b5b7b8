/*
 * Makes an ImageView zoomable and pannable by drawing it through a matrix built from two parts.
 * baseMatrix fits the drawable, centred, in the view, and suppMatrix holds the user's zoom and pan
 * on top of it. Touches go through onTouch to a ScaleDragDetector, which calls back onDrag,
 * onScale and onFling, and to a platform GestureDetector for taps, double taps and long presses.
 * After changes to suppMatrix, checkMatrixBounds pulls the image back over the view before the
 * combined matrix is handed to the ImageView. A new image or a change of view bounds refits
 * baseMatrix and clears suppMatrix, so any zoom is lost.
 */
package com.obnetec.bigappleui.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import net.quatenex.szxy.android.view.photo.gestures.OnGestureListener;

/**
 * Gives an ImageView pinch zoom, drag, fling and double-tap zoom. The image is first fitted in
 * the view (centred), then a second matrix holds the user's zoom and pan. A single tap on the
 * image reports where on it (0..1 of its width and height) to the OnPhotoTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener, View.OnLayoutChangeListener {

    private static final String LOG_TAG = "PhotoViewAttacher";

    /**
     * Zoom levels are relative to the fitted image: 1.0 is the image exactly fitted and 3.0 is
     * three times that.
     */
    public static final float DEFAULT_MAX_SCALE = 3.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MIN_SCALE = 1.0f;

    private final ImageView imageView;
    private final ScaleDragDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;

    /**
     * drawMatrix is rebuilt from the other two by getDrawMatrix on each use, and displayRect and
     * matrixValues are reused buffers, so a RectF returned by getDisplayRect is overwritten by the
     * next call.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private OnPhotoTapListener photoTapListener;
    private View.OnLongClickListener longClickListener;
    private FlingRunnable currentFlingRunnable;

    /** 图片被点击的监听 */
    public interface OnPhotoTapListener {
        /**
         * @param view the ImageView
         * @param x    where the tap was, from the left of the image, 0..1 of its width
         * @param y    where the tap was, from the top of the image, 0..1 of its height
         */
        void onPhotoTap(View view, float x, float y);
    }

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDragDetector = new ScaleDragDetector(imageView.getContext());
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(imageView.getContext(), new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    RectF rect = getDisplayRect();
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        // Fraction across the shown image, e.g. rect left 100 and width 400 with a
                        // tap at x 300 gives (300 - 100) / 400 = 0.5; taps outside the image are
                        // not reported.
                        float xResult = (e.getX() - rect.left) / rect.width();
                        float yResult = (e.getY() - rect.top) / rect.height();
                        photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, xResult, yResult);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap steps through the three levels: below 1.75 goes to 1.75, below 3 goes
                // to 3, and anything else returns to 1, each zoomed around the tap point.
                float scale = getScale();
                if (scale < DEFAULT_MID_SCALE) {
                    setScale(DEFAULT_MID_SCALE, e.getX(), e.getY());
                } else if (scale < DEFAULT_MAX_SCALE) {
                    setScale(DEFAULT_MAX_SCALE, e.getX(), e.getY());
                } else {
                    setScale(DEFAULT_MIN_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        // If the view has no size yet, the fit is skipped here and done again by onLayoutChange
        // once its bounds change.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /** The image's current bounds in the view, or null when there is no image. */
    private RectF getDisplayRect() {
        // Runs the bounds correction on suppMatrix first, so the rect returned is where the image
        // sits after that correction.
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        // Length of the matrix's x column; with no rotation or skew this is just the x scale, e.g.
        // 1.75.
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    private void setScale(float scale, float focalX, float focalY) {
        float current = getScale();
        // Scales by the ratio to the wanted level around the focal point, e.g. going from 1.75 to
        // 3 multiplies by about 1.714.
        suppMatrix.postScale(scale / current, scale / current, focalX, focalY);
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the user's zoom and pan after the fit, in view coordinates, which is
        // why drag deltas and focal points can go into suppMatrix directly.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // While two fingers are pinching, drags are ignored, so only the pinch moves the image.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // While the image is not zoomed, let the parent (a ViewPager) take the horizontal drag.
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(getScale() > DEFAULT_MIN_SCALE);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        LogManager.getLogger().d(LOG_TAG, "onFling. sX: " + startX + " sY: " + startY + " Vx: " + velocityX + " Vy: " + velocityY);
        // Any running fling is stopped first so two runnables never move the matrix at once.
        cancelFling();
        currentFlingRunnable = new FlingRunnable();
        currentFlingRunnable.fling(imageView.getWidth(), imageView.getHeight(), (int) velocityX, (int) velocityY);
        imageView.post(currentFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Zooming in is allowed only below 3 and zooming out only above 0.75, e.g. at 3.2 a factor
        // of 1.1 is ignored while 0.9 applies; one step can still pass the limit, since 2.9 times
        // 1.1 gives 3.19.
        if ((scale < DEFAULT_MAX_SCALE || scaleFactor < 1f) && (scale > DEFAULT_MIN_SCALE * 0.75f || scaleFactor > 1f)) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable the touch is not consumed, so the view handles it as usual.
        if (imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (parent != null) {
                // Keeps the parent from taking the gesture from the start; onDrag later releases
                // it when the image is not zoomed.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // Touching down stops a fling in progress, so the finger catches the moving image.
            cancelFling();
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Zoomed out below the minimum: spring back to it.
            if (getScale() < DEFAULT_MIN_SCALE) {
                RectF rect = getDisplayRect();
                if (rect != null) {
                    setScale(DEFAULT_MIN_SCALE, rect.centerX(), rect.centerY());
                }
            }
            break;
        default:
            break;
        }
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this listener.
        scaleDragDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real change of bounds refits, which also resets the zoom; a relayout at the same
        // place keeps it.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix(imageView.getDrawable());
        }
    }

    /** Call when the image changes: fits it again and resets the zoom. */
    public void update() {
        updateBaseMatrix(imageView.getDrawable());
    }

    private void updateBaseMatrix(Drawable d) {
        // Both matrices are cleared first, so without a drawable or a usable size the image is
        // drawn untransformed.
        suppMatrix.reset();
        baseMatrix.reset();
        if (d == null) {
            imageView.setImageMatrix(getDrawMatrix());
            return;
        }
        final float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        final float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();
        // Drawables with no intrinsic size report non-positive values, and then the fit is
        // skipped.
        if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
            RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER scales uniformly to fit and centres the result, e.g. a 1000x500 image in a
            // 400x400 area becomes 400x200 with 100 px above and below.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    private void checkAndDisplayMatrix() {
        // Nothing is pushed to the view when there is no drawable.
        if (checkMatrixBounds()) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    /** Keeps the image over the view: centred when smaller than it, edge to edge when larger. */
    private boolean checkMatrixBounds() {
        // Worked example for a view 800 px tall: a 600 px image with top 50 moves by (800 - 600) /
        // 2 - 50 = 50 to sit centred; a 1200 px image with top 30 moves up 30, and one with bottom
        // 700 moves down 100, so no gap shows.
        final RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        final float height = rect.height(), width = rect.width();
        float deltaX = 0, deltaY = 0;
        final int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        final int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        // The correction goes into suppMatrix, so callers must rebuild the draw matrix afterwards
        // for it to show.
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void cancelFling() {
        if (currentFlingRunnable != null) {
            currentFlingRunnable.cancelFling();
            currentFlingRunnable = null;
        }
    }

    /**
     * Scrolls the image with an OverScroller whose position is how far the image's left and top
     * edges lie before the view's, taken from the current display rect.
     */
    private class FlingRunnable implements Runnable {

        private final OverScroller scroller = new OverScroller(imageView.getContext());
        private int currentX, currentY;

        void cancelFling() {
            scroller.forceFinished(true);
        }

        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            final RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // E.g. an image 1200 px wide with left -300 in a 400 px view gives startX 300 and a
            // range of 0 to 800; an image no wider than the view gets a range of just its start,
            // so it does not move on that axis.
            final int startX = Math.round(-rect.left);
            final int minX, maxX, minY, maxY;
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                minX = maxX = startX;
            }
            final int startY = Math.round(-rect.top);
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            currentX = startX;
            currentY = startY;
            // The scroller is started unless both start values equal their maxima; when not
            // started it stays finished and run does nothing.
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            // isFinished turns true after cancelFling's forceFinished, which ends the loop on the
            // next frame.
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                final int newX = scroller.getCurrX();
                final int newY = scroller.getCurrY();
                // The image moves opposite to the scroller's step: as the offset grows, the image
                // shifts left or up.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                imageView.setImageMatrix(getDrawMatrix());
                currentX = newX;
                currentY = newY;
                // Reposts itself for the next animation frame until computeScrollOffset reports
                // the fling done.
                imageView.postOnAnimation(this);
            }
        }
    }
}
