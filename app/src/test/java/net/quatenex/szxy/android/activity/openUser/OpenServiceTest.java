/*
 * Drives the open-service flow screen by screen. Each activity is built from the intent the
 * previous one started, and chosen results are handed back with receiveResult. Before each test a
 * RegionServer is started (retrying while its port is busy), and the assertions check the SMS
 * texts, appointments and requests it records. Inbox, registered as the "sms" provider, serves
 * rows the tests add and keeps every cursor it returns, so closing can be checked. The wait
 * helpers poll the main looper because the app finishes its work on other threads.
 */
package net.quatenex.szxy.android.activity.openUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.mainPage.OpenNewUserActivity;
import net.quatenex.szxy.android.activity.sx.QueryByMealActivity;
import net.quatenex.szxy.android.activity.sx.QueryBySchoolActivity;
import net.quatenex.szxy.android.entity.sx.School;
import net.quatenex.szxy.android.util.SmsObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.region.OrderEndpoints;
import standin.region.RegionServer;

/** Opening the school-messaging service for a child from the login screen's new-user guide. */
@RunWith(RobolectricTestRunner.class)
public class OpenServiceTest extends AppTestCase {
	/**
	 * Used both to request the code and to look up the SMS texts and the appointment the server
	 * recorded for it.
	 */
	private static final String PHONE = "13800000009";
	/**
	 * A new server for each test, started in startServer and stopped in stopServer.
	 */
	private RegionServer server;

	/** The phone's SMS store: what the app's observer reads (content://sms/inbox). */
	public static class Inbox extends ContentProvider {
		/**
		 * Robolectric creates the provider from its class, so tests reach its data only through
		 * these static lists; each row is {_id, address, read, body}.
		 */
		static final List<Object[]> ROWS = new ArrayList<Object[]>();
		/**
		 * Every cursor query has handed out, so a test can check that each one was closed.
		 */
		static final List<Cursor> GIVEN = new ArrayList<Cursor>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "address", "read", "body" });
			// Walks ROWS from last to first, so the most recently added SMS comes first: rows
			// added as a then b come back as b, a.
			for (int i = ROWS.size() - 1; i >= 0; i--) {
				Object[] row = ROWS.get(i);
				// Null args return every row; otherwise args[0] must equal the address and args[1]
				// the read flag. Both are compared with equals, so the flag must be stored as the
				// String "0", not the int 0. The selection string itself is ignored.
				if (args == null || args[0].equals(row[1]) && args[1].equals(row[2])) {
					cursor.addRow(row);
				}
			}
			GIVEN.add(cursor);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startServer() throws InterruptedException {
		server = startStandIn();
		// The lists are static, so without clearing them here, rows and cursors from an earlier
		// test in the same run would leak in.
		Inbox.ROWS.clear();
		Inbox.GIVEN.clear();
		Robolectric.setupContentProvider(Inbox.class, "sms");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The login screen's "开通业务" link, then the guide's open-user button. */
	private OpenUserFirstActivity firstStep() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen's link starts the guide; its intent is taken from the shadow's queue of
		// started activities.
		login.findViewById(R.id.openHjyText).performClick();
		Intent guideIntent = shadowOf(login).getNextStartedActivity();
		assertEquals(OpenNewUserActivity.class.getName(), guideIntent.getComponent().getClassName());
		OpenNewUserActivity guide = Robolectric.buildActivity(OpenNewUserActivity.class, guideIntent).setup().get();
		guide.findViewById(R.id.openUserBtn).performClick();
		Intent firstIntent = shadowOf(guide).getNextStartedActivity();
		OpenUserFirstActivity first = Robolectric.buildActivity(OpenUserFirstActivity.class, firstIntent).setup().get();
		((EditText) first.findViewById(R.id.mobilePhoneInput)).setText(PHONE);
		// Asks the server to send a code to PHONE; the toast confirms the send.
		first.findViewById(R.id.btnGetYzm).performClick();
		await(first);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		// Clears recorded toasts so later toast checks see only what happens after the code was
		// sent.
		ShadowToast.reset();
		return first;
	}

	@Test
	public void opensServiceForChild() throws Exception {
		final OpenUserFirstActivity first = firstStep();
		// the code arrives by SMS; the app's observer fills it in
		List<String> texts = server.orders().smsTo(PHONE);
		// The newest SMS the server sent to PHONE is stored with the service number as its address
		// and read flag "0", matching what a filtered query asks for.
		Inbox.ROWS.add(new Object[] { 1, OrderEndpoints.SERVICE_NUMBER, "0", texts.get(texts.size() - 1) });
		// Notifying the inbox URI fires any observer registered on it; idling the looper lets its
		// callback run and fill in the code.
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		ShadowLooper.idleMainLooper();
		String code = ((EditText) first.findViewById(R.id.yzmInput)).getText().toString();
		// The input must hold exactly what extractCode takes from the same text, and that code has
		// 4 characters.
		assertEquals(SmsObserver.extractCode(texts.get(texts.size() - 1)), code);
		assertEquals(4, code.length());
		first.findViewById(R.id.btnNext).performClick();
		Intent secondIntent = await(first);

		final OpenUserSecondActivity second = Robolectric.buildActivity(OpenUserSecondActivity.class, secondIntent).setup().get();
		// school: searched by name in the default province
		second.findViewById(R.id.schoolBtn).performClick();
		Intent schoolIntent = shadowOf(second).getNextStartedActivity();
		final QueryBySchoolActivity schools = Robolectric.buildActivity(QueryBySchoolActivity.class, schoolIntent).setup().get();
		// The search uses the province shown, so the test waits until the default province has
		// loaded before typing a name.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "山西".equals(((TextView) schools.findViewById(R.id.provinceInput)).getText().toString());
			}
		});
		((EditText) schools.findViewById(R.id.schoolNameInput)).setText("迎泽");
		schools.findViewById(R.id.queryBtn).performClick();
		pick((ListView) schools.findViewById(R.id.schoolListView), 0);
		// Separately built Robolectric activities do not pass results to each other, so the school
		// screen's result intent is handed to second by hand.
		shadowOf(second).receiveResult(schoolIntent, Activity.RESULT_OK, shadowOf(schools).getResultIntent());
		assertEquals("迎泽路示范小学", ((TextView) second.findViewById(R.id.schoolText)).getText().toString());

		// plan
		second.findViewById(R.id.mealBtn).performClick();
		Intent mealIntent = shadowOf(second).getNextStartedActivity();
		QueryByMealActivity meals = Robolectric.buildActivity(QueryByMealActivity.class, mealIntent).setup().get();
		// Row 1 is the second plan; row 0 is the basic plan, as guideFindsClassesOfSchoolAndPlans
		// shows.
		pick((ListView) meals.findViewById(R.id.mealListView), 1);
		shadowOf(second).receiveResult(mealIntent, Activity.RESULT_OK, shadowOf(meals).getResultIntent());
		assertEquals("小学版亲情套餐", ((TextView) second.findViewById(R.id.mealText)).getText().toString());

		// grade, class, child, relation
		fillChild(second);
		second.findViewById(R.id.confirmBtn).performClick();
		// Confirming sends the appointment; the dialog layout appears only after the reply, so its
		// visibility marks completion.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return second.findViewById(R.id.dialogMealLayout).getVisibility() == View.VISIBLE;
			}
		});

		assertEquals("您已成功提交开通信息，请回复二次确认短信完成开通。",
				((TextView) second.findViewById(R.id.text)).getText().toString());
		List<Map<String, String>> appointments = server.orders().appointments();
		// Exactly one appointment was recorded. The school and class ids are the server's ids for
		// the first school and first class picked above.
		assertEquals(1, appointments.size());
		Map<String, String> a = appointments.get(0);
		assertEquals(PHONE, a.get("phone"));
		assertEquals("XXT0102", a.get("bossProduct"));
		assertEquals("d783c4d4a7b73ceadec159c2535ae9f2", a.get("schoolId"));
		assertEquals("ac924c27b7c37c29a159f8716c71d2bd", a.get("classId"));
		assertEquals("三年级(1)班", a.get("className"));
		assertEquals("李小华", a.get("studentName"));
		// fillChild sets no sex, so "1" is what the screen sends without a choice, and relation
		// "52" comes from picking row 1 of the relation list.
		assertEquals("1", a.get("studentSexStr"));
		assertEquals("52", a.get("relation"));
	}

	/** Each SMS the phone gets makes the observer read the inbox: what it reads is closed again. */
	@Test
	public void smsObserverClosesWhatItReads() throws Exception {
		firstStep();
		List<String> texts = server.orders().smsTo(PHONE);
		Inbox.ROWS.add(new Object[] { 1, OrderEndpoints.SERVICE_NUMBER, "0", texts.get(texts.size() - 1) });
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		ShadowLooper.idleMainLooper();
		// At least one cursor must have been handed out; otherwise the loop below would pass
		// without checking anything.
		assertTrue(Inbox.GIVEN.size() > 0);
		for (Cursor read : Inbox.GIVEN) {
			assertTrue(read.isClosed());
		}
	}

	@Test
	public void guideFindsClassesOfSchoolAndPlans() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.openHjyText).performClick();
		OpenNewUserActivity guide = Robolectric
				.buildActivity(OpenNewUserActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

		// From the guide, picking a school starts ClazzListActivity rather than returning a
		// result.
		guide.findViewById(R.id.schoolClassSearthBtn).performClick();
		QueryBySchoolActivity schools = Robolectric
				.buildActivity(QueryBySchoolActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		assertEquals("学校班级查询", ((TextView) schools.findViewById(R.id.title)).getText().toString());
		((EditText) schools.findViewById(R.id.schoolNameInput)).setText("示范");
		schools.findViewById(R.id.queryBtn).performClick();
		pick((ListView) schools.findViewById(R.id.schoolListView), 0);
		net.quatenex.szxy.android.activity.clazz.ClazzListActivity classes = Robolectric
				.buildActivity(net.quatenex.szxy.android.activity.clazz.ClazzListActivity.class,
						shadowOf(schools).getNextStartedActivity()).setup().get();
		ListView classList = (ListView) classes.findViewById(R.id.classListView);
		// Class rows load asynchronously, so the list is polled until a row exists.
		waitForRows(classList);
		View row = classList.getAdapter().getView(0, null, classList);
		assertEquals("三年级(1)班", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
		assertEquals("0301", ((TextView) row.findViewById(R.id.idText)).getText().toString());

		// The guide activity is still alive after the earlier screens, so its plan button can be
		// tapped directly.
		guide.findViewById(R.id.feeServiceBtn).performClick();
		QueryByMealActivity meals = Robolectric
				.buildActivity(QueryByMealActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		ListView mealList = (ListView) meals.findViewById(R.id.mealListView);
		waitForRows(mealList);
		View meal = mealList.getAdapter().getView(0, null, mealList);
		assertEquals("小学版基础套餐", ((TextView) meal.findViewById(R.id.mealName)).getText().toString());
		assertEquals("5元", ((TextView) meal.findViewById(R.id.mealPrice)).getText().toString());
		assertEquals("DG101", ((TextView) meal.findViewById(R.id.orderNum)).getText().toString());
	}

	@Test
	public void wrongSmsCodeStopsAtFirstStep() throws Exception {
		OpenUserFirstActivity first = firstStep();
		String sent = SmsObserver.extractCode(server.orders().smsTo(PHONE).get(0));
		((EditText) first.findViewById(R.id.yzmInput)).setText(sent.equals("1234") ? "4321" : "1234");
		first.findViewById(R.id.btnNext).performClick();

		// A null from await means no next screen was started, so the flow stopped at the first
		// step.
		assertNull(await(first));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noSchoolChosenIsRefusedBeforeSending() throws Exception {
		// Builds the second screen directly from its extras, skipping the code step.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenUserSecondActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("mobile.phone.number", PHONE);
		OpenUserSecondActivity second = Robolectric.buildActivity(OpenUserSecondActivity.class, intent).setup().get();
		((EditText) second.findViewById(R.id.studentNameInput)).setText("李小华");
		second.findViewById(R.id.confirmBtn).performClick();

		assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
		// No request reached the server, so the missing school is refused before anything is sent.
		assertTrue(server.requests("/sx/addAppointment.htm").isEmpty());
	}

	@Test
	public void anotherSchoolPickedAsksForGradeAndClassAgain() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenUserSecondActivity.class);
		// Type 1 also carries the product extra.
		intent.putExtra("type", 1);
		intent.putExtra("open.boss.product", "XXT0102");
		intent.putExtra("mobile.phone.number", PHONE);
		OpenUserSecondActivity second = Robolectric.buildActivity(OpenUserSecondActivity.class, intent).setup().get();
		pickSchool(second, server.seed().school.id, server.seed().school.name);
		fillChild(second);
		// the parent then picks another school: the class of the first one does not go with it
		pickSchool(second, "another-school", "新建路小学");
		assertEquals("", ((TextView) second.findViewById(R.id.classText)).getText().toString());
		second.findViewById(R.id.confirmBtn).performClick();

		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/sx/addAppointment.htm").isEmpty());
	}

	private static void fillChild(OpenUserSecondActivity second) throws Exception {
		// Each button opens a drop-down, and pickInPopup waits for the newest popup, so every pick
		// must follow its own button click.
		second.findViewById(R.id.gradeBtn).performClick();
		pickInPopup(0);
		second.findViewById(R.id.classBtn).performClick();
		pickInPopup(0);
		((EditText) second.findViewById(R.id.studentNameInput)).setText("李小华");
		second.findViewById(R.id.relationBtn).performClick();
		pickInPopup(1);
	}

	private static void pickSchool(OpenUserSecondActivity second, String id, String name) {
		second.findViewById(R.id.schoolBtn).performClick();
		School school = new School();
		school.setId(id);
		school.setName(name);
		// Answers the started school search with a result carrying the School under
		// "select.school", without building the search screen, so any id and name can be given.
		shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("select.school", school));
	}

	/** Starts the region stand-in on its port, waiting while another test run holds the port. */
	public static RegionServer startStandIn() throws InterruptedException {
		// Only UncheckedIOException is retried, 500 ms apart; the 601st failure (after about five
		// minutes) is rethrown.
		for (int i = 0;; i++) {
			try {
				return RegionServer.start(RegionServer.DEFAULT_PORT);
			} catch (java.io.UncheckedIOException e) {
				if (i == 600) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	/** Idles the main looper until the list has a row, then taps row {@code position}. */
	public static void pick(final ListView list, int position) throws Exception {
		waitForRows(list);
		// Clicks with a freshly built row view for the position, passing the position as the id as
		// well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Idles the main looper until the list has a row. */
	static void waitForRows(final ListView list) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter can still be null before the screen sets it, so that is checked
				// first.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
	}

	/** Taps a row of the drop-down list the screen shows. */
	public static void pickInPopup(int position) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing();
			}
		});
		// Fetched again after the wait because the popup must be showing; its content view must
		// hold R.id.listView.
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pick((ListView) popup.getContentView().findViewById(R.id.listView), position);
	}

	/** Idles the main looper (the app's tasks run on other threads) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds 50 ms apart (about 10 s); the looper is idled before each check so
		// posted results are applied first.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		// The latest toast text (null if none) is added to show what the app last reported.
		throw new AssertionError("timed out: " + ShadowToast.getTextOfLatestToast());
	}
}
