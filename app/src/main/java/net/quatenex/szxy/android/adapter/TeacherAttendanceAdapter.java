/*
 * Shows class schedule periods, one row per ClassScheduleInfo in the list handed to the
 * constructor. getCount reports that list's size, and getView reads the entry at the given
 * position. It writes the schedule's name, then the description and count of the entry's first
 * four details, into a freshly inflated row. The list is held by reference, and nothing here
 * replaces it or calls for a redraw.
 */
package net.quatenex.szxy.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.kaoqin.ClassScheduleDetail;
import net.quatenex.szxy.android.entity.kaoqin.ClassScheduleInfo;

/**
 * One card per schedule period, showing four attendance counts with their labels.
 */
public class TeacherAttendanceAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held by reference and never null-checked, so a null list throws in getCount.
	 */
	private ArrayList<ClassScheduleInfo> summaries;
	
	public TeacherAttendanceAdapter(Context context, ArrayList<ClassScheduleInfo> summaries) {
		this.context = context;
		this.summaries = summaries;
	}

	public int getCount() {
		return summaries.size();
	}

	/**
	 * Every row gives a null item and id 0, so callers reach a row's summary only through its
	 * position in the list they passed in.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated anew on every call, so convertView is never reused.
		View attendanceLayout = LayoutInflater.from(context).inflate(R.layout.attendance_item_tea, null);
		
		TextView timePeriodText = (TextView) attendanceLayout.findViewById(R.id.timePeriodText);
		TextView lateDesText = (TextView) attendanceLayout.findViewById(R.id.lateDesText);
		TextView lateNumText = (TextView) attendanceLayout.findViewById(R.id.lateNumText);
		TextView weiskDesText = (TextView) attendanceLayout.findViewById(R.id.weiskDesText);
		TextView weiskNumText = (TextView) attendanceLayout.findViewById(R.id.weiskNumText);
		TextView normalDesText = (TextView) attendanceLayout.findViewById(R.id.normalDesText);
		TextView normalNumText = (TextView) attendanceLayout.findViewById(R.id.normalNumText);
		TextView sendMsgDesText = (TextView) attendanceLayout.findViewById(R.id.sendMsgDesText);
		TextView sendMsgNumText = (TextView) attendanceLayout.findViewById(R.id.sendMsgNumText);
		
		ClassScheduleInfo csi = summaries.get(position);
		// Each summary needs a non-null schedule, whose name heads the row.
		timePeriodText.setText(csi.getSchedule().getName());
		// Details are read by position and must number at least four: 0 late, 1 weisk, 2 normal, 3
		// sendMsg. A shorter list throws IndexOutOfBoundsException.
		List<ClassScheduleDetail> csiList = csi.getDetails();
		lateDesText.setText(csiList.get(0).getDescription());
		lateNumText.setText(csiList.get(0).getCount());
		weiskDesText.setText(csiList.get(1).getDescription());
		weiskNumText.setText(csiList.get(1).getCount());
		normalDesText.setText(csiList.get(2).getDescription());
		normalNumText.setText(csiList.get(2).getCount());
		sendMsgDesText.setText(csiList.get(3).getDescription());
		sendMsgNumText.setText(csiList.get(3).getCount());
		return attendanceLayout;
	}
	
}
