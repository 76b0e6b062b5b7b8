/*
 * Callback that receives the Result of an operation that succeeded.
 */
package net.quatenex.szxy.android.callback;

import net.quatenex.szxy.android.entity.Result;

public interface SuccessCallback {
	void onSuccess(Result result);
}
