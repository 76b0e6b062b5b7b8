/*
 * Starts an update download through the framework's UpdateManager, which first asks the user and
 * then saves the file under the shared storage path with the given name.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.update.CancelEvent;
import com.selmelia.andframe.bigapple.utils.update.UpdateCancelListener;
import com.selmelia.andframe.bigapple.utils.update.UpdateManager;

import net.quatenex.szxy.android.model.StoragePaths;

/**
 * 
 * <p>Description: 升级帮助类<p>
 * 
 */
public abstract class UpdateHelper {
  public static void checkUpdate(final Context context, String updateUrl, String savedFileName) {
    UpdateManager updateManager = new UpdateManager(context);
    updateManager.setUpdateCancelListener(new UpdateCancelListener() {

      @Override
      public void updateCancel(CancelEvent event) {
        // Only a cancel event whose code is 4 produces a toast; other cancel events pass silently.
        if (event.getEvent() == 4) {
          ToastUtils.displayTextShort(context, "您已取消下载");
        }
      }
    });
    // The name is appended with no separator, so szxyPath must already end with one for the file
    // to land inside that directory.
    String savePath = StoragePaths.szxyPath + savedFileName;
    updateManager.doUpdate(updateUrl, savePath, "是否下载组件？");
  }
}
