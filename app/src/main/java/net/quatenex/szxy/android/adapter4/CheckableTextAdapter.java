/*
 * Shows a list of text rows, each with a check box, from two parallel lists: the label at a
 * position comes from labels and the box state comes from checkedStates at the same index. Each
 * row is built once per recycled view, with its child views cached in a holder, so later binds
 * only set the text and the check state.
 */
package net.quatenex.szxy.android.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;

/**
 * 可选文本适配器
 */
public class CheckableTextAdapter extends BaseAdapter {

    private List<String> labels;

    /**
     * Must hold at least as many entries as labels, since getCount reads only labels while getView
     * indexes both lists.
     */
    private List<Boolean> checkedStates;

    private Context context;

    public CheckableTextAdapter(Context context, List<String> labels, List<Boolean> checkedStates) {
        this.context = context;
        this.labels = labels;

        this.checkedStates = checkedStates;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item and an id of 0 for every row, so callers cannot look rows up through the
        // adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 创建视图
        CheckableTextHolder holder = null;
        if (convertView == null) {
            holder = new CheckableTextHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listview_checkbox_item, null);

            holder.label = (TextView) convertView.findViewById(R.id.listText);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.listCheckBox);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set on its first inflate, so the child
            // view lookups do not run again.
            holder = (CheckableTextHolder) convertView.getTag();
        }

        // 附加数据
        holder.label.setText(labels.get(position));
        holder.checkBox.setChecked(checkedStates.get(position));

        return convertView;
    }

    public class CheckableTextHolder {
        TextView label;
        CheckBox checkBox;
    }
}
