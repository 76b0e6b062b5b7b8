/*
 * Records a video of up to 60 seconds with the camera into a file named after a new id, lets the
 * user preview it, and returns its path and id to the caller. The camera is opened and configured
 * when the preview surface is created, starts previewing when the surface changes, and is released
 * when the surface is destroyed. The record button unlocks the camera and hands it to a
 * MediaRecorder. A take ends on a second press or on the recorder's max-duration callback, and a
 * Handler-driven countdown updates the time label while it runs. Send returns RESULT_OK with the
 * extras, cancel deletes the file, and back and onDestroy release the recorder and camera.
 */
package net.quatenex.szxy.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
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
import android.widget.VideoView;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.common.Constants;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

public class RecorderVideoActivity extends BaseActivity {
	public static final String FILE_PATH = "filePath";
	public static final String VIDEO_ID = "videoId";
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private ImageButton luXiang_bt;
	private MediaRecorder mRecorder;
	private TextView time_tv;
	private TextView preSee;
	private TextView send;
	private TextView cancel;
	/**
	 * Start value of the countdown. timeRun decrements before displaying, so the first label shown
	 * is 60.
	 */
	private int time = 61;
	private Handler handler;
	/**
	 * True from a successful start() until either stop path runs. It decides what the record
	 * button does.
	 */
	private boolean recording;
	private File videoFolder;
	Camera.Parameters parameters = null;
	VideoView videoView;
	MediaController mController;
	/**
	 * Empty defaults that surfaceCreated replaces with the camera's supported lists, which may be
	 * null.
	 */
	List<Camera.Size> videoSize = new ArrayList<Camera.Size>();
	List<Camera.Size> previewSize = new ArrayList<Camera.Size>();
	List<Integer> previewFrameRates = new ArrayList<Integer>();
	private Camera myCamera;
	/**
	 * Output file of the current take. It is assigned only when recording starts.
	 */
	private File videFile;
	/**
	 * Generated once per activity, so every take within one screen writes to the same file name.
	 */
	String videoId = null;
	private ImageView timeImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorder_video);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		luXiang_bt = (ImageButton) findViewById(R.id.beginAndPause);
		time_tv = (TextView) findViewById(R.id.time);
		preSee = (TextView) findViewById(R.id.preSee);
		send = (TextView) findViewById(R.id.send);
		timeImageView = (ImageView) findViewById(R.id.timeImageView);
		cancel = (TextView) findViewById(R.id.cancel);
		handler = new Handler();
		holder = surfaceView.getHolder();
		videoId = UUIDUtils.createId();
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// Without mounted external storage, no handler is attached to the record button; only a
		// toast is shown.
		if (sdCardExist) {
			String path = Constants.VIDEO_PATH;
			videoFolder = new File(path);
			if (!videoFolder.exists()) {
				videoFolder.mkdirs();
			}

			// Push-buffer surfaces are needed on older platforms for camera preview and recording.
			// The surface is sized to the full display.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			holder.setFixedSize(dm.widthPixels, dm.heightPixels);
			mController = new MediaController(RecorderVideoActivity.this);
			luXiang_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				@SuppressLint("NewApi")
				public void onClick(View arg0) {
					if (!recording) {
						try {
							// The preview has to stop and the camera must be unlocked before
							// MediaRecorder.setCamera can use it. releaseFailedRecorder reverses
							// this with lock() and startPreview().
							myCamera.stopPreview();
							myCamera.unlock();
							mRecorder = new MediaRecorder();
							mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
								@Override
								public void onInfo(MediaRecorder mr, int what,
										int extra) {
									// Fires once the 60000 ms limit set below is reached. The
									// teardown matches a manual stop, except that the record
									// button stays clickable and the countdown resets to 61.
									if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
										if (mRecorder != null) {
											mRecorder.stop();
											mRecorder.reset();
											mRecorder.release();
											time_tv.setVisibility(View.GONE);
											timeImageView
													.setVisibility(View.GONE);
											time = 61;
											handler.removeCallbacks(timeRun);
											recording = false;
											mRecorder = null;
											cancel.setVisibility(View.VISIBLE);
											preSee.setVisibility(View.VISIBLE);
											preSee.setText("预览");
										}

									}

								}
							});
							// The path is the video folder plus videoId plus ".mp4". createNewFile
							// returns false, without throwing, if the file already exists.
							videFile = new File(videoFolder.getAbsoluteFile()
									+ File.separator + videoId + ".mp4");
							videFile.createNewFile();
							// MediaRecorder setters must follow this order: camera and sources,
							// then output format, then encoders and sizes, then the output file,
							// prepare and start. Reordering them throws IllegalStateException,
							// which is caught below.
							mRecorder.setCamera(myCamera);
							mRecorder.setPreviewDisplay(holder.getSurface());
							// 90 degrees matches the camera's setDisplayOrientation(90), so the
							// recorded video plays upright in portrait.
							mRecorder.setOrientationHint(90);
							mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
							mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
							mRecorder
									.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
							mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
							mRecorder
									.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
							if (previewFrameRates != null) {
								// medium supported frame rate
								mRecorder.setVideoFrameRate(previewFrameRates
										.get(previewFrameRates.size() / 2));
							}
							mRecorder.setVideoEncodingBitRate(1000000);
							if (videoSize != null) {
								// Takes the middle supported size. With 5 sizes, index 5/2 = 2
								// selects the third one.
								int supportVideoWidth = videoSize.get(videoSize
										.size() / 2).width;
								int supportVideoHeight = videoSize.get(videoSize
										.size() / 2).height;
								mRecorder.setVideoSize(supportVideoWidth,
										supportVideoHeight);
							} else {
								// Used when the camera reports no separate video sizes: the
								// high-quality camcorder profile's frame size is taken instead.
								CamcorderProfile profile = CamcorderProfile
										.get(CamcorderProfile.QUALITY_HIGH);
								mRecorder.setVideoSize(
										profile.videoFrameWidth,
										profile.videoFrameHeight);
							}
							mRecorder.setMaxDuration(60000);
							mRecorder.setOutputFile(videFile.getAbsolutePath());
							mRecorder.prepare();
							mRecorder.start();
							timeImageView.setVisibility(View.VISIBLE);
							time_tv.setVisibility(View.VISIBLE);
							// The countdown starts at once and then reschedules itself every 1000
							// ms until removeCallbacks is called.
							handler.post(timeRun);
							recording = true;
						} catch (IOException e1) {
							e1.printStackTrace();
							releaseFailedRecorder();
						} catch (IllegalStateException e) {
							e.printStackTrace();
							releaseFailedRecorder();
						}
					} else {
						cancel.setVisibility(View.VISIBLE);
						luXiang_bt
								.setBackgroundResource(R.drawable.btn_xsp_stop);
						// After a manual stop the button is disabled, and nothing in this class
						// enables it again.
						luXiang_bt.setClickable(false);
						mRecorder.stop();
						mRecorder.release();
						mRecorder = null;
						handler.removeCallbacks(timeRun);
						timeImageView.setVisibility(View.GONE);
						time_tv.setVisibility(View.GONE);
						time = 8;
						recording = false;
						// Send stays hidden here; opening the preview reveals it.
						send.setVisibility(View.GONE);
						preSee.setVisibility(View.VISIBLE);
						preSee.setText("预览");
						myCamera.stopPreview();
					}
				}
			});

		} else {
			Toast.makeText(RecorderVideoActivity.this, "未找到sdCard!",
					Toast.LENGTH_LONG).show();
		}
		preSee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the camera surface for the VideoView in the same layout. Playback starts
				// only in onPrepared, once the player is ready.
				surfaceView.setVisibility(View.GONE);
				videoView = (VideoView) findViewById(R.id.videoView);
				videoView.setVisibility(View.VISIBLE);
				send.setText("发送");
				preSee.setVisibility(View.GONE);
				send.setVisibility(View.VISIBLE);
				File video = new File(videFile.getAbsolutePath());
				if (video.exists()) {
					videoView.setVideoPath(video.getAbsolutePath());
					videoView.setMediaController(mController);
					mController.setMediaPlayer(videoView);
					videoView.requestFocus();
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							try {
								videoView.start();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				intent.putExtra(FILE_PATH, videFile.getAbsolutePath());
				intent.putExtra(VIDEO_ID, videoId);
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the recorded file before closing, so a cancelled take leaves nothing in
				// the video folder.
				if (videFile.exists()) {
					videFile.delete();
				}
				finish();
			}
		});
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			@SuppressLint("NewApi")
			public void surfaceCreated(SurfaceHolder holder) {

				// 初始化相机
				if (myCamera == null) {
					// Opens the camera only when none is held, so a recreated surface does not
					// open it a second time.
					try {
						myCamera = Camera.open();
						parameters = myCamera.getParameters();
						parameters
								.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						// This may be null when the camera uses the same sizes for video and
						// preview. The recorder then falls back to CamcorderProfile.
						videoSize = parameters.getSupportedVideoSizes();
						previewFrameRates = parameters
								.getSupportedPreviewFrameRates();
						previewSize = parameters.getSupportedPreviewSizes();
						if (previewSize != null) {
							// Picks the middle preview size, the same way the video size is
							// chosen.
							parameters.setPreviewSize(previewSize.get(previewSize.size() / 2).width,
									previewSize.get(previewSize.size() / 2).height);
						}
						myCamera.setDisplayOrientation(90);
						myCamera.setParameters(parameters);
						myCamera.setPreviewDisplay(holder);

					} catch (Exception e) {
						ToastUtils.displayTextShort(
								RecorderVideoActivity.this, "相机初始化失败");
						// Any failure while opening or configuring the camera shows a toast and
						// ends the activity.
						finish();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				// 开启预览
				if (myCamera != null) {
					myCamera.startPreview();
				}

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

				// 回收资源
				if (myCamera != null) {
					myCamera.stopPreview();
					myCamera.release();
					// Cleared so that surfaceCreated opens the camera again when the surface comes
					// back.
					myCamera = null;
				}

			}
		});

	}

	/**
	 * Counts down by one each second from the current time value. It never stops itself; each stop
	 * path and onDestroy remove it.
	 */
	private Runnable timeRun = new Runnable() {
		@Override
		public void run() {
			time--;
			time_tv.setText(time + "秒");
			handler.postDelayed(timeRun, 1000);
		}
	};

	/**
	 * Undoes the recording setup after file creation, prepare or start throws. It frees the
	 * recorder and locks the camera again so the preview can resume, and recording stays false so
	 * the next press tries again.
	 */
	private void releaseFailedRecorder() {
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		if (myCamera != null) {
			myCamera.lock();
			myCamera.startPreview();
		}
	}

	@Override
	protected void onDestroy() {
		// Removed first, so the countdown cannot touch views of an activity that is being
		// destroyed.
		handler.removeCallbacks(timeRun);
		if (mRecorder != null) {
			// stop() runs only while mRecorder is non-null, which after a successful start means a
			// take is still in progress.
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		if (myCamera != null) {
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPress() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		if (myCamera != null) {
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
		finish();
	}
}
