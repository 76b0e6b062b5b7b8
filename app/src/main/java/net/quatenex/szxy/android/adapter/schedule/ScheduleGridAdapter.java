/*
 * Fills a weekly timetable grid of 40 cells, five days across and eight sections down. Each cell
 * is a fixed-height row showing a course's subject, plus its class name for teachers or its
 * teacher name for other users. Every getView call scans all courses for the one whose day and
 * section map to that cell's index. In mode 1, when the user may change schedules and a teacher id
 * is present, clicking a cell opens the change screen with that cell's course, or with a course
 * built from the cell's position, and waits for a result.
 */
package net.quatenex.szxy.android.adapter.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmelia.base.wpcf.util.StringUtils;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.schedule.ChangeScheduleActivity;
import net.quatenex.szxy.android.entity.clazz.CourseInfo;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.util.DisplayUtils;

public class ScheduleGridAdapter extends BaseAdapter {

    private final Activity activity;

    private final ArrayList<CourseInfo> courses;

    private int userType;
    private int mode;
    private LoginedUser user;

    private String teacherId;

    // 单元格高度(dp)
    private static final float SCHEDULE_ITEM_HEIGHT = 60;

    public ScheduleGridAdapter(Activity activity, ArrayList<CourseInfo> courses, int userType, int mode,
            LoginedUser user, String teacherId) {
        this.activity = activity;
        this.courses = courses;
        this.userType = userType;
        this.mode = mode;
        this.user = user;
        this.teacherId = teacherId;
    }

    @Override
    public int getCount() {
        // Forty cells equal five days times eight sections, which matches the index formula used
        // in getView.
        return 40;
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
        convertView = LayoutInflater.from(activity).inflate(R.layout.grideview_schedule_item, null);

        // Width fills the parent (-1), and height is the 60 dp constant converted to pixels.
        convertView.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtils.dpToPx(activity,
                SCHEDULE_ITEM_HEIGHT)));

        final TextView textView1 = (TextView) convertView.findViewById(R.id.gridTextview1);
        final TextView textView2 = (TextView) convertView.findViewById(R.id.gridTextview2);

        if (userType == UserType.TEACHER.getValue()) {
            int perWeek = 5;
            for (CourseInfo c : courses) {
                // Days start at 2 for the first column, so section 3 with day 4 maps to (3 - 1) *
                // 5 + (4 - 2) = 12.
                int num = (c.getSection() - 1) * perWeek + (c.getDayOfWeek() - 2);

                if (position == num) {
                    textView1.setTag(c);

                    textView1.setText(c.getSubjectName());
                    textView2.setText(c.getClassName());

                    // The first matching course fills the cell, and later courses with the same
                    // index are not shown.
                    break;
                }
            }
        } else {
            int perWeek = 5;
            for (CourseInfo c : courses) {
                int num = (c.getSection() - 1) * perWeek + (c.getDayOfWeek() - 2);

                if (position == num) {
                    textView1.setTag(c);

                    textView1.setText(c.getSubjectName());
                    textView2.setText(c.getTeacherName());

                    break;
                }
            }
        }

        if (mode == 1 && user.canChangeSchedule() && !StringUtils.isEmpty(teacherId)) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ChangeScheduleActivity.class);

                    Bundle bundle = new Bundle();

                    // An empty cell has no tag, so a course is built from its index. Cell 12 gives
                    // day 12 % 5 + 2 = 4 and section 12 / 5 + 1 = 3, the inverse of the mapping
                    // above.
                    if (textView1.getTag() == null) {
                        CourseInfo c = new CourseInfo();
                        c.setDayOfWeek(position % 5 +2);
                        c.setSection(position / 5 + 1);

                        textView1.setTag(c);
                    }

                    CourseInfo c1 = (CourseInfo)textView1.getTag();
                    // The teacherId value is stored as the course's class id before the course is
                    // sent.
                    c1.setClassId(teacherId);

                    textView1.setTag(c1);

                    bundle.putSerializable("courseInfo", (CourseInfo)textView1.getTag());
                    intent.putExtras(bundle);

                    // Request code 1 is the code the activity receives with the change screen's
                    // result.
                    activity.startActivityForResult(intent, 1);
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }

        return convertView;
    }
}
