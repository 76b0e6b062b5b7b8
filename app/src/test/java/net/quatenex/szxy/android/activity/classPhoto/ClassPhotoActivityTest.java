/*
 * Checks the class album's photo flow against the region server. A signed-in teacher opens the
 * album and picks take-photo, and the test answers the camera intent itself: it writes a small
 * JPEG to the requested output Uri and returns RESULT_OK. It then polls until the server holds one
 * photo for the teacher's class. Finally it reopens the album and, after enough detail requests,
 * expects one data row.
 */
package net.quatenex.szxy.android.activity.classPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import java.io.FileOutputStream;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.user.LoginedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The class album: a teacher takes a photo, it is uploaded, and the album shows it when opened again. */
@RunWith(RobolectricTestRunner.class)
public class ClassPhotoActivityTest extends RegionTestCase {
	private ClassPhotoActivity openAlbum(LoginedUser user) {
		// as the home module does for a teacher with one class
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassPhotoActivity.class);
		intent.putExtra("classId", user.getClassId());
		intent.putExtra("className", user.getClassName());
		return Robolectric.buildActivity(ClassPhotoActivity.class, intent).setup().get();
	}

	private static int rows(ListView list) {
		// Counts only data rows: an adapter of 3 with one header and one footer gives 1.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void takenPhotoIsUploadedAndShownInTheAlbum() throws Exception {
		LoginedUser user = signIn("wanglaoshi", "Tea#2024");
		ClassPhotoActivity album = openAlbum(user);
		album.findViewById(R.id.rightBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takePhotoBtn).performClick();

		Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs, so the test writes the JPEG to the path the intent asked for.
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);

		// Up to 200 rounds of 50 ms, about 10 s. Each round drains the main looper so upload
		// callbacks run, then sleeps so background work can go on.
		for (int i = 0; i < 200 && server.album().photos().isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(1, server.album().photos().size());
		assertEquals(user.getClassId(), server.album().photos().get(0).classId);
		// The stored photo's content holds two comma-separated parts.
		assertEquals(2, server.album().photos().get(0).content.split(",").length);

		ClassPhotoActivity again = openAlbum(user);
		ListView list = (ListView) again.findViewById(R.id.classPhotolListView);
		// At least four detail requests must arrive before rows are counted; the final idle lets
		// the last response reach the list.
		for (int i = 0; i < 200 && server.requests("/extend/getClassPhotoDetail.htm").size() < 4; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(server.requests("/extend/getClassPhotoDetail.htm").size() >= 4);
		assertEquals(1, rows(list));
	}
}
