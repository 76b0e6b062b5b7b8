/*
 * Downloads an APK from the URL in the KEY_DOWN_URL extra and opens the system installer for it.
 * onStartCommand checks the request and, when no download is running, sets the downloading flag
 * and starts a worker thread. That thread calls download, then install if a file came back, then
 * clears the flag and stops the service. The downloading flag is the only state shared between
 * start calls and the worker thread.
 */
package net.quatenex.szxy.android.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.util.LogUtils;

/**
 * 下载新版本安装包（地址取自 extra "Key_Down_Url"），完成后打开安装界面
 */
public class UpdateService extends Service {

    public static final String KEY_DOWN_URL = "Key_Down_Url";

    private boolean downloading;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String downUrl = intent == null ? null : intent.getStringExtra(KEY_DOWN_URL);
        // A missing or empty URL stops the service, but only when no download is running. A
        // request that arrives during a download is ignored, so the running thread can finish and
        // stop the service itself.
        if (downUrl == null || downUrl.length() == 0 || downloading) {
            if (!downloading) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        downloading = true;
        new Thread() {
            @Override
            public void run() {
                File apkFile = download(downUrl);
                if (apkFile != null) {
                    install(apkFile);
                }
                // Cleared before stopSelf whether or not the download succeeded, so a later start
                // can download again.
                downloading = false;
                stopSelf();
            }
        }.start();
        return START_NOT_STICKY;
    }

    private File download(String downUrl) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = new File(Constants.UPDATE_APK_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name is fixed, so each download overwrites the previous package.
            File apkFile = new File(dir, "szxy.apk");
            conn = (HttpURLConnection) new URL(downUrl).openConnection();
            // Allows 15 s to connect and 30 s between reads; a timeout surfaces as an IOException
            // and makes the method return null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            in = conn.getInputStream();
            out = new FileOutputStream(apkFile);
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return apkFile;
        } catch (IOException e) {
            LogUtils.error("sxzy", "下载安装包失败" + e.getMessage());
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void install(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 7.0起不能把file://交给其他应用，改由FileProvider提供并授予安装程序读取权限
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
