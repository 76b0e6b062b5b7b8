/*
 * Plays AMR voice clips stored under Constants.VOICE_PATH through one shared MediaPlayer,
 * switching an ImageView between an animated playing background and a static icon. Each play
 * method first puts the animation on the view, then either stops the current clip if the player is
 * playing, or loads the file for the given id, prepares it asynchronously and starts sound and
 * animation together once preparation finishes. Completion resets the player and restores the
 * static icon. playDownloadVoice adds a branch that fetches a missing file with DownLoadFiles and
 * plays it from the success callback. onDestroyPlaying releases and nulls the player, so it must
 * be the final call on an instance.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;

/**
 * <pre>
 * 语音播放工具
 * </pre>
 * 
 *
 */
public class VoiceManager {
    /**
     * One player shared by every method, so a tap on any clip while another is playing stops that
     * one instead of starting a second; reset() is what returns it to the idle state in which
     * setDataSource is accepted again.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    
    /**
     * <pre>
     * 接收端-播放本地录音文件
     * </pre>
     * 
     * @param voiceFileId
     * @param playImg
     */
    public void playRecordVoice(String voiceFileId, final ImageView playImg) {
        // The animation resource is set first so that getBackground() on the next line returns it;
        // the cast depends on that resource being an animation list.
        playImg.setBackgroundResource(R.anim.chatfrom_voice_playing);
        final AnimationDrawable anim = (AnimationDrawable) playImg.getBackground();
        // Acts as a toggle: stop() followed by reset() leaves the player idle, ready for the next
        // setDataSource.
        if (mediaPlayer.isPlaying()) {//停止播放
            mediaPlayer.stop();
            mediaPlayer.reset();
            anim.stop();
            // Replaces the animation with the static icon so the view no longer shows the playing
            // frames.
            playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
        }
        else {//开始播放
            try {
                // The path is built from the id, e.g. id "abc" gives VOICE_PATH + "abc.amr".
                mediaPlayer.setDataSource(Constants.VOICE_PATH + voiceFileId + ".amr");
                // prepareAsync() returns at once, so start() is left to the prepared listener
                // rather than being called here.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Sound and animation start together, so the icon animates only once audio
                        // is actually ready.
                        mediaPlayer.start();
                        anim.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Resetting on completion lets the next tap call setDataSource without an
                        // extra stop.
                        mp.stop();
                        mp.reset();
                        anim.stop();
                        playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                    }
                    
                });
            }
            catch (Exception e) {
                // Any failure while setting the source or preparing lands here; the player is
                // reset to idle and the view restored so the next tap starts cleanly.
                LogUtils.error("", e);
                mediaPlayer.stop();
                mediaPlayer.reset();
                
                anim.stop();
                playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
            }
        }
    }
    
    /**
     * <pre>
     * 按是否为发送端播放本地录音文件
     * </pre>
     * 
     * @param voiceFileId
     * @param playImg
     * @param isOut 是否为发送端
     */
    public void playVoiceByIsOutTag(String voiceFileId, final ImageView playImg, final boolean isOut) {
        // isOut chooses the sender (chatto) animation when true and the receiver (chatfrom)
        // animation when false; the same choice is repeated wherever the static icon is restored.
        playImg.setBackgroundResource(isOut ? R.anim.chatto_voice_playing : R.anim.chatfrom_voice_playing);
        final AnimationDrawable anim = (AnimationDrawable) playImg.getBackground();
        if (mediaPlayer.isPlaying()) {//停止播放
            mediaPlayer.stop();
            mediaPlayer.reset();
            anim.stop();
            playImg.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
        }
        else {//开始播放
            try {
                mediaPlayer.setDataSource(Constants.VOICE_PATH + voiceFileId + ".amr");
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        anim.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.stop();
                        mp.reset();
                        anim.stop();
                        playImg.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing
                                : R.drawable.chatfrom_voice_playing);
                    }
                    
                });
            }
            catch (Exception e) {
                LogUtils.error("", e);
                mediaPlayer.stop();
                mediaPlayer.reset();
                
                anim.stop();
                // The condition is written negated but picks the same icons as above: isOut false
                // gives chatfrom, true gives chatto.
                playImg.setBackgroundResource(!isOut ? R.drawable.chatfrom_voice_playing : R.drawable.chatto_voice_playing);
            }
        }
    }
    
    /**
     * <pre>
     * 播放本地录音文件，本地不存在时先下载
     * </pre>
     * 
     * @param context
     * @param id
     * @param voiceUrl
     * @param playImg
     * @param voiceLayout
     */
    public void playDownloadVoice(final Context context, final String id, final String voiceUrl,
            final ImageView playImg, RelativeLayout voiceLayout) {
        playImg.setBackgroundResource(R.anim.chatfrom_voice_playing);
        final AnimationDrawable anim = (AnimationDrawable) playImg.getBackground();
        if (mediaPlayer.isPlaying()) {//停止播放
            mediaPlayer.stop();
            mediaPlayer.reset();
            anim.stop();
            playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
        }
        else {
            
            // The local file is checked first, and only a missing file triggers the download
            // branch.
            final File file = new File(Constants.VOICE_PATH + id + ".amr");
            if (file.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    // The source is passed as a file descriptor, and the stream is closed once
                    // setDataSource has returned.
                    mediaPlayer.setDataSource(fis.getFD());
                    fis.close();
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                            anim.start();
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    anim.stop();
                    playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                }
                // Registered outside the try, so the completion handler is set whether or not
                // loading succeeded.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.stop();
                        mp.reset();
                        anim.stop();
                        playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                    }
                    
                });
            }
            else {
                Params params = new Params();
                
                // The downloader writes into the same file object checked above, so the success
                // callback can open it directly.
                DownLoadFiles dowmloadFiles = new DownLoadFiles(context, voiceUrl, file, false);//下载录音文件
                dowmloadFiles.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    
                    @Override
                    public void successCallback(Result result) {
                        // 播放
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            // reset() puts the player into the idle state so setDataSource is
                            // accepted whatever state it was in when the download finished.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(fis.getFD());
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mediaPlayer.start();
                                    anim.start();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.stop();
                                    mp.reset();
                                    anim.stop();
                                    playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                                }
                                
                            });
                        }
                        catch (Exception e) {
                            // A failure here is only logged; the animation set at the start of the
                            // method stays on the view.
                            LogUtils.error("", e);
                        }
                    }
                    
                });
                
                dowmloadFiles.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    
                    @Override
                    public void failCallback(Result result) {
                        // On download failure the static icon is restored and a short toast tells
                        // the user the voice file was not found.
                        playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                        ToastUtils.displayTextShort(context, "没有找到语音文件，请稍后再试！");
                    }
                });
                // Playback in this branch happens only through the success callback, not in this
                // method.
                dowmloadFiles.execute(params);
            }
        }
    }
    
    /**
     * <pre>
     * 关闭语音播放
     * </pre>
     * 
     * @param playImg
     */
    public void stopVoicePlaying(ImageView playImg) {
        // Only acts while playing; the cast assumes playImg still carries the animation background
        // set by a play method.
        if (mediaPlayer.isPlaying()) {//停止播放
            AnimationDrawable anim = (AnimationDrawable) playImg.getBackground();
            anim.stop();
            mediaPlayer.stop();
            mediaPlayer.reset();
            // The receiver (chatfrom) icon is restored regardless of which side started playback.
            playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
        }
    }
    
    /**
     * <pre>
     * 停止播放
     * </pre>
     */
    public void onDestroyPlaying() {
        // Because the field is set to null after release, this check makes a second call do
        // nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop(); // 停止播放
            mediaPlayer.reset();
            mediaPlayer.release(); // 释放资源
            mediaPlayer = null;
        }
    }
    
    /**
     * <pre>
     *  获取语音文件长度
     * </pre>
     * 
     * @param voiceFileId
     * @return
     */
    public int getVoiceLength(String voiceFileId) {
        // Duration is obtained through MediaUtils using the shared player and the file id.
        return MediaUtils.getAudioDuration(mediaPlayer, voiceFileId);
    }
}
