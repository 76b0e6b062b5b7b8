/*
 * Microphone test run as a process-wide singleton. start stops any earlier run, then starts a
 * worker thread that waits for the earlier thread to end, records 16 kHz mono 16-bit audio for
 * checkMs milliseconds and reports a volume for each buffer read. At the end it reports the
 * elapsed time if any buffer held sound, or NO_SOUND otherwise. Failures to create, start or read
 * the recorder are reported as statuses with negative codes. isActive ties every callback to the
 * thread the latest start created, so after reset or a newer start an older run stays silent.
 */
package com.obbelix.live.audiocheck;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 麦克风检测：录音 checkMs 毫秒，回报音量与时长；录不到声音或录音失败时回报状态
 */
public class AudioChecker {

    private static final int SAMPLE_RATE = 16000;

    private static AudioChecker instance;

    private volatile boolean running = false;
    /**
     * The thread of the run that may still call back; reset sets it to null, so isActive is false
     * for every older thread.
     */
    private volatile Thread thread;

    public static synchronized AudioChecker getInstance() {
        if (instance == null) {
            instance = new AudioChecker();
        }
        return instance;
    }

    public synchronized void start(final AudioSoundListener listener, final long checkMs) {
        // The previous thread is captured before reset clears the field, so the new run waits for
        // it to finish before opening its own recorder.
        final Thread previous = thread;
        reset();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        // An interrupt here comes from a later reset or start, so this run is
                        // already replaced and ends without recording.
                        return;
                    }
                }
                check(listener, checkMs);
            }
        }, "AudioChecker");
        thread.start();
    }

    private void check(AudioSoundListener listener, long checkMs) {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        try {
            // The buffer is at least 2048 bytes, even when getMinBufferSize returns less or a
            // negative error code.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
        } catch (Exception e) {
            report(listener, AudioSoundListener.Status.INIT_EXCEPTION, -1);
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            report(listener, AudioSoundListener.Status.STATE_ERROR, -2);
            return;
        }
        long start = System.currentTimeMillis();
        boolean sound = false;
        try {
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                report(listener, AudioSoundListener.Status.NO_RECORDING, -3);
                // Returning here still runs the finally block, which stops and releases the
                // recorder.
                return;
            }
            short[] buf = new short[1024];
            while (isActive() && System.currentTimeMillis() - start < checkMs) {
                int n = record.read(buf, 0, buf.length);
                if (n < 0) {
                    report(listener, AudioSoundListener.Status.READ_ERROR, n);
                    return;
                }
                long sum = 0;
                for (int i = 0; i < n; i++) {
                    // Sum of squared samples: a full 1024-sample buffer at amplitude 32767 sums to
                    // about 1.1e12, well inside a long, and each single square fits in an int.
                    sum += buf[i] * buf[i];
                }
                int volume = 0;
                if (n > 0 && sum > 0) {
                    // Mean power in decibels: a mean square of 1,000,000 gives 10 * 6 = 60. A
                    // silent buffer of all zeros stays at 0 and does not count as sound.
                    volume = (int) (10 * Math.log10((double) sum / n));
                    sound = true;
                }
                // Checked again because reset may run while the blocking read is in progress.
                if (isActive()) {
                    listener.onVolume(volume);
                }
            }
        } catch (Exception e) {
            report(listener, AudioSoundListener.Status.RECORDING_EXCEPTION, -4);
            return;
        } finally {
            try {
                record.stop();
            } catch (Exception ignored) {
            }
            record.release();
        }
        // A stopped or replaced run ends without a final report.
        if (!isActive()) {
            return;
        }
        if (!sound) {
            report(listener, AudioSoundListener.Status.NO_SOUND, 0);
        } else {
            listener.onDuration(System.currentTimeMillis() - start);
        }
    }

    private void report(AudioSoundListener listener, AudioSoundListener.Status status, int error) {
        if (isActive()) {
            listener.onStatusChanged(System.currentTimeMillis(), status, error);
        }
    }

    private boolean isActive() {
        // Both checks are needed: running alone would let an old thread keep reporting after a
        // newer start sets running back to true.
        return running && thread == Thread.currentThread();
    }

    /**
     * 停止检测，不再回调
     */
    public synchronized void reset() {
        running = false;
        if (thread != null) {
            // The interrupt wakes a run still waiting in join; a run that is already recording
            // stops at its next isActive check in the loop.
            thread.interrupt();
            thread = null;
        }
    }
}
