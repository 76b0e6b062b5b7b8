/*
 * Turns a list of EtohShowModule entries into grid cells, each with the entry's image as the icon
 * background and its text beside it. The cell count follows the list's size, so the list must not
 * be null.
 */
package net.quatenex.szxy.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;

public class AssistantGridviewAdapter extends BaseAdapter {

	private Context context;
	
	private List<EtohShowModule> etohShowModules;

	public AssistantGridviewAdapter(Context context, List<EtohShowModule> etohShowModules) {
		this.context = context;
		this.etohShowModules = etohShowModules;
	}

	@Override
	public int getCount() {
		return etohShowModules.size();
	}

	@Override
	public Object getItem(int postion) {
		return null;
	}

	@Override
	public long getItemId(int postion) {
		return 0;
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup viewGroup) {
		// Each call inflates a fresh cell, so nothing from a previous position carries over.
		View itemView= LayoutInflater.from(context).inflate(R.layout.gridview_assistant_item, null);
		// The module type is kept as the cell's tag, so it can be read from the view itself later.
		itemView.setTag(etohShowModules.get(postion).getAppItemModuleType());
		
		ImageView itemImage = (ImageView) itemView.findViewById(R.id.leftIcon);
		TextView itemText = (TextView) itemView.findViewById(R.id.rightText);
		
		// Set as background rather than image source, so the drawable is stretched to the view's
		// bounds.
		itemImage.setBackgroundResource(etohShowModules.get(postion).getAppItemImageRes());
		itemText.setText(etohShowModules.get(postion).getAppItemText());
		
		return itemView;
	}

}
