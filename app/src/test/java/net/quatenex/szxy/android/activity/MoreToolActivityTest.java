/*
 * Opens the parent's 更多工具 screen and checks its title, its group label and its cell count. It then
 * taps two cells through tap(), which finds a cell by its ModuleType tag and returns the screen it
 * started. Each opened screen is checked by one field it shows.
 */
package net.quatenex.szxy.android.activity;

import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.next;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.flowQuestion.MyAccountIndexActivity;
import net.quatenex.szxy.android.enums.ModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 更多工具: a parent's tools, each cell opening its screen (平安签到 the card swipes, 流量答题 the quiz). */
@RunWith(RobolectricTestRunner.class)
public class MoreToolActivityTest extends RegionTestCase {
	/**
	 * Builds each grid cell from the adapter and clicks the first one whose tag is the given
	 * ModuleType, then returns the started screen through next. Comparing with == is enough
	 * because enum constants are unique. If no cell carries the type, it fails naming that type.
	 */
	private static <T extends Activity> T tap(MoreToolActivity tools, ModuleType type, Class<T> expected) {
		GridView grid = (GridView) tools.findViewById(R.id.moduleGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (cell.getTag() == type) {
				grid.performItemClick(cell, i, i);
				return next(tools, expected);
			}
		}
		throw new AssertionError("no cell " + type);
	}

	@Test
	public void parentsToolsOpenTheirScreens() throws Exception {
		signIn("lijiazhang", "Par#2024");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreToolActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		MoreToolActivity tools = Robolectric.buildActivity(MoreToolActivity.class, intent).setup().get();
		assertEquals("更多工具", ((TextView) tools.findViewById(R.id.title)).getText().toString());
		assertEquals("个人查询", ((TextView) tools.findViewById(R.id.moduleType)).getText().toString());
		// A parent gets 7 cells in this grid.
		assertEquals(7, ((GridView) tools.findViewById(R.id.moduleGridView)).getAdapter().getCount());

		ParAttendanceActivity attendance = tap(tools, ModuleType.SAFE_SIGN, ParAttendanceActivity.class);
		assertEquals("考勤查询", ((TextView) attendance.findViewById(R.id.title)).getText().toString());
		MyAccountIndexActivity quiz = tap(tools, ModuleType.KONWLEAGE_FLOW, MyAccountIndexActivity.class);
		// The quiz screen shows the signed-in parent's phone number.
		assertEquals("13800000002", ((TextView) quiz.findViewById(R.id.phoneNum)).getText().toString());
	}
}
