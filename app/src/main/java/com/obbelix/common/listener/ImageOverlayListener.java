/*
 * Receives tap and long-press as two separate callbacks.
 */
package com.obbelix.common.listener;

/**
 * 题目图片浮层的点击与长按
 */
public interface ImageOverlayListener {

    void onTap();

    void onLongPress();
}
