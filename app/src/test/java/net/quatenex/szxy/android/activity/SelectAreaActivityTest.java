/*
 * Opens the region picker, checks its title and that it has four cells, then taps cell 1. The
 * WebViewActivity this starts must carry the exam page address both in its webUrl extra and as the
 * last URL its WebView loaded, and must be titled 中考季.
 */
package net.quatenex.szxy.android.activity;

import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 中考季 of the module grid: the four regions, each opening its page from the address the app's settings give. */
@RunWith(RobolectricTestRunner.class)
public class SelectAreaActivityTest extends RegionTestCase {
	@Test
	public void regionOpensItsExamPage() throws Exception {
		signIn("lijiazhang", "Par#2024");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectAreaActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		SelectAreaActivity areas = Robolectric.buildActivity(SelectAreaActivity.class, intent).setup().get();
		assertEquals("选择地区", ((TextView) areas.findViewById(R.id.title)).getText().toString());
		GridView grid = (GridView) areas.findViewById(R.id.albumGridView);
		assertEquals(4, grid.getAdapter().getCount());

		// Cell 1 maps to areacode 140800 in the expected address.
		grid.getAdapter().getView(1, null, grid).performClick();
		WebViewActivity page = next(areas, WebViewActivity.class);
		String url = server.baseUrl() + "/zhongkao/exam_3G/index.jsp?areacode=140800";
		assertEquals(url, page.getIntent().getStringExtra("webUrl"));
		assertEquals("中考季", ((TextView) page.findViewById(R.id.title)).getText().toString());
		WebView web = findWebView(page);
		// Checking the WebView's last load shows the page was actually loaded, not only passed
		// along in the intent.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	private static WebView findWebView(WebViewActivity page) {
		return (WebView) page.findViewById(R.id.contentWebView);
	}
}
