/*
 * Runs one server request as an AsyncTask. onPreExecute shows an optional progress dialog on the
 * UI thread, doInBackground calls the subclass's request() through executeRequest on a worker
 * thread, and onPostExecute passes the Result to handleResult back on the UI thread. Callbacks
 * must be set before execute(). A set callback replaces the default toast, and showProgress gates
 * both the dialog and that toast.
 */
package net.quatenex.szxy.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;

import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ToastHelper;

/**
 * 基本请求功能的异步任务
 */
public abstract class BaseRequestTask extends AsyncTask<KeyValuePair, Integer, Result> {

    protected final Context context;
    // 进度条
    private ProgressDialog progressDialog;
    // 是否显示进度条和提示信息
    private boolean showProgress = true;
    // 自定义成功回调函数
    private SuccessCallback successCallback;
    // 自定义失败回调函数
    private ErrorCallback failureCallback;
    // 自定义结果为空的回调函数
    private AsyncTaskResultNullCallback nullResultCallback;

    /**
     * Each subclass implements this; it runs on the background thread, receives the execute()
     * arguments unchanged and may return null or throw.
     */
    protected abstract Result request(KeyValuePair... keyValuePairs);

    public BaseRequestTask(Context ctx) {
        this.context = ctx;
    }

    public BaseRequestTask(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created lazily and only under this flag, which is why handleResult
        // dismisses it only under the same flag.
        if (showProgress) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("请稍候...");
                progressDialog.setCancelable(true);
            }
            progressDialog.show();
        }
    }

    @Override
    protected Result doInBackground(KeyValuePair... params) {
        return executeRequest(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        handleResult(result);
    }

    protected Result executeRequest(KeyValuePair... params) {
        Result result = null;
        // Any exception from request() is logged and becomes null, so the null branch in
        // handleResult covers both a thrown error, such as a missing first argument, and a plain
        // null return.
        try {
            result = request(params);
        } catch (Exception e) {
            LogUtils.error("sxzy", "Task数据异常：" + e.getMessage());
        }

        return result;
    }

    protected void handleResult(Result result) {
        // A null result goes only to nullResultCallback, if one is set, and returns here, skipping
        // the steps below.
        if (result == null) {
            if (nullResultCallback != null) {
                nullResultCallback.resultNullCallback();
            }
            return;
        }

        // For either outcome a set callback takes precedence; the server message is toasted only
        // when no callback is set and showProgress is true.
        if (result.isSuccess()) {
            if (successCallback != null) {
                successCallback.onSuccess(result);
            } else if (showProgress) {
                ToastHelper.showShortToast(context, result.getMessage());
            }
        } else {
            if (failureCallback != null) {
                failureCallback.onError(result);
            } else if (showProgress) {
                ToastHelper.showShortToast(context, result.getMessage());
            }
        }

        if (showProgress) {
            progressDialog.dismiss();
        }
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(ErrorCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    /**
     * Alias of setFailureCallback; both write the same field, so the later call wins.
     */
    public void setErrorCallback(ErrorCallback errorCallback) {
        setFailureCallback(errorCallback);
    }

    public void setNullResultCallback(AsyncTaskResultNullCallback nullResultCallback) {
        this.nullResultCallback = nullResultCallback;
    }
}
