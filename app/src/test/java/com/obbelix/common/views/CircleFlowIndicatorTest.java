/*
 * Lays out a wrap_content CircleFlowIndicator while it has no pages, then gives it three pages.
 * Once the main looper runs, its laid-out width must equal the width it measures for itself.
 */
package com.obbelix.common.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.quatenex.szxy.android.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleFlowIndicatorTest extends AppTestCase {

	/** A wrap_content indicator laid out before the gallery's pages are known is laid out again to fit their dots. */
	@Test
	public void fitsItsDotsWhenThePageCountIsSet() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CircleFlowIndicator indicator = new CircleFlowIndicator(activity);
		FrameLayout content = new FrameLayout(activity);
		content.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		activity.setContentView(content);
		// The first layout pass runs here, before any page count is known.
		shadowOf(Looper.getMainLooper()).idle();

		indicator.setPageCount(new ViewPager(activity), 3);
		// Runs any layout that setPageCount requested.
		shadowOf(Looper.getMainLooper()).idle();

		int laidOut = indicator.getWidth();
		// An unspecified measure gives the width the three dots need; it matches the laid-out
		// width only if the layout ran again.
		indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(indicator.getMeasuredWidth(), laidOut);
	}
}
