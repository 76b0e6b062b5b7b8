/*
 * Tests VideoRecorderActivity on a simulated phone. phone() mounts external storage and registers
 * back camera 0 with a 720p QUALITY_HIGH recording profile. openRecorder() builds the screen and
 * calls the surface callbacks by hand, because the fake holder does not call them itself. The
 * first test records for three seconds of looper time, stops, and checks that the result carries
 * an existing clip. The second runs with the PermittedCamera shadow: both permissions are denied
 * and the screen waits. Once they are granted, recording can start.
 */
package net.quatenex.szxy.android.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/** Recording a short video for a chat: the clip is kept on the SD card and handed back to the chat. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderActivityTest extends AppTestCase {
	/** A phone's camera service: it refuses to open the camera for an app not granted it. */
	@Implements(Camera.class)
	public static class PermittedCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Applies only in tests whose @Config lists this shadow; then opening the camera
			// without the CAMERA permission throws, and with it the default shadow's camera is
			// returned.
			if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open();
		}
	}

	/** The phone: an SD card and a back camera recording in 720p. */
	private static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// Profile arguments in order: 30 s duration, QUALITY_HIGH, MPEG-4 container, H.264 at
		// 3,000,000 bit/s and 30 fps, 1280×720, AAC at 96,000 bit/s, 44,100 Hz, one channel.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
				CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 3000000,
				30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
	}

	/** Opens the recorder as the chat screen starts it, for its result, and shows its surface. */
	private static VideoRecorderActivity openRecorder() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecorderActivity.class);
		VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) recorder.findViewById(R.id.surfaceview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
		// Each registered callback gets surfaceCreated and then surfaceChanged with a 1080×1920
		// portrait surface, the order a device reports them.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 1080, 1920);
		}
		return recorder;
	}

	@Test
	public void recordedClipIsSentBackWithItsPath() throws Exception {
		phone();
		VideoRecorderActivity recorder = openRecorder();

		recorder.findViewById(R.id.beginAndPause).performClick();
		// Advances the main looper by three seconds, running the countdown's scheduled updates.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		TextView time = (TextView) recorder.findViewById(R.id.time);
		assertEquals(View.VISIBLE, time.getVisibility());
		// the countdown from ten seconds runs on the recorder's own timer
		assertTrue(time.getText().toString().matches("[0-9]秒"));
		recorder.findViewById(R.id.beginAndPause).performClick();
		TextView send = (TextView) recorder.findViewById(R.id.send);
		assertEquals("发送", send.getText().toString());
		send.performClick();

		assertTrue(recorder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		Intent result = shadowOf(recorder).getResultIntent();
		File clip = new File(result.getStringExtra("filePath"));
		// The clip's file name is the returned videoId plus ".mp4", and the file must exist on
		// disk.
		assertEquals(result.getStringExtra("videoId") + ".mp4", clip.getName());
		assertTrue(clip.exists());
	}

	@Test
	@Config(shadows = PermittedCamera.class)
	public void cameraOpensOnceTheUserGrantsIt() {
		phone();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		VideoRecorderActivity recorder = openRecorder();
		// the screen waits for the user's answer
		assertFalse(recorder.isFinishing());
		ShadowActivity.PermissionsRequest asked = shadowOf(recorder).getLastRequestedPermission();
		// Grants exactly what was asked before delivering the answer, so the camera check in
		// PermittedCamera passes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		// The grant array has two entries, matching the two permissions denied above; a request
		// for more permissions would leave some without an answer.
		recorder.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

		recorder.findViewById(R.id.beginAndPause).performClick();
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.time).getVisibility());
	}
}
