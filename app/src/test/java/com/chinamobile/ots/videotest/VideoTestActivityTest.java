package com.chinamobile.ots.videotest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import net.quatenex.szxy.android.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The video test fragment, driven by hand in a plain host activity (the plug-in's layouts come from its host app). */
@RunWith(RobolectricTestRunner.class)
public class VideoTestActivityTest extends AppTestCase {

	/** Starting a test for a video request URL shows the connecting dialog, which closes once the test is under way. */
	@Test
	public void theConnectingDialogClosesOnceTheTestIsUnderWay() throws Exception {
		VideoTestActivity video = new VideoTestActivity();
		video.activity = Robolectric.buildActivity(Activity.class).setup().get();
		video.fragmentCommun = (IWebViewFragmentCommunication) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWebViewFragmentCommunication.class }, (proxy, method, args) -> null);
		set(video, "uiInterfaceMethod", new UtilInterfaceMethod(video.activity, "zh"));
		set(video, "TimeOut", 0); // no time limit, so the test runs until it is stopped

		video.executeTest("http://203.0.113.10/video/request?operator=youku");
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertTrue(connecting.isShowing());
		Field thread = VideoTestActivity.class.getDeclaredField("downloadThread");
		thread.setAccessible(true);
		((Thread) thread.get(video)).join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(connecting.isShowing());
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
