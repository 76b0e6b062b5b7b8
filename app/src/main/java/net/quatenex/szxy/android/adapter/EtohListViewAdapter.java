/*
 * Shows EtohShowModule items as listview_jxhd_item rows, with an icon on the left and text on the
 * right. Every getView call inflates a fresh row and ignores convertView. It then stores the
 * item's module type as the row's tag, where code holding the row can read which module it shows.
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

public class EtohListViewAdapter extends BaseAdapter {

    private Activity context;

    private List<EtohShowModule> etohShowModules;

    public EtohListViewAdapter(Activity context, List<EtohShowModule> etohShowModules) {
        this.context = context;
        this.etohShowModules = etohShowModules;
    }

    @Override
    public int getCount() {
        return etohShowModules.size();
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
        View view = LayoutInflater.from(context).inflate(R.layout.listview_jxhd_item, null);
        view.setTag(etohShowModules.get(position).getAppItemModuleType());
        ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
        TextView rightText = (TextView) view.findViewById(R.id.rightText);
        // The image resource is set as the icon's background, so it is stretched to the view's
        // bounds rather than drawn as its content.
        leftIcon.setBackgroundResource(etohShowModules.get(position).getAppItemImageRes());
        rightText.setText(etohShowModules.get(position).getAppItemText());
        return view;
    }
}
