/*
 * Reports the progress of a send or receive to a listener as an integer.
 */
package net.quatenex.szxy.android.message2;

/**
 * 发送/接收进度回调
 */
public interface MessageCallback {
	void onChanged(int progress);
}
