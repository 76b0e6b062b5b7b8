/*
 * Reaches 我 -> 设置 through the MeScreens helpers and opens one of its rows in each test. The rows
 * are feedback, version info and the privacy page, plus the logout button. The tests check what
 * each screen shows against what the server recorded or served. For the upgrade, the server
 * publishes a newer version and makes the region config download fail, and the test checks that
 * the locally stored config version does not move.
 */
package net.quatenex.szxy.android.activity;

import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.main;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.meRow;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.next;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.row;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.dialog.UpdateDialog;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.region.RegionServer;
import standin.region.UpdateEndpoints;

/** 我 -> 设置: feedback, version and upgrade, the privacy page, logging out. */
@RunWith(RobolectricTestRunner.class)
public class MeSetActivityTest extends RegionTestCase {
	/**
	 * Opens 设置 from the row of that title on the 我 tab of the main screen.
	 */
	private static MeSetActivity settings() {
		return meRow(main(), "设置", MeSetActivity.class);
	}

	private static ListView list(MeSetActivity settings) {
		return (ListView) settings.findViewById(R.id.itemListView);
	}

	@Test
	public void feedbackIsSentAndEmptyFeedbackIsRefused() throws Exception {
		LoginedUser user = signIn("lijiazhang", "Par#2024");
		MeSetActivity settings = settings();
		final FeedbackActivity feedback = row(settings, list(settings), "意见反馈", FeedbackActivity.class);

		// Empty text is refused on the phone: there is a toast and no request reaches the server.
		feedback.findViewById(R.id.rightBtn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/system/addAdvice.htm").isEmpty());

		((EditText) feedback.findViewById(R.id.adviceEditText)).setText("希望课表能显示教室");
		feedback.findViewById(R.id.rightBtn).performClick();
		// The prompt only becomes visible after the server has answered the send.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.findViewById(R.id.promptText).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("感谢您的反馈，我们会尽快处理", ((TextView) feedback.findViewById(R.id.promptText)).getText().toString());
		// Each advice entry is an array: index 0 holds the sender's account id and index 1 the
		// text.
		assertEquals(user.getAccountId(), server.me().advice().get(0)[0]);
		assertEquals("希望课表能显示教室", server.me().advice().get(0)[1]);
	}

	@Test
	public void versionPageOffersTheNewerVersion() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		// A published version 99 is what makes the edition page show the upgrade button and the
		// new-version notice.
		server.update().publish(99, "9.9", "新版课表", new byte[] { 1 });
		MeSetActivity settings = settings();
		final EditionActivity edition = row(settings, list(settings), "版本信息", EditionActivity.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The button turning visible marks the end of the version check.
				return edition.findViewById(R.id.rightBtn).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(((TextView) edition.findViewById(R.id.currentEdition)).getText().toString().contains("检测到有新版本"));
	}

	@Test
	public void upgradeWhoseRegionConfigFailsToDownloadKeepsTheOldConfigVersion() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		server.update().publish(99, "9.9", "新版课表", new byte[] { 1 });
		// With the secondary code at 2 and the app's at 1, as asserted below, the upgrade also
		// fetches the region config. The next line makes that fetch answer 404.
		server.update().setSecondaryVersionCode(2);
		server.route(UpdateEndpoints.DBCONFIG_PATH, r -> RegionServer.Reply.notFound(r.path()));
		MeSetActivity settings = settings();
		final EditionActivity edition = row(settings, list(settings), "版本信息", EditionActivity.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return edition.findViewById(R.id.rightBtn).getVisibility() == View.VISIBLE;
			}
		});
		edition.findViewById(R.id.rightBtn).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
			}
		});
		// The config was asked for exactly once, so the upgrade did not retry it.
		assertEquals(1, server.requests(UpdateEndpoints.DBCONFIG_PATH).size());
		// the config was not loaded, so its version stays and the next check loads it again
		assertEquals(1, AppVersionInfo.getInstance(edition).getSecondaryVersionCode());
	}

	@Test
	public void privacyPageComesFromTheRegionSite() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		MeSetActivity settings = settings();
		WebViewActivity page = row(settings, list(settings), "隐私权政策", WebViewActivity.class);
		// the page is the region site's (the website_config row), which the stand-in serves
		assertEquals(server.baseUrl() + "/html/privacy.html", page.getIntent().getStringExtra("webUrl"));
	}

	@Test
	public void logoutReturnsToLogin() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		MeSetActivity settings = settings();
		// Logout starts the login screen straight away, with no confirmation in between, and the
		// stored user is gone.
		settings.findViewById(R.id.logoutLayout).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(LoginUserStore.isLoggedIn(RuntimeEnvironment.getApplication()));
	}
}
