/*
 * Static helpers that check whether another app is installed and launch it by package name.
 */
package net.quatenex.szxy.android.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.quatenex.szxy.android.config.InstalledAppChecker;

/**
 * 第三方应用：是否已安装、启动
 */
public abstract class StartActivityModel {

    public static boolean isAppInstalled(String packageName, Context context) {
        return InstalledAppChecker.isInstalled(packageName, context);
    }

    /**
     * 启动已安装的应用，extras可为null
     */
    public static void startApp(Context context, String packageName, Bundle extras) {
        // A package with no launch intent yields null, and the method then returns without doing
        // anything.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // NEW_TASK is needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
