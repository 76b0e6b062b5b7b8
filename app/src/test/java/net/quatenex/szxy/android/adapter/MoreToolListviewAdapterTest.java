/*
 * Builds a MoreToolListviewAdapter over a map holding one tool type with two EtohShowModule tools,
 * renders its first row and checks the row's heading and the size of its grid. A click on the
 * grid's second cell must reach the Callback2 given to the constructor. That callback keeps each
 * call's arguments, so the test can compare them with the module type and flag it expects.
 */
package net.quatenex.szxy.android.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.interfaces.Callback2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The more-tools list: one row per tool type, its tools in the row's grid, a tap selecting a tool. */
@RunWith(RobolectricTestRunner.class)
public class MoreToolListviewAdapterTest {
	@Test
	public void rowShowsItsToolsAndTapSelectsOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, List<EtohShowModule>> tools = new HashMap<String, List<EtohShowModule>>();
		// The map key is the same string as the single entry of the order list passed to the
		// adapter, and that string is what the row's heading must show.
		tools.put("个人查询", Arrays.asList(
				new EtohShowModule(R.drawable.icon_moretools_zzs, "流量答题", ModuleType.KONWLEAGE_FLOW),
				new EtohShowModule(R.drawable.icon_moretools_paqd, "平安签到", ModuleType.SAFE_SIGN)));
		// Each callback invocation adds its argument array here, so picked.get(0) is the first
		// click's data.
		final List<Object[]> picked = new ArrayList<Object[]>();
		MoreToolListviewAdapter adapter = new MoreToolListviewAdapter(activity, tools, Arrays.asList("个人查询"), null,
				new ArrayList<String>(), new Callback2() {
					@Override
					public void callback(Object... data) {
						picked.add(data);
					}
				});

		View row = adapter.getView(0, null, null);
		assertEquals("个人查询", ((TextView) row.findViewById(R.id.moduleType)).getText().toString());
		GridView grid = (GridView) row.findViewById(R.id.moduleGridView);
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		// Position 1 with id 0 goes through the grid's item click listener, the same path a user's
		// tap on the second cell takes.
		grid.performItemClick(cell, 1, 0);
		// picked.get(0) throws if the click never reached the callback, so this line also proves
		// the callback ran at least once.
		assertArrayEquals(new Object[] { ModuleType.SAFE_SIGN, true }, picked.get(0));
	}
}
