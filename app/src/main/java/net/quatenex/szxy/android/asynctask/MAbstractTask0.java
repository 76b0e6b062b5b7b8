/*
 * Same offline guard as MAbstractTask but for tasks typed on the app's own Params and Result: when
 * no network is available, doHttpRequest returns null without calling onHttpRequest.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;

public abstract class MAbstractTask0 extends AbstractTask {

	public MAbstractTask0(Context context) {
		super(context);
		// Both constructors register the same callback, which checks the network again when it
		// runs and shows the toast only if the device is still offline; no progress dialog is
		// built here.
		this.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
			
			@Override
			public void resultNullCallback() {
				if (!ContextUtils.hasNetwork(context))
					ToastUtils.displayTextShort(context, "没有网络连接");
			}
		});
	}

	public MAbstractTask0(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
		this.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
			
			@Override
			public void resultNullCallback() {
				if (!ContextUtils.hasNetwork(context))
					ToastUtils.displayTextShort(context, "没有网络连接");
			}
		});
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// 网络 , 没网络结束
		return !ContextUtils.hasNetwork(context) ? null : onHttpRequest(params);
	}

	protected abstract Result onHttpRequest(Params... params);

}
