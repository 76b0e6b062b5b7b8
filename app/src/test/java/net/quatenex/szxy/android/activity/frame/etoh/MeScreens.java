package net.quatenex.szxy.android.activity.frame.etoh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.enums.ModuleType;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Ways a user reaches the me-tab and school-life screens from the main screen (tests only). */
public final class MeScreens {

	private MeScreens() {
	}

	/** The main screen after signing in (the first sign-in's notice is closed with 确定, as a user does). */
	public static FrameActivity main() {
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Dialog notice = ShadowDialog.getLatestDialog();
		if (notice instanceof AlertDialog && notice.isShowing()) {
			((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		return frame;
	}

	/** Taps the "我" tab, then the row with that label, and opens the screen it starts. */
	public static <T extends Activity> T meRow(FrameActivity frame, String label, Class<T> expected) {
		frame.findViewById(R.id.tabbtn4).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) frame.getSupportFragmentManager().findFragmentByTag("3").getView()
				.findViewById(R.id.itemListView);
		return row(frame, list, label, expected);
	}

	/** Taps the row showing that label in a list whose rows start screens, and opens that screen. */
	public static <T extends Activity> T row(Activity from, ListView list, String label, Class<T> expected) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(label)) {
				row.performClick();
				return next(from, expected);
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Taps the module cell of the home tab's grid. */
	@SuppressWarnings("unchecked")
	public static void tapModule(FrameActivity frame, ModuleType type) throws Exception {
		EtohHomeFragment home = (EtohHomeFragment) frame.getSupportFragmentManager().findFragmentByTag("0");
		Field f = EtohHomeFragment.class.getDeclaredField("gridViews");
		f.setAccessible(true);
		for (GridView grid : (List<GridView>) f.get(home)) {
			Adapter adapter = grid.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				View cell = adapter.getView(i, null, grid);
				if (cell.getTag() == type) {
					grid.performItemClick(cell, i, i);
					return;
				}
			}
		}
		throw new AssertionError("no module " + type);
	}

	/** Opens the screen the activity started last. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T screen = Robolectric.buildActivity(expected, next).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** Opens a screen from the intent that started it (e.g. the one AppTestCase.await gave). */
	public static <T extends Activity> T open(Intent next, Class<T> expected) {
		assertNotNull("nothing started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T screen = Robolectric.buildActivity(expected, next).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** Idles the main looper until the condition holds (the app's tasks run on other threads). */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Every text a view shows, joined by "|". */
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
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
