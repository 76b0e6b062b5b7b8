/*
 * Resolves a Uri to a filesystem path. A file-scheme Uri gives its path directly; any other Uri is
 * queried through the content resolver for the DATA column of the first row. When the query fails,
 * returns no row or is empty, the result falls back to uri.getPath().
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 转文件路径
 */
public abstract class UriUtil {

    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null,
                    null);
            // An empty or null cursor skips the return and falls through to uri.getPath(); the
            // finally block closes the cursor on every path.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            LogUtils.error("sxzy", "获取文件路径失败" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }
}
