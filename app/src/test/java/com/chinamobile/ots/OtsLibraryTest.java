/*
 * Robolectric tests drive the app's sign-in, pages, chat and log-out against local region, OTS and
 * chat servers, then check what reaches the OTS server and the event-log files on the emulated SD
 * card. Each test gets freshly started region and OTS servers, and the event logger is closed
 * before and after each test. The helpers poll the OTS server's recorded requests and reports,
 * search the card's directories for .eventlogger.csv files, and split a log into its non-empty
 * lines, with the header first and the footer last.
 */
package com.chinamobile.ots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;

import com.chinamobile.ots.engine.auto.executor.CaseExecutor;
import com.chinamobile.ots.engine.auto.executor.CaseFileParser;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SlientMonitor;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.eventlogger.OTSEngine;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.MeSetActivity;
import net.quatenex.szxy.android.activity.chat.ChatPeer;
import net.quatenex.szxy.android.activity.classShare.ClassCircleEditActivity;
import net.quatenex.szxy.android.activity.frame.ChatConnectionTest;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.util.StringUtil;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.chat.ChatServer;
import standin.ots.OtsServer;
import standin.region.RegionServer;

/**
 * The OTS library as the app runs it: signing in starts the event logger (SessionManager.onLogin), which starts the
 * library core (test-server login and heartbeat, device-info report); the sign-in registers the user, which the
 * licence service refuses; log-out writes the footer and uploads the zipped event log to the report server.
 */
@RunWith(RobolectricTestRunner.class)
public class OtsLibraryTest extends AppTestCase {

	/**
	 * lines(byte[]) decodes the event logs with this charset.
	 */
	private static final Charset GB2312 = Charset.forName("GB2312");

	private RegionServer region;
	private OtsServer ots;

	@Before
	public void startServers() {
		// the SD card is mounted (one card for the whole process, as on a phone)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Points external storage at the SD path, so every log file these tests search sits under
		// OTSDirManager.SD_PATH.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(OTSDirManager.SD_PATH));
		// a logger left by an earlier sign-in in this process is closed, as log-out does
		OTSEngine.close();
		// A freshly started server per test keeps the requests and reports recorded for earlier
		// tests out of each wait.
		region = RegionServer.start(RegionServer.DEFAULT_PORT);
		ots = OtsServer.start(OtsServer.DEFAULT_PORT);
	}

	/**
	 * Runs even when a test fails, so the next test's setup can bind the same ports again.
	 */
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
		// Pausing ends the main screen's resumed state before the settings page is opened.
		frame.pause();

		MeSetActivity set = Robolectric.buildActivity(MeSetActivity.class).setup().get();
		set.findViewById(R.id.logoutLayout).performClick();
		// Log-out sends the user back to the login page.
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		// The uploaded log arrives as a report whose testMode is "monitor", and awaitReport waits
		// about 15 s for it.
		OtsServer.Report report = awaitReport("monitor");
		Map<String, byte[]> zip = report.zipEntries();
		// The zip must hold the one event-log file and nothing else.
		assertEquals(1, zip.size());
		String name = zip.keySet().iterator().next();
		assertTrue(name, name.endsWith(".eventlogger.csv"));
		assertEquals("net.quatenex.szxy.android", report.appId);

		List<String> lines = lines(zip.get(name)); // the log as uploaded
		JSONObject header = new JSONObject(lines.get(0));
		assertEquals("net.quatenex.szxy.android", header.getJSONObject("appInfo").getString("APP_ID"));
		List<String> resumed = new ArrayList<String>();
		// subList(1, size - 1) skips the header and the footer; with 10 lines it covers indexes 1
		// to 8.
		for (String line : lines.subList(1, lines.size() - 1)) {
			JSONObject event = new JSONObject(line).optJSONObject("appEvent"); // custom and timed events have their own lines
			if (event != null && "PAGE_RESUME".equals(event.optString("PAGE_EVENT_TYPE"))) {
				resumed.add(event.getString("EVENT_TAG"));
			}
		}
		assertFalse(resumed.isEmpty());
		// the lines are written in order: the log-out line, then the footer last
		assertEquals("退出登录", new JSONObject(lines.get(lines.size() - 2)).getJSONObject("appEvent").getString("EVENT_NAME"));
		JSONObject footer = new JSONObject(lines.get(lines.size() - 1));
		JSONArray pages = footer.getJSONArray("pageSummary");
		JSONObject page = pages.getJSONObject(0);
		// The footer's first page summary must name a page that appears among the resumed events,
		// counted once.
		assertTrue(resumed.contains(page.getString("PAGE_TAG")));
		assertEquals("1", page.getString("PAGE_COUNTS"));
	}

	/** A message received (a custom event) and a class-circle post (a timed statistic) are counted in the footer. */
	@Test
	public void aReceivedMessageAndAPostAreCountedInTheLogFooter() throws Exception {
		// This test starts its own chat server and stops it in finally, so the other tests run
		// without one.
		ChatServer chat = ChatServer.start(ChatServer.DEFAULT_PORT);
		// Stays null until the peer is made, so finally closes it only if it exists.
		ChatPeer parent = null;
		try {
			forget(new File(OTSDirManager.SD_PATH)); // event logs of earlier sign-ins in this process
			ChatConnectionTest.mainScreen(chat, "wanglaoshi", "Tea#2024");
			parent = new ChatPeer(ChatPeer.PARENT, chat.getPort());
			// The parent sends a text to the teacher, which the next wait expects to find in the
			// log as recvmsg.
			parent.send(new FromClientMsgMessage(ChatPeer.PARENT, ToType.USER, ChatPeer.TEACHER, MsgType.TEXT,
					StringUtil.getBytes("王老师好", "UTF-8"), ""));
			// logged() is the check that is repeated until some event-log file on the card
			// contains the text.
			ChatConnectionTest.waitFor("the received message in the log", logged("recvmsg"));

			ClassCircleEditActivity edit = Robolectric.buildActivity(ClassCircleEditActivity.class).setup().get();
			((EditText) edit.findViewById(R.id.shareContentText)).setText("今天的升旗仪式");
			edit.findViewById(R.id.rightBtn).performClick();
			// The post's timed statistic counts as finished once OPER_STATIC_END is in the log.
			ChatConnectionTest.waitFor("the post's end in the log", logged("OPER_STATIC_END"));

			MeSetActivity set = Robolectric.buildActivity(MeSetActivity.class).setup().get();
			set.findViewById(R.id.logoutLayout).performClick();
			OtsServer.Report report = awaitReport("monitor");
			// Only the entry name is taken from the report; the footer is read from the local file
			// of that name, found anywhere under the SD path.
			String name = report.zipEntries().keySet().iterator().next();
			JSONObject footer = null;
			for (String line : lines(find(new File(OTSDirManager.SD_PATH), name))) {
				// The last line that mentions operEventSummary wins, since each match replaces
				// footer.
				if (line.contains("\"operEventSummary\"")) {
					footer = new JSONObject(line);
				}
			}
			assertNotNull(footer);
			JSONObject received = footer.getJSONArray("customSummary").getJSONObject(0);
			assertEquals("recvmsg", received.getString("EVENT_TAG"));
			assertEquals("1", received.getString("PAGE_COUNTS"));
			// The post counts as one delayed operation that succeeded, and its total delay is
			// recorded.
			JSONObject post = footer.getJSONArray("operEventSummary").getJSONObject(0);
			assertEquals("bjxcfbxx", post.getString("EVENT_TAG"));
			assertEquals("STATIS_DELAY", post.getString("OPER_STATIS_TYPE"));
			assertEquals("1", post.getString("OPER_COUNTS"));
			assertEquals("1", post.getString("OPER_SUCCESS_COUNTS"));
			assertTrue(post.has("OPER_TOTAL_DELAY"));
		} finally {
			if (parent != null) {
				parent.close();
			}
			// The shared client is released together with the peer and the chat server, even when
			// an assertion has failed.
			MessageClient.getInstance().dispose();
			chat.stop();
		}
	}

	/**
	 * Deletes only .eventlogger.csv files and descends into subdirectories; a missing directory
	 * gives null from listFiles and is skipped.
	 */
	private static void forget(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					forget(f);
				} else if (f.getName().endsWith(".eventlogger.csv")) {
					f.delete();
				}
			}
		}
	}

	/** True once an event-log file holds a line with this text. */
	private static Callable<Boolean> logged(final String text) {
		// Wrapped as a Callable so the wait can repeat the search until it returns true.
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return logged(new File(OTSDirManager.SD_PATH), text);
			}
		};
	}

	private static boolean logged(File dir, String text) throws Exception {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// A directory matches if any file below it does. A file must have the log suffix,
				// and its lines, joined by List.toString, must contain the text, so a short text
				// can match inside a longer field.
				if (f.isDirectory() ? logged(f, text) : f.getName().endsWith(".eventlogger.csv") && lines(f).toString().contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theRefusedRegistrationLeavesNoRegisterAndSignInGoesOn() throws Exception {
		signIn("wanglaoshi", "Tea#2024"); // reaches the main screen
		// The first licence application the OTS server recorded must mention this number.
		OtsServer.Received apply = awaitRequest(OtsServer.LICENSE_APPLY);
		assertTrue(apply.body, apply.body.contains("13800000001"));
		// Half a second for the refusal to be handled before checking that no register object was
		// kept.
		Thread.sleep(500);
		assertNull(OTSLibraryInit.getInstance().getOTSRegisterObject());
	}

	/** The sign-in's basic test names a case file that is not on the card: no case is built from it. */
	@Test
	public void aMissingCaseFileGivesNoCase() {
		CaseFileParser parser = new CaseFileParser(RuntimeEnvironment.getApplication());
		// A case file that is not on the card parses to null.
		assertNull(parser.parseCaseFile(new File(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN), "OSQ.V1.0-04002.9003.zip")));
	}

	/** A local run of an executor made from the context alone goes to its end (the missing case file gives no case). */
	@Test
	public void aLocalRunOfAContextOnlyExecutorFinishes() throws Exception {
		// Counts down once, on the first onCaseFinish call.
		final CountDownLatch finished = new CountDownLatch(1);
		AutoEngineExecutionObserver observer = (AutoEngineExecutionObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AutoEngineExecutionObserver.class }, (proxy, method, args) -> {
					if (method.getName().equals("onCaseFinish")) {
						finished.countDown();
					}
					// equals answers by identity, so the proxy equals only itself; every other
					// method, onCaseFinish included, returns null.
					return method.getName().equals("equals") ? (Object) (proxy == args[0]) : null;
				});
		AutoEngineExecutionStateNotifier.getInstance().register(observer);
		try {
			new CaseExecutor(RuntimeEnvironment.getApplication()).startLocalCaseFiles(Arrays.asList(
					new File(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN), "OSQ.V1.0-04002.9003.zip")), false);
			// Fails if the run has not finished within 20 seconds.
			assertTrue(finished.await(20, TimeUnit.SECONDS));
		} finally {
			// Unregistering in finally keeps this observer out of the shared notifier for later
			// tests, even after a timeout.
			AutoEngineExecutionStateNotifier.getInstance().unregister(observer);
		}
	}

	@Test
	public void theCoreLogsInBeatsAndReportsTheDevice() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		// Both the login request and a heartbeat must be recorded, each within about 10 s of
		// polling.
		assertNotNull(awaitRequest(OtsServer.LOGIN));
		assertNotNull(awaitRequest(OtsServer.HEARTBEAT));
		OtsServer.Report device = awaitReport("deviceinfo");
		// The device report must be an uploaded zip file.
		assertTrue(device.fileName, device.fileName.endsWith(".zip"));
	}

	/** With no app to watch (as at sign-in), the silent monitor's package list is an empty JSON array. */
	@Test
	public void theSilentMonitorWatchesAnEmptyPackageList() throws Exception {
		SlientMonitor monitor = new SlientMonitor(RuntimeEnvironment.getApplication());
		monitor.startSlientMonitor("zh");
		// The executor is held in a private field, so it is read through reflection by its field
		// name.
		Field executor = SlientMonitor.class.getDeclaredField("monitorCaseObject");
		executor.setAccessible(true);
		assertEquals("[]", ((SystemMonitorExecutor) executor.get(monitor)).getMonitorConfiguration().jsonParam);
		monitor.stopSlientMonitor();
	}

	private OtsServer.Received awaitRequest(String path) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 s in all, and stops as soon as anything is
		// recorded for the path.
		for (int i = 0; i < 200 && ots.received(path).isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertFalse("nothing received on " + path, ots.received(path).isEmpty());
		// Returns the first request recorded for that path.
		return ots.received(path).get(0);
	}

	private OtsServer.Report awaitReport(String testMode) throws InterruptedException {
		// Up to 300 passes of 50 ms, about 15 s in all; each pass rescans every report and returns
		// the first whose testMode matches.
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
				// Depth first: a match inside a subdirectory is returned before later entries of
				// this directory are checked, and null means no file has that name.
				File found = f.isDirectory() ? find(f, name) : name.equals(f.getName()) ? f : null;
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> lines(File file) throws Exception {
		return lines(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Splits on CRLF and drops empty lines, so "a", CRLF, CRLF, "b", CRLF gives [a, b].
	 */
	private static List<String> lines(byte[] log) {
		List<String> out = new ArrayList<String>();
		for (String line : new String(log, GB2312).split("\r\n")) {
			if (!line.isEmpty()) {
				out.add(line);
			}
		}
		return out;
	}
}
