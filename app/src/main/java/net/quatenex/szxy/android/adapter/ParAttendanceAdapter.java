/*
 * Lists attendance by day and student. Each row shows the student name and date, then a vertical
 * timeline with one attendance_item entry per clock record for that day. getView inflates a new
 * row every time and appends the record entries into its parAttendanceLayout. Because the row is
 * never reused, entries from an earlier position cannot pile up in it. A day with no records shows
 * the noRecordText label instead.
 */
package net.quatenex.szxy.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.kaoqin.DayScheduleRecord;
import net.quatenex.szxy.android.entity.kaoqin.ScheduleRecordDetail;

public class ParAttendanceAdapter extends BaseAdapter {

    private final Context context;

    private ArrayList<DayScheduleRecord> dayScheduleRecordList;

    public ParAttendanceAdapter(Context context, ArrayList<DayScheduleRecord> dayScheduleRecordList) {
        this.context = context;
        this.dayScheduleRecordList = dayScheduleRecordList;
    }

    @Override
    public int getCount() {
        return dayScheduleRecordList.size();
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
        View itemView = LayoutInflater.from(context).inflate(R.layout.attendance_list_item, null);

        TextView stuNameText = (TextView) itemView.findViewById(R.id.stuNameText);
        TextView recordDateText = (TextView) itemView.findViewById(R.id.recordDateText);
        stuNameText.setText(dayScheduleRecordList.get(position).getStuName());
        recordDateText.setText(dayScheduleRecordList.get(position).getRecordDateStr());

        LinearLayout parAttendanceLayout = (LinearLayout) itemView.findViewById(R.id.parAttendanceLayout);
        // The detail list must not be null, since size() is called on it directly.
        ArrayList<ScheduleRecordDetail> scheduleRecordDetailList = dayScheduleRecordList.get(position).getScheduleRecordDetailList();
        if (scheduleRecordDetailList.size() > 0) {
            for (int i = 0; i < scheduleRecordDetailList.size(); i++) {
                RelativeLayout attendanceItemLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.attendance_item, null);
                TextView timeText = (TextView) attendanceItemLayout.findViewById(R.id.timeText);
                ImageView timeZhou1 = (ImageView) attendanceItemLayout.findViewById(R.id.timeZhou1);
                ImageView timePoint = (ImageView) attendanceItemLayout.findViewById(R.id.timePoint);
                ImageView timeZhou2 = (ImageView) attendanceItemLayout.findViewById(R.id.timeZhou2);
                TextView timeDesText = (TextView) attendanceItemLayout.findViewById(R.id.timeDesText);

                // Connector lines form the timeline: the first entry hides the line above its dot,
                // the last hides the line below, and middle ones show both. With three records,
                // entry 0 shows only its lower line, entry 1 both, and entry 2 only its upper. A
                // single record takes the i == 0 branch, so it keeps its lower line.
                if (i == 0) {
                    timeZhou1.setVisibility(View.INVISIBLE);
                    timeZhou2.setVisibility(View.VISIBLE);
                } else if (i == (scheduleRecordDetailList.size() - 1)) {
                    timeZhou1.setVisibility(View.VISIBLE);
                    timeZhou2.setVisibility(View.INVISIBLE);
                } else {
                    timeZhou1.setVisibility(View.VISIBLE);
                    timeZhou2.setVisibility(View.VISIBLE);
                }

                timeText.setText(scheduleRecordDetailList.get(i).getRecordTimeStr());
                timeDesText.setText(scheduleRecordDetailList.get(i).getScheduleType());

                // A record whose schedule type is exactly 未打卡 gets a gray dot. Any other type,
                // null included, gets a green one.
                if ("未打卡".equals(scheduleRecordDetailList.get(i).getScheduleType())) {
                    timePoint.setBackgroundResource(R.drawable.icon_dot_gray);
                } else {
                    timePoint.setBackgroundResource(R.drawable.icon_dot_green);
                }

                // Entries are added in list order, so the timeline reads top to bottom in the
                // order of the records.
                parAttendanceLayout.addView(attendanceItemLayout);
            }
        } else {
            TextView noRecordText = (TextView) itemView.findViewById(R.id.noRecordText);
            noRecordText.setVisibility(View.VISIBLE);
        }
        return itemView;
    }

}
