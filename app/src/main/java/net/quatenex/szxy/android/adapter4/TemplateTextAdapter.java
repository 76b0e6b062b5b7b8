/*
 * Shows template texts as rows with a detail button. Rows whose position maps to true in
 * checkedMap drop the button and let the text take the full width over any number of lines. Each
 * bind inflates a new row, so an unmarked row keeps the layout's default look without any reset.
 */
package net.quatenex.szxy.android.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;

public class TemplateTextAdapter extends BaseAdapter {

    private Context context;
    private final List<String> items;
    /**
     * Must have an entry for every position: getView unboxes the looked-up value, and a missing
     * key gives null and a NullPointerException.
     */
    private Map<Integer, Boolean> checkedMap;

    public TemplateTextAdapter(Context context, List<String> items, Map<Integer, Boolean> checkedMap) {
        if (items == null) {
            items = new ArrayList<String>();
        }
        this.context = context;
        this.items = items;
        this.checkedMap = checkedMap;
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
        convertView = LayoutInflater.from(context).inflate(R.layout.listview_template_item, null);
        TextView t1 = (TextView) convertView.findViewById(R.id.t1);
        ImageButton detail = (ImageButton) convertView.findViewById(R.id.detail);

        // 附加数据
        String item = items.get(position);
        if (checkedMap.get(position)) {
            detail.setVisibility(View.GONE);
            // With the button gone, widening the text to its parent and lifting the line limit
            // shows the whole text.
            t1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            t1.setMaxLines(Integer.MAX_VALUE);
        }
        t1.setText(item);

        return convertView;
    }

}
