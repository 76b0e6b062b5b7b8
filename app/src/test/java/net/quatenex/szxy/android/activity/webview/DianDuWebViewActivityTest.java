/*
 * Tests the reading partner's web page, whose script records the user reading a sentence and
 * receives a score. openPartner() opens the main frame's study tab and searches the nested partner
 * lists for a row by name. It presses that row and returns the intent it started without launching
 * it. pageSends() acts as the page's script by calling the bridge's send method by reflection with
 * a JSON message. A scripted microphone source feeds 16-bit PCM. idleUntil() runs the main looper
 * while polling a condition, and WebViewActivityTest uses it as well.
 */
package net.quatenex.szxy.android.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.king.valuate.spell.util.Configure;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import standin.region.RegionServer;

/** The reading partner of the study tab: its page records what the user reads and gets the score back. */
@RunWith(RobolectricTestRunner.class)
public class DianDuWebViewActivityTest extends AppTestCase {
	/**
	 * Started on the default port before each test and stopped after it.
	 */
	private RegionServer server;

	@Before
	public void startServer() {
		// the phone has its SD card, where the reading records go
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = RegionServer.start(RegionServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		// Removes the scripted microphone so a later test's recorder does not read this test's
		// tone.
		ShadowAudioRecord.clearSource();
		server.stop();
	}

	/**
	 * Up to 200 rounds of idling and 50 ms sleeps, about 10 s in all; it returns silently on
	 * timeout, so the caller's next assertion reports the failure.
	 */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/** Opens the study tab of the main screen and presses the partner row with this name; gives the screen it starts. */
	static Intent openPartner(String name) throws Exception {
		final FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		// The second tab button opens the study tab, whose partner list is filled later.
		frame.findViewById(R.id.tabbtn2).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView groups = (ListView) frame.findViewById(R.id.cpListView);
				// The list view may not exist until the tab's content is inflated, so a null view
				// counts as not ready.
				return groups != null && groups.getAdapter() != null;
			}
		});
		ListView groups = (ListView) frame.findViewById(R.id.cpListView);
		for (int g = 0; g < groups.getAdapter().getCount(); g++) {
			// Each outer row holds its own inner list with the same id, cpListView, and the inner
			// rows are searched for the partner.
			ListAdapter rows = ((ListView) groups.getAdapter().getView(g, null, groups).findViewById(R.id.cpListView)).getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				View row = rows.getView(i, null, groups);
				// Matches the partner's name exactly; with no match in any group the loop ends in
				// the AssertionError below.
				if (name.equals(((TextView) row.findViewById(R.id.cpNameText)).getText().toString())) {
					row.findViewById(R.id.contentLayout).performClick();
					return shadowOf(frame).getNextStartedActivity();
				}
			}
		}
		throw new AssertionError("no partner " + name);
	}

	/** What the page's script sends through the bridge's interface. */
	static void pageSends(WebView web, String message) throws Exception {
		// The bridge object is registered as "_WebViewJavascriptBridge"; getDeclaredMethod finds
		// send only if that exact class declares it, and setAccessible lets a non-public method be
		// invoked.
		Object bridge = ((ShadowWebView) shadowOf(web)).getJavascriptInterface("_WebViewJavascriptBridge");
		Method send = bridge.getClass().getDeclaredMethod("send", String.class);
		send.setAccessible(true);
		send.invoke(bridge, message);
	}

	@Test
	public void readingASentenceIsRecordedAndScored() throws Exception {
		signIn("lijiazhang", "Par#2024");
		Intent intent = openPartner("英语点读宝");
		assertEquals(DianDuWebViewActivity.class.getName(), intent.getComponent().getClassName());
		DianDuWebViewActivity page = Robolectric.buildActivity(DianDuWebViewActivity.class, intent).setup().get();
		final WebView web = (WebView) page.findViewById(R.id.contentWebView);
		final ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.baseUrl() + "/app/diandu.htm"));
		// Robolectric loads no page, so the page-finished callback is fired by hand before the
		// bridge is used.
		shadow.getWebViewClient().onPageFinished(web, url);

		// the microphone hears 1.2 s of a voice (a 200 Hz tone), then silence: "I like apples." takes 1.2 s to read
		final int voiceBytes = 16000 * 2 * 12 / 10;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int sent;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Writes whole 16-bit samples only; with an odd size the last byte is left
				// untouched, yet the full size is still reported read.
				for (int i = 0; i + 1 < size; i += 2, sent += 2) {
					// Sample number sent/2 gives a 200 Hz sine of amplitude 8000 at 16 kHz until
					// the voice bytes run out, then zeros.
					short s = sent < voiceBytes ? (short) (8000 * Math.sin(2 * Math.PI * 200 * (sent / 2) / 16000.0)) : 0;
					// Little-endian PCM: low byte first, then the high byte.
					data[offset + i] = (byte) s;
					data[offset + i + 1] = (byte) (s >> 8);
				}
				try {
					// The short sleep paces reads so the recording takes real time, rather than
					// filling the file in one tight loop.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		pageSends(web, "{\"handlerName\":\"startRecord\",\"data\":{\"content\":\"I like apples.\",\"id\":\"s0\"},\"callbackId\":\"js_cb_1\"}");
		final File record = new File(Configure.FOLDER_RECORD, "s0");
		// The record file outgrowing the voice bytes shows the whole sentence and some silence
		// were captured before stopping.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return record.length() > voiceBytes;
			}
		});
		pageSends(web, "{\"handlerName\":\"stopRecord\",\"data\":{},\"callbackId\":\"js_cb_2\"}");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The score comes back as a javascript: URL loaded into the web view, so the
				// loaded URL is polled.
				return shadow.getLastLoadedUrl().contains("getRecordScore");
			}
		});

		// Removes escape backslashes so the quoted keys and the record path can be matched
		// directly.
		String call = shadow.getLastLoadedUrl().replace("\\", "");
		assertTrue(call, call.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromJava("));
		assertTrue(call, call.contains("record/s0"));
		Matcher score = Pattern.compile("score[^0-9]*([0-9.]+)").matcher(call);
		assertTrue(call, score.find());
		// The first number after "score" must be 100 within ±5.
		assertEquals(100, Float.parseFloat(score.group(1)), 5);
		// the stay on the partner was recorded
		assertEquals("cp03", server.study().usages().get(0).cpId);
	}

	@Test
	public void startRecordWithBadJsonRecordsNothing() throws Exception {
		signIn("lijiazhang", "Par#2024");
		DianDuWebViewActivity page = Robolectric.buildActivity(DianDuWebViewActivity.class, openPartner("英语点读宝")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.contentWebView);
		final ShadowWebView shadow = shadowOf(web);
		shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());

		// The data value is a broken string, not an object, so the content and id cannot be read
		// from it.
		pageSends(web, "{\"handlerName\":\"startRecord\",\"data\":\"{content:\",\"callbackId\":\"js_cb_1\"}");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadow.getLastLoadedUrl().contains("js_cb_1");
			}
		});
		// the page gets the app's answer, and no recording starts
		assertTrue(shadow.getLastLoadedUrl().contains("开始录音评测"));
		// Gives any late recording start time to run and post its work before checking that
		// nothing was recorded or scored.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// Neither a record file named "null" nor a score call appears after the failed start.
		assertFalse(new File(Configure.FOLDER_RECORD, "null").exists());
		assertFalse(shadow.getLastLoadedUrl().contains("getRecordScore"));
	}
}
