/*
 * Runs the tutoring flow across several screens against the local SDK server. startLive opens
 * PreLiveActivity, which moves on to CameraActivity. The test answers the camera with a question
 * photo, which opens LiveActivity. Robolectric does not run started services itself, so the test
 * runs UploadService by hand until the server sees enterRoom. It then waits for the seeded balance
 * to drain and the screen to finish.
 */
package com.obbelix.live.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.obbelix.ObbelixTestCase;
import com.obbelix.camera.CameraActivity;
import com.obbelix.live.ui.service.UploadService;
import com.obbelix.sdk.ObbelixManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.obbelix.ObbelixServer;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest extends ObbelixTestCase {

	/**
	 * One-to-one tutoring: the question is photographed, the engine logs in and orders, a tutor is assigned and
	 * talks, and the session ends when the balance runs out.
	 */
	@Test
	public void tutorsUntilTheBalanceRunsOut() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		// Lets ACTION_IMAGE_CAPTURE resolve to a camera app, so the camera screen can start its
		// capture.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		server.setBalance(ObbelixServer.SEED_UID, 2);
		// the student speaks into the microphone
		org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (3000 * Math.sin(i / 8.0));
				}
				return size;
			}
		});

		ObbelixManager.startLive(host, ObbelixServer.SEED_UID, ObbelixServer.SEED_APP_ID, "", "");
		final PreLiveActivity pre = open(host, PreLiveActivity.class);
		// PreLiveActivity starts its next screen asynchronously, so the test idles until an intent
		// is queued.
		assertTrue(idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(pre).peekNextStartedActivity() != null;
			}
		}));
		CameraActivity cameraScreen = open(pre, CameraActivity.class);
		ShadowActivity.IntentForResult capture = shadowOf(cameraScreen).getNextStartedActivityForResult();
		// The capture intent carries the file URI the camera would write to; the test writes
		// question 1's picture there itself.
		File photo = new File(((android.net.Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		out.write(server.question(1).picture);
		out.close();
		// Delivering RESULT_OK lets CameraActivity go on to LiveActivity.
		shadowOf(cameraScreen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		final LiveActivity live = open(cameraScreen, LiveActivity.class);

		// the system runs the services the screen starts (the picture upload)
		assertTrue(idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent service;
				// Drains every queued service start and runs only the UploadService ones, each
				// with start id 1.
				while ((service = shadowOf(app).getNextStartedService()) != null) {
					if (UploadService.class.getName().equals(service.getComponent().getClassName())) {
						Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
					}
				}
				return !server.requests("live/cmd/enterRoom").isEmpty();
			}
		}));
		// Exactly one login and one image order, so retries or repeats would fail here.
		assertEquals(1, server.requests("live/cmd/login").size());
		assertEquals(1, server.requests("live/cmd/orderImage").size());
		assertTrue(idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.balance(ObbelixServer.SEED_UID) == 0 && live.isFinishing();
			}
		}));
	}
}
