/*
 * Supplies the cells of a module grid, each showing an icon and a label, and shows a ticked
 * checkbox only on cells whose module type value, in string form, appears in the selected list.
 * getView reuses a recycled view or inflates the item layout, then sets the tag, checkbox, image
 * and text. The view's tag carries the module type, since getItem and getItemId return fixed
 * placeholders.
 */
package net.quatenex.szxy.android.adapter.frame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;

/**
 * 平台模块列表
 */
public class AppListAdapter2 extends BaseAdapter {

	private final Activity context;
	private final List<EtohShowModule> etohShowModules;

	/**
	 * Stays null when the two-argument constructor is used, and then no cell ever shows its
	 * checkbox.
	 */
	private List<String> selectedItemList;

	/**
	 * appAdpter
	 * 
	 * @param context
	 * @param etohShowModules
	 */
	public AppListAdapter2(Activity context, List<EtohShowModule> etohShowModules) {
		this.context = context;
		this.etohShowModules = etohShowModules;
	}

	public AppListAdapter2(Activity context, List<EtohShowModule> etohShowModules, List<String> selectedItemList) {
		this.context = context;
		this.etohShowModules = etohShowModules;
		this.selectedItemList = selectedItemList;
	}

	@Override
	public int getCount() {
		return this.etohShowModules.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		view = this.getViewMayCache(view, R.layout.gridview_app_item);
		TextView appName = (TextView) view.findViewById(R.id.appName);
		ImageView appLogo = (ImageView) view.findViewById(R.id.appLogo);
		ImageView appLogoSelect = (ImageView) view.findViewById(R.id.appLogoSelect);
		CheckBox appCheckBox = (CheckBox) view.findViewById(R.id.appCheckBox);

		// The tag holds the module type, which may be null.
		view.setTag(etohShowModules.get(position).getAppItemModuleType());

		// A recycled view may still show the previous row's ticked box, so each bind resets it to
		// hidden and unchecked before the match below.
		appCheckBox.setChecked(false);
		appCheckBox.setVisibility(View.GONE);

		if (etohShowModules.get(position).getAppItemModuleType() != null) {
			// 已选中的模块显示勾选框
			String appItemId = "" +etohShowModules.get(position).getAppItemModuleType().getValue();
			// The value is compared as text, so a value of 3 becomes "3" and must equal an entry
			// "3" exactly; the first match ends the loop.
			if(selectedItemList != null){
				for(int i = 0;i<selectedItemList.size();i++){
					if (appItemId.equals(selectedItemList.get(i))) {
            			appCheckBox.setVisibility(View.VISIBLE);
            			appCheckBox.setChecked(true);
            			break;
            		}
				}
			}
			
		}

		appLogo.setImageResource(etohShowModules.get(position).getAppItemImageRes());

		appName.setText(etohShowModules.get(position).getAppItemText());

		return view;

	}

	private View getViewMayCache(View view, int layout) {
		// The view is inflated without a parent, so the layout's root parameters are not applied
		// from a container.
		return (view == null) ? LayoutInflater.from(this.context).inflate(layout, null) : view;
	}

	@Override
	public Object getItem(int position) {
		// Both placeholders give callers no item data; only the view tag identifies a cell.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
