/*
 * Checks the leave request screen reached from the home grid's leave cell after the seed parent
 * signs in. The pick helper drives the screen's date-and-time dialog. The test then goes through,
 * in order: a refused end time, a submit with no end, a good submit checked against the leaves the
 * server recorded, a second submit from the form as it stands afterwards, and the history button.
 * The server's leave list is read by index, so get(0) and get(1) are the first and second accepted
 * submits.
 */
package net.quatenex.szxy.android.activity.mainPage;

import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.main;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.next;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.open;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.tapModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.enums.ModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.region.MeEndpoints;

/** The home grid's 请假: a parent asks leave for the child; an end before the start is refused. */
@RunWith(RobolectricTestRunner.class)
public class AddLeaveActivityTest extends RegionTestCase {
	/** Opens a time picker by its row and picks a day and hour. */
	private static void pick(AddLeaveActivity leave, int row, int daysFromNow, int hour) {
		// Clicking the row opens an alert dialog whose view holds the date picker as child 0 and
		// the time picker as child 1. The casts below depend on that order.
		leave.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup layout = (ViewGroup) shadowOf(dialog).getView();
		Calendar day = Calendar.getInstance();
		// daysFromNow 0 keeps today and 1 gives tomorrow. Calendar.add carries any overflow into
		// the month and year, so a pick on the last day of a month still lands on a real date.
		day.add(Calendar.DAY_OF_MONTH, daysFromNow);
		((DatePicker) layout.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		((TimePicker) layout.getChildAt(1)).setHour(hour);
		((TimePicker) layout.getChildAt(1)).setMinute(0);
		// The positive button hands the chosen time to the screen. Idling the main looper lets the
		// screen's handling run before the caller reads toasts or text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void parentAsksLeaveForTheChild() throws Exception {
		signIn("lijiazhang", "Par#2024");
		FrameActivity frame = main();
		tapModule(frame, ModuleType.QING_JIA);
		// open builds the screen from the intent the frame started after the tap. The child's name
		// must already be filled for the parent.
		AddLeaveActivity leave = open(await(frame), AddLeaveActivity.class);
		assertEquals("李小明", ((TextView) leave.findViewById(R.id.studentName)).getText().toString());

		// Start tomorrow at 08:00, end today at 08:00: the end is 24 hours before the start. The
		// screen must refuse it with a toast and leave the end text empty.
		pick(leave, R.id.startTimeLayout, 1, 8);
		pick(leave, R.id.endTimeLayout, 0, 8);
		assertEquals("结束时间应晚于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) leave.findViewById(R.id.endTimeText)).getText().toString());
		ShadowToast.reset();
		((EditText) leave.findViewById(R.id.reasonText)).setText("发烧，去医院");
		// With no end chosen the submit stops on the screen, and the submit endpoint gets no
		// request.
		leave.findViewById(R.id.addBtn).performClick();
		assertEquals("结束时间不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/xxt/api/submitRuleInfo.htm").isEmpty());

		ShadowToast.reset();
		// Tomorrow 08:00 to tomorrow 17:00 is a valid nine-hour span, so this submit is accepted.
		pick(leave, R.id.startTimeLayout, 1, 8);
		pick(leave, R.id.endTimeLayout, 1, 17);
		((EditText) leave.findViewById(R.id.reasonText)).setText("发烧，去医院");
		leave.findViewById(R.id.addBtn).performClick();
		await(leave);
		assertEquals("请假申请已提交", ShadowToast.getTextOfLatestToast());
		MeEndpoints.Leave sent = server.me().leaves().get(0);
		assertEquals("f822703f89bcde1495278a33c672cf58", sent.studentId);
		assertEquals("发烧，去医院", sent.reason);
		// Only the time endings are compared, because the date part depends on the day the test
		// runs.
		assertTrue(sent.startTime.endsWith("08:00:00") && sent.endTime.endsWith("17:00:00"));

		// a second request starts from what the screen shows again: now, and no end
		ShadowToast.reset();
		((EditText) leave.findViewById(R.id.reasonText)).setText("复诊");
		// The end picked for the first submit is not kept, so typing a new reason alone stops on
		// the same toast.
		leave.findViewById(R.id.addBtn).performClick();
		assertEquals("结束时间不能为空", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Only the end is picked this time. The start stays whatever the screen shows.
		pick(leave, R.id.endTimeLayout, 2, 17);
		leave.findViewById(R.id.addBtn).performClick();
		await(leave);
		assertEquals("请假申请已提交", ShadowToast.getTextOfLatestToast());
		sent = server.me().leaves().get(1);
		// The sent start must begin with the start text on screen, so the value shown is the value
		// sent.
		assertTrue(sent.startTime.startsWith(((TextView) leave.findViewById(R.id.startTimeText)).getText().toString()));

		// the history is the region site's page
		leave.findViewById(R.id.rightBtn).performClick();
		// next builds the screen the leave screen started. Its intent must carry the history
		// page's url on the same server.
		WebViewActivity history = next(leave, WebViewActivity.class);
		assertEquals(server.baseUrl() + "/xxt/app/myRecord.htm", history.getIntent().getStringExtra("webUrl"));
	}
}
