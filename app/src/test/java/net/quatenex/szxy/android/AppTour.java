package net.quatenex.szxy.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.chat.ChatServer;
import standin.region.RegionServer;

/**
 * The start command (see README): starts the launcher activity of the manifest under Robolectric with the app's own
 * Application, with the region and chat server stand-ins on 127.0.0.1 where the app's settings point, follows each
 * screen it opens and prints the screen's class and visible texts.
 * Not matched by the test run's name patterns; run it with -Dtest=AppTour.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTour {

	@Test
	public void tour() throws Exception {
		RegionServer region = RegionServer.start(RegionServer.DEFAULT_PORT);
		ChatServer chat = ChatServer.start(ChatServer.DEFAULT_PORT);
		region.chat().blessingsFrom(chat);
		try {
			visitScreens();
		} finally {
			chat.stop();
			region.stop();
		}
	}

	private void visitScreens() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		Intent next = launch.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
		for (int screen = 0; next != null && screen < 8; screen++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			next = null;
			for (int i = 0; i < 200 && next == null; i++) {
				ShadowLooper.idleMainLooper();
				next = shadowOf(activity).getNextStartedActivity();
				if (next == null) {
					Thread.sleep(50);
				}
			}
			StringBuilder texts = new StringBuilder();
			collectTexts(activity.getWindow().getDecorView(), texts);
			System.out.println("== screen " + (screen + 1) + ": " + type.getName());
			System.out.println("   " + texts);
			if (next == null && type.getSimpleName().startsWith("Welcome")) {
				next = pressLast(activity);
			}
			if (next != null && next.getComponent() == null) {
				next = null;
			}
		}
	}

	/** The welcome pages wait for the user: press the jump control on the last page. */
	private static Intent pressLast(Activity activity) {
		View jump = activity.findViewById(R.id.jumpText);
		ViewGroup pages = (ViewGroup) activity.findViewById(R.id.viewPage);
		if (pages != null && pages.getChildCount() > 0) {
			jump = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.jumpText);
		}
		if (jump == null) {
			return null;
		}
		jump.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}
}
