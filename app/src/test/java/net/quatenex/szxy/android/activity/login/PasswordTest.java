/*
 * Tests the forgotten-password flow and the forced change of a weak password against the regional
 * server from RegionTestCase. Each test drives the screens by clicks and text, uses the inherited
 * await to let the network work finish and to get the next started intent, and then checks toasts,
 * the server's SMS and password records and the stored login.
 */
package net.quatenex.szxy.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password and the forced change of a password that breaks the client's rule. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends RegionTestCase {
	@Test
	public void forgotPasswordTextsItToTheVerifiedPhone() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The first login tab is the one whose forgot-password link the test taps next.
		login.findViewById(R.id.loginTabBtn1).performClick();
		login.findViewById(R.id.wangJiMiMaText).performClick();
		Intent next = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());

		PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, next).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.rightBtn).getVisibility()); // no right title, no right button
		((EditText) screen.findViewById(R.id.phoneInput)).setText("13800000002");
		screen.findViewById(R.id.getYzmBtn).performClick();
		// await lets the code request finish before its toast is read.
		await(screen);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

		// a wrong code: the server's message, no password sent
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.yzmInput)).setText("000000".equals(server.signIn().verifyCode("13800000002")) ? "111111" : "000000");
		// The code typed here is chosen to differ from the sent one, so the server's error message
		// comes back.
		screen.findViewById(R.id.findPasswordBtn).performClick();
		await(screen);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// Only the code SMS exists, so a wrong code sends no password.
		assertEquals(1, server.signIn().smsTo("13800000002").size());

		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.yzmInput)).setText(server.signIn().verifyCode("13800000002"));
		screen.findViewById(R.id.findPasswordBtn).performClick();
		await(screen);
		assertEquals("密码已发送到您的手机，请注意查收", ShadowToast.getTextOfLatestToast());
		List<String> texts = server.signIn().smsTo("13800000002");
		// The newest SMS to the phone carries the account's current password.
		assertTrue(texts.get(texts.size() - 1).contains("Par#2024"));
	}

	@Test
	public void weakPasswordMustBeChangedBeforeTheMainScreen() throws Exception {
		// With the first account's password set to 123456, the client's password rule forces a
		// change after login.
		server.seed().accounts.get(0).password = "123456";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginTabBtn1).performClick();
		((EditText) login.findViewById(R.id.textUsername)).setText("wanglaoshi");
		((EditText) login.findViewById(R.id.textPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		Intent next = await(login);
		assertEquals(ModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
		// The change screen opens before the session is stored.
		assertTrue(!LoginUserStore.isLoggedIn(RuntimeEnvironment.getApplication()));

		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, next).setup().get();
		modify.findViewById(R.id.getYzmText).performClick();
		await(modify);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

		// no new password typed: the screen's own message, nothing sent
		ShadowToast.reset();
		((EditText) modify.findViewById(R.id.yzmInput)).setText(server.signIn().verifyCode("13800000001"));
		// With no new password typed, the screen refuses on its own and sends no request.
		modify.findViewById(R.id.btnNext).performClick();
		assertEquals("请先输入新密码", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/api/modifyPasswordByVerifyCode.htm").isEmpty());

		ShadowToast.reset();
		((EditText) modify.findViewById(R.id.phoneInput)).setText("Wang@2025");
		modify.findViewById(R.id.btnNext).performClick();
		next = await(modify);
		assertNotNull(next);
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
		// The server keeps the new password, the stored user has it, and the user is logged in.
		assertEquals("Wang@2025", server.signIn().password("wanglaoshi"));
		LoginedUser stored = LoginUserStore.getLastLoginUser(RuntimeEnvironment.getApplication());
		assertEquals("Wang@2025", stored.getPassword());
		assertTrue(LoginUserStore.isLoggedIn(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void passwordChangedFromTheProfileOpensTheMainScreenOnce() throws Exception {
		LoginedUser user = signIn("wanglaoshi", "Tea#2024");
		// The screen is opened with the phone and user extras, instead of from the login redirect.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPasswordActivity.class)
				.putExtra("phone", user.getPhone()).putExtra("loginedUser", user); // as ProfileActivity opens it
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
		modify.findViewById(R.id.getYzmText).performClick();
		await(modify);
		ShadowToast.reset();
		((EditText) modify.findViewById(R.id.yzmInput)).setText(server.signIn().verifyCode(user.getPhone()));
		((EditText) modify.findViewById(R.id.phoneInput)).setText("Wang@2025");
		modify.findViewById(R.id.btnNext).performClick();
		assertEquals(FrameActivity.class.getName(), await(modify).getComponent().getClassName());
		// After the main-screen intent is taken, nothing else is queued, so the main screen opens
		// once.
		assertNull(org.robolectric.Shadows.shadowOf(modify).getNextStartedActivity());
	}
}
