/*
 * Wraps a MediaRecorder that writes AMR-NB microphone audio to a file named by a fresh id under
 * the voices storage path. One recording runs at a time: startRecording creates the recorder,
 * stopRecording releases it, and getVolume reads its amplitude in between. The id and file path
 * outlive the recorder, so getRecordId and deleteRecordFile act on the latest start after
 * stopping. The listener is called when the recorder reaches its maximum duration.
 */
package net.quatenex.szxy.android.view.voice;

import android.media.MediaRecorder;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import net.quatenex.szxy.android.model.StoragePaths;

import java.io.File;
import java.io.IOException;

/**
 * 录音
 */
public class VoiceRecorder
{
    private MediaRecorder recorder;
    private MaxDurationListener listener;
    private String recordId;
    private String filePath;
    
    public VoiceRecorder(MaxDurationListener listener)
    {
        this.listener = listener;
    }

    public void startRecording()
    {
        // Without an SD card nothing is created, and the id and path keep their previous values.
        if (!ContextUtils.hasSdCard())
        {
            return;
        }

        // A second start while one is already running is ignored.
        if (recorder != null)
        {
            return;
        }
        recorder = new MediaRecorder();
        
        // The value is in milliseconds (61 seconds). When it is reached, the recorder stops and
        // reports MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to the info listener.
        recorder.setMaxDuration(61000);
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
        {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra)
            {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && listener != null)
                {
                    listener.onMaxDuration();
                }
            }
        });
        
        // MediaRecorder requires the source, then the format, then the encoder and output file,
        // all before prepare. Any other order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // The id and path are assigned before prepare, so they name this attempt even if it fails.
        recordId = UUIDUtils.createId();
        filePath = StoragePaths.voicesPath + recordId + ".amr";
        recorder.setOutputFile(filePath);
        try
        {
            recorder.prepare();
            recorder.start();
        }
        catch (IllegalStateException | IOException e)
        {
            // On failure the recorder is released and nulled, which makes stopRecording and
            // getVolume no-ops.
            e.printStackTrace();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording()
    {
        if (recorder == null)
        {
            return;
        }
        recorder.setOnErrorListener(null);
        try
        {
            // stop throws a RuntimeException when no valid audio was captured, for example after a
            // very short press. The recorder is still reset and released below.
            recorder.stop();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        recorder.reset();
        recorder.release();
        recorder = null;
    }
    
    public void deleteRecordFile(){
        if(filePath == null){
            return;
        }
        
        File file = new File(filePath);
        if(file.exists()){
            file.delete();
        }
    }
    
    /**
     * 返回录音文件记录id
     */
    public String getRecordId(){
        // Returns an empty string before any start.
        if(recordId == null){
            return "";
        }
        return recordId;
    }
    
    public float getVolume(){
        if(recorder == null){
            return 0;
        }
        
        // getMaxAmplitude returns the peak since the previous call on a 16-bit scale, so 16,384
        // gives 0.5. Larger results are clamped to 1.0.
        float volume = (float)recorder.getMaxAmplitude() / 32768;
        return volume > 1.0f ? 1.0f : volume;
    }
    

	public interface MaxDurationListener
    {
        void onMaxDuration();
    }
}
