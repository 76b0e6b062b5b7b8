package net.quatenex.szxy.android.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.action.EpUploadActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.region.RegionServer;

/** The in-app browser opened on a partner of the study tab: the page with the user's token and its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends AppTestCase {
	private RegionServer server;

	@Before
	public void startServer() {
		server = RegionServer.start(RegionServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void partnerPageLoadsWithTokenAndItsBridgeOpensTheUploadScreen() throws Exception {
		LoginedUser user = signIn("lijiazhang", "Par#2024");
		Intent intent = DianDuWebViewActivityTest.openPartner("同步课堂");
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		final ShadowWebView web = shadowOf((WebView) browser.findViewById(R.id.contentWebView));
		DianDuWebViewActivityTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return web.getLastLoadedUrl() != null && web.getLastLoadedUrl().contains("token=")
						&& !server.study().usages().isEmpty();
			}
		});
		String url = web.getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.baseUrl() + "/app/cp.htm?id=cp01&token="));
		String token = url.substring(url.indexOf("token=") + 6);
		assertEquals(user.getUserId(), server.signIn().tokenUserId(token));
		assertEquals("cp01", server.study().usages().get(0).cpId);

		// the page asks for the campaign upload screen through the bridge object
		WebViewActivity bridge = (WebViewActivity) web.getJavascriptInterface("androidClientWebView");
		bridge.gotoEpUploadActivity(user.getUserId(), "1");
		Intent upload = shadowOf(browser).getNextStartedActivity();
		assertEquals(EpUploadActivity.class.getName(), upload.getComponent().getClassName());

		// an upload with no picture chosen: the app's own message, nothing sent
		EpUploadActivity screen = Robolectric.buildActivity(EpUploadActivity.class, upload).setup().get();
		screen.findViewById(R.id.typeLayout).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) types.findViewById(R.id.checkListView);
		choices.getAdapter().getView(0, null, choices).performClick();
		screen.findViewById(R.id.uploadImageBtn).performClick();
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/act/uploadeEpEntryFile.htm").isEmpty());
	}
}
