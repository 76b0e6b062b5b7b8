/*
 * Shows each class as a row of two text views, its code on one side and its name on the other.
 * getCount follows the list size, and getView inflates a new row on each call and fills it from
 * the class at that position.
 */
package net.quatenex.szxy.android.adapter.clazz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.clazz.Clazz;

public class ClazzIdNameAdapter extends BaseAdapter {

    private final Context context;
    private List<Clazz> clazzes;

    public ClazzIdNameAdapter(final Context context, final List<Clazz> clazzes) {
        this.context = context;
        this.clazzes = clazzes;
    }

    /**
     * Holds the two text views of one row; it is filled and read within a single getView call.
     */
    private static class ViewHolder {
        TextView idView;
        TextView nameView;
    }

    @Override
    public int getCount() {
        return clazzes.size();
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
        View view = LayoutInflater.from(context).inflate(R.layout.listview_idname_item, null);

        ViewHolder vHolder = new ViewHolder();
        vHolder.idView = (TextView) view.findViewById(R.id.idText);
        vHolder.nameView = (TextView) view.findViewById(R.id.nameText);

        TextView idTextView = vHolder.idView;
        TextView nameTextView = vHolder.nameView;

        Clazz clazz = clazzes.get(position);
        // The id column shows the class code returned by getCode.
        idTextView.setText(clazz.getCode());
        nameTextView.setText(clazz.getName());

        return view;
    }

}
