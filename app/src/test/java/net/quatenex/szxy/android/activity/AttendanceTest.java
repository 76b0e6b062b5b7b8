/*
 * Checks the parent and class-teacher attendance screens under Robolectric against the base
 * class's server. Each test seeds card swipes through server.me() and signs in. It then opens the
 * screen with open() and waits on the list with untilRows before comparing a row's rendered texts.
 * Expected dates come from at() and DAY on the device clock, so the checks follow whatever day the
 * tests run. The teacher tests also open the date picker, choose tomorrow, and then check which
 * dateStr the statistics request carries.
 */
package net.quatenex.szxy.android.activity;

import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.texts;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 考勤查询 and 考勤统计 of the module grid: a parent sees the child's card swipes of this month and then the earlier
 * ones; a class teacher sees the class's counts per period of a day, and cannot pick a day still to come.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends RegionTestCase {
	/**
	 * Every seeded swipe uses this one id, so all of them land on the same child and show as that
	 * child's rows.
	 */
	private static final String CHILD = "f822703f89bcde1495278a33c672cf58";
	/**
	 * The rows show the day in this pattern, and the statistics request sends dateStr in it too,
	 * so one format serves both comparisons.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
	/** A time of today, or of the 10th of last month. */
	private static Calendar at(boolean lastMonth, int hour, int minute) {
		// Starting from now makes every expected day depend on the day the test runs.
		Calendar c = Calendar.getInstance();
		if (lastMonth) {
			// Calendar clamps the day when the month shrinks. For example, run on 31 March, this
			// gives 28 or 29 February, and the next line then sets the 10th, so the result is
			// always inside the previous month.
			c.add(Calendar.MONTH, -1);
			c.set(Calendar.DAY_OF_MONTH, 10);
		}
		// Seconds are zeroed so the row shows times such as 07:25:00. Milliseconds are left as
		// they are, which only matters if the server keeps them.
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		return c;
	}

	/** The screen as the module grid's cell starts it. */
	private static <T extends BaseActivity> T open(Class<T> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs the work posted during setup, so the caller gets a screen that has already sent its
		// first requests.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static void pickFirstClass(final TeaAttendanceActivity attendance) throws Exception {
		// The condition is that classView has a click listener, which it only has once the class
		// list has arrived. A click before that would open nothing.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return attendance.findViewById(R.id.classView).hasOnClickListeners();
			}
		});
		attendance.findViewById(R.id.classView).performClick();
		// classListView is private and read by reflection. Renaming the field makes
		// getDeclaredField throw NoSuchFieldException.
		Field f = TeaAttendanceActivity.class.getDeclaredField("classListView");
		f.setAccessible(true);
		ListView classes = (ListView) f.get(attendance);
		// The item view for position 0 is built from the adapter and passed with id 0, which has
		// the same effect as tapping the first class.
		classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);
	}

	private static void untilRows(final ListView list, final int count) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is checked for null because it is only set once the response has
				// been handled.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void parentSeesTheChildsSwipesOfThisMonthThenEarlierOnes() throws Exception {
		// The trailing 2 and 1 are what the rows then render as 进校 and 离校, as the expected strings
		// below show.
		server.me().swipe(CHILD, at(false, 7, 25).getTime(), 2);
		server.me().swipe(CHILD, at(false, 16, 40).getTime(), 1);
		server.me().swipe(CHILD, at(true, 7, 20).getTime(), 2);
		signIn("lijiazhang", "Par#2024");
		ParAttendanceActivity attendance = open(ParAttendanceActivity.class);
		ListView list = (ListView) attendance.findViewById(R.id.parAttendanceListView);
		// The first load holds only this month: one row for today carrying both of today's swipes.
		// Last month's swipe is not in it yet.
		untilRows(list, 1);
		assertEquals("李小明|" + DAY.format(at(false, 0, 0).getTime()) + "|07:25:00|进校|16:40:00|离校|",
				texts(list.getAdapter().getView(0, null, list)));

		// Loading the earlier swipes appends last month's 10th as row 1 and hides the button, so
		// it cannot be tapped twice.
		attendance.findViewById(R.id.showHistoryMsg1).performClick();
		untilRows(list, 2);
		assertEquals("李小明|" + DAY.format(at(true, 0, 0).getTime()) + "|07:20:00|进校|",
				texts(list.getAdapter().getView(1, null, list)));
		assertEquals(View.GONE, attendance.findViewById(R.id.showHistoryMsg1).getVisibility());
	}

	@Test
	public void classTeacherSeesTheClassCountsOfADay() throws Exception {
		// This 07:45 swipe is the only one seeded. The expected counts in the two period rows come
		// from it and from there being no afternoon swipe.
		server.me().swipe(CHILD, at(false, 7, 45).getTime(), 2);
		signIn("wanglaoshi", "Tea#2024");
		final TeaAttendanceActivity attendance = open(TeaAttendanceActivity.class);
		final String today = DAY.format(at(false, 0, 0).getTime());
		// Before any class is picked, the date field already holds today.
		assertEquals(today, ((TextView) attendance.findViewById(R.id.dateInput)).getText().toString());

		// Picking the class is what sends the statistics request whose rows follow.
		pickFirstClass(attendance);
		assertEquals("三年级(1)班", ((TextView) attendance.findViewById(R.id.classInput)).getText().toString());

		ListView list = (ListView) attendance.findViewById(R.id.attendanceTeaListView);
		untilRows(list, 2);
		assertEquals("07:30-08:00 上午入校|迟到|1|未刷卡|0|正常|0|已通知家长|1|",
				texts(list.getAdapter().getView(0, null, list)));
		assertEquals("16:30-17:30 下午离校|迟到|0|未刷卡|1|正常|0|已通知家长|0|",
				texts(list.getAdapter().getView(1, null, list)));
		// a day still to come is refused where it is picked: the counts stay, nothing more is asked of the server
		attendance.findViewById(R.id.dateView).performClick();
		// The click posts the dialog, so the looper must run before ShadowDialog can return it.
		ShadowLooper.idleMainLooper();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar tomorrow = at(false, 0, 0);
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar.MONTH is zero-based, as updateDate expects, so the fields pass through
		// unchanged.
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("选择的日期不能大于当前日期", ShadowToast.getTextOfLatestToast());
		assertEquals(today, ((TextView) attendance.findViewById(R.id.dateInput)).getText().toString());

		// Exactly one request, the one sent when the class was picked. The refused day sent none.
		assertEquals(1, server.requests("/clazz/getClassEveryScheduleStatistics.htm").size());
	}

	@Test
	public void aRefusedDayLeavesTheClassCountsOnTheShownDay() throws Exception {
		// No class is picked before the refused date here, so the first statistics request is the
		// one sent after it.
		signIn("wanglaoshi", "Tea#2024");
		final TeaAttendanceActivity attendance = open(TeaAttendanceActivity.class);
		attendance.findViewById(R.id.dateView).performClick();
		ShadowLooper.idleMainLooper();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar tomorrow = at(false, 0, 0);
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the refused day is not kept: the class picked after it gets the counts of the day shown
		pickFirstClass(attendance);
		untilRows((ListView) attendance.findViewById(R.id.attendanceTeaListView), 2);
		// The request sends today, which shows tomorrow was not stored anywhere that the class
		// pick reads.
		assertEquals(DAY.format(at(false, 0, 0).getTime()),
				server.requests("/clazz/getClassEveryScheduleStatistics.htm").get(0).param("dateStr"));
	}
}
