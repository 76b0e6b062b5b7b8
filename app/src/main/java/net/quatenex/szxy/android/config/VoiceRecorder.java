/*
 * Records microphone audio as AMR-NB into a file named by a new id for each take. start opens one
 * MediaRecorder and stop ends it. recorder is non-null only between a successful start and the
 * next stop, so a second start is ignored. Results go back through the callbacks, and a take
 * shorter than MIN_DURATION is deleted and reported as too short.
 */
package net.quatenex.szxy.android.config;

import android.media.MediaRecorder;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.IOException;

import net.quatenex.szxy.android.model.StoragePaths;

/**
 * 录音：文件保存为 StoragePaths.voicesPath/&lt;recordName&gt;.amr
 */
public class VoiceRecorder {

	/** 短于此时长（毫秒）的录音视为过短 */
	private static final long MIN_DURATION = 1000;

	private MediaRecorder recorder;

	private String recordName;

	private long startTime;

	public void start(StartCallback callback) {
		if (recorder != null) {
			return;
		}
		recordName = UUIDUtils.createId();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		getFile(recordName).getParentFile().mkdirs();
		recorder.setOutputFile(getFile(recordName).getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			// If prepare or start fails, the recorder is released and no callback runs.
			release();
			return;
		} catch (IOException e) {
			release();
			return;
		}
		startTime = System.currentTimeMillis();
		if (callback != null) {
			callback.onStart();
		}
	}

	public void stop(RecordCallback callback) {
		// With no recording running, failure is reported with the last id, which is null if start
		// was never called.
		if (recorder == null) {
			if (callback != null) {
				callback.onRecordFinished(false, recordName);
			}
			return;
		}
		boolean success = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			success = false;
		}
		release();
		// This check runs even when stop failed. Stopping 800 ms after start gives 800 < 1000, so
		// the file is deleted and onTooShort fires.
		if (System.currentTimeMillis() - startTime < MIN_DURATION) {
			getFile(recordName).delete();
			if (callback != null) {
				callback.onTooShort();
			}
			return;
		}
		if (callback != null) {
			callback.onRecordFinished(success, recordName);
		}
	}

	private void release() {
		recorder.reset();
		recorder.release();
		recorder = null;
	}

	private static File getFile(String recordName) {
		return new File(StoragePaths.voicesPath + recordName + ".amr");
	}

	public interface StartCallback {
		void onStart();
	}

	public interface RecordCallback {
		void onRecordFinished(boolean isSuccess, String recordName);

		void onTooShort();
	}
}
