/*
 * Gesture callback for CommHtmlView that passes each single tap to the view's clickListener, if
 * one is set.
 */
package com.obbelix.common.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 单击转交 OnCommHtmlViewClickListener
 */
class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    private final CommHtmlView htmlView;

    GestureHandler(CommHtmlView htmlView) {
        this.htmlView = htmlView;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (htmlView.clickListener != null) {
            htmlView.clickListener.onClick(htmlView);
        }
        // Returning false reports that this handler did not consume the tap.
        return false;
    }
}
