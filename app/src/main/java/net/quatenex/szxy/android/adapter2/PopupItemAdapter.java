/*
 * Feeds a list of strings into popup rows, one text row per string, and reuses recycled rows when
 * the list offers them.
 */
package net.quatenex.szxy.android.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;

public class PopupItemAdapter extends BaseAdapter {
    private Context context;
    private final List<String> items;

    public PopupItemAdapter(Context context, List<String> items) {
        // A null list becomes an empty ArrayList, so getCount returns 0 and the popup shows no
        // rows instead of failing.
        if (items == null) {
            items = new ArrayList<String>();
        }
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View contentView = inflateItemView(convertView, R.layout.action_popupwindow_item);

        TextView name = (TextView) contentView.findViewById(R.id.listText);
        name.setText(items.get(position));
        return contentView;
    }

    /**
     * Inflates only when no recycled view is given. The text is set in getView on every bind, so a
     * reused row never keeps its previous label.
     */
    private View inflateItemView(View convertView, int resId) {
        if (convertView != null) {
            return convertView;
        }
        return LayoutInflater.from(context).inflate(resId, null);
    }

}
