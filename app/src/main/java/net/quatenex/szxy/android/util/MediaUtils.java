/*
 * Reads audio and video durations and grabs video frames through the platform media classes. Audio
 * durations are kept by filename in a static, unsynchronized map for the life of the process, so
 * each file is measured at most once.
 */
package net.quatenex.szxy.android.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import java.util.HashMap;

import net.quatenex.szxy.android.model.StoragePaths;

/**
 * 媒体(音频、视频)处理相关的方法<br>
 * 注意：在内存中缓存语音时长
 */
public abstract class MediaUtils {

    private static HashMap<String, Integer> durationCache = new HashMap<String, Integer>();

    public static int getAudioDuration(MediaPlayer mp, String filename) {
        Integer duration = durationCache.get(filename);
        if (duration != null) {
            return duration.intValue();
        }

        // A failed measurement is cached as 0 as well, so that file keeps reporting 0 until the
        // process restarts.
        duration = 0;
        try {
            mp.setDataSource(StoragePaths.voicesPath + filename + ".amr");
            mp.prepare();
            // Turns milliseconds into whole seconds, never less than 1: 2500 ms gives 2 and 400 ms
            // gives 1.
            duration = Math.max(mp.getDuration() / 1000, 1);

            // Stopping and resetting returns the caller's player to an idle state for reuse; if an
            // exception occurs earlier these steps are skipped.
            mp.stop();
            mp.reset();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        }

        durationCache.put(filename, duration);

        return duration;
    }

    /**
     * 获取视频的一帧bitmap
     * @param video
     * @return 帧图片bitmap，失败时为null
     */
    public static Bitmap getVideoFrame(String video) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(video);
            return media.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        finally{
            try {
                // Releases the retriever whether or not the frame was read, and returns null after
                // any runtime failure.
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getVideoDuration(String video_path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(video_path);
        // Returns the duration in milliseconds as text, exactly as METADATA_KEY_DURATION gives it.
        // Exceptions from setDataSource reach the caller.
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

}
