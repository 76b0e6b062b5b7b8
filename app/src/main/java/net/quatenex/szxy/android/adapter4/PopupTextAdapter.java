/*
 * Shows a list of strings as plain text rows for a popup list, inflating a new row view for every
 * position instead of reusing recycled ones.
 */
package net.quatenex.szxy.android.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;

public class PopupTextAdapter extends BaseAdapter {
    private Context context;
    private final List<String> items;

    public PopupTextAdapter(Context context, List<String> items) {
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        if (items == null) {
            items = new ArrayList<String>();
        }
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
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
        // 创建视图
        convertView = LayoutInflater.from(context).inflate(R.layout.listview_popupwindow_item, null);
        // Each bind inflates a fresh row, so nothing from an earlier use of the view needs
        // resetting.
        TextView label = (TextView) convertView.findViewById(R.id.listText);

        // 附加数据
        label.setText(items.get(position));

        return convertView;
    }
}
