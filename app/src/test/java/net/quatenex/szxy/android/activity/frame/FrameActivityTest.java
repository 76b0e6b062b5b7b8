/*
 * Tests FrameActivity against a regional test server held in the inherited server field. The tests
 * cover a restored session on a later start, the content of the four tabs, a guest's trial order,
 * the home shortcut to a web page, logging out, and being kicked out. Network work finishes on
 * other threads, so each check is preceded by idleUntil, which polls the server's recorded
 * requests and login logs or the views. The logout tests share signedInMainScreen, which fills the
 * frame field, and awaitLogout, which polls the login log returned earlier.
 */
package net.quatenex.szxy.android.activity.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.Main;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivityTest;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.region.LogEndpoints;
import standin.region.Seed.Account;

/** The main screen of a signed-in user: restored session, its content, logging out. */
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest extends RegionTestCase {
	/**
	 * The condition is checked before each idle, up to 200 passes of 50 ms, about 10 s. A timeout
	 * does not throw, so callers assert afterwards.
	 */
	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	@Test
	public void laterStartRestoresTheSessionAndSendsBackToLoginOncePasswordChanged() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		// Storing new.install as false before the splash starts makes this count as a later start,
		// which the test needs so the splash forwards to the main screen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("new.install", false).commit();
		final Main splash = Robolectric.buildActivity(Main.class).setup().get();
		// A one-element array lets the anonymous Callable hand the intent out, since captured
		// locals must be final.
		final Intent[] next = new Intent[1];
		idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(FrameActivity.class.getName(), next[0].getComponent().getClassName());

		// still valid: the stored login is confirmed, the user stays signed in
		final FrameActivity first = Robolectric.buildActivity(FrameActivity.class, next[0]).setup().get();
		idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// Exactly one validation request proves the first start checked the stored login
				// once; the login log shows the server recorded the session.
				return server.requests("/api/validateUserInfo.htm").size() == 1 && !server.logs().loginLogs().isEmpty();
			}
		});
		ShadowLooper.idleMainLooper();
		// No started activity means no redirect to login.
		assertEquals(null, shadowOf(first).getNextStartedActivity());
		assertTrue(LoginUserStore.isLoggedIn(RuntimeEnvironment.getApplication()));

		// the account is gone: the next start says so, once
		Account gone = server.seed().accounts.remove(0);
		// The same intent is reused with the first account removed, so validation finds no account
		// and the alert below must appear.
		Robolectric.buildActivity(FrameActivity.class, next[0]).setup();
		latestAlert("账号不存在，请重新登录");
		// The account goes back to index 0, so the get(0) below changes the same account's
		// password.
		server.seed().accounts.add(0, gone);

		// the password was changed elsewhere: the next start sends the user back to login
		server.seed().accounts.get(0).password = "Other#2025";
		// The server's password now differs from the stored one, so validation on this start
		// fails.
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, next[0]).setup().get();
		AlertDialog dialog = latestAlert("您的密码已修改，请重新登录");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After the dialog is confirmed the login screen opens and the stored session is cleared.
		assertEquals(LoginActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		assertFalse(LoginUserStore.isLoggedIn(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void mainScreenShowsTheServersContentForTheUser() throws Exception {
		final LoginedUser user = signIn("wanglaoshi", "Tea#2024");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return !server.requests("/api/getLayoutJson.htm").isEmpty() && !server.requests("/api/initSystemGroup.htm").isEmpty()
						&& !server.logs().loginLogs().isEmpty();
			}
		});
		// the layout was asked for with a token the server issued to this user
		String token = server.requests("/api/getLayoutJson.htm").get(0).param("token");
		// The token must map back to this user's id on the server, so the layout request was made
		// with a token issued to this user.
		assertEquals(user.getUserId(), server.signIn().tokenUserId(token));
		assertEquals(user.getAccountId(), server.logs().loginLogs().get(0).accountId);
		// initSystemGroup is called with the signed-in account's id.
		assertEquals(user.getAccountId(), server.requests("/api/initSystemGroup.htm").get(0).param("accountId"));

		// home tab: the modules of the layout, e.g. the two preview columns
		final FrameActivity home = frame;
		// The layout arrives asynchronously, so the test waits until the first preview title is
		// filled before asserting on both titles.
		idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return "语文预习".equals(((TextView) home.findViewById(R.id.tbyxUpTitle)).getText().toString());
			}
		});
		assertEquals("语文预习", ((TextView) frame.findViewById(R.id.tbyxUpTitle)).getText().toString());
		assertEquals("数学预习", ((TextView) frame.findViewById(R.id.tbyxDownTitle)).getText().toString());
		// the news rows (fewer than four news columns: the default ones) show their titles
		ListView news = (ListView) frame.findViewById(R.id.jrgzListView);
		assertEquals("这19句话，都是班主任最想对家长说的",
				((TextView) news.getAdapter().getView(0, null, news).findViewById(R.id.jrgzTextBtn)).getText().toString());

		// study tab: the partner list
		frame.findViewById(R.id.tabbtn2).performClick();
		// A final copy is needed so the anonymous Callable can capture the activity.
		final FrameActivity main = frame;
		idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// The list can be null until the study fragment's view exists, and its adapter is
				// set only after the partner list loads.
				ListView cps = (ListView) main.findViewById(R.id.cpListView);
				return cps != null && cps.getAdapter() != null;
			}
		});
		// Exactly one partner-list request shows the tab loaded its list once.
		assertEquals(1, server.requests("/extend/getExThirdPartCpList.htm").size());
		assertTrue(((ListView) frame.findViewById(R.id.cpListView)).getAdapter().getCount() > 0);

		// activity tab: the layout's activity columns
		frame.findViewById(R.id.tabbtn3).performClick();
		ShadowLooper.idleMainLooper();
		final ListView actions = (ListView) frame.findViewById(R.id.actionListView);
		idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// The adapter's count includes header views, so data rows exist only when the
				// count exceeds the header count.
				return actions.getAdapter().getCount() > actions.getHeaderViewsCount();
			}
		});
		// The first data row sits just after the headers; with one header it is position 1.
		View action = actions.getAdapter().getView(actions.getHeaderViewsCount(), null, actions);
		assertEquals("亲子阅读月", ((TextView) action.findViewById(R.id.actionNameText)).getText().toString());

		// me tab: the user's head and menu
		frame.findViewById(R.id.tabbtn4).performClick();
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) frame.findViewById(R.id.itemListView);
		// One head row plus five menu rows.
		assertEquals(1 + 5, menu.getAdapter().getCount());
	}

	@Test
	public void guestsFreeTrialOrderOpensTheOrderPage() throws Exception {
		// No signIn call precedes this, so the screen opens for a guest.
		final FrameActivity guest = Robolectric.buildActivity(FrameActivity.class).setup().get();
		guest.findViewById(R.id.tabbtn2).performClick();
		idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				ListView cps = (ListView) guest.findViewById(R.id.cpListView);
				return cps != null && cps.getAdapter() != null;
			}
		});
		ListView groups = (ListView) guest.findViewById(R.id.cpListView);
		// Each group row holds a nested list under the same id; the first row of the first group's
		// nested list is taken.
		View row = ((ListView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.cpListView)).getAdapter().getView(0, null, groups);
		assertEquals("同步课堂", ((TextView) row.findViewById(R.id.cpNameText)).getText().toString());
		row.findViewById(R.id.freeExpText).performClick();
		// The trial tap opens a dialog whose btnCancel button carries the order label and is the
		// one tapped.
		TextView order = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel);
		assertEquals("立即订购", order.getText().toString());
		order.performClick();
		// The intent the order tap started is opened to read the page it loads.
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, shadowOf(guest).getNextStartedActivity()).setup().get();
		String html = WebViewActivityTest.page((WebView) browser.findViewById(R.id.contentWebView));
		assertTrue(html, html.contains("<title>订购同步课堂</title>"));
	}

	@Test
	public void homesDirectTrainOpensTheAddressTheServerGives() throws Exception {
		// A second account is signed in; the page below must greet it by name.
		signIn("lijiazhang", "Par#2024");
		final FrameActivity home = Robolectric.buildActivity(FrameActivity.class).setup().get();
		home.findViewById(R.id.jyztcImage).performClick();
		final Intent[] page = new Intent[1];
		idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				page[0] = shadowOf(home).getNextStartedActivity();
				return page[0] != null;
			}
		});
		// The shortcut tap must start the in-app browser with the address the server returned.
		assertEquals(WebViewActivity.class.getName(), page[0].getComponent().getClassName());
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, page[0]).setup().get();
		assertEquals("教育直通车", ((TextView) browser.findViewById(R.id.title)).getText().toString());
		String html = WebViewActivityTest.page((WebView) browser.findViewById(R.id.contentWebView));
		assertTrue(html, html.contains("山西教育直通车</h1><p>李强，您好"));
	}

	/**
	 * Signs in, opens the main screen into the frame field and waits for the server to record a
	 * login log, then returns the first log for the logout check.
	 */
	private LogEndpoints.LoginLog signedInMainScreen() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return !server.logs().loginLogs().isEmpty();
			}
		});
		return server.logs().loginLogs().get(0);
	}

	/**
	 * Set only by signedInMainScreen; the logout tests read it after that call.
	 */
	private FrameActivity frame;

	/** Idles until an alert with this message shows, and gives it. */
	private static AlertDialog latestAlert(final String message) throws Exception {
		idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf keeps a dialog with a null message from throwing inside the poll.
				return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// idleUntil does not fail on timeout, so this assertion turns a missing alert into a
		// failure.
		assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
		return dialog;
	}

	private static void awaitLogout(final LogEndpoints.LoginLog log) throws Exception {
		idleUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// The test polls the log object it got earlier, so it passes only if the server
				// stamps logoutAt on that same object.
				return log.logoutAt > 0;
			}
		});
		assertTrue(log.logoutAt > 0);
	}

	@Test
	public void logOutFromTheMenuClosesTheLoginLog() throws Exception {
		LogEndpoints.LoginLog log = signedInMainScreen();
		// The menu item with id 1 is the one this test expects to log out; the login screen starts
		// at once, and the server's logout stamp follows asynchronously.
		frame.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(LoginActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		assertFalse(LoginUserStore.isLoggedIn(RuntimeEnvironment.getApplication()));
		awaitLogout(log);
	}

	@Test
	public void kickedOutByAnotherDeviceGoesBackToLogin() throws Exception {
		LogEndpoints.LoginLog log = signedInMainScreen();
		// This broadcast action is what the screen reacts to with the kicked-out alert.
		frame.sendBroadcast(new Intent("notice.to.kickedoutbyserver"));
		AlertDialog dialog = latestAlert("您的帐号已在其他设备上登录，您已被迫下线。");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the alert starts login and clears the stored session.
		assertEquals(LoginActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		assertFalse(LoginUserStore.isLoggedIn(RuntimeEnvironment.getApplication()));
		awaitLogout(log);
	}
}
