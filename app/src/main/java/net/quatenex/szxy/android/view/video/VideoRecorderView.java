/*
 * A press-and-hold video recorder widget. Pressing the record button starts a MediaRecorder on the
 * camera opened by openCamera, while a timer counts seconds and an animated bar runs. Releasing
 * the button does one of three things: it cancels the take, discards a take that is too short, or
 * hands the saved MP4 path to a listener. The SurfaceHolder callbacks drive the camera lifecycle:
 * surfaceCreated opens, configures and previews the camera, and surfaceDestroyed stops everything.
 * The camera must be open and unlocked before startRecorder hands it to the recorder, and
 * stopRecording stops and releases the recorder before releasing the camera; Timer threads reach
 * the views only through the Handler.
 */
package net.quatenex.szxy.android.view.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.LogUtils;

/**
 * Hosts the inflated video_recorder_view layout and implements the preview, recorder-error and
 * surface callbacks itself, so this one object owns the camera and recorder for its whole life.
 */
public class VideoRecorderView extends LinearLayout implements Camera.PreviewCallback, MediaRecorder.OnErrorListener,
        SurfaceHolder.Callback {
    private Context context;

    /**
     * Null whenever no camera is held; openCamera leaves it unlocked so the recorder can use it,
     * and releaseCamera locks it again before releasing it.
     */
    private Camera camera;

    private MediaRecorder recorder;

    private SurfaceHolder surfaceHolder;
    /**
     * Counts recorded seconds on its own thread; it is replaced on each start and cancelled in
     * resetProgress.
     */
    private Timer countTimer;

    /**
     * Whole seconds counted by countTimer since the last successful start, and zeroed when
     * starting fails or on a recorder error; the touch logic treats below 1 as too short and 8 or
     * more as the limit.
     */
    private int videoTimeLength;

    private OnRecordSendListener sendListener;

    /**
     * Absolute path of the current take's MP4 under StoragePaths.videosPath, or null before the
     * first recording; deleteVideoFiles also derives the matching JPG path from it.
     */
    private String videoPath;

    /**
     * Pixels the finger must move above the button's top edge before a release counts as a cancel;
     * for example y = -35 gives 35 > 20, so it cancels.
     */
    private static int cancelDistance = 20;

    private int scrrenWidth;
    /**
     * Target preview dimension, screen width times 4/3; it sizes the SurfaceView height and is the
     * minimum width passed to chooseBestPreviewSize.
     */
    private int previewHeight;
    /**
     * One NV21 frame buffer sized in configCamera and handed back to the camera after every frame.
     */
    private byte[] previewBuffer;



    /**
     * Built with no Looper argument, so it runs on the thread that constructs the view; Timer
     * tasks post here so that view changes leave their worker threads.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from scheduleTipHide and clears the tip; any other code, sent as 0
            // by resetProgress, stops and hides the progress bar.
            if (msg.what != 1) {
                progressView.clearAnimation();
                progressView.setVisibility(View.GONE);
            } else {
                setTip("", "#00000000", "#00000000", null);
            }
        }
    };


    /**
     * Three-second timer that clears the swipe hint; it is cancelled whenever the cancel warning
     * or the release logic must keep the tip visible.
     */
    private Timer tipHideTimer;
    private SurfaceView surfaceView;

    private View progressView;

    private TextView tipText;
    private LinearLayout recordLayout;
    private LinearLayout progressLayout;

    private Button recordButton;

    private Animation progressAnimation;

    private boolean idle = true;

    private Drawable upIcon;

    /**
     * Set only after openCamera fully succeeds; all touch actions except the tip reset check it
     * before touching the recorder.
     */
    private boolean cameraReady = false;

    /**
     * Checked only once, in the constructor, from the external storage state.
     */
    private boolean sdCardReady = false;


    /**
     * Drives the whole recording gesture. Down starts recording, move toggles the cancel state and
     * enforces the time limit, up finishes the take, and cancel throws it away. Returning false
     * leaves the button's own touch handling to run as well.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        // True while the finger is beyond cancelDistance, so the tip and colour change once per
        // crossing instead of on every move event.
        private boolean cancelState;
        // Set when the move handler has already finished the take at the time limit, so the
        // following up or cancel event only resets the UI and does not stop the take a second
        // time.
        private boolean autoStopPending;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.debug("sxzy", "MotionEvent.ACTION_DOWN");

                if (cameraReady) {
                    if (sdCardReady) {

                        recordButton.setBackgroundResource(R.drawable.bg_record_pressed);

                        startRecord();
                        setTip("上滑取消", "#00000000", "#03a9f5", upIcon);
                        scheduleTipHide();

                    } else {
                        ToastHelper.showShortToast(context, "没有SD卡");
                    }
                } else {
                    ToastHelper.showShortToast(context, "摄像头初始化失败");
                }

                break;
            case MotionEvent.ACTION_UP:
                LogUtils.debug("sxzy", "MotionEvent.ACTION_UP");

                // Without the camera or storage ready nothing was started on down, so there is
                // nothing to stop.
                if (!cameraReady || !sdCardReady) {

                } else {
                    if (autoStopPending) {
                        recordButton.setBackgroundResource(R.drawable.bg_record_unpress);
                        autoStopPending = false;
                        setTip("", "#00000000", "#00000000", null);
                    } else {
                        handleRelease(event);
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                // Touch was taken away, so an unfinished take is discarded like a swipe-cancel and
                // the camera is reopened at once for the next press.
                if (cameraReady && sdCardReady && !autoStopPending) {
                    stopRecording();
                    deleteVideoFiles();
                    try {
                        openCamera();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                autoStopPending = false;
                setTip("", "#00000000", "#00000000", null);
                break;
            case MotionEvent.ACTION_MOVE:
                if (cameraReady && sdCardReady) {
                    //上滑  y轴应该是负数  故这里用0.0减
                    int moveUpDistance = (int) (0 - event.getY());

                    // The y coordinate is relative to the button, so it only turns negative once
                    // the finger moves above the button's top edge.
                    if (moveUpDistance > cancelDistance) {
                        if (!cancelState) {
                            cancelState = true;

                            if (tipHideTimer != null) {
                                tipHideTimer.cancel();
                                tipHideTimer = null;
                            }

                            LogUtils.debug("sxzy", "取消录像");

                            setTip("松手取消", "#f43059", "#ffffff", null);
                            setProgressColor("#F43059");
                        }
                    } else {
                        if (cancelState) {
                            cancelState = false;

                            scheduleTipHide();
                            LogUtils.debug("sxzy", "正常录像");

                            setTip("上滑取消", "#00000000", "#03a9f5", upIcon);
                            setProgressColor("#03a9f5");
                        }
                    }

                    LogUtils.debug("sxzy", "getVideoTimeLength():" + getVideoTimeLength());

                    //视频录制限制在8秒内
                    if (getVideoTimeLength() >= 8 && !autoStopPending) {
                        // The count reaches 8 about nine seconds after the start, because counting
                        // begins two seconds in; handleRelease then ends the take with the finger
                        // still down, and the flag makes the later up event a no-op.
                        autoStopPending = true;
                        handleRelease(event);
                    }

                }

                break;
            }


            return false;
        }

        // Decides the fate of the take from where the finger is and how long it recorded: swiped
        // up means cancel, a count under 1 means too short, and otherwise the take is saved and
        // sent.
        private void handleRelease(MotionEvent event) {
            if (tipHideTimer != null) {
                tipHideTimer.cancel();
                tipHideTimer = null;
            }

            //上滑  y轴应该是负数  故这里用0.0减
            int moveUpDistance = (int) (0 - event.getY());

            // Cancelling stops and releases the recorder and deletes the files. The camera is reopened
            // after 500 ms, and openCamera releases any camera still held before opening it again.
            if (moveUpDistance > cancelDistance) {
                //录像取消
                LogUtils.debug("sxzy", "录像被取消");


                // Only the recorder is released here; the camera object stays until openCamera
                // replaces it.
                stopRecorder();
                releaseRecorder();
                deleteVideoFiles();

                setTip("", "#00000000", "#00000000", null);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            openCamera();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            } else {
                // A count of 0 means the finger lifted within the first two seconds, before the
                // timer's first tick.
                if (getVideoTimeLength() < 1) {
                    //时间太短
                    LogUtils.debug("sxzy", "录像时间太短");


                    stopRecorder();
                    releaseRecorder();
                    deleteVideoFiles();

                    // The warning stays up for 800 ms, and then the same runnable clears it and
                    // reopens the camera.
                    setTip("手指不要放开", "#f43059", "#ffffff", null);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.debug("sxzy", "重置提示区");
                            setTip("", "#00000000", "#00000000", null);

                            try {
                                openCamera();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 800);
                } else {
                    //录像成功
                    LogUtils.debug("sxzy", "录像成功,保存中...");

                    // stopRecording also releases the camera, and this path does not reopen it.
                    stopRecording();
                    setTip("", "#00000000", "#00000000", null);

                    // The file at this path is deleted by createVideoFile when the next recording
                    // starts, so the listener must use it before then.
                    if (sendListener != null) {
                        sendListener.onRecordSend(videoPath);
                    }
                }
            }
        }
    };


    public interface OnRecordSendListener {
        void onRecordSend(String path);
    }

    /**
     * The colour string goes through Color.parseColor, so it must be #RRGGBB or #AARRGGBB, or
     * parseColor throws.
     */
    public void setProgressColor(String color) {
        progressView.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Any pending hide is cancelled first, so the tip clears three seconds after the latest call.
     * The callback runs on the Timer thread and only posts message 1.
     */
    public void scheduleTipHide() {
        if (tipHideTimer != null) {
            tipHideTimer.cancel();
        }

        tipHideTimer = new Timer();
        tipHideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 3000);
    }

    /**
     * The file is created before the recorder so that setOutputFile has a fresh path. Any failure
     * zeroes the count, and a later release then takes the too-short branch.
     */
    public void startRecord() {
        LogUtils.debug("sxzy", "开始录制视频");


        try {
            createVideoFile();
            startRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            videoTimeLength = 0;
            releaseRecorder();
        }
    }

    /**
     * The colours are parsed strings; "#00000000" has a zero alpha byte and makes the tip fully
     * transparent.
     */
    public void setTip(String text, String bgColor, String textColor,
                       Drawable img) {
        if (img == null) {
            tipText.setCompoundDrawables(null, null, null, null);
            tipText.setCompoundDrawablePadding(0);
        } else {
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its intrinsic minimum size.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tipText.setCompoundDrawables(img, null, null, null);
            // The context is cast to Activity here and in the constructor, so the view must be
            // created with an Activity context.
            tipText.setCompoundDrawablePadding(DisplayUtils.dpToPx((Activity) context, 5));
        }

        tipText.setText(text);
        tipText.setTextColor(Color.parseColor(textColor));
        tipText.setBackgroundColor(Color.parseColor(bgColor));
    }

    public int getVideoTimeLength() {
        return videoTimeLength;
    }

    /**
     * Removes the current take and its companion image, whose path is the video path with ".mp4"
     * replaced by ".jpg". It does nothing when no recording has ever been started.
     */
    public void deleteVideoFiles() {
        if (videoPath == null) {
            return;
        }

        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            videoFile.delete();
        }

        String imageFile = videoPath.replace(".mp4", ".jpg");
        File videoImageFile = new File(imageFile);
        if (videoImageFile.exists()) {
            videoImageFile.delete();
        }
    }

    public void setOnRecordSendListener(OnRecordSendListener listener) {
        this.sendListener = listener;
    }

    public VideoRecorderView(Context context) {
        this(context, null);
    }

    public VideoRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout, wires the button and surface, creates the video directory, and lays out
     * the children from the screen width. It also reads the storage state once to set sdCardReady.
     */
    @SuppressLint("NewApi")
    public VideoRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        LogUtils.debug("sxzy", "初始化VideoRecorderView");

        LayoutInflater.from(context).inflate(R.layout.video_recorder_view, this);


        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        progressView = findViewById(R.id.progress);
        progressView.setVisibility(GONE);
        tipText = (TextView) findViewById(R.id.tipText);
        recordLayout = (LinearLayout) findViewById(R.id.recordLayout);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);

        setTip("", "#00000000", "#00000000", null);

        recordButton = (Button) findViewById(R.id.beginRecord);
        recordButton.setOnTouchListener(touchListener);

        progressAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_scale);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Legacy surface type; it marks the surface as fed by the camera rather than drawn by the
        // app.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        File projDir = new File(StoragePaths.videosPath);
        if (!projDir.exists()) {
            projDir.mkdirs();
        }

        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics((Activity) context);
        RelativeLayout.LayoutParams tipParam = (RelativeLayout.LayoutParams) tipText.getLayoutParams();
        // Places the tip 40 px above the vertical middle of the screen.
        tipParam.setMargins(0, (metrics.heightPixels) / 2 - 40, 0, 0);

        upIcon = context.getResources().getDrawable(R.drawable.icon_record_up);


        //这里以宽度为基准
        scrrenWidth = metrics.widthPixels;
        //预览尺寸 我们取最接近scrrenWidth的一个4:3的预览尺寸  这里的值是预估值，不一定是实际值
        //同时也是最后SurfaceView的高度
        previewHeight = scrrenWidth * 4 / 3;

        // For a 1080 px wide screen, the surface is 1080 by 1440 and is shifted up by 1080 * 7 /
        // 24 = 315 px.
        RelativeLayout.LayoutParams surfaceViewParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        surfaceViewParams.width = scrrenWidth;
        surfaceViewParams.height = previewHeight;


        surfaceViewParams.setMargins(0, -(scrrenWidth * 7 / 24), 0, 0);


        RelativeLayout.LayoutParams recordParams = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
        // Both the record and progress rows start at three quarters of the screen width, 810 px on
        // a 1080 px screen.
        recordParams.setMargins(0, scrrenWidth * 3 / 4, 0, 0);

        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
        progressParams.setMargins(0, scrrenWidth * 3 / 4, 0, 0);

        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            sdCardReady = true;
        }
    }

    /**
     * A recorder failure discards the in-progress state: the count is zeroed, and both recorder
     * and camera are released. The camera is reopened so the next press can record, then the
     * failing recorder is reset with every exception caught.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        LogUtils.debug("sxzy", "录制错误 what=" + what + " extra=" + extra);
        videoTimeLength = 0;
        stopRecording();

        try {
            openCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mr != null)
            try {
                mr.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.debug("sxzy", "surfaceCreated");
        try {
            openCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        LogUtils.debug("sxzy", "surfaceChanged：width=" + width + " height=" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.debug("sxzy", "surfaceDestroyed");
        stopRecording();
    }

    /**
     * Builds a new recorder on the unlocked camera. The calls follow MediaRecorder's required
     * order: sources, then output format, then encoders and video settings, then output file, then
     * prepare and start.
     */
    private void startRecorder() {
        LogUtils.debug("sxzy", "初始化录像机");
        recorder = new MediaRecorder();
        recorder.reset();
        recorder.setOnErrorListener(this);
        if (camera != null) {
            LogUtils.debug("sxzy", "设置摄像头");
            recorder.setCamera(camera);
        }

        //指定音频来源为麦克风
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //指定图像来源为摄像头
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        //后摄像头方向90
        recorder.setOrientationHint(90);
        //指定输出格式为MPEG-4视频封装格式
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        //音频使用AAC编码
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        //视频使用H264编码器
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        //分辨率在该函数要在setOutputFile()前设置
        recorder.setVideoSize(640, 480);

        // 720 * 1024 = 737,280 bits per second.
        recorder.setVideoEncodingBitRate(720 * 1024);

        //视频持续时间
        recorder.setMaxDuration(8 * 1000);

        // The recorder shares the same surface as the camera preview.
        recorder.setPreviewDisplay(surfaceHolder.getSurface());

        recorder.setOutputFile(videoPath);

        try {
            // If prepare or start throws, the progress timer is never started and the count is
            // zeroed, so a release counts as too short.
            recorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress timer starts only after start succeeds. If start throws, the count is
        // zeroed and the recorder is released, and the camera is left unlocked.
        try {
            recorder.start();

            startProgressTimer();
        } catch (Exception e) {
            e.printStackTrace();
            videoTimeLength = 0;
            releaseRecorder();
        }

    }

    // reset progress bar
    private void resetProgress() {
        // Message 0 makes the handler stop and hide the progress bar on its own thread, since this
        // may run off that thread.
        LogUtils.debug("sxzy", "重置进度条");
        handler.sendEmptyMessage(0);
        if (countTimer != null) {
            LogUtils.debug("sxzy", "取消timer");
            countTimer.cancel();
            countTimer = null;
        }
    }

    // set progress bar's color and start it
    private void startProgressTimer() {
        // Resets the count and then schedules it to rise by 1 every second, from two seconds after
        // the start. The count is therefore 1 at about 2 s and 8 at about 9 s.
        LogUtils.debug("sxzy", "初始化定时和进度条" + countTimer);

        videoTimeLength = 0;
        //2秒之后再开始计时
        //手指松开后要判断时间 至少要有1秒
        countTimer = new Timer();
        countTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                videoTimeLength++;
                LogUtils.debug("sxzy", "TimerTask.videoTimeLength " + videoTimeLength);
            }
        }, 2 * 1000, 1 * 1000);

        // Restores the normal colour, since a previous take may have left the bar in the cancel
        // colour.
        setProgressColor("#03a9f5");


        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation(progressAnimation);
    }

    private void createVideoFile() throws Exception {
        // Deletes the previous take's files first, so at most one recording from this view stays
        // on disk.
        deleteVideoFiles();
        videoPath = StoragePaths.videosPath + UUIDUtils.createId() + ".mp4";
        LogUtils.debug("sxzy", "创建视频文件" + videoPath);
        // The name comes from UUIDUtils.createId under StoragePaths.videosPath.
        new File(videoPath).createNewFile();
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        camera.addCallbackBuffer(previewBuffer);
    }

    /**
     * Orders camera sizes by width alone, so sizes with equal width compare as equal and keep
     * their list order under Collections.sort.
     */
    public static class SizeComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {
            return compareSizes((Size) lhs, (Size) rhs);
        }

        public int compareSizes(Size lhs, Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else {
                if (lhs.width > rhs.width) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }

    /**
     * Sorts the list in place by ascending width and returns the narrowest 4:3 size at least width
     * wide. With width 1440, for example, a list holding 1280x960 and 1440x1080 yields 1440x1080.
     * It returns null when no such size exists, and the camera then keeps its default preview
     * size.
     */
    public Size chooseBestPreviewSize(List<Size> sizes, int width) {
        Collections.sort(sizes, new SizeComparator());

        for (Size s : sizes) {
            LogUtils.debug("sxzy", "SupportedPreviewSizes:width = " + s.width + ",height = " + s.height);
        }

        for (Size s : sizes) {
            if (s.width >= width && isAspectRatioMatch(s, 1.333f)) {
                return s;
            }
        }

        //没有完全匹配的

        return null;
    }

    /**
     * The ratio must be within 0.03 of the target. For example, 640/480 gives 1.3333 and matches
     * 1.333, while 1280/720 gives 1.778 and does not.
     */
    public boolean isAspectRatioMatch(Size s, float aspect) {
        return (Math.abs((float) s.width / s.height - aspect) <= 0.03);
    }

    /**
     * Any camera already held is released first, since only one open is allowed. Parameters are
     * configured before preview starts, and the camera is unlocked last so the recorder can take
     * it. Failures are caught, leave cameraReady false and release the camera, so the exception is
     * never actually thrown.
     */
    public void openCamera() throws IOException {
        if (camera != null) {
            releaseCamera();
        }

        try {
            camera = Camera.open();

            configCamera();

            // Rotates the preview by 90 degrees to match the recorder's orientation hint of 90.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            camera.autoFocus(null);

            //录制视频的时候需要将camera的句柄交给它
            camera.unlock();

            cameraReady = true;
        } catch (Exception e) {
            e.printStackTrace();
            cameraReady = false;
            releaseCamera();
        }
    }

    /**
     * Writes raw parameter keys by string on the Parameters object; they take effect only when
     * configCamera passes the object to setParameters.
     */
    private void setFlash(Parameters params) {
        if (Build.MODEL.contains("Behold II") && Integer.parseInt(Build.VERSION.SDK) == 3) { // 3 = Cupcake
            params.set("flash-value", 1);
        } else {
            params.set("flash-value", 2);
        }

        // turn the flash off
        params.set("flash-mode", "off");
    }

    /**
     * Fills one Parameters object for recording hint, NV21 format, flash, scene, focus, frame rate
     * and preview size, and registers the frame buffer. It then applies everything with a single
     * setParameters call at the end.
     */
    @TargetApi(14)
    private void configCamera() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            parameters.setRecordingHint(true);
            parameters.setPreviewFormat(ImageFormat.NV21);
            setFlash(parameters);
            List<String> sceneModes = parameters.getSupportedSceneModes();
            if (sceneModes != null && sceneModes.contains(Parameters.SCENE_MODE_PORTRAIT)) {
                parameters.setSceneMode(Parameters.SCENE_MODE_PORTRAIT);
            }

            List<String> focusModes = parameters.getSupportedFocusModes();

            // Continuous picture focus is preferred, then continuous video focus, then plain auto
            // focus.
            if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else {
                parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            }

            // Uses 30 fps when supported; otherwise the highest supported rate at or below 30, for
            // example 24 from [15, 24, 60]; otherwise 15, and 15 also when the list is null.
            int actualFps = 30;

            List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
            if (frameRates != null) {
                if (!frameRates.contains(30)) {
                    Collections.sort(frameRates);
                    boolean found = false;
                    for (int i = frameRates.size() - 1; i >= 0; i--) {
                        if (frameRates.get(i) <= 30) {
                            actualFps = frameRates.get(i);
                            found = true;
                            break;
                        }
                    }
                    // no supported rate at or below 30
                    if (!found) {
                        actualFps = 15;
                    }
                } else {
                    actualFps = 30;
                }
            } else {
                actualFps = 15;
            }

            parameters.setPreviewFrameRate(actualFps);

            Size preViewSize = chooseBestPreviewSize(parameters.getSupportedPreviewSizes(), previewHeight);

            if (preViewSize != null) {
                parameters.setPreviewSize(preViewSize.width, preViewSize.height);
            }


            LogUtils.debug("sxzy", "PreviewSize:width = " + parameters.getPreviewSize().width + ",height = " + parameters.getPreviewSize().height);
            LogUtils.debug("sxzy", "PictureSize:width = " + parameters.getPictureSize().width + ",height = " + parameters.getPictureSize().height);

            // The preview size comes from the local parameters, so it already reflects the size
            // chosen above even though setParameters has not run yet.
            Camera.Size previewSize = parameters.getPreviewSize();
            // NV21 holds 12 bits per pixel, so one frame is width*height*3/2 bytes; 1440x1080
            // gives 2,332,800 bytes.
            previewBuffer = new byte[previewSize.width * previewSize.height * 3 / 2];

            try {
                camera.addCallbackBuffer(previewBuffer);
                camera.setPreviewCallbackWithBuffer(this);
            } catch (OutOfMemoryError e) {
                LogUtils.error("sxzy", "startPreview...setPreviewCallback..." + e.getMessage());
            }


            camera.setParameters(parameters);
        }
    }

    /**
     * Tears down in dependency order: stop the recorder, release it, and only then release the
     * camera it was using.
     */
    public void stopRecording() {
        LogUtils.debug("sxzy", "停止录制");

        stopRecorder();
        releaseRecorder();
        releaseCamera();
    }

    /**
     * Resets the button and progress UI even when no recorder exists. The error listener is
     * detached before stop so that failures during stop do not re-enter onError.
     */
    public void stopRecorder() {
        recordButton.setBackgroundResource(R.drawable.bg_record_unpress);
        idle = true;
        resetProgress();

        if (recorder != null) {
            LogUtils.debug("sxzy", "stopRecord()");
            recorder.setOnErrorListener(null);
            recorder.setPreviewDisplay(null);
            // stop throws a RuntimeException when no valid data was recorded, as with a very short
            // take; catching it lets release still run.
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Clears the callback and stops preview, then locks the camera back from the recorder before
     * releasing it. Errors are caught, and cameraReady drops to false once the camera is gone.
     */
    public void releaseCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;

                cameraReady = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
