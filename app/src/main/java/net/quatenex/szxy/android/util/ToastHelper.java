/*
 * Shows short or long toasts through the framework's ToastUtils, and show is an alias for the
 * short form. The two posting variants move the work onto another thread. One posts a short toast
 * to the main looper, and the other posts a long toast to the caller's handler.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selmelia.andframe.bigapple.utils.ToastUtils;

public class ToastHelper {
  
  public static void showToastOnMainThread(final Context ctx, final String msg){
    // A new Handler bound to the main looper lets this method be called from any thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      
      @Override
      public void run() {
        showShortToast(ctx, msg);
      }
    });
  }
  
  /**
   * 长时间显示提示消息
   */
  public static void showLongToast(Context ctx, String msg) {
    ToastUtils.displayTextLong(ctx, msg);
  }

  public static void show(Context ctx, String msg) {
    showShortToast(ctx, msg);
  }

  /**
   * 短时间显示提示消息
   */
  public static void showShortToast(Context ctx, String msg) {
    ToastUtils.displayTextShort(ctx, msg);
  }
  

  public static void showToastOnHandler(final Context ctx, final String msg, final Handler handler) {
    handler.post(new Runnable() {
      public void run() {
        showLongToast(ctx, msg);
      }
    });
  }
}
