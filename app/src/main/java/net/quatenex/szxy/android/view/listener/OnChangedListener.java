/*
 * Callback for a custom on/off switch that receives the new checked state.
 */
package net.quatenex.szxy.android.view.listener;

/**
 * 开关自定义监听
 */
public interface OnChangedListener {
    public void OnChanged(boolean checkState);
}
