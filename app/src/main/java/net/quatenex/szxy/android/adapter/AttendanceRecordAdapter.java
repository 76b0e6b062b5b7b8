/*
 * Builds one list row per ScheduleRecordInfo, and each row holds a vertical timeline of its punch
 * records. getView inflates a fresh attendance_list_item and fills its two header texts. It then
 * inflates one attendance_item per ScheduleRecordDetail and appends each to parAttendanceLayout.
 * When a day has no details, it shows noRecordText instead. The records list is held by reference,
 * so getCount and getView read the caller's own list.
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
import net.quatenex.szxy.android.entity.kaoqin.ScheduleRecordDetail;
import net.quatenex.szxy.android.entity.kaoqin.ScheduleRecordInfo;

public class AttendanceRecordAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<ScheduleRecordInfo> records;
	
	public AttendanceRecordAdapter(Context context, ArrayList<ScheduleRecordInfo> records) {
		this.context = context;
		this.records = records;
	}

	public int getCount() {
		return records.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new row is inflated on every call and convertView is ignored, so timeline entries added to
	 * parAttendanceLayout never pile up on a reused row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.attendance_list_item, null);
		
		TextView stuNameText = (TextView) view.findViewById(R.id.stuNameText);
		TextView recordDateText = (TextView) view.findViewById(R.id.recordDateText);
		// The date goes into stuNameText and the schedule name into recordDateText, as the ids
		// stand.
		stuNameText.setText(records.get(position).getDate());
		recordDateText.setText(records.get(position).getScheduleName());
		
		LinearLayout pLayout = (LinearLayout) view.findViewById(R.id.parAttendanceLayout);
		ArrayList<ScheduleRecordDetail> rs = records.get(position).getRecords();
		if(rs.size() > 0) {
			for (int j = 0; j < rs.size(); j++) {
				RelativeLayout timeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.attendance_item, null);
				TextView timeText = (TextView) timeLayout.findViewById(R.id.timeText);
				ImageView timeZhou1 = (ImageView) timeLayout.findViewById(R.id.timeZhou1);
				ImageView timePoint = (ImageView) timeLayout.findViewById(R.id.timePoint);
				ImageView timeZhou2 = (ImageView) timeLayout.findViewById(R.id.timeZhou2);
				TextView timeDesText = (TextView) timeLayout.findViewById(R.id.timeDesText);
				// Picks which axis segments show above and below each dot. With three records, the
				// first hides its top segment, the second shows both and the third hides its
				// bottom one. With a single record only the j == 0 branch runs, so its bottom
				// segment stays visible.
				if(j == 0) {
					timeZhou1.setVisibility(View.INVISIBLE);
					timeZhou2.setVisibility(View .VISIBLE);
				} else if(j == rs.size() - 1) {
					timeZhou1.setVisibility(View.VISIBLE);
					timeZhou2.setVisibility(View.INVISIBLE);
				} else {
					timeZhou1.setVisibility(View.VISIBLE);
					timeZhou2.setVisibility(View.VISIBLE);
				}
				timeText.setText(rs.get(j).getRecordTimeStr());
				timeDesText.setText(rs.get(j).getScheduleType());
				// Only the exact status text "未打卡" gets the gray dot. Any other status, including
				// null, gets the green one.
				if("未打卡".equals(rs.get(j).getScheduleType()))
					timePoint.setBackgroundResource(R.drawable.icon_dot_gray);
				else
					timePoint.setBackgroundResource(R.drawable.icon_dot_green);
				pLayout.addView(timeLayout);
			}
		} else {
			TextView noRecordText = (TextView) view.findViewById(R.id.noRecordText);
			noRecordText.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
