/*
 * Checks the order query screen for the seed parent. Before each test the server is started
 * through OpenServiceTest's helper, the memory cache is cleared, and the parent signs in.
 * openOrders builds the screen and polls until a new plan request has reached the server and the
 * family-group label is filled. The tests then read fields with text, unsubscribe through the
 * confirm dialog, and query this month's usage on the follow-up screen.
 */
package net.quatenex.szxy.android.activity.mainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.openUser.OpenServiceTest;
import net.quatenex.szxy.android.activity.sx.ServiceQueryActivity;
import net.quatenex.szxy.android.util.MemoryCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.region.RegionServer;

/** A parent's ordered plans (Me tab "订购查询"), unsubscribing, and the month's usage. */
@RunWith(RobolectricTestRunner.class)
public class SearchOrderTest extends AppTestCase {
	/**
	 * Started and stopped around each test. Its request lists tell openOrders when the plan was
	 * fetched.
	 */
	private RegionServer server;

	@Before
	public void startServer() throws Exception {
		server = OpenServiceTest.startStandIn();
		// Clearing the cache before signing in keeps a plan kept by an earlier test from being
		// shown instead of a fresh fetch.
		MemoryCacheUtils.clearAll();
		signIn("lijiazhang", "Par#2024");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The screen as the Me tab starts it, once its plan has loaded. */
	private SearchOrderActivity openOrders() throws Exception {
		// Counting before the build lets the wait tell this screen's plan request apart from
		// earlier ones, such as the first openOrders call in the unsubscribe test.
		final int before = server.requests("/sx/getBusinessPaln.htm").size();
		final SearchOrderActivity orders = Robolectric.buildActivity(SearchOrderActivity.class, new Intent()).setup().get();
		// waitFor polls until the condition holds. A new request alone is not enough, because the
		// label fills only after the reply is handled on the screen.
		OpenServiceTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.requests("/sx/getBusinessPaln.htm").size() > before
						&& ((TextView) orders.findViewById(R.id.bzFamilyGroup)).getText().length() > 0;
			}
		});
		return orders;
	}

	private static String text(android.app.Activity a, int id) {
		// Reads a TextView's text by id as a plain String, so it can be compared with equals.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ordersBeforeAndAfterUnsubscribing() throws Exception {
		final SearchOrderActivity orders = openOrders();
		assertEquals("尊敬的用户13800000002您好，您订购的资费信息如下:", text(orders, R.id.yonghu));
		assertEquals("小学版亲情套餐", text(orders, R.id.mealName));
		assertEquals("10元/月", text(orders, R.id.feeText));
		assertTrue(text(orders, R.id.serviceText).startsWith("家校互动、亲情通话"));
		assertEquals("迎泽路示范小学", text(orders, R.id.schoolText));
		assertEquals("三年级(1)班", text(orders, R.id.classText));
		assertEquals("李小明", text(orders, R.id.childName));
		assertEquals("已创建家庭网", text(orders, R.id.bzFamilyGroup));

		// Unsubscribing first asks in a dialog, and only its OK button sends the request.
		orders.findViewById(R.id.disOrderBtn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btnOK).performClick();
		// The result layout turns visible once the reply is handled, so the message in it can be
		// read.
		OpenServiceTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return orders.findViewById(R.id.dialogMealLayout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("您的退订请求已提交，请等待退订提醒短信。", text(orders, R.id.text));
		orders.findViewById(R.id.dialogCloseBtn).performClick();
		// Closing the result dialog must send the user to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

		// the next start of the app fetches the plan again: nothing is ordered any more
		MemoryCacheUtils.clearAll();
		// openOrders takes a fresh count, so it waits for a second plan request. That plan has no
		// meal or fee and no family group.
		SearchOrderActivity after = openOrders();
		assertEquals("", text(after, R.id.mealName));
		assertEquals("", text(after, R.id.feeText));
		assertEquals("未创建家庭网", text(after, R.id.bzFamilyGroup));
	}

	@Test
	public void usageOfThisMonth() throws Exception {
		SearchOrderActivity orders = openOrders();
		orders.findViewById(R.id.serviceQueryBtn).performClick();
		// The usage button starts the query screen, and the test builds it from that started
		// intent.
		final ServiceQueryActivity usage = Robolectric
				.buildActivity(ServiceQueryActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
		Calendar now = Calendar.getInstance();
		usage.findViewById(R.id.yearSelectBtn).performClick();
		// The assertion below expects popup row 1 to set the current year.
		OpenServiceTest.pickInPopup(1);
		usage.findViewById(R.id.monthSelectBtn).performClick();
		// Calendar.MONTH counts from 0, and the test uses it as the popup row index: in November
		// it picks row 10.
		OpenServiceTest.pickInPopup(now.get(Calendar.MONTH));
		assertEquals(String.valueOf(now.get(Calendar.YEAR)), text(usage, R.id.yearInput));
		usage.findViewById(R.id.queryBtn).performClick();
		// The count text shows only after the query's reply, so the wait ends when it is visible.
		OpenServiceTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return usage.findViewById(R.id.jxhdmessageCountText).getVisibility() == View.VISIBLE;
			}
		});

		assertEquals("12条", text(usage, R.id.jxhdmessageCount));
		assertEquals("4条", text(usage, R.id.paqdmessageCount));
		assertEquals("亲情通话分钟数共100分钟，已使用亲情通话35分钟", text(usage, R.id.phoneTimeResult));
	}
}
