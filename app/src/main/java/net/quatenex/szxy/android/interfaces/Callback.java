/*
 * Callback interface with no arguments, for notifying that something has finished.
 */
package net.quatenex.szxy.android.interfaces;

/**
 * 
 * 回调函数
 * 
 */
public interface Callback {
	public void callback();
}
