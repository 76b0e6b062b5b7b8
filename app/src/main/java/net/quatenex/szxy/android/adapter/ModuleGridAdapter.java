/*
 * Fills a grid with one cell per EtohShowModule, showing its image and text and tagging the cell
 * with its module type. Cells are reused through obtainView.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;

public class ModuleGridAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<EtohShowModule> modules;

	public ModuleGridAdapter(Activity activity, List<EtohShowModule> modules) {
		this.activity = activity;
		this.modules = modules;
	}

	@Override
	public int getCount() {
		return modules.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		View item = this.obtainView(convertView, R.layout.gridview_question_item);
		// The module type rides on the cell as its tag, so code holding the clicked view can read
		// it back with getTag().
		item.setTag(modules.get(position).getAppItemModuleType());
		TextView quesItemName = (TextView) item.findViewById(R.id.flowQesItemName);
		ImageView quesItemLogo = (ImageView) item.findViewById(R.id.flowQesItemLogo);

		quesItemLogo.setImageResource(modules.get(position).getAppItemImageRes());
		quesItemName.setText(modules.get(position).getAppItemText());
		return item;
	}

	/**
	 * Returns convertView when the grid offers one, else inflates itemViewResId. getView rewrites
	 * the tag, image and text every time, so a reused cell keeps nothing from its last position.
	 */
	private View obtainView(View convertView, int itemViewResId) {
		if (convertView != null) {
			return convertView;
		}

		return LayoutInflater.from(activity).inflate(itemViewResId, null);
	}
}
