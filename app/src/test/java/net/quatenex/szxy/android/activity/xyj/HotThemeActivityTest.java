package net.quatenex.szxy.android.activity.xyj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.region.RegionServer;

/** The hot themes feed: the partner dock's infos and messages, newest first, each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class HotThemeActivityTest extends AppTestCase {
	/** started before the app is, as the app's start asks the dock for its configuration */
	private static RegionServer server;

	@BeforeClass
	public static void startServer() {
		server = RegionServer.start(RegionServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void feedListsTheDockInfosAndMessagesNewestFirst() throws Exception {
		for (int i = 0; i < 200 && server.requests("/dock/dockConf.do").isEmpty(); i++) {
			Thread.sleep(50);
		}
		signIn("lijiazhang", "Par#2024");
		// as the home's hot themes entry starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotThemeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		HotThemeActivity screen = Robolectric.buildActivity(HotThemeActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.contentList);
		int expected = server.seed().layout.get("m1v3").size() + server.seed().layout.get("m2v1").size();
		for (int i = 0; i < 200 && list.getAdapter().getCount() < expected; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(expected, list.getAdapter().getCount());
		assertTrue(server.requests("/dock/msgList.do").get(0).param("uId") != null);
		// newest first: the first notice, an hour old
		assertEquals("学校通知", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.t1)).getText().toString());
		// the partner app is not installed: the notice opens in the browser at the dock's H5 page, keyed by the post
		list.getAdapter().getView(0, null, list).findViewById(R.id.itemLayout).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals(server.baseUrl() + "/dock/h5/msg.htm?postId=col111",
				shadowOf((WebView) browser.findViewById(R.id.contentWebView)).getLastLoadedUrl());
	}
}
