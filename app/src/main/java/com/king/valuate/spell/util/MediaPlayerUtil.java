/*
 * Plays a raw 16 kHz mono 16-bit PCM file through a streaming AudioTrack on a background thread.
 * playThread holds the current playback. playFromSdCard and stop share the class lock, and
 * starting a new playback first interrupts the old one.
 */
package com.king.valuate.spell.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 类说明 : 播放本地录音。录音文件是评测时保存的 16kHz 单声道 16 位 PCM，用 AudioTrack 播放；
 * 再次播放时先停掉上一次
 */
public class MediaPlayerUtil {
	private static final String TAG = "MediaPlayerUtil";
	private static final int SAMPLE_RATE = 16000;
	private static Thread playThread;

	public static synchronized void playFromSdCard(Context context, final String path) {
		stop();
		playThread = new Thread() {
			@Override
			public void run() {
				int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize,
						AudioTrack.MODE_STREAM);
				FileInputStream in = null;
				try {
					in = new FileInputStream(path);
					track.play();
					byte[] buf = new byte[minSize];
					int n;
					// Interruption is checked between chunks of minSize bytes, so stop ends
					// playback after the chunk in progress. Reading also ends at end of file.
					while (!isInterrupted() && (n = in.read(buf)) > 0) {
						track.write(buf, 0, n);
					}
				} catch (IOException e) {
					Log.e(TAG, "play " + path + " failed: " + e.getMessage());
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The track is stopped and released whether the file finished, failed to open
					// or was interrupted.
					track.stop();
					track.release();
				}
			}
		};
		playThread.start();
	}

	public static synchronized void stop() {
		if (playThread != null) {
			playThread.interrupt();
			playThread = null;
		}
	}
}
