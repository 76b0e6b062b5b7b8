/*
 * Callback that receives the Result of an operation that failed.
 */
package net.quatenex.szxy.android.callback;

import net.quatenex.szxy.android.entity.Result;

public interface ErrorCallback {
	void onError(Result result);
}
