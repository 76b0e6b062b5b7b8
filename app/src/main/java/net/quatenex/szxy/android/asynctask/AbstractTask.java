/*
 * Runs one HTTP request off the main thread and turns its Result into callbacks on the main
 * thread. onPreExecute may show a progress dialog, doInBackground calls the subclass's
 * doHttpRequest, and onPostExecute passes a null result, a success or a failure to the matching
 * callback, then dismisses the dialog. Each of the three callbacks is optional and is set before
 * execute. With no callback set, a toast of the result message appears only when the dialog is
 * enabled.
 */
package net.quatenex.szxy.android.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;

import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.util.LogUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

public abstract class AbstractTask extends AsyncTask<Params, Integer, Result> {

    protected final Context context;
    /**
     * Defaults to true, so the one-argument constructor turns on both the dialog and the fallback
     * toasts.
     */
    private boolean isShowProgressDialog = true;
    private ProgressDialog progressDialog;

    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
    private AsyncTaskFailCallback asyncTaskFailCallback;
    private AsyncTaskResultNullCallback asyncTaskResultNullCallback;

    public AbstractTask(Context context) {
        this.context = context;
    }

    public AbstractTask(Context context, boolean isShowProgressDialog) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (isShowProgressDialog) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("正在获取信息...");
                progressDialog.setCancelable(true);
            }
            progressDialog.show();
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        Result result = null;
        try {
            result = doHttpRequest(params);
        } catch (Exception e) {
            // Any exception from doHttpRequest is logged and swallowed, which leaves result null,
            // so onPostExecute takes the result-null branch instead of the task failing.
            LogUtils.error("CallPhoneTask获取数据异常：" + e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        // A null result calls only the result-null callback, and no toast is shown for it even
        // when the dialog is enabled.
        if (result == null) {
            if (asyncTaskResultNullCallback != null) {
                asyncTaskResultNullCallback.resultNullCallback();
            }
        } else {
            // The branch follows result.isSuccess(), and a set callback takes priority over the
            // toast of result.getMessage().
            if (result.isSuccess()) {
                if (asyncTaskSuccessCallback != null) {
                    asyncTaskSuccessCallback.successCallback(result);
                } else {
                    // 如果要显示进度对话框，自动调用
                    if (isShowProgressDialog) {
                        ToastUtils.displayTextShort(context, result.getMessage());
                    }
                }
            } else {
                if (asyncTaskFailCallback != null) {
                    asyncTaskFailCallback.failCallback(result);
                } else {
                    // 如果要显示进度对话框，自动调用
                    if (isShowProgressDialog) {
                        ToastUtils.displayTextShort(context, result.getMessage());
                    }
                }
            }
        }

        // 如果要显示进度对话框，自动取消
        if (isShowProgressDialog) {
            // This runs after every branch, including a null result, and relies on onPreExecute
            // having created the dialog under the same flag.
            progressDialog.dismiss();
        }
    }

    /**
     * 执行HTTP请求，此方法在子线程中运行<br> 不能直接更新ui，要修改ui，参考： 1. {@link AsyncTask#publishProgress(Object...)} 2.
     * {@link AsyncTask#onProgressUpdate(Object...)}
     */
    protected abstract Result doHttpRequest(Params... params);

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    /**
     * 返回结果为null回调
     */
    public void setAsyncTaskResultNullCallback(AsyncTaskResultNullCallback asyncTaskResultNullCallback) {
        this.asyncTaskResultNullCallback = asyncTaskResultNullCallback;
    }
}
