package com.chinamobile.ots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.chinamobile.ots.eventlogger.OTSEngine;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.MeSetActivity;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ots.OtsServer;
import standin.region.RegionServer;

/**
 * The OTS library as the app runs it: signing in starts the event logger (SessionManager.onLogin), which starts the
 * library core (test-server login and heartbeat, device-info report); the sign-in registers the user, which the
 * licence service refuses; log-out writes the footer and uploads the zipped event log to the report server.
 */
@RunWith(RobolectricTestRunner.class)
public class OtsLibraryTest extends AppTestCase {

	private static final Charset GB2312 = Charset.forName("GB2312");

	private RegionServer region;
	private OtsServer ots;

	@Before
	public void startServers() {
		// the SD card is mounted (one card for the whole process, as on a phone)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(OTSDirManager.SD_PATH));
		// a logger left by an earlier sign-in in this process is closed, as log-out does
		OTSEngine.close();
		region = RegionServer.start(RegionServer.DEFAULT_PORT);
		ots = OtsServer.start(OtsServer.DEFAULT_PORT);
	}

	@After
	public void stopServers() {
		OTSEngine.close();
		ots.stop();
		region.stop();
	}

	@Test
	public void pagesGoToTheEventLogWhichIsUploadedAtLogOut() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		ActivityController<FrameActivity> frame = Robolectric.buildActivity(FrameActivity.class).setup();
		frame.pause();

		MeSetActivity set = Robolectric.buildActivity(MeSetActivity.class).setup().get();
		set.findViewById(R.id.logoutLayout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		OtsServer.Report report = awaitReport("monitor");
		Map<String, byte[]> zip = report.zipEntries();
		assertEquals(1, zip.size());
		String name = zip.keySet().iterator().next();
		assertTrue(name, name.endsWith(".eventlogger.csv"));
		assertEquals("net.quatenex.szxy.android", report.appId);

		List<String> lines = lines(find(new File(OTSDirManager.SD_PATH), name));
		JSONObject header = new JSONObject(lines.get(0));
		assertEquals("net.quatenex.szxy.android", header.getJSONObject("appInfo").getString("APP_ID"));
		List<String> resumed = new ArrayList<String>();
		JSONObject footer = null;
		for (String line : lines.subList(1, lines.size())) {
			JSONObject json = new JSONObject(line);
			if (json.has("pageSummary")) {
				footer = json; // each line is written by its own thread, so the footer need not be last
				continue;
			}
			JSONObject event = json.getJSONObject("appEvent");
			if ("PAGE_RESUME".equals(event.optString("PAGE_EVENT_TYPE"))) {
				resumed.add(event.getString("EVENT_TAG"));
			}
		}
		assertFalse(resumed.isEmpty());
		assertNotNull(footer);
		JSONArray pages = footer.getJSONArray("pageSummary");
		JSONObject page = pages.getJSONObject(0);
		assertTrue(resumed.contains(page.getString("PAGE_TAG")));
		assertEquals("1", page.getString("PAGE_COUNTS"));
	}

	@Test
	public void theRefusedRegistrationLeavesNoRegisterAndSignInGoesOn() throws Exception {
		signIn("wanglaoshi", "Tea#2024"); // reaches the main screen
		OtsServer.Received apply = awaitRequest(OtsServer.LICENSE_APPLY);
		assertTrue(apply.body, apply.body.contains("13800000001"));
		Thread.sleep(500);
		assertNull(OTSLibraryInit.getInstance().getOTSRegisterObject());
	}

	@Test
	public void theCoreLogsInBeatsAndReportsTheDevice() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		assertNotNull(awaitRequest(OtsServer.LOGIN));
		assertNotNull(awaitRequest(OtsServer.HEARTBEAT));
		OtsServer.Report device = awaitReport("deviceinfo");
		assertTrue(device.fileName, device.fileName.endsWith(".zip"));
	}

	private OtsServer.Received awaitRequest(String path) throws InterruptedException {
		for (int i = 0; i < 200 && ots.received(path).isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertFalse("nothing received on " + path, ots.received(path).isEmpty());
		return ots.received(path).get(0);
	}

	private OtsServer.Report awaitReport(String testMode) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (OtsServer.Report r : ots.reports()) {
				if (testMode.equals(r.testMode)) {
					return r;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + testMode + " report uploaded");
	}

	private static File find(File dir, String name) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				File found = f.isDirectory() ? find(f, name) : name.equals(f.getName()) ? f : null;
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> lines(File file) throws Exception {
		List<String> out = new ArrayList<String>();
		for (String line : new String(Files.readAllBytes(file.toPath()), GB2312).split("\r\n")) {
			if (!line.isEmpty()) {
				out.add(line);
			}
		}
		return out;
	}
}
