package com.obbelix.live.ui.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.rebound.SpringSystem;

import java.lang.reflect.Field;
import java.time.Duration;

import net.quatenex.szxy.android.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ObbelixWebViewDialogTest extends AppTestCase {

	/** Dismissed, the dialog slides out once and is gone; its springs come to rest instead of sliding it out again. */
	@Test
	public void slidesOutOnceWhenDismissed() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ObbelixWebViewDialog dialog = new ObbelixWebViewDialog(activity, "t", "http://127.0.0.1:1/", false);
		dialog.show();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.idleFor(Duration.ofSeconds(5));

		dialog.dismiss();
		// each spring frame is a task: 1000 of them are some 15 s, far past the slide-out
		for (int i = 0; i < 1000 && !main.getNextScheduledTaskTime().isZero(); i++) {
			main.runOneTask();
		}

		Field springs = ObbelixWebViewDialog.class.getDeclaredField("springSystem");
		springs.setAccessible(true);
		assertFalse(dialog.isShowing());
		assertTrue(((SpringSystem) springs.get(dialog)).getIsIdle());
	}
}
