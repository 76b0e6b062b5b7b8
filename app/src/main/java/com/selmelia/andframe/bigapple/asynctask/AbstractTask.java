/*
 * Runs a subclass-supplied request on AsyncTask's background thread and routes its Result on the
 * main thread. onPreExecute shows a progress dialog, creating one unless setProgressDialog
 * supplied it. doInBackground calls doHttpRequest and turns any thrown Exception into a null
 * result. onPostExecute passes the result to the null, success or fail callback, and falls back to
 * a toast of the result message when the dialog is enabled and no callback is set. The dialog,
 * callbacks and flag are read during execution, so configure them before execute().
 */
package com.selmelia.andframe.bigapple.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

/**
 * 带进度对话框和结果回调的异步任务
 */
public abstract class AbstractTask<T> extends AsyncTask<Object, Integer, Result<T>> {

    protected Context context;
    /**
     * Defaults to true; it also gates the fallback toasts in onPostExecute, so a task built
     * without a dialog shows no message when a callback is missing.
     */
    private boolean isShowProgressDialog = true;
    private ProgressDialog progressDialog;

    private AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback;
    private AsyncTaskFailCallback<T> asyncTaskFailCallback;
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
            // 已通过 setProgressDialog 设置的对话框直接使用
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("正在获取信息...");
                // No cancel listener is attached here, so backing out of the dialog only dismisses
                // it and does not cancel the task.
                progressDialog.setCancelable(true);
            }
            progressDialog.show();
        }
    }

    @Override
    protected Result<T> doInBackground(Object... params) {
        Result<T> result = null;
        try {
            result = doHttpRequest(params);
        } catch (Exception e) {
            Log.e("AbstractTask", "获取数据异常：" + e, e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result<T> result) {
        if (result == null) {
            if (asyncTaskResultNullCallback != null) {
                asyncTaskResultNullCallback.resultNullCallback();
            }
        } else {
            if (result.isSuccess()) {
                if (asyncTaskSuccessCallback != null) {
                    asyncTaskSuccessCallback.successCallback(result);
                } else {
                    // 如果要显示进度对话框，自动提示
                    if (isShowProgressDialog) {
                        ToastUtils.displayTextShort(context, result.getMessage());
                    }
                }
            } else {
                if (asyncTaskFailCallback != null) {
                    asyncTaskFailCallback.failCallback(result);
                } else {
                    // 如果要显示进度对话框，自动提示
                    if (isShowProgressDialog) {
                        ToastUtils.displayTextShort(context, result.getMessage());
                    }
                }
            }
        }

        // 如果要显示进度对话框，自动取消
        if (isShowProgressDialog && progressDialog != null) {
            // Runs after the callbacks, so the dialog is still showing while they execute; a
            // dialog supplied through setProgressDialog is dismissed here too.
            progressDialog.dismiss();
        }
    }

    /**
     * 执行HTTP请求，此方法在子线程中运行，不能直接更新ui
     */
    protected abstract Result<T> doHttpRequest(Object... params);

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback<T> asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    /**
     * 返回结果为null回调
     */
    public void setAsyncTaskResultNullCallback(AsyncTaskResultNullCallback asyncTaskResultNullCallback) {
        this.asyncTaskResultNullCallback = asyncTaskResultNullCallback;
    }

    /**
     * 使用外部创建的进度对话框
     */
    public void setProgressDialog(ProgressDialog progressDialog) {
        // Takes effect only if called before execute(), because onPreExecute builds its own dialog
        // when this field is still null; the dialog is shown only when isShowProgressDialog is
        // true.
        this.progressDialog = progressDialog;
    }
}
