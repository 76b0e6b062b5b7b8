/*
 * Base class for tasks that need a network connection. request checks connectivity first and
 * returns null without calling doRequest when there is none. Each constructor registers a callback
 * through setNullResultCallback. That callback shows a short "no network" toast only if the device
 * is still offline when it runs. Subclasses implement doRequest instead of request.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;

public abstract class NetworkRequestTask extends BaseRequestTask {

    public NetworkRequestTask(final Context context) {
        super(context);

        setNullResultCallback(new AsyncTaskResultNullCallback() {
            @Override
            public void resultNullCallback() {
                if (!ContextUtils.hasNetwork(context)) {
                    ToastUtils.displayTextShort(context, "没有网络连接");
                }
            }
        });
    }

    public NetworkRequestTask(final Context context, boolean isShowDialog) {
        super(context, isShowDialog);

        setNullResultCallback(new AsyncTaskResultNullCallback() {
            @Override
            public void resultNullCallback() {
                // Unlike the single-argument constructor, this one checks for a null context
                // before it tests connectivity or shows a toast.
                if (context != null && !ContextUtils.hasNetwork(context)) {
                    ToastUtils.displayTextShort(context, "没有网络连接");
                }
            }
        });
    }

    @Override
    protected Result request(KeyValuePair... params) {
        // Returning null here, rather than a failure Result, is what makes the null-result
        // callback the only feedback when offline.
        if (!ContextUtils.hasNetwork(context)) {
            return null;
        }

        return doRequest(params);
    }

    protected abstract Result doRequest(KeyValuePair... params);

}
