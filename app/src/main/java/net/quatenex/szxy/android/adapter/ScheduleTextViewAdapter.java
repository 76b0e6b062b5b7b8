/*
 * Fills a fixed grid of 40 course cells. Each getView call inflates a fresh 60dp-tall cell and
 * scans the course list for the first course whose section and weekday map to that cell's index,
 * then writes the subject and a second line into the cell's two text views. The userType given at
 * construction decides whether that second line is the class name or the teacher name. Cells with
 * no matching course keep the inflated layout's own text.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.clazz.CourseInfo;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.util.DisplayUtils;

/**
 * 课程表内层Grideview适配器
 */
public class ScheduleTextViewAdapter extends BaseAdapter {
    private final Activity context;
    private final ArrayList<CourseInfo> courseList;
    /**
     * Compared against UserType.TEACHER.getValue() on every bind; any other value takes the
     * teacher-name branch.
     */
    private int userType;

    public ScheduleTextViewAdapter(Activity context, ArrayList<CourseInfo> courseList, int userType) {
        super();
        this.context = context;
        this.courseList = courseList;
        this.userType = userType;
    }

    @Override
    public int getCount() {
        // Always 40 cells, 8 sections by 5 days laid out row by row, however many courses the list
        // holds.
        return 40;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return null and 0 for every position, so courses are read only
        // inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The recycled view passed in is ignored and a new cell is inflated on every call, so no
        // text from another position can carry over.
        view = LayoutInflater.from(context).inflate(R.layout.grideview_schedule_item, null);
        // Inflating with a null parent drops the root's layout params, so the row height is set
        // here explicitly: 60dp passed through DisplayUtils.getPxByDp.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DisplayUtils.getPxByDp(context, 60));
        view.setLayoutParams(param);
        TextView textView1 = (TextView) view.findViewById(R.id.gridTextview1);
        TextView textView2 = (TextView) view.findViewById(R.id.gridTextview2);

        // Teachers see the class name under the subject; other users see the teacher name.
        if (userType == UserType.TEACHER.getValue()) {
            for (CourseInfo c : courseList) {
                // Cell index is (section - 1) * 5 + (dayOfWeek - 2), so dayOfWeek 2..6 maps to
                // columns 0..4; e.g. section 3, dayOfWeek 4 gives 2 * 5 + 2 = 12. The first
                // matching course wins.
                if (position == ((c.getSection() - 1) * 5 + (c.getDayOfWeek() - 2))) {
                    textView1.setText(c.getSubjectName());
                    textView2.setText(c.getClassName());
                    break;
                }
            }
        }
        else {
            // Same index formula and first-match rule as the teacher branch; only the second text
            // differs.
            for (CourseInfo c : courseList) {
                if (position == ((c.getSection() - 1) * 5 + (c.getDayOfWeek() - 2))) {
                    textView1.setText(c.getSubjectName());
                    textView2.setText(c.getTeacherName());
                    break;
                }
            }
        }
        return view;
    }

}
