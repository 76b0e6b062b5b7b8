package com.talrorel.school.add.xxt.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.AppTestCase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.region.RegionServer;

/** The partner dock: at the app's start it fetches its configuration from the server the app's settings name. */
@RunWith(RobolectricTestRunner.class)
public class XYSDKTest extends AppTestCase {
	/** started before the app is, as the app's start asks for the configuration */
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
	public void startFetchesTheConfigurationAndItsPortsNeedTheirKeys() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 200 && (server.requests("/dock/dockConf.do").isEmpty()
				|| SharedPreferenceUtil.getInstance(app).getString("configJson") == null); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals("23", server.requests("/dock/dockConf.do").get(0).param("provinceCode"));

		Map<String, String> params = new HashMap<String, String>();
		params.put("circleId", "col141");
		String url = XYSDK.getUrl(app, "1", params);
		assertEquals(server.baseUrl() + "/dock/h5/circle.htm?circleId=col141", url);

		// the page's key left out: the dock's own message, no address
		assertNull(XYSDK.getUrl(app, "1", new HashMap<String, String>()));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请传入key为circleId"));
	}
}
