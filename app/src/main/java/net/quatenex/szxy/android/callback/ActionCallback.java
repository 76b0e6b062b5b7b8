/*
 * Callback that receives any number of untyped arguments when an action fires.
 */
package net.quatenex.szxy.android.callback;

public interface ActionCallback {
	
	void onAction(Object... params);
}
