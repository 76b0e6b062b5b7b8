/*
 * Creates a directory and an empty APK file on mounted external storage and reports the outcome
 * through static fields. Call prepareApkFile before reading dir or apkFile, because both stay
 * null, and available stays false, while storage is not mounted.
 */
package net.quatenex.szxy.android.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import net.quatenex.szxy.android.model.StoragePaths;

/**
 * 
 * 类概述： APK缓存
 * 
 *
 */

public class ApkStorage {
  public static boolean available = false;
  public static File dir = null;
  public static File apkFile = null;

  public static void prepareApkFile() {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      available = true;
      dir = new File(StoragePaths.szxyPath);
      apkFile = new File(dir, "hjy-android.apk");
      if (!dir.exists()) {
        dir.mkdirs();
      }
      if (!apkFile.exists()) {
        try {
          // If creation fails, available is cleared, but dir and apkFile keep the values just
          // assigned.
          apkFile.createNewFile();
        } catch (IOException e) {
          available = false;
          e.printStackTrace();
        }
      }

    } else {
      available = false;
    }
  }
}
