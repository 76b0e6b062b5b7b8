package net.quatenex.szxy.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.dialog.UpdateDialog;
import net.quatenex.szxy.android.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.region.RegionServer;
import standin.region.UpdateEndpoints;

/** The splash's version check: a newer version on the server is offered and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends RegionTestCase {
	@Test
	public void newerVersionIsOfferedAndItsPackageDownloaded() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("new.install", false).commit();
		// the installer's content URI is made under the storage folder that Constants.SDCARD kept from the first test
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.SDCARD));
		byte[] apk = "PK-new-version-package".getBytes("UTF-8");
		// publish sets the version code, version name, notes and package bytes that the check and
		// the download will see.
		server.update().publish(99, "9.9", "修复若干问题", apk);

		Main splash = Robolectric.buildActivity(Main.class).setup().get();
		Dialog dialog = null;
		// Only an UpdateDialog ends the loop, so a dialog of another type shown first does not
		// stop it.
		for (int i = 0; i < 200 && !(dialog instanceof UpdateDialog); i++) {
			ShadowLooper.idleMainLooper();
			dialog = ShadowDialog.getLatestDialog();
			Thread.sleep(50);
		}
		assertNotNull(dialog);
		dialog.findViewById(R.id.update).performClick();

		// Started services with no component are skipped until the explicit UpdateService intent
		// turns up.
		Intent service = shadowOf(splash).getNextStartedService();
		while (service != null && service.getComponent() == null) {
			service = shadowOf(splash).getNextStartedService();
		}
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(server.update().downloadUrl(), service.getStringExtra("Key_Down_Url"));
		// A started service is not run by itself here, so the test builds it and delivers one
		// start command, with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		File file = new File(Constants.UPDATE_APK_PATH, "szxy.apk");
		// The file may exist before it is complete, so the loop waits, for up to 100 rounds of 50
		// ms, until its length equals the package's length.
		for (int i = 0; i < 100 && !(file.exists() && file.length() == apk.length); i++) {
			Thread.sleep(50);
		}
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		// the downloaded package is handed to the installer, and the splash goes on as usual
		boolean installShown = false;
		Intent next = null;
		// A VIEW intent is the installer and any other started activity is the next screen; only
		// the next screen ends the loop.
		for (int i = 0; i < 200 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			Intent started = shadowOf(splash).getNextStartedActivity();
			if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
				installShown = "application/vnd.android.package-archive".equals(started.getType());
				assertEquals("content", started.getData().getScheme());
			} else if (started != null) {
				next = started;
			}
			Thread.sleep(50);
		}
		// installShown holds the result for the last VIEW intent seen, so the package MIME type
		// must be on that one.
		assertTrue(installShown);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void refusedStoragePermissionSkipsTheUpdateAndGoesOn() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("new.install", false).commit();
		server.update().publish(99, "9.9", "修复若干问题", "PK".getBytes("UTF-8"));
		// With storage denied, the splash has to ask for it at run time, and that request is what
		// the next loop waits for.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");

		Main splash = Robolectric.buildActivity(Main.class).setup().get();
		ShadowActivity.PermissionsRequest asked = null;
		for (int i = 0; i < 200 && asked == null; i++) {
			ShadowLooper.idleMainLooper();
			asked = shadowOf(splash).getLastRequestedPermission();
			Thread.sleep(50);
		}
		assertNotNull(asked);
		// Delivers the refusal to the splash with the request's own code and permissions, as the
		// system would after the user says no.
		splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

		Intent next = null;
		// Intents without a component do not count as the next screen, so the loop keeps polling
		// past them.
		for (int i = 0; i < 200 && (next == null || next.getComponent() == null); i++) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void newerRegionConfigThatFailsToDownloadIsTriedAgainNextStart() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("new.install", false).commit();
		// The server announces config version 2, while its download path answers not found.
		server.update().setSecondaryVersionCode(2);
		server.route(UpdateEndpoints.DBCONFIG_PATH, r -> RegionServer.Reply.notFound(r.path()));

		Main splash = Robolectric.buildActivity(Main.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 200 && (next == null || next.getComponent() == null); i++) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The splash asked for the config only once, then went on to login rather than retrying.
		assertEquals(1, server.requests(UpdateEndpoints.DBCONFIG_PATH).size());
		// the config was not loaded, so the splash keeps the old config version and asks again next start
		assertEquals(1, AppVersionInfo.getInstance(splash).getSecondaryVersionCode());
	}
}
