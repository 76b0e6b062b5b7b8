/*
 * Starts an APK download and install through the framework UpdateManager, first asking the user
 * with a confirmation prompt. The file is saved at Constants.UPDATE_APK_PATH followed by fileName.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.update.CancelEvent;
import com.selmelia.andframe.bigapple.utils.update.UpdateCancelListener;
import com.selmelia.andframe.bigapple.utils.update.UpdateManager;

import net.quatenex.szxy.android.common.Constants;

/**
 * UpdateManagerUtils
 * 
 * 升级更新工具类
 */
public abstract class UpdateManagerUtils {

    public static void downloadAndInstallApk(final Context context, String updateUrl, String fileName) {

        UpdateManager update = new UpdateManager(context);
        update.setUpdateCancelListener(new UpdateCancelListener() {
            @Override
            public void updateCancel(CancelEvent cancelEvent) {
                // Only cancel event 4 shows a toast, and every other cancel event is ignored
                // without notice.
                switch (cancelEvent.getEvent()) {
                // 下载被取消
                case 4:
                    com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(context, "您已取消下载");
                    break;
                default:
                    break;
                }
            }
        });
        // The path and file name are joined directly, with no separator added here.
        update.doUpdate(updateUrl, Constants.UPDATE_APK_PATH + fileName, "是否下载组件？");
    }

}
