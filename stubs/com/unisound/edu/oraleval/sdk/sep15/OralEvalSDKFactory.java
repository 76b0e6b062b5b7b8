/*
 * Stand-in for the Unisound oral evaluation SDK (com.unisound.edu.oraleval.sdk.sep15), an outside
 * SDK that is not on Maven Central: only the members the project calls.
 *
 * The stand-in really records: 16 kHz mono 16-bit PCM from the microphone is handed to
 * ICallback.onAudioData together with the volume. It has no cloud access; after stop() it scores
 * the recording itself, plainly: the time the user was heard (20 ms frames whose energy is above a
 * silence threshold) against the time the text takes to read (0.4 s a word, 0.25 s a CJK character),
 * and ends with a result JSON {"lines":[{"sample","score","begin","end"}],"voiced","duration"}.
 * Nothing heard gives the score 0.
 */
package com.unisound.edu.oraleval.sdk.sep15;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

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
        Session session = new Session(config, callback);
        new Thread(session, "OralEvalSession").start();
        return session;
    }

    private static class Session implements IOralEvalSDK, Runnable {
        /** frames of 20 ms */
        private static final int FRAME_SAMPLES = SAMPLE_RATE / 50;
        /** RMS below this (about -36 dBFS) is silence */
        private static final double SILENCE_RMS = 500;

        private final StartConfig config;
        private final ICallback callback;
        private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        private volatile boolean stopped;
        private volatile boolean cancelled;

        Session(StartConfig config, ICallback callback) {
            this.config = config;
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
                    pcm.write(buf, 0, n);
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
            callback.onStop(this, score(pcm.toByteArray()), false, null, EndReason.USER_ACTION);
        }

        /** the result JSON for what was recorded against the text */
        private String score(byte[] data) {
            int frames = data.length / 2 / FRAME_SAMPLES;
            int voiced = 0;
            int first = -1;
            int last = -1;
            for (int f = 0; f < frames; f++) {
                if (rms(data, f * FRAME_SAMPLES * 2, FRAME_SAMPLES * 2) > SILENCE_RMS) {
                    voiced++;
                    if (first < 0) {
                        first = f;
                    }
                    last = f;
                }
            }
            double voicedSeconds = voiced * 0.02;
            double expected = readingSeconds(config.getOralText());
            double ratio = voicedSeconds == 0 || expected == 0 ? 0
                    : Math.min(voicedSeconds, expected) / Math.max(voicedSeconds, expected);
            double score = 100 * Math.pow(ratio, 1 / config.getScoreAdjuest());
            String text = config.getOralText() == null ? "" : config.getOralText();
            return String.format(Locale.US,
                    "{\"lines\":[{\"sample\":%s,\"score\":%.1f,\"begin\":%d,\"end\":%d}],"
                            + "\"voiced\":%.2f,\"duration\":%.2f}",
                    org.json.JSONObject.quote(text), score, Math.max(first, 0) * 20,
                    (last + 1) * 20, voicedSeconds, frames * 0.02);
        }

        /** seconds a reader takes for the text: 0.4 s a word, 0.25 s a CJK character */
        private static double readingSeconds(String text) {
            if (text == null) {
                return 0;
            }
            double seconds = 0;
            boolean inWord = false;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                    seconds += 0.25;
                    inWord = false;
                } else if (Character.isLetterOrDigit(c)) {
                    if (!inWord) {
                        seconds += 0.4;
                    }
                    inWord = true;
                } else {
                    inWord = inWord && c == '\'';
                }
            }
            return seconds;
        }

        private static double rms(byte[] pcm, int offset, int len) {
            long sum = 0;
            for (int i = offset; i + 1 < offset + len; i += 2) {
                int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sum += (long) s * s;
            }
            return len < 2 ? 0 : Math.sqrt(sum / (double) (len / 2));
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
