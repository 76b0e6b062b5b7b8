/*
 * Covers the tariff pages and the choice of message kinds a parent receives, with activities built
 * directly through Robolectric rather than reached by navigation. A server from OpenServiceTest is
 * created before each test and stopped after it. The tariff test follows list rows into the plan
 * detail screen and the campus page. The settings tests wait until a switch shows its loaded state
 * before changing it. They then save and check the refused message types the server holds, a
 * failed save being sent again, and the choice being read back when nothing is cached.
 */
package net.quatenex.szxy.android.activity.sx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.Collections;
import java.util.concurrent.Callable;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.detail.MealInfoDetailActivity;
import net.quatenex.szxy.android.activity.openUser.OpenServiceTest;
import net.quatenex.szxy.android.view.SlipButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.region.RegionServer;

/** The service and tariff pages, and the choice of message kinds received. */
@RunWith(RobolectricTestRunner.class)
public class ServicePagesTest extends AppTestCase {
	/**
	 * Created before every test and stopped after it, so a route replaced in one test, as in the
	 * retry test, does not reach the next.
	 */
	private RegionServer server;

	@Before
	public void startServer() throws Exception {
		server = OpenServiceTest.startStandIn();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void tariffPagesOpenPlanDetailAndCampusPage() throws Exception {
		BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class, new Intent()).setup().get();
		ListView list = (ListView) business.findViewById(R.id.contentList);
		// Row 1 of the tariff list is the primary-school plan; the header row positions are fixed
		// by the list's data.
		View primary = list.getAdapter().getView(1, null, list);
		assertEquals("和教育小学版", ((TextView) primary.findViewById(R.id.mealName)).getText().toString());
		// Pressing the tariff area expands the row's plan items; the first item then starts the
		// detail screen.
		primary.findViewById(R.id.tariffLayout).performClick();
		ViewGroup meals = (ViewGroup) primary.findViewById(R.id.mealLinearLayout);
		assertEquals(View.VISIBLE, meals.getVisibility());
		meals.getChildAt(0).findViewById(R.id.mealItem).performClick();

		// Built from the intent the list started, so the detail screen gets the same extras the
		// real navigation would pass.
		MealInfoDetailActivity detail = Robolectric
				.buildActivity(MealInfoDetailActivity.class, shadowOf(business).getNextStartedActivity()).setup().get();
		assertEquals("和教育小学版（套餐一）", ((TextView) detail.findViewById(R.id.mealName)).getText().toString());
		assertEquals("和教育小学版", ((TextView) detail.findViewById(R.id.title)).getText().toString());

		// Row 3 starts GxtActivity instead of a plan detail.
		View campus = list.getAdapter().getView(3, null, list);
		campus.findViewById(R.id.tariffLayout).performClick();
		Intent gxtIntent = shadowOf(business).getNextStartedActivity();
		GxtActivity gxt = Robolectric.buildActivity(GxtActivity.class, gxtIntent).setup().get();
		WebView page = (WebView) gxt.findViewById(R.id.contentWebView);
		// The web view must load exactly the URL passed as the gxtUrl extra.
		assertEquals(gxtIntent.getStringExtra("gxtUrl"), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void turningSchoolMessagesOffIsSaved() throws Exception {
		signIn("lijiazhang", "Par#2024");
		final MsgSettingsActivity settings = Robolectric.buildActivity(MsgSettingsActivity.class, new Intent()).setup().get();
		final SlipButton school = (SlipButton) settings.findViewById(R.id.jxhdMsgSlipButton);
		// The switch turns on only once the saved choice is loaded, so changing it earlier could
		// be overwritten by that load.
		OpenServiceTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return school.isChecked();
			}
		});
		school.setChecked(false);
		settings.findViewById(R.id.rightBtn).performClick();
		OpenServiceTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("设置保存成功");
			}
		});
		// Only message type 1 is stored as refused for the account, while the other switch stays
		// on.
		assertEquals(Collections.singleton(1), server.orders().refusedTypes("8c346a52740c523ef9476d187a2df26c"));
		assertTrue(((SlipButton) settings.findViewById(R.id.paqdMsgSlipButton)).isChecked());
	}

	@Test
	public void aSaveTheServerRefusedIsSentAgain() throws Exception {
		signIn("lijiazhang", "Par#2024");
		MsgSettingsActivity settings = Robolectric.buildActivity(MsgSettingsActivity.class, new Intent()).setup().get();
		SlipButton school = (SlipButton) settings.findViewById(R.id.jxhdMsgSlipButton);
		OpenServiceTest.waitFor(() -> school.isChecked());
		// Replaces the reject endpoint's handler with a failure, so the first save fails and shows
		// the retry toast.
		server.route("/sx/rejectUser.htm", r -> RegionServer.failure("系统繁忙"));
		school.setChecked(false);
		settings.findViewById(R.id.rightBtn).performClick();
		OpenServiceTest.waitFor(() -> ShadowToast.showedToast("设置保存失败，请重试"));
		// the user taps save again, as the message asks: the change goes to the server again
		settings.findViewById(R.id.rightBtn).performClick();
		// Two requests prove the second tap resent the change instead of treating it as already
		// saved.
		OpenServiceTest.waitFor(() -> server.requests("/sx/rejectUser.htm").size() == 2);
	}

	@Test
	public void turningEduInfoOffIsSavedAndReadBack() throws Exception {
		signIn("lijiazhang", "Par#2024");
		MsgSettingsActivity settings = Robolectric.buildActivity(MsgSettingsActivity.class, new Intent()).setup().get();
		SlipButton eduInfo = (SlipButton) settings.findViewById(R.id.jfzxMsgSlipButton);
		OpenServiceTest.waitFor(() -> eduInfo.isChecked());
		eduInfo.setChecked(false);
		settings.findViewById(R.id.rightBtn).performClick();
		OpenServiceTest.waitFor(() -> ShadowToast.showedToast("设置保存成功"));
		// as on another phone of the account: nothing cached, so the screen reads the choice from the server
		PreferenceModel prefs = PreferenceModel.instance(settings);
		// Writing 0 to the cached value makes the new screen behave as if nothing were cached.
		prefs.saveSystemProperties("msg.settings.etoh.eduinfo", 0, Types.INTEGER);
		MsgSettingsActivity again = Robolectric.buildActivity(MsgSettingsActivity.class, new Intent()).setup().get();
		// A non-zero value in the cache shows the new screen fetched the choice from the server
		// and stored it.
		OpenServiceTest.waitFor(() -> !Integer.valueOf(0).equals(prefs.getSystemProperties("msg.settings.etoh.eduinfo", 0, Types.INTEGER)));
		assertFalse(((SlipButton) again.findViewById(R.id.jfzxMsgSlipButton)).isChecked());
	}
}
