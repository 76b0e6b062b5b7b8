/*
 * Fills one list row per class-period attendance statistic. Each row shows the period's schedule
 * name and four description/count pairs, read by fixed position from that statistic's detail list.
 * The adapter keeps the list object it was given and reads from it on every call, so later changes
 * to that list show up once the list view asks for rows again.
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
import net.quatenex.szxy.android.entity.kaoqin.ClassScheduleStatistic;

/**
 * 教师考勤统计适配器
 */
public class TeaAttendanceAdapter extends BaseAdapter {
    /**
     * Used only to get a LayoutInflater when building rows.
     */
    private final Context context;

    /**
     * One statistic per row. The caller's list object is held directly, not copied.
     */
    private ArrayList<ClassScheduleStatistic> classScheduleStatistics;

    public TeaAttendanceAdapter(Context context, ArrayList<ClassScheduleStatistic> classScheduleStatistics) {
        this.context = context;
        this.classScheduleStatistics = classScheduleStatistics;
    }

    @Override
    public int getCount() {
        return classScheduleStatistics.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled view is ignored, so no text or
        // state carries over from another row.
        view = LayoutInflater.from(context).inflate(R.layout.attendance_item_tea, null);
        TextView timePeriodText = (TextView) view.findViewById(R.id.timePeriodText);
        TextView lateDesText = (TextView) view.findViewById(R.id.lateDesText);
        TextView lateNumText = (TextView) view.findViewById(R.id.lateNumText);
        TextView weiskDesText = (TextView) view.findViewById(R.id.weiskDesText);
        TextView weiskNumText = (TextView) view.findViewById(R.id.weiskNumText);
        TextView normalDesText = (TextView) view.findViewById(R.id.normalDesText);
        TextView normalNumText = (TextView) view.findViewById(R.id.normalNumText);
        TextView sendMsgDesText = (TextView) view.findViewById(R.id.sendMsgDesText);
        TextView sendMsgNumText = (TextView) view.findViewById(R.id.sendMsgNumText);

        // The position is bounded by getCount, so it always indexes inside this list.
        ClassScheduleStatistic classScheduleStatistic = classScheduleStatistics.get(position);
        timePeriodText.setText(classScheduleStatistic.getSchedule().getName());
        List<ClassScheduleDetail> classsScheduleDetailList = classScheduleStatistic.getClassScheduleDetailList();
        // The detail list must hold at least four entries. Indices 0 to 3 fill the late, weisk,
        // normal and sendMsg fields in that order, and a shorter list makes get throw
        // IndexOutOfBoundsException.
        lateDesText.setText(classsScheduleDetailList.get(0).getDescription());
        lateNumText.setText(classsScheduleDetailList.get(0).getCount());
        weiskDesText.setText(classsScheduleDetailList.get(1).getDescription());
        weiskNumText.setText(classsScheduleDetailList.get(1).getCount());
        normalDesText.setText(classsScheduleDetailList.get(2).getDescription());
        normalNumText.setText(classsScheduleDetailList.get(2).getCount());
        sendMsgDesText.setText(classsScheduleDetailList.get(3).getDescription());
        sendMsgNumText.setText(classsScheduleDetailList.get(3).getCount());
        return view;
    }

}
