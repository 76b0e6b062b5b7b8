/*
 * Builds the demo MainActivity through its full Robolectric lifecycle and checks that the layout's
 * R.id.webview view is a WebView.
 */
package com.king.valuate.activity;

import net.quatenex.szxy.android.AppTestCase;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.dtr.zbar.build.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The spoken-evaluation demo screen starts and shows its WebView. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestCase {

	@Test
	public void startsWithItsWebView() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.webview) instanceof WebView);
	}
}
