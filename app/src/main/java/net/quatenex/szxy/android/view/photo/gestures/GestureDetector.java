/*
 * Contract that turns touch events into gestures, reports whether scaling is under way, and
 * notifies a registered OnGestureListener.
 */
package net.quatenex.szxy.android.view.photo.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
