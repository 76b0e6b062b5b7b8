/*
 * Compound view that inflates a layout holding a video view, a thumbnail background, a circular
 * progress bar and a play button, and drives playback of one video file. Callers set the paths
 * with setVideoPaths, then call play, pause or stop; play requests transient audio focus and stop
 * abandons it. The canceled and fullScreen flags are shared with the prepared callback: a stop
 * before preparation ends keeps the thumbnail visible, and fullScreen decides looping. Audio focus
 * changes are only recorded in hasAudioFocus.
 */
package net.quatenex.szxy.android.view.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.util.LogUtils;

/**
 *视频和播放界面
 */
public class VideoPlayerView extends RelativeLayout
{
    private Context context;
    private MyVideoView videoView;
    private ImageView backgroundView;
    private NumberCircleProgressBar progressBar;
    private ImageView playBtn;
    private static final String TAG = "VideoPlayerView";
    /**
     * Set from the focus request result in play, updated by the focus listener, and cleared in
     * stop.
     */
    private boolean hasAudioFocus;
    private static final Handler handler = new Handler();
    private SharedPreferences volumePrefs;// 记录上次音量
    /**
     * True after stop and false after play. The prepared callback reads it, so a preparation that
     * finishes after stop neither hides the thumbnail nor sets looping.
     */
    private boolean canceled = false;
    /**
     * Only read when preparation completes, so it must be set before then to affect looping of the
     * current video.
     */
    private boolean fullScreen = false;
    private AudioManager audioManager;
    private String videoPath;

    public VideoPlayerView(Context context, AttributeSet attrs)
    {
        // Delegates with defStyle 0 so that all setup lives in the three-argument constructor.
        this(context, attrs, 0);

    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        LogUtils.debug("sxzy", "初始化VideoPlayerView");
        // Inflating with this as root attaches the layout's children here. The lookups below need
        // those ids present with matching types, or the casts fail.
        LayoutInflater.from(context).inflate(R.layout.video_player_view, this);

        videoView = (MyVideoView) findViewById(R.id.videoView);
        backgroundView = (ImageView) findViewById(R.id.background);
        progressBar = (NumberCircleProgressBar) findViewById(R.id.progress);
        playBtn = (ImageView) findViewById(R.id.playVideo);

        volumePrefs = context.getSharedPreferences("system_music_volume",
                Context.MODE_PRIVATE);

        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 是否显示播放按钮
     *
     * @param visibility
     */
    public void setPlayBtnVisible(int visibility)
    {
        this.playBtn.setVisibility(visibility);
    }

    /**
     * 设置是否显示背景
     *
     * @param visibility
     */
    public void setBackgroundVisible(int visibility)
    {
        this.backgroundView.setVisibility(visibility);
    }

    /**
     * @return progressBar
     */
    public NumberCircleProgressBar getProgressBar()
    {
        return progressBar;
    }

    /**
     * @return videoView
     */
    public MyVideoView getVideoView()
    {
        return videoView;
    }

    /**
     * @return playBtn
     */
    public ImageView getPlayBtn()
    {
        return playBtn;
    }

    /**
     * @return backgroundView
     */
    public ImageView getbackGround()
    {
        return backgroundView;
    }

    /**
     * 更新canceled标志
     *
     * @param canceled
     */
    public void setIsCanceled(boolean canceled)
    {
        this.canceled = canceled;
    }

    /**
     * 更新fullScreen标志
     *
     * @param fullScreen
     */
    public void setIsFullScreen(boolean fullScreen)
    {
        this.fullScreen = fullScreen;
    }

    /**
     * 设置缩略图和视频路径（背景显示缩略图）
     */
    public void setVideoPaths(String thumbnailPath, String videoPath)
    {
        this.videoPath = videoPath;
        // A null path clears the background image; decodeFile also yields null when the file
        // cannot be decoded.
        backgroundView.setImageBitmap(thumbnailPath == null ? null : BitmapFactory.decodeFile(thumbnailPath));
    }

    /**
     * 播放：取得音频焦点，视频准备好后隐藏背景；全屏时循环播放
     */
    public void play()
    {
        // Without a path nothing happens, not even an audio focus request.
        if (videoPath == null) {
            return;
        }
        canceled = false;
        // Playback goes ahead even when focus is denied; the result is only stored.
        hasAudioFocus = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        // A new listener replaces the previous one on every call, and it reads the flags as they
        // stand at preparation time.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!canceled) {
                    mp.setLooping(fullScreen);
                    setBackgroundVisible(GONE);
                }
            }
        });
        videoView.setVisibility(VISIBLE);
        videoView.setVideoPath(videoPath);
        // Called before preparation finishes; VideoView begins playing once the player is
        // prepared.
        videoView.start();
    }

    /**
     * 暂停
     */
    public void pause()
    {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * 停止并释放音频焦点
     */
    public void stop()
    {
        // Set first so that a preparation still pending does not hide the background afterwards.
        canceled = true;
        videoView.stopPlayback();
        // The same listener instance used in the request must be passed here for the focus to be
        // released.
        audioManager.abandonAudioFocus(audioFocusListener);
        hasAudioFocus = false;
    }

    /**
     * Only logs and records focus state; it never pauses, resumes or lowers the volume of the
     * video.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.debug("sxzy", "AudioFocusChange AUDIOFOCUS_GAIN");
                    hasAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    LogUtils.debug("sxzy",
                            "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    hasAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    LogUtils.debug("sxzy",
                            "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    hasAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.debug("sxzy", "AudioFocusChange AUDIOFOCUS_LOSS");
                    hasAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.debug("sxzy",
                            "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    hasAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.debug("sxzy",
                            "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    hasAudioFocus = false;
                    break;
                default:
                    LogUtils.debug("sxzy", "AudioFocusChange focus = "
                            + focusChange);
                    break;
            }
        }
    };
}
