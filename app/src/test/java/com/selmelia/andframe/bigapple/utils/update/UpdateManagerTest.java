package com.selmelia.andframe.bigapple.utils.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import java.io.InputStream;
import java.nio.file.Paths;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.region.RegionServer;

/** A component's package is downloaded after the user agrees and handed to the system installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest extends RegionTestCase {
	@Test
	public void downloadedPackageIsHandedToTheInstallerAsAContentUri() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.SDCARD));
		byte[] apk = "PK-component-package".getBytes("UTF-8");
		// The route answers every request for this path with status 200, the package MIME type and
		// these bytes.
		server.route("/component.apk", r -> new RegionServer.Reply(200, "application/vnd.android.package-archive", apk));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// where UpdateManagerUtils saves it
		String savePath = Constants.UPDATE_APK_PATH + "component.apk";
		new UpdateManager(activity).doUpdate(server.baseUrl() + "/component.apk", savePath, "是否下载组件？");
		// Idling lets any work that doUpdate posted run before the latest dialog is taken.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// The download runs off the main thread, so the loop idles the looper for up to 200 rounds
		// of 50 ms, about 10 seconds, and stops at the first started activity.
		for (int i = 0; i < 200 && install == null; i++) {
			ShadowLooper.idleMainLooper();
			install = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(50);
		}

		// from 7.0 a file:// URI handed to another app throws; the installer gets a content:// URI it may read
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// The mask tests only the read-grant bit, so other flags on the intent do not matter.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Opening the URI through the app's content resolver shows that it resolves to the saved
		// package.
		try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
			assertArrayEquals(apk, in.readAllBytes());
		}
	}
}
