/*
 * Turns raw touch events into drag, fling and scale callbacks on its OnGestureListener. Each event
 * goes first to a ScaleGestureDetector for pinches. The code then follows one active pointer,
 * switching it when that finger lifts, and reports its movement as drag deltas once it has passed
 * the touch slop. A VelocityTracker collects the drag, and on release a fast enough motion becomes
 * a fling.
 */
package com.obnetec.bigappleui.view.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import net.quatenex.szxy.android.view.photo.gestures.GestureDetector;
import net.quatenex.szxy.android.view.photo.gestures.OnGestureListener;

/**
 * GestureDetector that reports drags (by the active pointer), flings (by its velocity at release)
 * and pinch scaling (by ScaleGestureDetector).
 */
public class ScaleDragDetector implements GestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    private OnGestureListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minimumVelocity;

    private VelocityTracker velocityTracker;
    private boolean dragging;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * The pointer id being followed; its index is looked up again on every event, since indices
     * change as fingers go down and up.
     */
    private int activePointerId = INVALID_POINTER_ID;
    private int activePointerIndex = 0;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    // Returning false for an unusable factor leaves the detector to keep gathering
                    // the span change until a usable factor comes.
                    return false;
                }
                if (listener != null) {
                    listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        final int action = ev.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            activePointerId = ev.getPointerId(0);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            activePointerId = INVALID_POINTER_ID;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            final int pointerIndex = ev.getActionIndex();
            // When the followed finger lifts, the other of the first two pointers takes over, and
            // the last position is reset to it so the next move does not report the jump between
            // fingers as a drag.
            if (ev.getPointerId(pointerIndex) == activePointerId) {
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                activePointerId = ev.getPointerId(newPointerIndex);
                lastTouchX = ev.getX(newPointerIndex);
                lastTouchY = ev.getY(newPointerIndex);
            }
            break;
        default:
            break;
        }
        // With no active pointer, pointer id 0 is looked up instead; a missing id gives -1, which
        // is replaced by index 0.
        activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        if (activePointerIndex < 0) {
            activePointerIndex = 0;
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(ev);
            lastTouchX = getActiveX(ev);
            lastTouchY = getActiveY(ev);
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE: {
            final float x = getActiveX(ev);
            final float y = getActiveY(ev);
            final float dx = x - lastTouchX;
            final float dy = y - lastTouchY;
            if (!dragging) {
                // Until the drag starts the last position stays at the touch-down point, so the
                // slop is measured from there; with a slop of 8, a move of 6 by 6 gives about 8.49
                // and starts it.
                dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
            }
            if (dragging) {
                if (listener != null) {
                    // Once dragging, each move reports only the change since the previous reported
                    // move.
                    listener.onDrag(dx, dy);
                }
                lastTouchX = x;
                lastTouchY = y;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL:
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragging && velocityTracker != null) {
                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                velocityTracker.addMovement(ev);
                // Velocities are in pixels per second; they are negated for the listener, so a
                // finger moving right gives a negative x velocity.
                velocityTracker.computeCurrentVelocity(1000);
                final float vX = velocityTracker.getXVelocity();
                final float vY = velocityTracker.getYVelocity();
                // A fling needs the faster axis to reach the system minimum fling velocity; slower
                // releases end as plain drags.
                if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity && listener != null) {
                    listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                }
            }
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        default:
            break;
        }
        return true;
    }
}
