/*
 * Stand-in for the Unisound oral evaluation SDK (com.unisound.edu.oraleval.sdk.sep15), an outside
 * SDK that is not on Maven Central: only the members the project calls.
 *
 * The stand-in really records: 16 kHz mono 16-bit PCM from the microphone is handed to
 * ICallback.onAudioData together with the volume. It has no scoring engine and no cloud access,
 * so after stop() it reports SDKError ERRNO_SERVICE_UNAVAILABLE and ends with a null result.
 */
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class OralEvalSDKFactory {

    public static final int SAMPLE_RATE = 16000;

    /**
     * What to evaluate and how strictly.
     */
    public static class StartConfig {
        private final String oralText;
        private float scoreAdjuest = 1.0f;

        public StartConfig(String oralText) {
            this.oralText = oralText;
        }

        public String getOralText() {
            return oralText;
        }

        /**
         * Scoring strictness; larger is more lenient.
         */
        public void setScoreAdjuest(float scoreAdjuest) {
            this.scoreAdjuest = scoreAdjuest;
        }

        public float getScoreAdjuest() {
            return scoreAdjuest;
        }
    }

    /**
     * Starts a session at once on its own thread.
     */
    public static IOralEvalSDK start(Context context, StartConfig config, IOralEvalSDK.ICallback callback) {
        Session session = new Session(callback);
        new Thread(session, "OralEvalSession").start();
        return session;
    }

    private static class Session implements IOralEvalSDK, Runnable {
        private final ICallback callback;
        private volatile boolean stopped;
        private volatile boolean cancelled;

        Session(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public void stop() {
            stopped = true;
        }

        @Override
        public void cancel() {
            cancelled = true;
            stopped = true;
        }

        @Override
        public void run() {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = null;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 3200) * 2);
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("AudioRecord not initialized");
                }
                record.startRecording();
            } catch (Exception e) {
                if (record != null) {
                    record.release();
                }
                callback.onError(this, new SDKError(SDKError.Category.Device, SDKError.ERRNO_AUDIO_RECORD, e), null);
                callback.onStop(this, null, false, null, EndReason.ERROR);
                return;
            }
            callback.onStart(this, 0);
            byte[] buf = new byte[3200];
            try {
                while (!stopped) {
                    int n = record.read(buf, 0, buf.length);
                    if (n <= 0) {
                        continue;
                    }
                    callback.onAudioData(this, buf, 0, n);
                    callback.onVolume(this, volume(buf, n));
                }
            } finally {
                record.stop();
                record.release();
            }
            if (cancelled) {
                callback.onStop(this, null, false, null, EndReason.USER_ACTION);
                return;
            }
            callback.onError(this, new SDKError(SDKError.Category.Service, SDKError.ERRNO_SERVICE_UNAVAILABLE,
                    new IllegalStateException("no evaluation service")), null);
            callback.onStop(this, null, false, null, EndReason.ERROR);
        }

        /** 0..100 from the RMS of the chunk */
        private static int volume(byte[] pcm, int len) {
            long sum = 0;
            int samples = len / 2;
            for (int i = 0; i + 1 < len; i += 2) {
                int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sum += (long) s * s;
            }
            if (samples == 0) {
                return 0;
            }
            double rms = Math.sqrt(sum / (double) samples);
            return (int) Math.min(100, rms * 100 / 32768 * 4);
        }
    }
}
