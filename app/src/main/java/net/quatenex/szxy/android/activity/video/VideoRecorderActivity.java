/*
 * Records a video of at most ten seconds from the camera and microphone into an MP4 under
 * StoragePaths.videosPath and returns its path, id and length as the activity result. onCreate
 * requests missing permissions and wires the buttons. The surface callback opens the camera,
 * stores its supported sizes and frame rates in fields and starts the preview, and the record
 * button feeds those fields into a new MediaRecorder. A recording ends on a second tap, at the
 * time limit or when the surface is destroyed; after that, send returns the file and cancel
 * deletes it.
 */
package net.quatenex.szxy.android.activity.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.ToastHelper;

public class VideoRecorderActivity extends BaseActivity {
    private SurfaceView surfaceView;
    private ImageButton recordButton;
    private ImageView timeImage;
    private TextView sendText;
    private TextView cancelText;
    private TextView timeText;
    /**
     * Created on each start and set back to null on every stop path, so a non-null value means a
     * recorder may still hold the camera and the file.
     */
    private MediaRecorder recorder;
    /**
     * True only between a successful start() and the next stop; it picks the record button's
     * branch and tells surfaceDestroyed to stop first.
     */
    private boolean recording;
    private File videoDir;
    private File videoFile;
    private Handler handler;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /** Kept so that the camera can be opened on the existing surface once the permission is granted. */
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * True between surfaceCreated and surfaceDestroyed; lets onRequestPermissionsResult tell
     * whether a surface already exists to open the camera on.
     */
    private boolean surfaceReady;
    /**
     * Seconds left plus one: the first tick runs at once and shows 10, so the reported length is
     * 11 minus this value.
     */
    private int countdown = 11;
    Camera.Parameters cameraParams = null;
    MediaController mediaController;
    /**
     * Replaced in surfaceCreated by the camera's own lists, which can be null; the record button
     * checks for null before picking a middle entry.
     */
    List<Camera.Size> videoSizes = new ArrayList<Camera.Size>();
    List<Camera.Size> previewSizes = new ArrayList<Camera.Size>();
    List<Integer> frameRates = new ArrayList<Integer>();
    /**
     * One id per activity instance, used both as the file name and as a result extra.
     */
    String videoId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recorder_video);

        surfaceView = (SurfaceView)findViewById(R.id.surfaceview);
        recordButton = (ImageButton)findViewById(R.id.beginAndPause);
        timeText = (TextView)findViewById(R.id.time);
        sendText = (TextView)findViewById(R.id.send);
        timeImage = (ImageView)findViewById(R.id.timeImageView);
        cancelText = (TextView)findViewById(R.id.cancel);

        handler = new Handler();
        surfaceHolder = surfaceView.getHolder();
        videoId = UUIDUtils.createId();

        List<String> permissionRequests = new ArrayList<String>();
        if(!PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            permissionRequests.add(Manifest.permission.RECORD_AUDIO);
        }
        if(!PermissionUtils.hasPermission(VideoRecorderActivity.this, Manifest.permission.CAMERA)) {
            permissionRequests.add(Manifest.permission.CAMERA);
        }
        // 999 is the request code for this permission request. Without the camera permission the
        // camera is opened only once onRequestPermissionsResult reports it granted.
        if(permissionRequests.size() > 0) {
            PermissionUtils.requestPermissions(this, permissionRequests, 999);
        }

        // Recording is set up only when external storage is mounted; otherwise the record button
        // gets no listener and a toast is shown, while send, cancel and the surface callback are
        // still wired below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 创建保存视频的目录
            String vedioPath = StoragePaths.videosPath;
            videoDir = new File(vedioPath);
            if (!videoDir.exists()) {
                videoDir.mkdirs();
            }
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 根据屏幕设置surfaceView的宽高
            surfaceHolder.setFixedSize(dm.widthPixels, dm.heightPixels);
            mediaController = new MediaController(this);

            recordButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    if (!recording) {
                        try {
                            // The preview stops and the camera is unlocked so MediaRecorder can
                            // take it over through setCamera.
                            camera.stopPreview();
                            camera.unlock();// 解锁摄像头
                            recorder = new MediaRecorder();// 实例化MediaRecorder类
                            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                                @Override
                                public void onInfo(MediaRecorder mr, int what, int extra) {
                                    // The maximum duration is set to 10000 ms below. When it is
                                    // reached, the recorder is stopped and released the same way as
                                    // a manual stop, and
                                    // the send and cancel options are shown.
                                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && recorder != null) {// 达到最大录制时长

                                        recorder.stop();
                                        recorder.reset();
                                        recorder.release();
                                        timeText.setVisibility(View.GONE);
                                        timeImage.setVisibility(View.GONE);
                                        // Setting this to 1 makes the returned length 11-1=10
                                        // seconds, the full limit, whatever the last tick showed.
                                        countdown = 1;
                                        handler.removeCallbacks(countdownRunnable);
                                        recording = false;
                                        recorder = null;
                                        recordButton.setBackgroundResource(R.drawable.btn_xsp_stop);
                                        recordButton.setClickable(false);
                                        sendText.setText("发送");
                                        sendText.setVisibility(View.VISIBLE);
                                        cancelText.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            // The empty file is created before recording, so cancel can delete it
                            // by checking exists().
                            videoFile = new File(videoDir.getAbsoluteFile() + File.separator + videoId + ".mp4");
                            videoFile.createNewFile();
                            recorder.setCamera(camera);// 为recorder设置Camera。

                            // 按如下步骤设置各参数
                            recorder.setPreviewDisplay(surfaceHolder.getSurface());// 设置视频的显示载体

                            // Matches the 90-degree display orientation set on the camera, so the
                            // saved clip plays upright like the preview.
                            recorder.setOrientationHint(90);
                            // MediaRecorder needs this order: sources, then output format, then
                            // encoders, rate, size and output file, then prepare and start. A call
                            // out of order throws IllegalStateException, which is caught below.
                            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置视频源

                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频源

                            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// output_format 设置文件编码格式(输出格式)

                            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 设置视频编码

                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 设置音频编码
                            if (frameRates != null) {
                                // Takes the middle supported preview rate: a list of 5 rates gives
                                // index 5/2=2, the third entry.
                                recorder.setVideoFrameRate(frameRates.get(frameRates.size() / 2));// 设置要捕获的视频帧速率
                            }
                            // 1,000,000 bits per second.
                            recorder.setVideoEncodingBitRate(1000000);// 比特率，如果超过最大的设置值则会使用最大值

                            // The middle reported video size, by the same size/2 rule; when the
                            // camera gave no separate video size list, the high-quality camcorder
                            // profile supplies the size.
                            if (videoSizes != null) {
                                // 实际尺寸
                                int videoWidth = videoSizes.get(videoSizes.size() / 2).width;
                                int videoHeight = videoSizes.get(videoSizes.size() / 2).height;
                                recorder.setVideoSize(videoWidth, videoHeight);// 设置要捕获的视频帧大小

                            } else {
                                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                                recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                            }

                            // Reaching 10000 ms sends MAX_DURATION_REACHED to the info listener
                            // above.
                            recorder.setMaxDuration(10000);// 设置最大录制时间，单位：ms
                            recorder.setOutputFile(videoFile.getAbsolutePath());// 存放视频文件路径
                            recorder.prepare();// 准备录制
                            recorder.start();// 开始录制
                            timeImage.setVisibility(View.VISIBLE);
                            timeText.setVisibility(View.VISIBLE);
                            // post runs the first tick at once, so 10 appears as recording starts.
                            handler.post(countdownRunnable);
                            recording = true;// 改变录制状态为正在录制

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                    } else {// 已经开始录制，点击后将停止

                        // On a manual stop, countdown keeps its last tick: stopping while 7 is
                        // shown gives a length of 11-7=4 seconds.
                        cancelText.setVisibility(View.VISIBLE);
                        recordButton.setBackgroundResource(R.drawable.btn_xsp_stop);
                        recordButton.setClickable(false);
                        try {
                            // stop() throws a RuntimeException when no valid data was captured,
                            // such as a stop right after start; catching it lets release still
                            // run.
                            recorder.stop();// 停止录制
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        recorder.release();// 释放recorder对象
                        recorder = null;// 将它设为null
                        handler.removeCallbacks(countdownRunnable);
                        timeImage.setVisibility(View.GONE);
                        timeText.setVisibility(View.GONE);
                        recording = false;// 改变录制状态
                        sendText.setText("发送");
                        sendText.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {

            Toast.makeText(this, "未找到sdCard!", Toast.LENGTH_LONG).show();
        }

        // 点击发送按钮调用的事件
        sendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extras are added to the same Intent object already passed to setResult;
                // length is 11 minus countdown, in seconds.
                Intent data = new Intent();
                setResult(RESULT_OK, data);// 设置返回数据
                data.putExtra("filePath", videoFile.getAbsolutePath());
                data.putExtra("videoId", videoId);
                data.putExtra("length", (11 - countdown));
                finish();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes the recorded file if present and closes without setting a result.
                if (videoFile.exists()) {
                    videoFile.delete();
                }
                finish();
            }
        });

        // Stored in surfaceCallback so onRequestPermissionsResult can call the callbacks by hand.
        surfaceHolder.addCallback(surfaceCallback = new SurfaceHolder.Callback() {

            @Override
            @SuppressLint("NewApi")
            public void surfaceCreated(SurfaceHolder holder) {
                // The camera is opened only once while it is held. surfaceDestroyed releases it
                // and clears the field, so a recreated surface opens it again. Without the camera
                // permission it stays closed until onRequestPermissionsResult calls this again.
                surfaceReady = true;
                if (camera == null && PermissionUtils.hasPermission(VideoRecorderActivity.this, Manifest.permission.CAMERA)) {
                    try {
                        camera = Camera.open();// 打开摄像头
                        cameraParams = camera.getParameters(); // 获取摄像头参数

                        // Continuous video focus keeps the picture sharp while recording without a
                        // separate focus call.
                        cameraParams.setFocusMode("continuous-video");
                        videoSizes = cameraParams.getSupportedVideoSizes();
                        frameRates = cameraParams.getSupportedPreviewFrameRates();
                        previewSizes = cameraParams.getSupportedPreviewSizes();
                        if (previewSizes != null) {
                            // The middle supported preview size, index size/2, as for the video
                            // size and frame rate.
                            cameraParams.setPreviewSize(previewSizes.get(previewSizes.size() / 2).width, previewSizes.get(previewSizes.size() / 2).height);
                        }

                        // Rotates the preview 90 degrees to match the portrait screen and the
                        // recorder's orientation hint.
                        camera.setDisplayOrientation(90);
                        camera.setParameters(cameraParams);
                        camera.setPreviewDisplay(holder);// 设置用于显示拍照影像的SurfaceHolder对象
                    } catch (Exception e) {
                        ToastHelper.showShortToast(VideoRecorderActivity.this, "相机初始化失败");
                        finish();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {
                if (null != camera) {
                    // The preview starts here, once the surface has its size; with no camera open,
                    // such as before the permission is granted, nothing happens.
                    camera.startPreview();// 启动照相机预览
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                // A running recording is stopped the same way as a manual stop before the camera
                // under it is released.
                if (recording) {
                    // performClick runs the record button's stop branch, which releases the
                    // recorder before the camera goes away.
                    recordButton.performClick();
                }
                if (null != camera) {
                    camera.stopPreview();// 停止照相机预览
                    camera.release();// 关闭照相机
                    camera = null;
                }
            }
        });
    }

    /**
     * Decrements and shows the counter, then reposts itself every 1000 ms until a stop path or
     * onDestroy removes it; the recorder's ten-second limit, not this counter, ends a recording.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            timeText.setText(countdown + "秒");
            handler.postDelayed(countdownRunnable, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the tick first stops it from touching views after the activity is gone.
        handler.removeCallbacks(countdownRunnable);
        if (recorder != null) {

            try {
                // stop may throw if nothing was recorded; reset and release still run, so the
                // recorder is freed.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }

        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made in onCreate with code 999 is handled here.
        if (requestCode != 999) {
            return;
        }
        // Nothing can be recorded without the camera, so the screen closes.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            finish();
        } else if (surfaceReady && camera == null) {
            surfaceCallback.surfaceCreated(surfaceHolder);
            surfaceCallback.surfaceChanged(surfaceHolder, 0, surfaceView.getWidth(), surfaceView.getHeight());
        }
    }

    @Override
    public void onBackPressed() {
        // Same cleanup as onDestroy but done before finishing; any file already written stays on
        // disk and no result is set.
        if (recorder != null) {

            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        finish();
        super.onBackPressed();
    }
}
