/*
 * Drives the login screen under Robolectric against a region server that each test starts on the
 * default port and stops afterwards. Each test fills the form, either through passwordTab or by
 * hand for the SMS path, and clicks login. It then waits with await and checks one or more of
 * these: the intent the screen started, the requests the server recorded, the session
 * LoginUserStore reports, or the toast or dialog shown. Each test works against its own server
 * object, so the request lists it reads come from that server alone.
 */
package net.quatenex.szxy.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.helper.LoginUserStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.region.RegionServer;

/** Signing in on the login screen against the region server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestCase {
	/**
	 * Set by startServer before each test and stopped by stopServer after it. Tests read its
	 * recorded requests, reroute its endpoints and ask it for the verification code it issued.
	 */
	private RegionServer server;


	@Before
	public void startServer() {
		server = RegionServer.start(RegionServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		// JUnit runs this after every test, failed ones included, so a failing test does not leave
		// its server running into the next one.
		server.stop();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views are laid out and
	 * listeners attached. loginTabBtn1 switches to the password tab before the fields are filled.
	 * Login is not pressed here, so each caller decides when the click happens and what to check
	 * after it.
	 */
	private LoginActivity passwordTab(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginTabBtn1).performClick();
		((EditText) login.findViewById(R.id.textUsername)).setText(username);
		((EditText) login.findViewById(R.id.textPassword)).setText(password);
		return login;
	}

	@Test
	public void passwordLoginStoresSessionAndOpensMainScreen() throws Exception {
		LoginActivity login = passwordTab("wanglaoshi", "Tea#2024");
		login.findViewById(R.id.btnLogin).performClick();

		// await lets the login screen's work finish and gives the intent it started. A successful
		// login must start the main frame screen.
		Intent next = await(login);
		assertNotNull(next);
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
		// One click must send exactly one login request.
		assertEquals(1, server.requests("/api/loginApp.htm").size());
		// The session is read through LoginUserStore on the application context. It must be marked
		// logged in and name the user who typed in.
		assertTrue(LoginUserStore.isLoggedIn(RuntimeEnvironment.getApplication()));
		assertEquals("wanglaoshi", LoginUserStore.getLastLoginUser(RuntimeEnvironment.getApplication()).getUsername());
	}

	@Test
	public void passwordLoginKeepsTheServersUserType() throws Exception {
		// an open user (2), neither the app's own (1) nor an ordinary one (3)
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("id", "usr1400009");
		user.put("username", "kaifang");
		user.put("accountId", "0f1e2d3c4b5a69788796a5b4c3d2e1f0");
		user.put("ownerType", 2);
		user.put("userType", 2);
		// Replaces the login endpoint's reply for this test with a signed success body holding the
		// one user map above. The stored login user must keep userType 2 exactly as the server
		// sent it.
		server.route("/api/loginApp.htm", r -> server.signedJson(RegionServer.successBody("users", Arrays.asList(user))));
		LoginActivity login = passwordTab("kaifang", "Open#2024");
		login.findViewById(R.id.btnLogin).performClick();

		assertNotNull(await(login));
		assertEquals(2, LoginUserStore.getLastLoginUser(RuntimeEnvironment.getApplication()).getLoginedUserType());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity login = passwordTab("wanglaoshi", "wrong");
		login.findViewById(R.id.btnLogin).performClick();

		// A refused password starts no screen, so await gives null. The server's message is shown
		// in an alert dialog, not a toast.
		assertEquals(null, await(login));
		assertEquals("用户名或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeSending() throws Exception {
		LoginActivity login = passwordTab("wanglaoshi", "");
		login.findViewById(R.id.btnLogin).performClick();

		// The empty password is caught on the screen with a toast, and the server records no login
		// request at all.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/api/loginApp.htm").isEmpty());
	}

	@Test
	public void smsCodeLogin() throws Exception {
		// No tab button is clicked here, unlike passwordTab. The code request and the code login
		// are made from the tab the screen starts on.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.textUsername)).setText("13800000001");
		login.findViewById(R.id.btnGetYzm).performClick();
		// await lets the code request reach the server and its reply be handled before the toast
		// is read.
		await(login);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.yzmInput)).setText(server.signIn().verifyCode("13800000001"));
		// The code typed just above is the one the server issued for that number. The toast is
		// reset so a later read cannot pick up the earlier sent-code toast.
		ShadowToast.reset();
		login.findViewById(R.id.btnLogin).performClick();
		Intent next = await(login);
		assertNotNull(next);
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
	}
}
