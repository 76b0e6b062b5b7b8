/*
 * Checks whether external storage is mounted read-write and polls that check every 20 ms, either
 * for at most a given number of seconds or with no limit. Both waits return a fresh result of
 * checkSDCard taken after the loop ends.
 */
package com.chinamobile.ots.util.common;

import android.os.Environment;

public class SDcardUtil {

    /**
     * @description 等待SD卡加载完毕
     * @param wait_time 最长等待的秒数
     * @return
     */
    public static boolean waitForSDMounted(long wait_time) {
        // 循环检查SD卡状态,超过wait_time秒仍未加载完毕则直接返回
        long time_start = System.currentTimeMillis();
        long time_end = System.currentTimeMillis();
        // 每次等待0.02秒
        while (!checkSDCard() && time_end - time_start <= wait_time * 1000) {
            try {
                // An interrupt is caught and ignored, so it does not end the wait early.
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }

            time_end = System.currentTimeMillis();
        }
        // Checks once more, so storage that mounted during the last sleep or just after the
        // deadline is still reported as mounted.
        return checkSDCard();

    }

    /**
     * @description 一直等待SD卡加载完毕，每20ms检查一次
     * @return
     */
    public static boolean waitForSDMounted() {
        // 一直等待SD卡加载,每次等待0.02秒
        while (!checkSDCard()) {
            // There is no deadline here: the calling thread blocks until storage reports mounted.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        return checkSDCard();

    }

    /** 
     * @description 检查SD卡是否加载完毕
     * @return
     */
    public static boolean checkSDCard() {
        boolean result = false;
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED gives true; read-only, every other listed state and any state not
        // listed leave result false. The comparison ignores case.
        if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            // mounted ro
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
            // removed
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
            // shared
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
            // bad removal
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
            // checking
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
            // nofs
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
            // unmountable
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
            // unmounted
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            // mounted
            result = true;
        }
        return result;
    }
}
