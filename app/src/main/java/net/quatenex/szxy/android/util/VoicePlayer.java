/*
 * Plays chat voice clips stored as .amr files under StoragePaths.voicesPath and animates the
 * tapped ImageView while the sound plays. One MediaPlayer is shared by every method, and calling a
 * play method while it is playing acts as a stop. Stop, completion and error paths call stop and
 * then reset, which returns the player to the idle state where the next setDataSource is allowed.
 * playVoiceWithDownload fetches a missing file with DownloadTask and plays it once the download
 * succeeds. release frees the player for good and must be the last call.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.task.DownloadTask;

public class VoicePlayer {
    /**
     * Shared across calls, so only one clip plays at a time per VoicePlayer.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * 播放聊天语音
     */
    public void playVoice(final String voiceId, final ImageView view) {
        // The animation-list background is set first so that getBackground can be cast to
        // AnimationDrawable. The static drawable replaces it whenever playback stops.
        view.setBackgroundResource(R.anim.chatfrom_voice_playing);
        final AnimationDrawable animation = (AnimationDrawable) view.getBackground();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            animation.stop();
            view.setBackgroundResource(R.drawable.chatfrom_voice_playing);
        } else {
            try {
                // The file name is the voice id plus .amr, so id 42 reads voicesPath + 42.amr.
                mediaPlayer.setDataSource(StoragePaths.voicesPath + voiceId + ".amr");
                // prepareAsync returns at once, and both start and the animation wait for
                // onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer player) {
                        mediaPlayer.start();
                        animation.start();
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // 播放完后释放
                        player.stop();
                        player.reset();
                        animation.stop();
                        view.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                    }
                });
            } catch (Exception e) {
                // On any failure the player is reset and the static icon is restored, which leaves
                // the player ready for the next tap.
                LogUtils.error("sxzy", e.getMessage());
                mediaPlayer.stop();
                mediaPlayer.reset();
                animation.stop();
                view.setBackgroundResource(R.drawable.chatfrom_voice_playing);
            }
        }
    }

    /**
     * 播放聊天语音
     * 先检查本地资源有没有音频文件，有就直接播放，没有就先下载
     */
    public void playVoiceWithDownload(final Context context, String voiceId, String voiceUrl,
                                      final ImageView view, RelativeLayout layout) {
        view.setBackgroundResource(R.anim.chatfrom_voice_playing);
        final AnimationDrawable animation = (AnimationDrawable) view.getBackground();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            animation.stop();
            view.setBackgroundResource(R.drawable.chatfrom_voice_playing);
        }
        else {
            final File file = new File(StoragePaths.voicesPath + voiceId + ".amr");
            // Only a missing file triggers a download; a file that exists is played directly.
            if (file.exists()) { //本地资源有音频文件

                try {
                    FileInputStream fis = new FileInputStream(file);
                    mediaPlayer.setDataSource(fis.getFD());
                    // Closing the stream right after setDataSource is allowed, since MediaPlayer
                    // keeps its own reference to the descriptor.
                    fis.close();
                    mediaPlayer.prepareAsync();
                    
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            mediaPlayer.start();
                            animation.start();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    animation.stop();
                    view.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                }
                // The completion listener is set after the try, so it is attached even if loading
                // failed.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.stop();
                        player.reset();
                        animation.stop();
                        view.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                    }
                });
            } else {
                KeyValuePair keyValuePair = new KeyValuePair();

                // The task gets the remote URL and the local path as its two parameters, and
                // onSuccess later opens the same file whose path was passed here.
                DownloadTask downloadTask = new DownloadTask(context, false);
                downloadTask.setSuccessCallback(new SuccessCallback() {

                    @Override
                    public void onSuccess(Result ret) {
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            // reset puts the player into the idle state before setDataSource,
                            // whatever state other taps left it in during the download.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(fis.getFD());
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    mediaPlayer.start();
                                    animation.start();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    player.stop();
                                    player.reset();
                                    animation.stop();
                                    view.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                                }
                            });

                        } catch (Exception e) {
                            LogUtils.error("sxzy", e.getMessage());
                        }
                    }
                });

                downloadTask.setFailureCallback(new ErrorCallback() {

                    @Override
                    public void onError(Result result) {
                        // On a failed download the static icon replaces the animation, the user
                        // sees a short toast, and nothing is played.
                        view.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                        ToastHelper.showShortToast(context, "没有找到语音文件，请稍后再试！");
                    }
                });

                downloadTask.execute(new KeyValuePair(voiceUrl), new KeyValuePair(file.getAbsolutePath()));
            }
        }
    }

    /**
     * 立即停止语音播放
     */
    public void stopVoice(ImageView view) {
        // Does nothing unless a clip is playing. view must be the one whose background holds the
        // playing animation, since that background is cast to AnimationDrawable.
        if (mediaPlayer.isPlaying()) {
            AnimationDrawable animation = (AnimationDrawable) view.getBackground();
            animation.stop();
            mediaPlayer.stop();
            mediaPlayer.reset();

            view.setBackgroundResource(R.drawable.chatfrom_voice_playing);
        }
    }
    
    /**
     * 关闭播放器
     */
    public void release() {
        // The null check makes a second release a no-op. After release the field is null and the
        // player cannot be used again.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        
    }

    /**
     * 获取语音时长
     */
    public int getVoiceDuration(String voiceName) {
        return MediaUtils.getAudioDuration(mediaPlayer, voiceName);
    }

}
