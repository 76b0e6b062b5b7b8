/*
 * Tests the schedule screen opened from the home grid's SCHEDULE module, as a teacher who can edit
 * a class's week and as a parent who can only read one. open() taps the module, takes the
 * ScheduleActivity that was started, and polls until the grid has an adapter. cell() turns a
 * weekday and lesson into the grid's flat position, and the cell's texts are compared as
 * "|"-joined pieces. The teacher switches the title to a class through a popup list held in a
 * private field. The teacher then edits one lesson in ChangeScheduleActivity and passes its result
 * back, then polls until the grid shows the new subject.
 */
package net.quatenex.szxy.android.activity.schedule;

import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.main;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.next;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.tapModule;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.texts;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.enums.ModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The home grid's 课程表: a teacher's week, a class's week, a charge teacher changing a lesson; a parent's week. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest extends RegionTestCase {
	/**
	 * Id of the class whose changed lesson is read back from the server.
	 */
	private static final String CLASS_ID = "ac924c27b7c37c29a159f8716c71d2bd";
	private static ScheduleActivity open() throws Exception {
		FrameActivity frame = main();
		tapModule(frame, ModuleType.SCHEDULE);
		final ScheduleActivity schedule = next(frame, ScheduleActivity.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return grid(schedule).getAdapter() != null;
			}
		});
		return schedule;
	}

	private static GridView grid(Activity schedule) {
		return (GridView) schedule.findViewById(R.id.scheduleGridview);
	}

	/** The cell of a weekday (2 = Monday) and lesson, as the grid shows it. */
	private static View cell(Activity schedule, int day, int section) {
		// The grid is five columns, Monday to Friday, filled row by row per lesson: Monday lesson
		// 1 is position 0, Monday lesson 2 is (2-1)*5+2-2 = 5, Friday (day 6) lesson 1 is 4.
		return grid(schedule).getAdapter().getView((section - 1) * 5 + day - 2, null, grid(schedule));
	}

	@Test
	public void teacherSeesOwnWeekAndChangesALessonOfTheClass() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		final ScheduleActivity schedule = open();
		assertEquals("个人课表", ((TextView) schedule.findViewById(R.id.title)).getText().toString());
		// In the teacher's own week a cell names the class instead of a teacher; Monday lesson 2
		// holds nothing but separators.
		assertEquals("语文|三年级(1)班|", texts(cell(schedule, 2, 1)));
		assertEquals("", texts(cell(schedule, 2, 2)).replace("|", ""));

		// the class from the title bar's list: its whole week, with the teachers' names
		schedule.findViewById(R.id.rightBtn).performClick();
		// The class popup list is a private field, reached by reflection; renaming the field
		// breaks this lookup with NoSuchFieldException.
		Field f = ScheduleActivity.class.getDeclaredField("classPopupListView");
		f.setAccessible(true);
		ListView classes = (ListView) f.get(schedule);
		// Position 1 of the popup picks the class, whose week replaces the personal one.
		classes.getAdapter().getView(1, null, classes).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Monday lesson 2 was empty in the personal week, so 数学 there shows the class's
				// week has loaded.
				return texts(cell(schedule, 2, 2)).contains("数学");
			}
		});

		cell(schedule, 2, 2).performClick();
		IntentForResult started = shadowOf(schedule).peekNextStartedActivityForResult();
		final ChangeScheduleActivity change = next(schedule, ChangeScheduleActivity.class);
		final ListView subjects = (ListView) change.findViewById(R.id.courseListview);
		// The subject list gets its adapter after the screen starts, so it is polled before the
		// first row is pressed.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return subjects.getAdapter() != null;
			}
		});
		// The first subject row is 语文, the subject the server must then hold for that lesson.
		subjects.getAdapter().getView(0, null, subjects).performClick();
		change.findViewById(R.id.rightBtn).performClick();
		await(change);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("语文", server.me().subjectAt(CLASS_ID, 2, 2));

		shadowOf(schedule).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
		// The cell changes only some time after the result is delivered, so the grid is polled
		// rather than read at once.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return texts(cell(schedule, 2, 2)).contains("语文");
			}
		});
	}

	@Test
	public void parentSeesTheChildsClassWeekAndCannotChangeIt() throws Exception {
		signIn("lijiazhang", "Par#2024");
		ScheduleActivity schedule = open();
		assertEquals("三年级(1)班课表", ((TextView) schedule.findViewById(R.id.title)).getText().toString());
		assertEquals("语文|王芳|", texts(cell(schedule, 2, 1)));
		assertTrue(texts(cell(schedule, 2, 2)).startsWith("数学"));
		// In a parent's view the cell has no click listener, and no screen is started from it.
		assertFalse(cell(schedule, 2, 2).hasOnClickListeners());
		assertNull(shadowOf(schedule).getNextStartedActivity());
	}
}
