/*
 * Lists class subjects for choosing a replacement in the schedule, and marks the selected position
 * with the highlight color and a visible icon. A row click reports the subject id and position
 * through the callback. setSelected moves the highlight by storing the new position and redrawing
 * the rows. Rows are inflated new each time, so rows that are not selected keep the layout's
 * default color and icon visibility.
 */
package net.quatenex.szxy.android.adapter.schedule;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.entity.clazz.ClazzSubject;

public class ChangeScheduleAdapter extends BaseAdapter {

    private Activity activity;

    private List<ClazzSubject> clazzes;

    private ActionCallback callback;

    /**
     * Position of the highlighted row. A value outside the list range highlights nothing.
     */
    private int selected;

    public ChangeScheduleAdapter(Activity activity, List<ClazzSubject> clazzes, ActionCallback callback, int selected) {
        this.activity = activity;
        this.clazzes = clazzes;
        this.callback = callback;
        this.selected = selected;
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
        View inflate = LayoutInflater.from(activity).inflate(R.layout.change_schedule_item, null);

        TextView scheduleName = (TextView) inflate.findViewById(R.id.scheduleName);

        ImageView selectedIcon = (ImageView) inflate.findViewById(R.id.selectedIcon);

        scheduleName.setText(clazzes.get(position).getSubjectName());

        if (position == selected) {
            scheduleName.setTextColor(activity.getResources().getColor(R.color.color_tab_text_sel));
            selectedIcon.setVisibility(View.VISIBLE);
        }

        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is final and captured, so the callback receives this row's subject
                // id, read from the list at click time.
                callback.onAction(clazzes.get(position).getSubjectId(), position);
            }
        });

        return inflate;
    }

    public void setSelected(int newSelected) {
        this.selected = newSelected;
        this.notifyDataSetChanged();
    }
}
