/*
 * Callback interface taking any number of untyped values as its result data.
 */
package net.quatenex.szxy.android.interfaces;

/**
 * 
 * 回调函数
 * 
 */
public interface Callback2 {
	public void callback(Object... data);
}
