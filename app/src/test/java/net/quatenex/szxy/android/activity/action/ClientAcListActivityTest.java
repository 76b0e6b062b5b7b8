/*
 * Opens the campaigns list the way the other screens start it and polls until its adapter appears.
 * The row count must equal the seeded layout entries under m2v1, and tapping the first row must
 * start WebViewActivity with that campaign's page address.
 */
package net.quatenex.szxy.android.activity.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The free-data campaigns list: the campaigns of the user's region, each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class ClientAcListActivityTest extends RegionTestCase {
	@Test
	public void campaignsAreListedAndOpenTheirPage() throws Exception {
		signIn("lijiazhang", "Par#2024");
		// as the festival window and the home's activity list start it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientAcListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		ClientAcListActivity screen = Robolectric.buildActivity(ClientAcListActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.contentList);
		// Polls up to 200 times at 50 ms, about 10 seconds, idling the looper so the list response
		// gets handled.
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// One row per seeded layout entry under m2v1.
		assertEquals(server.seed().layout.get("m2v1").size(), list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The page address carries the first campaign's id as activityId.
		assertEquals(server.baseUrl() + "/app/clientActivity.htm?activityId=col141", page.getStringExtra("webUrl"));
	}
}
