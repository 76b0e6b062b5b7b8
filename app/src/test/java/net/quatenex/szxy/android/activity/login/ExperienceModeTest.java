/*
 * Tests the experience sign-in of LoginVerifyActivity against a fresh regional server started
 * before each test and stopped after it. codeSentTo opens the screen and gets an SMS code for a
 * number; each test then types a code and follows the intents that the inherited await returns.
 * The tests check which server endpoints were called, the appointment recorded for a new number,
 * and the user stored on the device.
 */
package net.quatenex.szxy.android.activity.login;

import static net.quatenex.szxy.android.activity.openUser.OpenServiceTest.pick;
import static net.quatenex.szxy.android.activity.openUser.OpenServiceTest.pickInPopup;
import static net.quatenex.szxy.android.activity.openUser.OpenServiceTest.startStandIn;
import static net.quatenex.szxy.android.activity.openUser.OpenServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.openAccount.OpenUserSecondActivity;
import net.quatenex.szxy.android.activity.sx.QueryBySchoolActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.region.RegionServer;

/**
 * The experience mode of the older login screen (login.LoginVerifyActivity, which the older splash MainTy opens):
 * an SMS code for any mobile number; a number without an account completes the child's details and is logged in
 * as an experience user, an account holder is logged in at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ExperienceModeTest extends AppTestCase {
	/**
	 * A number with no account on the server, so logging in with it leads to the details screen.
	 */
	private static final String NEW_PHONE = "13900000011";
	private RegionServer server;

	@Before
	public void startServer() throws InterruptedException {
		server = startStandIn();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The screen as MainTy opens it, with the code asked for the number. */
	private LoginVerifyActivity codeSentTo(String phone) throws Exception {
		// The intent carries FLAG_ACTIVITY_SINGLE_TOP, as when the older splash opens this screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginVerifyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		LoginVerifyActivity verify = Robolectric.buildActivity(LoginVerifyActivity.class, intent).setup().get();
		((EditText) verify.findViewById(R.id.textUsername)).setText(phone);
		verify.findViewById(R.id.btnGetYzm).performClick();
		await(verify);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		// The toast is reset so that later checks cannot match this one.
		ShadowToast.reset();
		return verify;
	}

	@Test
	public void newNumberCompletesDetailsAndEndsOnMainScreen() throws Exception {
		LoginVerifyActivity verify = codeSentTo(NEW_PHONE);
		((EditText) verify.findViewById(R.id.yzmInput)).setText(server.signIn().verifyCode(NEW_PHONE));
		verify.findViewById(R.id.btnLogin).performClick();
		// await returns the intent the screen started, or null if it started none.
		Intent secondIntent = await(verify);
		assertNotNull(secondIntent);
		assertEquals(OpenUserSecondActivity.class.getName(), secondIntent.getComponent().getClassName());
		// A new number is first checked with checkLoginVerify, once.
		assertEquals(1, server.requests("/api/checkLoginVerify.htm").size());

		final OpenUserSecondActivity second = Robolectric.buildActivity(OpenUserSecondActivity.class, secondIntent)
				.setup().get();
		assertEquals("完善用户信息", ((TextView) second.findViewById(R.id.title)).getText().toString());
		second.findViewById(R.id.schoolBtn).performClick();
		Intent schoolIntent = shadowOf(second).getNextStartedActivity();
		final QueryBySchoolActivity schools = Robolectric.buildActivity(QueryBySchoolActivity.class, schoolIntent)
				.setup().get();
		// The province is filled asynchronously, so the school search waits for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "山西".equals(((TextView) schools.findViewById(R.id.provinceInput)).getText().toString());
			}
		});
		((EditText) schools.findViewById(R.id.schoolNameInput)).setText("迎泽");
		schools.findViewById(R.id.queryBtn).performClick();
		pick((ListView) schools.findViewById(R.id.schoolListView), 0);
		// A result is fed back by hand, because screens built separately by Robolectric do not
		// pass results to each other.
		shadowOf(second).receiveResult(schoolIntent, Activity.RESULT_OK, shadowOf(schools).getResultIntent());
		second.findViewById(R.id.gradeBtn).performClick();
		pickInPopup(0);
		second.findViewById(R.id.classBtn).performClick();
		pickInPopup(0);
		((EditText) second.findViewById(R.id.studentNameInput)).setText("赵小雨");
		second.findViewById(R.id.relationBtn).performClick();
		pickInPopup(1);
		second.findViewById(R.id.confirmBtn).performClick();
		Intent main = await(second);

		assertNotNull(main);
		assertEquals(FrameActivity.class.getName(), main.getComponent().getClassName());
		// Completing the details records exactly one appointment of kind experience for the new
		// number.
		List<Map<String, String>> appointments = server.orders().appointments();
		assertEquals(1, appointments.size());
		assertEquals("experience", appointments.get(0).get("kind"));
		assertEquals(NEW_PHONE, appointments.get(0).get("phone"));
		assertEquals("ac924c27b7c37c29a159f8716c71d2bd", appointments.get(0).get("classId"));
		LoginedUser user = net.quatenex.szxy.android.helper.LoginUserStore
				.getLastLoginUser(RuntimeEnvironment.getApplication());
		assertEquals(NEW_PHONE, user.getPhone());
		assertEquals("赵小雨", user.getStudentName());
		// The stored experience user has a 7-day limit.
		assertEquals(7, user.getExperienceLimitDay());
		// the me tab shows the new user, not the login screen
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, main).setup().get();
		frame.findViewById(R.id.tabbtn4).performClick();
		ShadowLooper.idleMainLooper();
		ListView me = (ListView) frame.findViewById(R.id.itemListView);
		// Row 0 of the me tab shows the stored user's name, so the user is signed in rather than
		// sent to login.
		assertEquals(user.getName(), ((TextView) me.getAdapter().getView(0, null, me).findViewById(R.id.nameText)).getText().toString());
	}

	@Test
	public void accountHolderIsLoggedInWithTheCode() throws Exception {
		LoginVerifyActivity verify = codeSentTo("13800000002");
		((EditText) verify.findViewById(R.id.yzmInput)).setText(server.signIn().verifyCode("13800000002"));
		verify.findViewById(R.id.btnLogin).performClick();
		Intent main = await(verify);

		assertNotNull(main);
		assertEquals(FrameActivity.class.getName(), main.getComponent().getClassName());
		// An account holder skips the new-number check and goes straight to loginVerify.
		assertTrue(server.requests("/api/checkLoginVerify.htm").isEmpty());
		assertEquals(1, server.requests("/api/loginVerify.htm").size());
		LoginedUser user = ApplicationConfigHelper.getLastLoginedUserInfo(RuntimeEnvironment.getApplication());
		assertEquals("8c346a52740c523ef9476d187a2df26c", user.getAccountId());
	}

	@Test
	public void wrongCodeIsRefusedBeforeSending() throws Exception {
		LoginVerifyActivity verify = codeSentTo(NEW_PHONE);
		String sent = server.signIn().verifyCode(NEW_PHONE);
		((EditText) verify.findViewById(R.id.yzmInput)).setText(sent.equals("000000") ? "111111" : "000000");
		verify.findViewById(R.id.btnLogin).performClick();

		// Nothing is started and neither endpoint is called, so the wrong code is refused by the
		// client.
		assertNull(await(verify));
		assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/api/checkLoginVerify.htm").isEmpty());
		assertTrue(server.requests("/api/loginVerify.htm").isEmpty());
	}
}
