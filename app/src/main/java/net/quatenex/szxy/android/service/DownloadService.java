/*
 * Reuses UpdateService's download and install flow; luanch only starts this service with the
 * package URL in the KEY_DOWN_URL extra.
 */
package net.quatenex.szxy.android.service;

import android.content.Context;
import android.content.Intent;

/**
 * 下载并安装其他应用的安装包，下载与安装同 {@link UpdateService}
 */
public class DownloadService extends UpdateService {

    public static void luanch(Context context, String name, String url, int iconRes) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(KEY_DOWN_URL, url);
        context.startService(intent);
    }
}
