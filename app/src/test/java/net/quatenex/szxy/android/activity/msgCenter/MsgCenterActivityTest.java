/*
 * Checks the home tab's message centre end to end against the region server provided by
 * RegionTestCase. The test signs in, builds the frame and waits for its message-centre summary
 * text, then taps the block and builds MsgCenterActivity from the intent that tap started. It then
 * waits for the column request and a real data row, and checks the request's column types and the
 * first row's title. Tapping that row's check view must start WebViewActivity on the column page
 * of the server's base URL.
 */
package net.quatenex.szxy.android.activity.msgCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The message centre of the home tab: its columns page by page, each opening in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterActivityTest extends RegionTestCase {
	/**
	 * Polls at most 200 times, 50 ms apart (about 10 s), running queued main-looper work each
	 * round; on timeout it returns quietly, so a miss shows up only in the assertions that follow.
	 */
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	@Test
	public void messageCentreListsColumnsAndOpensOne() throws Exception {
		signIn("lijiazhang", "Par#2024");
		final FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The summary text is empty until the frame's data has arrived, so any text at all
				// marks the home tab as loaded.
				return ((TextView) frame.findViewById(R.id.xxzxUpText)).getText().length() > 0;
			}
		});
		assertEquals(View.VISIBLE, frame.findViewById(R.id.msgCenterLayout).getVisibility());
		frame.findViewById(R.id.msgCenterLayout).performClick();
		Intent intent = shadowOf(frame).getNextStartedActivity();
		assertEquals(MsgCenterActivity.class.getName(), intent.getComponent().getClassName());

		MsgCenterActivity centre = Robolectric.buildActivity(MsgCenterActivity.class, intent).setup().get();
		final ListView list = (ListView) centre.findViewById(R.id.refreshListView);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes header and footer views, so one header, one footer
				// and no data give a count of 2; only a count above that means a column row
				// exists.
				return !server.requests("/column/getColumnsByPage.htm").isEmpty() && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		assertEquals("1426", server.requests("/column/getColumnsByPage.htm").get(0).param("columnTypesStr"));
		ListAdapter rows = list.getAdapter();
		// Data rows come after the headers, so position getHeaderViewsCount() is the first column.
		View row = rows.getView(list.getHeaderViewsCount(), null, list);
		assertEquals("学校通知", ((TextView) row.findViewById(R.id.contentText1)).getText().toString());
		row.findViewById(R.id.checkTextView).performClick();
		Intent page = shadowOf(centre).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// A prefix check, so query parameters after the id do not matter.
		assertTrue(page.getStringExtra("webUrl").startsWith(server.baseUrl() + "/app/column.htm?id=col111"));
	}
}
