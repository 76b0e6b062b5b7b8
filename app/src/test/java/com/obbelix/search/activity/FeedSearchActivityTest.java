/*
 * Runs the photo search flow: startSearch opens CameraActivity directly. The test plays the device
 * camera by writing question 0's picture to the capture URI. It then returns RESULT_OK, opens
 * FeedSearchActivity and waits for its results. Finally it checks the shown answer and the single
 * upload request the server received.
 */
package com.obbelix.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.obbelix.ObbelixTestCase;
import com.obbelix.camera.CameraActivity;
import com.obbelix.sdk.ObbelixManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.obbelix.ObbelixServer;

@RunWith(RobolectricTestRunner.class)
public class FeedSearchActivityTest extends ObbelixTestCase {

	/** Photo question search: the camera takes the page, the upload finds the question, the screen shows the answer. */
	@Test
	public void findsTheAnswerOfAPhotographedQuestion() throws Exception {
		// the device's camera app
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		// Without a resolvable capture activity, the camera screen would have nothing to start for
		// its photo.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

		ObbelixManager.startSearch(host, ObbelixServer.SEED_UID, ObbelixServer.SEED_APP_ID, "", "");
		CameraActivity cameraScreen = open(host, CameraActivity.class);
		// CameraActivity asks for the photo with startActivityForResult; the intent's EXTRA_OUTPUT
		// is where the picture must be.
		ShadowActivity.IntentForResult capture = shadowOf(cameraScreen).getNextStartedActivityForResult();
		File photo = new File(((android.net.Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ObbelixServer.Question question = server.question(0);
		FileOutputStream out = new FileOutputStream(photo);
		out.write(question.picture);
		out.close();
		// The OK result lets CameraActivity upload the photo and open the search screen.
		shadowOf(cameraScreen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

		final FeedSearchActivity search = open(cameraScreen, FeedSearchActivity.class);
		// The adapter is created only after the server's answer arrives, so null means still
		// waiting.
		assertTrue(idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return search.pagerAdapter != null;
			}
		}));
		assertEquals(1, search.pagerAdapter.getCount());
		assertEquals(question.answer, search.feedDetail.getAnswers().get(0).getAnswer());
		assertEquals(1, server.requests("api/search/upload").size());
		// The upload carries the uid passed to startSearch as a request parameter.
		assertEquals(ObbelixServer.SEED_UID, server.requests("api/search/upload").get(0).param("uid"));
	}
}
