/*
 * Lists tool categories, each row titled with a category name and holding a grid of that
 * category's modules taken from moreTools. Every grid's AppListAdapter2 gets the same
 * selectedItemList. Tapping a grid cell shows and flips its check box, then reports the cell's tag
 * and the new checked state through call.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.frame.AppListAdapter2;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.interfaces.Callback2;
import net.quatenex.szxy.android.view.MyGridView;

public class MoreToolListviewAdapter extends BaseAdapter {

	private final Activity context;

	private final List<String> toolsTypeList;

	private final Map<String, List<EtohShowModule>> moreTools;

	private final LoginedUser loginedUser;

	private final List<String> selectedItemList;

	private final Callback2 call;

	public MoreToolListviewAdapter(final Activity context, final Map<String, List<EtohShowModule>> moreTools, final List<String> toolsTypeList,
			final LoginedUser loginedUser, final List<String> selectedItemList, final Callback2 call) {
		this.context = context;
		this.moreTools = moreTools;
		this.toolsTypeList = toolsTypeList;
		this.loginedUser = loginedUser;
		this.selectedItemList = selectedItemList;
		this.call = call;
	}

	@Override
	public int getCount() {
		return toolsTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each bind inflates a new row and builds a new grid adapter
		// for it.
		View view = LayoutInflater.from(context).inflate(R.layout.more_tool_list_item, null);
		TextView itemText = (TextView) view.findViewById(R.id.moduleType);
		MyGridView moduleGridView = (MyGridView) view.findViewById(R.id.moduleGridView);

		itemText.setText(toolsTypeList.get(position));
		// The category name is the key into moreTools, so toolsTypeList order decides row order.
		moduleGridView.setAdapter(new AppListAdapter2(context, moreTools.get(toolsTypeList.get(position)), selectedItemList));

		moduleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Here view is the tapped grid cell, not the row, and position1 is the cell's index
			// within the grid.
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position1, long id) {
				// Every grid cell must contain appCheckBox.
				CheckBox appCheckBox = (CheckBox) view.findViewById(R.id.appCheckBox);

				appCheckBox.setVisibility(View.VISIBLE);
				if (appCheckBox.isChecked()) {
					appCheckBox.setChecked(false);
				} else {
					appCheckBox.setChecked(true);
				}

				// The state sent is the state after the flip: an unchecked box becomes checked and
				// true is passed.
				call.callback(view.getTag(), appCheckBox.isChecked());

			}
		});

		return view;
	}
}
