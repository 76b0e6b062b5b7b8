/*
 * Lists Clazz objects as check box rows, showing each one's name and setting the box from its
 * selected flag. getView asks obtainView for a row view, then looks up the label and box on every
 * bind. The adapter only reads the selection and sets no listener on the box.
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
import net.quatenex.szxy.android.entity.clazz.Clazz;

public class ClazzCheckAdapter extends BaseAdapter {

    private List<Clazz> clazzes;

    private Context context;

    public ClazzCheckAdapter(Context context, List<Clazz> clazzes) {
        this.context = context;
        this.clazzes = clazzes;
    }

    @Override
    public int getCount() {
        return clazzes.size();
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
        convertView = obtainView(convertView, R.layout.listview_checkbox_item);

        TextView label = (TextView) convertView.findViewById(R.id.listText);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.listCheckBox);

        Clazz clazz = clazzes.get(position);
        label.setText(clazz.getName());
        checkBox.setChecked(clazz.isSelected());

        return convertView;
    }

    /**
     * Returns the recycled view unchanged when there is one, otherwise inflates the layout without
     * a parent. Child views are not cached, so getView must find them each time.
     */
    private View obtainView(View convertView, int layout) {
        if (convertView != null) {
            return convertView;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        convertView = inflater.inflate(layout, null);
        return convertView;
    }
}
