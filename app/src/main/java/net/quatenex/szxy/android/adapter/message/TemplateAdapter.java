/*
 * Lists template strings with a detail button per row, expanding any row the caller marks true in
 * the shared position map to full width and unlimited lines.
 */
package net.quatenex.szxy.android.adapter.message;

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

public class TemplateAdapter extends BaseAdapter {

    private Context context;
    private final List<String> list;

    /**
     * Owned by the caller and read by position on each bind, so updating it and refreshing the
     * list expands rows.
     */
    private Map<Integer, Boolean> itemPosition2IsOnclickMap;// 记录当前点击了哪一项

    public TemplateAdapter(final Context context, final List<String> list, final Map<Integer, Boolean> itemPosition2IsOnclickMap) {
        super();
        // A null list becomes empty so getCount returns 0.
        this.list = list == null ? new ArrayList<String>() : list;
        this.context = context;
        this.itemPosition2IsOnclickMap = itemPosition2IsOnclickMap;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A fresh row is inflated on every call, so rows never inherit an earlier row's expanded
        // state.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_template_item, null);
        TextView t1 = (TextView) view.findViewById(R.id.t1);
        ImageButton image = (ImageButton) view.findViewById(R.id.detail);
        String temp = list.get(position);

        if (itemPosition2IsOnclickMap.get(position)) {// 相应点击了哪一项
            image.setVisibility(View.GONE);// 把图片隐藏掉,全部显示出来
            // With the button gone, the text is widened to fill the row instead of keeping its
            // layout width.
            t1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            t1.setMaxLines(Integer.MAX_VALUE);
        }
        t1.setText(temp);
        return view;
    }

}
