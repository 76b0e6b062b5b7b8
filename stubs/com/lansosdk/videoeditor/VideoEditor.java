/*
 * Stand-in for the LanSo video editor SDK (not served by a registry): VideoEditor.
 * executeVideoCompress() writes the tracks of the source into a new MP4 file (with the platform's
 * MediaExtractor and MediaMuxer; the samples are copied, not re-encoded) and returns its path, or
 * null when the source can't be read. Progress in percent (100 when done) goes to the listener on
 * the looper the editor was made on, or on the main looper, as the SDK does.
 */
package com.lansosdk.videoeditor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;

public class VideoEditor {

    private static final String TAG = "VideoEditor";

    private final Handler handler;

    private onVideoEditorProgressListener progressListener;

    public VideoEditor() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        handler = looper != null ? new Handler(looper) : null;
    }

    public void setOnProgessListener(onVideoEditorProgressListener listener) {
        this.progressListener = listener;
    }

    private void postProgress(final int percent) {
        final onVideoEditorProgressListener l = progressListener;
        if (l == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                l.onProgress(VideoEditor.this, percent);
            }
        };
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * @param srcPath  the video to read
     * @param bitrate  the bitrate ratio the SDK re-encodes at; samples are copied here, so it is not used
     * @return the path of the new MP4 file, or null when it could not be written
     */
    public String executeVideoCompress(String srcPath, float bitrate) {
        File out = new File(LanSoEditor.getOutputDir(), "lanso_" + System.currentTimeMillis() + ".mp4");
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(srcPath);
            int trackCount = extractor.getTrackCount();
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] trackMap = new int[trackCount];
            long durationUs = 0;
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                    }
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                } else {
                    trackMap[i] = -1;
                }
            }
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int lastPercent = -1;
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                int track = extractor.getSampleTrackIndex();
                if (track >= 0 && trackMap[track] >= 0) {
                    info.offset = 0;
                    info.size = size;
                    info.presentationTimeUs = extractor.getSampleTime();
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(trackMap[track], buffer, info);
                    if (durationUs > 0) {
                        int percent = (int) Math.min(99, info.presentationTimeUs * 100 / durationUs);
                        if (percent > lastPercent) {
                            lastPercent = percent;
                            postProgress(percent);
                        }
                    }
                }
                extractor.advance();
            }
            muxer.stop();
            muxer.release();
            muxer = null;
            postProgress(100);
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "compress failed: " + srcPath, e);
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                } catch (Exception ignored) {
                }
                muxer.release();
            }
            out.delete();
            return null;
        } finally {
            extractor.release();
        }
    }
}
