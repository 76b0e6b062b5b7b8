/*
 * Declares a callback that receives an integer progress value whenever it changes.
 */
package net.quatenex.szxy.android.socket;

/**
 * <p>进度监听器
 * 
 */
public interface OnProgressListener {
	
	void onProgressChanged(int progress);
	
}
