/*
 * Turns press-and-hold on a Button into a voice recording session. The touch listener drives it. A
 * press stops any playing MediaPlayer and starts VoiceRecorder. Moves switch VoiceRecordLayout
 * between the normal and cancel overlays, and a release or cancel stops the recorder and keeps or
 * deletes the file. The recorder's max-duration callback ends a session through finishRecording
 * instead. A kept recording is reported to VoiceResultCallback with its id and whole seconds 300
 * ms after stopping, when the overlay is hidden. Touches are ignored until attachPlayerAndCallback
 * installs the listener.
 */
package net.quatenex.szxy.android.view.voice;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.ImageUtils2;
import net.quatenex.szxy.android.util.LogUtils;

public class VoiceInputController {
    private final static int maxRecordSeconds = 60;// 最长录音时间 秒
    /**
     * How far, in pixels, the finger must be above the button's top edge (a negative touch Y)
     * before the gesture counts as cancelling.
     */
    private final static int cancelSlideDistance = 100;// 取消滑动距离底边距离 PX
    private final Context context;
    private final Button button;
    private VoiceRecordLayout recordLayout;

    private MediaPlayer mediaPlayer;
    /**
     * Set on each ACTION_DOWN and used both for the one-second minimum and for the reported
     * length.
     */
    private long recordStartTime = 0;
    /**
     * Created on the constructing thread, so the volume poll and every posted overlay change run
     * on that thread's looper.
     */
    private Handler handler = new Handler();
    private VoiceRecorder recorder;
    /**
     * True from startRecording until stopRecording. MOVE, UP and CANCEL return early while it is
     * false, which drops the rest of a gesture after an automatic max-duration stop.
     */
    private boolean recording = false;
    private PlaybackInterruptListener playbackInterruptListener;
    private VoiceResultCallback resultCallback;
    /**
     * Set by the max-duration callback and cleared by finishRecording, handleRelease and the UP
     * and CANCEL branches.
     */
    private boolean maxDurationReached;
    private int recordSeconds;

    /**
     * Reads the recorder's amplitude every 300 ms by re-posting itself. The loop runs from
     * startRecording until stopRecording removes it.
     */
    private Runnable volumeUpdater = new Runnable() {
        public void run() {
            float volume = recorder.getVolume();
            updateVolume(volume);
            handler.postDelayed(volumeUpdater, 300);
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Button label before the press, restored on release or cancel.
        private String previousText;
        // Whether the cancel panel is showing. MOVE redraws the overlay only when the finger
        // crosses the threshold, not on every event.
        private boolean inCancelState;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes every event while no SD card is present, so no recording starts and the
            // button does no press handling of its own.
            if (!ContextUtils.hasSdCard()) {
                ToastUtils.displayTextShort(v.getContext(), "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                previousText = button.getText().toString();
                button.setText("松开 结束");

                LogUtils.debug("sxzy", "准备录音");
                recordLayout.showProgress();
                recordStartTime = System.currentTimeMillis();
                // A playing clip is stopped and reset before recording starts, and the interrupt
                // listener is notified.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    if (playbackInterruptListener != null) {
                        playbackInterruptListener.onPlaybackInterrupted();
                    }
                }
                startRecording();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (recording == false) {
                    return false;
                }

                button.setPressed(true);
                // Touch Y is relative to the button, so a finger above it gives a negative Y. For
                // example, getY() of -150 gives a slide distance of 150, which exceeds 100 and
                // selects the cancel panel.
                float originY = 0;// 原始Y位置,永远在0
                int currentY = (int) event.getY();
                int slideDistance = (int) (originY - currentY);
                if (slideDistance > cancelSlideDistance) {
                    // Already in cancel state, so there is nothing to redraw.
                    if(inCancelState){
                    	return false;
                    }
                    inCancelState = true;
                    LogUtils.debug("sxzy", "取消录音");
                    recordLayout.showCancelLayout();
                } else {
                	// Already in normal state, so the hint is not shown again.
                	if(!inCancelState){
                		return false;
                	}
                	inCancelState = false;
                    LogUtils.debug("sxzy", "正常录音");
                    recordLayout.showCancelHint();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (recording == false) {
                    return false;
                }
                // When the max-duration path has already finished the recording, only the button's
                // pressed state is reset.
                if (maxDurationReached) {
                    maxDurationReached = false;
                    button.setPressed(false);
                } else {
                    handleRelease(event);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (recording == false) {
                    return false;
                }

                if (maxDurationReached) {
                    maxDurationReached = false;
                    button.setPressed(false);
                } else {
                    stopRecording();
                    deleteRecording();
                    button.setText(previousText);
                    button.setPressed(false);

                    // Hidden on the next loop pass rather than inside the touch dispatch.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.debug("sxzy", "隐藏录音区");
                            recordLayout.hideRecordLayout();
                        }
                    });
                }
            }
            // Returning false lets the Button run its own touch handling for the event as well.
            return false;
        }

        // Ends a recording when the finger lifts. Above the threshold the file is deleted.
        // Otherwise the file is kept unless the press lasted under one second. For example, a
        // 2,500 ms press stores recordSeconds 2 and reports the id. A 700 ms press deletes the
        // file and shows the too-short hint at 50 ms, which stays until the overlay is hidden at
        // 300 ms.
        private void handleRelease(MotionEvent event) {
            button.setText(previousText);
            float originY = 0;// 原始Y位置,永远在0
            int currentY = (int) event.getY();
            int slideDistance = (int) (originY - currentY);
            boolean recordSuccess = true;
            if (slideDistance > cancelSlideDistance) {// 取消录音
                stopRecording();
                deleteRecording();
                recordSuccess = false;

                LogUtils.debug("sxzy", "录音被取消");
            } else {
                stopRecording();
                // Integer division truncates, so a 1,999 ms recording is reported as 1 second.
                recordSeconds = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);

                // 录音时间太短
                if ((System.currentTimeMillis() - recordStartTime) < 1000) {
                    deleteRecording();
                    recordSuccess = false;
                    showTooShortHint();
                }
            }
            maxDurationReached = false;
            button.setPressed(false);
            final boolean finalRecordSuccess = recordSuccess;
            // The delay leaves the too-short hint on screen briefly before the overlay goes away.
            // The id is read only when this task runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug("sxzy", "隐藏录音区");
                    recordLayout.hideRecordLayout();
                    if (finalRecordSuccess) {
                        String recordId = getRecordId();
                        LogUtils.debug("sxzy", "语音完成回调");
                        if (resultCallback != null) {
                            resultCallback.onVoiceResult(recordId, recordSeconds, "");
                        }
                    }
                }
            }, 300);
        };
    };

    /**
     * Builds the recorder with a max-duration callback that finishes the recording as if released
     * and shows a 60-second limit toast. It then adds a VoiceRecordLayout overlay to the given
     * layout.
     */
    public VoiceInputController(Context context, LoginedUser user, RelativeLayout layout, Button button, PlaybackInterruptListener playbackInterruptListener) {
        super();
        this.context = context;
        this.button = button;
        recorder = new VoiceRecorder(new VoiceRecorder.MaxDurationListener() {
            @Override
            public void onMaxDuration() {
                maxDurationReached = true;
                finishRecording();
                String msg = "亲，录音时长最多60秒哦";
                ToastUtils.displayTextShort(context, msg);
            }
        });
        recordLayout = new VoiceRecordLayout(context);
        layout.addView(recordLayout);
        this.playbackInterruptListener = playbackInterruptListener;
    }

    public VoiceInputController(Context context, RelativeLayout layout, Button button,
    		PlaybackInterruptListener playbackInterruptListener) {
    	this(context, null, layout, button, playbackInterruptListener);
    }

    /**
     * 设置播放器 并开始监听事件
     * 
     * @param mediaPlayer
     */
    public void attachPlayerAndCallback(MediaPlayer mediaPlayer, VoiceResultCallback resultCalback) {
        // The touch listener is installed after the player and callback are stored, so a press can
        // only begin once both are set.
        this.mediaPlayer = mediaPlayer;
        this.resultCallback = resultCalback;

        button.setOnTouchListener(touchListener);
    }

    private void updateVolume(float volume) {
        LogUtils.debug("sxzy", "更新音量" + volume);
        ImageView recordVolumeImage = recordLayout.getRecordVolumeImage();
        // The volume is the 0 to 1 fraction from VoiceRecorder.getVolume, and the bitmap is
        // rebuilt on every 300 ms poll.
        Bitmap bitmap = ImageUtils2.createVolumeBitmap(context, volume);
        recordVolumeImage.setImageBitmap(bitmap);
    }

    private void startRecording() {
        // The progress spinner shown on press is replaced by the slide-up hint 50 ms later. The
        // first volume poll runs at 300 ms.
        recorder.startRecording();
        recording = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("sxzy", "开始录音");
                recordLayout.showCancelHint();
            }
        }, 50);
        handler.postDelayed(volumeUpdater, 300);
    };

    private void stopRecording() {
        // The poll is removed first so volumeUpdater does not run against a recorder being
        // released.
        handler.removeCallbacks(volumeUpdater);
        recorder.stopRecording();
        recording = false;
        LogUtils.debug("sxzy", "录音结束");

        // 重置音量
        ImageView recordVolumeImage = recordLayout.getRecordVolumeImage();
        Bitmap bitmap = ImageUtils2.createVolumeBitmap(context, 0);
        recordVolumeImage.setImageBitmap(bitmap);
    }

    private void showTooShortHint() {
        // Posted 50 ms out so it lands after the synchronous stop and before the 300 ms hide.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("sxzy", "显示录音时间太短");
                recordLayout.showRecordTooShort();
            }
        }, 50);
    }

    private void deleteRecording() {
        recorder.deleteRecordFile();
    };

    private String getRecordId() {
        return recorder.getRecordId();
    };

    /**
     * Max-duration counterpart of handleRelease. It does the same stop, one-second check and 300
     * ms delayed callback, but has no slide-cancel check, and it sets the idle label directly
     * instead of restoring previousText.
     */
    private void finishRecording() {
        button.setText("按住 说话");
        stopRecording();
        recordSeconds = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);

        // 录音时间太短
        boolean recordSuccess = true;
        if ((System.currentTimeMillis() - recordStartTime) < 1000) {// 1s
            deleteRecording();
            recordSuccess = false;
            showTooShortHint();
        }
        maxDurationReached = false;
        button.setPressed(false);
        final boolean finalRecordSuccess = recordSuccess;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("sxzy", "隐藏录音区");
                recordLayout.hideRecordLayout();
                if (finalRecordSuccess) {
                    String recordId = getRecordId();
                    LogUtils.debug("sxzy", "语音完成回调");
                    if (resultCallback != null) {
                        resultCallback.onVoiceResult(recordId, recordSeconds, "");
                    }
                }
            }
        }, 300);
    };


    /**
     * In this class, audioId is the recorder id, recordLength is whole seconds, and text is always
     * an empty string.
     */
    public interface VoiceResultCallback {
        void onVoiceResult(String audioId, int recordLength, String text);
    }

    public interface PlaybackInterruptListener {
        void onPlaybackInterrupted();
    }
}
