/*
 * Runs an app update in three steps: a confirm dialog on the main thread, a download on a worker
 * thread with a progress dialog fed by posted updates, then the package installer is opened. Every
 * dialog action, progress update and listener call goes through a main-looper handler, so the
 * worker thread only touches the network and the file. A shared volatile flag carries the user's
 * cancel from the progress dialog to the download loop. Each way of ending without installing
 * reports one of four event codes to the optional listener, and the partial file is deleted first.
 */
package com.selmelia.andframe.bigapple.utils.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.ContextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用升级：提示是否下载，下载安装包到指定路径（显示进度），完成后打开安装界面
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    /** 提示框中选择不下载 */
    private static final int EVENT_REFUSED = 1;
    /** 没有SD卡 */
    private static final int EVENT_NO_SDCARD = 2;
    /** 下载失败 */
    private static final int EVENT_DOWNLOAD_FAILED = 3;
    /** 下载中被用户取消 */
    private static final int EVENT_USER_CANCELLED = 4;

    /**
     * Used to build the dialogs and start the installer, so it must be able to host dialogs.
     */
    private final Context context;
    /**
     * Bound to the main looper; all UI work and listener calls are posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Called only from main-thread code paths: the dialog buttons and the posted download result.
     */
    private UpdateCancelListener updateCancelListener;

    /**
     * Written by the progress dialog's cancel button on the main thread and read by the download
     * thread; volatile makes that write visible there.
     */
    private volatile boolean cancelled;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void setUpdateCancelListener(UpdateCancelListener updateCancelListener) {
        this.updateCancelListener = updateCancelListener;
    }

    /**
     * 提示 prompt，用户确认后把 url 下载到 savePath 并安装
     */
    public void doUpdate(final String url, final String savePath, final String prompt) {
        // Posting lets doUpdate be called from any thread, since the dialog must be built on the
        // main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showPrompt(url, savePath, prompt);
            }
        });
    }

    private void showPrompt(final String url, final String savePath, String prompt) {
        // Not cancelable, so the back key cannot dismiss it; only the two buttons close it, and
        // each reports an outcome.
        new AlertDialog.Builder(context).setTitle("软件更新").setMessage(prompt).setCancelable(false)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Checked after the user agrees, so a missing card ends with
                        // EVENT_NO_SDCARD and no download is started.
                        if (!ContextUtils.hasSdCard()) {
                            fireCancel(EVENT_NO_SDCARD);
                            return;
                        }
                        startDownload(url, savePath);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        fireCancel(EVENT_REFUSED);
                    }
                }).show();
    }

    private void startDownload(final String url, final String savePath) {
        // Reset before each download so a cancel from an earlier run does not stop this one.
        cancelled = false;
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress is shown as a percentage, matching the 0 to 100 values computed in download.
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        // The button only sets the flag; the loop sees it before writing its next chunk, and the
        // result runnable then reports EVENT_USER_CANCELLED.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled = true;
            }
        });
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(savePath);
                boolean success = false;
                try {
                    // An IOException is logged and leaves success false, which the result runnable
                    // treats as a failure unless cancelled is set.
                    success = download(url, file, progressDialog);
                } catch (IOException e) {
                    Log.e(TAG, "下载失败：" + url, e);
                }
                // Copied into a final local so the posted runnable can read it.
                final boolean finished = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Success is checked first; download returns false whenever cancelled is
                        // set, so a cancel during the download is never reported as an install.
                        if (finished) {
                            install(file);
                        } else if (cancelled) {
                            // The partial file is removed before the listener is told.
                            file.delete();
                            fireCancel(EVENT_USER_CANCELLED);
                        } else {
                            file.delete();
                            fireCancel(EVENT_DOWNLOAD_FAILED);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 下载到文件，被取消时返回false
     */
    private boolean download(String url, File file, final ProgressDialog progressDialog) throws IOException {
        // Both the connection and the file are opened on the calling worker thread, never on the
        // main thread.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 30 s limits on connecting and on each read, so a stalled server ends in an
            // IOException instead of hanging the thread.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            // Any non-2xx status, including redirects that were not followed, is turned into an
            // IOException and so counts as a failed download.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            // getContentLength returns -1 when the size is unknown, and progress then stays at 0
            // for the whole download.
            final long total = conn.getContentLength();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result of mkdirs is not checked; if the folder cannot be made, the
                // FileOutputStream below throws FileNotFoundException.
                parent.mkdirs();
            }
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    // Checked after each read returns, so a cancel during a blocked read takes
                    // effect only when the read yields data or times out.
                    if (cancelled) {
                        return false;
                    }
                    os.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // done is a long, so done * 100 cannot overflow for large files; for
                        // example 4096 of 8192 bytes gives 50.
                        final int percent = (int) (done * 100 / total);
                        // One runnable is posted per chunk, and the value is captured in the final
                        // percent.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(percent);
                            }
                        });
                    }
                }
                // A cancel that lands after the last read still makes the download report false.
                return !cancelled;
            } finally {
                os.close();
                is.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 7.0起不能把file://交给其他应用，改由FileProvider提供并授予安装程序读取权限
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared as the package name plus
            // ".fileprovider", and the file must lie in one of its paths, or getUriForFile throws
            // IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // Lets the installer read the content URI it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * With no listener set, cancel events are dropped.
     */
    private void fireCancel(int event) {
        if (updateCancelListener != null) {
            updateCancelListener.updateCancel(new CancelEvent(event));
        }
    }
}
