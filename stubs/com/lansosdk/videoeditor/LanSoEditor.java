/*
 * Stand-in for the LanSo video editor SDK (not served by a registry): LanSoEditor.
 * initSDK() keeps the application context; VideoEditor writes its output files under its cache
 * folder.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

import java.io.File;

public class LanSoEditor {

    private static Context context;

    public static synchronized void initSDK(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The folder output videos go to: the external cache when there is one, else the cache. */
    static synchronized File getOutputDir() {
        File dir = null;
        if (context != null) {
            dir = context.getExternalCacheDir();
            if (dir == null) {
                dir = context.getCacheDir();
            }
        }
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        dir.mkdirs();
        return dir;
    }
}
