/*
 * Opens a file in whichever installed app can view it. The MIME type is guessed from the path's
 * extension, and the content is passed as the given Uri. When no app is found, a toast is shown
 * instead of an exception being thrown.
 */
package net.quatenex.szxy.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * 用系统应用打开文件
 */
public abstract class FileOpener {

    public static void openFile(Context context, String filePath, Uri uri) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(filePath);
        // The extension is lower-cased before lookup, so names such as "A.PDF" still resolve. An
        // unknown or empty extension leaves type null.
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showShortToast(context, "没有可以打开该文件的应用");
        }
    }
}
