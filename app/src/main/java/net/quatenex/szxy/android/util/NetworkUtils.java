/*
 * Small system helpers: a connectivity check, a dp-to-px conversion that delegates to
 * DisplayUtils, and an app restart that schedules a relaunch and then ends the current process.
 */
package net.quatenex.szxy.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络及应用工具
 */
public abstract class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as unavailable.
        return info != null && info.isConnected();
    }

    public static int dpToPx(float dp, Context context) {
        return DisplayUtils.dpToPx(context, dp);
    }

    /**
     * 重启应用：从启动页重新打开并结束当前进程
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ONE_SHOT lets the pending intent fire only once; recent Android versions
            // require a mutability flag such as FLAG_IMMUTABLE on every PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm is held by the system, so it still fires 500 ms later after this process
            // is killed and relaunches the app.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
        }
        // The process is killed even when no launch intent exists, and in that case nothing
        // restarts it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
