package net.quatenex.szxy.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter with no rows at all.
 */
public class EmptyListAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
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
		return null;
	}
	
	/**
	 * Reports a single view type, the least a list view accepts, even while there are no rows to type.
	 */
	@Override
	public int getViewTypeCount() {
		return 1; 
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

}
