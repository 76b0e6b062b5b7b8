/*
 * Lists classes as timetable entries, each titled with the class name followed by the word for
 * timetable. The row at the selected position is highlighted, and that position starts at the
 * first row. A click passes the class id, the position and that title to the callback. setSelected
 * changes the highlighted row and triggers a redraw.
 */
package net.quatenex.szxy.android.adapter.schedule;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.entity.clazz.Clazz;

public class ClazzTimetableAdapter extends BaseAdapter {

    private Activity activity;

    private List<Clazz> clazzes;

    private ActionCallback callback;

    private int selected = 0;

    public ClazzTimetableAdapter(Activity activity, List<Clazz> clazzes, ActionCallback callback) {
        this.activity = activity;
        this.clazzes = clazzes;
        this.callback = callback;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.listview_more_item, null);
        TextView tv = (TextView) inflate.findViewById(R.id.text);

        // Built once per row and captured as final, so the click handler reports the same title
        // the row shows. For example, a class named 3A gives 3A课表.
        final String title = clazzes.get(position).getName() + "课表";
        tv.setText(title);
        if (position == selected) {
            tv.setTextColor(activity.getResources().getColor(R.color.color_tab_text_sel));
        }
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAction(clazzes.get(position).getId(), position, title);
            }
        });
        return inflate;
    }

    public void setSelected(int position) {
        // The redraw runs getView again for the visible rows, which colors only the new selected
        // position.
        this.selected = position;
        this.notifyDataSetChanged();
    }
}
