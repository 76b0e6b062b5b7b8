/*
 * Checks the news screen's two tabs after the seed parent signs in. It reads the first title of
 * the information list, then clicks the second tab and reads the first name of the activity list.
 * firstTitle waits for each list's adapter to fill before it reads row 0.
 */
package net.quatenex.szxy.android.activity.mainPage;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The older 教育资讯 screen: its tabs list the region's columns of their type. */
@RunWith(RobolectricTestRunner.class)
public class ZxhdActivityTest extends RegionTestCase {
	@Test
	public void newsAndActivityTabsListTheRegionsColumns() throws Exception {
		signIn("lijiazhang", "Par#2024");
		ZxhdActivity screen = Robolectric.buildActivity(ZxhdActivity.class).setup().get();
		ListView news = (ListView) screen.findViewById(R.id.informationListview);
		assertEquals("全省中小学秋季开学工作部署", firstTitle(news, R.id.informationTitle));
		((ViewGroup) screen.findViewById(R.id.zxTabs)).getChildAt(1).performClick();
		assertEquals("亲子阅读月", firstTitle((ListView) screen.findViewById(R.id.actionListview), R.id.actionName));
	}

	private static String firstTitle(ListView list, int title) throws Exception {
		// Idles the main looper and sleeps 50 ms up to 200 times, about ten seconds, until the
		// adapter exists and has rows. After that the loop ends either way.
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// Row 0 is built fresh from the adapter with no recycled view, and the title view is then
		// found in it by id.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(title)).getText().toString();
	}
}
