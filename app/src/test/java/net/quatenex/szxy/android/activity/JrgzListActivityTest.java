/*
 * Checks the home tab's news list. The test polls the home screen until jrgzMore starts
 * JrgzListActivity, then builds that screen from the started intent. It waits until the list holds
 * more than its header and footer views, then checks the column request's parameter, the row count
 * and the first title. Tapping that row must start WebViewActivity with the column's detail
 * address.
 */
package net.quatenex.szxy.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The news list ("今日关注") of the home tab: the region's news columns, each opening in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class JrgzListActivityTest extends RegionTestCase {
	@Test
	public void newsListShowsTheColumnsAndOpensOne() throws Exception {
		signIn("lijiazhang", "Par#2024");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		Intent intent = null;
		// The click is repeated until it starts something, because the button starts no screen
		// before the home data has loaded. The loop runs up to 200 times at 50 ms, about 10
		// seconds.
		for (int i = 0; i < 200 && intent == null; i++) {
			ShadowLooper.idleMainLooper();
			frame.findViewById(R.id.jrgzMore).performClick();
			intent = shadowOf(frame).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertNotNull(intent);
		assertEquals(JrgzListActivity.class.getName(), intent.getComponent().getClassName());

		JrgzListActivity news = Robolectric.buildActivity(JrgzListActivity.class, intent).setup().get();
		ListView list = (ListView) news.findViewById(R.id.refreshListView);
		// The adapter count includes the refresh list's header and footer views, so the loop waits
		// for more rows than those.
		for (int i = 0; i < 200 && list.getAdapter().getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals("1427", server.requests("/column/getColumnsByPage.htm").get(0).param("columnTypesStr"));
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Offsetting by the header count makes this the first news row, not a header.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("全省中小学秋季开学工作部署", ((TextView) row.findViewById(R.id.jrgzText)).getText().toString());
		row.performClick();
		Intent page = shadowOf(news).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The detail address is built from the server's base URL plus the column's id.
		assertEquals(server.baseUrl() + "/column/getColumnDetailById.htm?id=col151", page.getStringExtra("webUrl"));
	}
}
