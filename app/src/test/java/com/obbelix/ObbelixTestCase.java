package com.obbelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.common.http.RequestManager;
import com.obbelix.sdk.ObbelixManager;

import java.lang.reflect.Field;

import net.quatenex.szxy.android.AppTestCase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import standin.obbelix.ObbelixServer;

/**
 * The host app calls the SDK (ObbelixManager) from one of its screens; the SDK's server stand-in runs on the
 * address the SDK's config names.
 */
public abstract class ObbelixTestCase extends AppTestCase {
	protected ObbelixServer server;
	protected Activity host;

	@Before
	public void startSdkServer() {
		server = ObbelixServer.start(ObbelixServer.DEFAULT_PORT);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopSdkServer() throws Exception {
		ObbelixManager.release();
		Field instance = RequestManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		server.stop();
	}

	/** Idles the main looper until the condition holds (the SDK's requests run on other threads). */
	public static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The screen the given one started, built and shown. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
		}
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** All texts shown under the view, joined by '|'. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
