/*
 * Walks the activation flow from the login screen: the new-user guide, phone number and SMS code,
 * choice of order and plan, then class and student name. Each screen is built by Robolectric from
 * the intent the previous screen started, so the test follows the app's own navigation. A region
 * server started for each test through OpenServiceTest logs the SMS texts and activations it
 * receives. The test reads the code from the logged SMS, then checks for exactly one activation
 * carrying the chosen order, class and student. Closing the success dialog must lead back to
 * LoginActivity.
 */
package net.quatenex.szxy.android.activity.activateUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.mainPage.OpenNewUserActivity;
import net.quatenex.szxy.android.activity.openUser.OpenServiceTest;
import net.quatenex.szxy.android.util.SmsObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.region.RegionServer;

/** Activating the plans ordered at a shop, from the login screen's new-user guide. */
@RunWith(RobolectricTestRunner.class)
public class ActivateServiceTest extends AppTestCase {
	/**
	 * The code is requested for this number, and the server's SMS log is looked up by it.
	 */
	private static final String PHONE = "13800000003";
	private RegionServer server;

	@Before
	public void startServer() throws InterruptedException {
		// A new server for each test, stopped in @After, so logged SMS texts and activations never
		// carry over from one test to the next.
		server = OpenServiceTest.startStandIn();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void activatesChosenOrder() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.openHjyText).performClick();
		OpenNewUserActivity guide = Robolectric
				.buildActivity(OpenNewUserActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		guide.findViewById(R.id.jihuoBtn).performClick();
		ActivateUserFirstActivity first = Robolectric
				.buildActivity(ActivateUserFirstActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		((EditText) first.findViewById(R.id.mobilePhoneInput)).setText(PHONE);
		first.findViewById(R.id.btnGetYzm).performClick();
		// Lets the code request finish before the SMS log is read below.
		await(first);
		// Clears the toasts left by the code request before the next step runs.
		ShadowToast.reset();
		((EditText) first.findViewById(R.id.yzmInput)).setText(SmsObserver.extractCode(server.orders().smsTo(PHONE).get(0)));
		// The code typed above is the one SmsObserver extracts from the first SMS logged for the
		// phone, as the app would read it from an incoming message.
		first.findViewById(R.id.btnNext).performClick();
		// await also returns the intent that step one started, and step two is built from it.
		Intent secondIntent = await(first);

		// two orders: step two lets the user pick one
		assertEquals(ActivateUserSecondActivity.class.getName(), secondIntent.getComponent().getClassName());
		ActivateUserSecondActivity second = Robolectric.buildActivity(ActivateUserSecondActivity.class, secondIntent).setup().get();
		second.findViewById(R.id.mealBtn).performClick();
		// Index 1 of the plan popup; the plan text asserted next shows which plan that index
		// picked.
		OpenServiceTest.pickInPopup(1);
		assertEquals("小学版亲情套餐", ((TextView) second.findViewById(R.id.mealText)).getText().toString());
		second.findViewById(R.id.btnNext).performClick();

		ActivateUserThirdActivity third = Robolectric
				.buildActivity(ActivateUserThirdActivity.class, shadowOf(second).getNextStartedActivity()).setup().get();
		// The school name is already filled in before anything is typed, so it comes from the
		// chosen order.
		assertEquals("迎泽路示范小学", ((TextView) third.findViewById(R.id.schoolNameInput)).getText().toString());
		third.findViewById(R.id.classBtn).performClick();
		// First class in the popup; its id must be the classId in the activation checked below.
		OpenServiceTest.pickInPopup(0);
		((EditText) third.findViewById(R.id.studentNameInput)).setText("赵小雨");
		third.findViewById(R.id.confirmBtn).performClick();
		await(third);

		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		assertEquals("激活成功，小学版亲情套餐已为赵小雨开通", ((TextView) done.findViewById(R.id.text)).getText().toString());
		List<Map<String, String>> activations = server.orders().activations();
		// Exactly one activation, so a single confirm press posted it once.
		assertEquals(1, activations.size());
		assertEquals("ho14000002", activations.get(0).get("orderId"));
		assertEquals("ac924c27b7c37c29a159f8716c71d2bd", activations.get(0).get("classId"));
		assertEquals("赵小雨", activations.get(0).get("studentName"));
		// closing the notice leads to the login screen
		done.findViewById(R.id.dialogCloseBtn).performClick();
		// The dialog's close button must start the login screen from step three.
		assertEquals(LoginActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
	}
}
