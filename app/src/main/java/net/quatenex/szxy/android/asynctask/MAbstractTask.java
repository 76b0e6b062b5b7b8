/*
 * Base for tasks that skip the request when the device is offline: doHttpRequest returns null
 * instead of calling the subclass's onHttpRequest, and a callback registered in the constructor
 * toasts a no-network notice.
 */
package net.quatenex.szxy.android.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

public abstract class MAbstractTask<T> extends AbstractTask<T> {

	private boolean isShow;

	public MAbstractTask(Context context) {
		super(context);

		// The one-argument constructor leaves isShow false, so initTask creates no dialog and only
		// registers the callback.
		initTask();
	}

	public MAbstractTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
		// Set before initTask, which reads it to decide whether to create and show the dialog at
		// construction time.
		this.isShow = isShowProgressDialog;

		initTask();
	}

	private void initTask() {
		// 初始progressDialog
		if (isShow) {
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("请稍候...");
			progressDialog.setCancelable(true);
			progressDialog.show();

			setProgressDialog(progressDialog);
		}

		this.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {

			@Override
			public void resultNullCallback() {
				// 检测客户端网络状况
				if (!ContextUtils.hasNetwork(context))
					ToastUtils.displayTextShort(context, "没有网络连接");

			}

		});
	}

	@Override
	protected Result<T> doHttpRequest(Object... params) {
		// 网络 , 没网络结束
		return !ContextUtils.hasNetwork(context) ? null : onHttpRequest(params);
	}

	abstract protected Result<T> onHttpRequest(Object... params);
}
