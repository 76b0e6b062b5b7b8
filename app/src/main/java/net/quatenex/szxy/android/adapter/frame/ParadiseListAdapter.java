/*
 * Binds a fixed count of three rows, each showing the image and text of the module at the same
 * position, and tags the row view with that module's item type so code holding the view can read
 * it back. A row offered for reuse is rebound as is; otherwise one is inflated from the item
 * layout.
 */
package net.quatenex.szxy.android.adapter.frame;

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

public class ParadiseListAdapter extends BaseAdapter {
	private final Activity context;
	private List<EtohShowModule> etohShowModules;

	public ParadiseListAdapter(final Activity context, final List<EtohShowModule> etohShowModules) {
		this.context = context;
		this.etohShowModules = etohShowModules;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must hold at least three modules, because getView
		// indexes it by positions 0 to 2.
		return 3;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {

		final View convertView = getViewMayCache(view, R.layout.paradise_item);

		// The tag is set on every bind, so a reused row carries the type of the module it now
		// shows.
		convertView.setTag(etohShowModules.get(position).getAppItemModuleType());

		final TextView itemText = (TextView) convertView.findViewById(R.id.growthParadiseText);
		final ImageView itemImage = (ImageView) convertView.findViewById(R.id.growthParadiseImage);
		itemImage.setImageResource(etohShowModules.get(position).getAppItemImageRes());
		itemText.setText(etohShowModules.get(position).getAppItemText());

		return convertView;
	}

	private View getViewMayCache(final View view, final int layout) {
		return view == null ? LayoutInflater.from(context).inflate(layout, null) : view;
	}

}
