/*
 * Builds a five-row menu of year ranges counting back from the current year. Tapping a row filters
 * the exam maps held here by that range's first year and hands the result to the exam list
 * adapter. Each row's label and click handler are built in getView from the year read off
 * DateUtils2.nowDate(). The popup showing the menu is dismissed first when one was supplied. The
 * full list is never changed, so each pick starts again from all exams.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.CheckExamActivity;
import net.quatenex.szxy.android.util.DateUtils2;

@SuppressWarnings({"rawtypes", "unchecked"})
public class HistoryResultAdapter extends BaseAdapter {

    private final Activity context;

    // Each exam is a map whose "startTime" entry must hold a String, because the filters cast it
    // and search it for a year. The initial empty list is replaced by whichever constructor runs.
    private List<HashMap<String, Object>> allExamMapList = new ArrayList<HashMap<String, Object>>();

    private final CheckExamActivity.ExamListAdapter examListAdapter;

    private PopupWindow morePopupWindow;

    // Leaves morePopupWindow null, so the click handlers skip dismissing a popup.
    public HistoryResultAdapter(Activity context, List<HashMap<String, Object>> allExamMapList,
                                CheckExamActivity.ExamListAdapter examListAdapter) {
        this.context = context;
        this.allExamMapList = allExamMapList;
        this.examListAdapter = examListAdapter;

    }

    public HistoryResultAdapter(Activity context, List<HashMap<String, Object>> allExamMapList,
                                CheckExamActivity.ExamListAdapter examListAdapter, PopupWindow morePopupWindow) {
        this.context = context;
        this.allExamMapList = allExamMapList;
        this.examListAdapter = examListAdapter;
        this.morePopupWindow = morePopupWindow;
    }

    // Fixed at five: positions 0 to 4 stand for the current year back to four years earlier, and
    // getView's switch covers exactly those positions.
    @Override
    public int getCount() {
        return 5;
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
        // A fresh row is inflated on every call. The shared popup item layout's icon is hidden so
        // only the range text shows.
        View view = LayoutInflater.from(context).inflate(R.layout.more_popwindow_item, null);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);
        TextView text = (TextView) view.findViewById(R.id.text);
        // The first four characters of the formatted current date are taken as the year, so
        // nowDate() must begin with a four-digit year or parseInt throws NumberFormatException.
        // The value is final so the click handlers below can capture it.
        String yearStr = DateUtils2.nowDate().substring(0, 4);
        final int year = Integer.parseInt(yearStr);

        // With Y as the current year, row i is labelled (Y-i)-(Y-i+1) and filters on Y-i. For
        // example, row 0 reads Y-(Y+1), and row 2 reads (Y-2)-(Y-1) and keeps exams whose start
        // time mentions Y-2.
        switch (position) {
            case 0:
                text.setText(year + "-" + (year + 1));
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (morePopupWindow != null) {
                            morePopupWindow.dismiss();
                        }
                        // A new list is built on each tap so allExamMapList keeps every exam.
                        // contains matches the four year digits anywhere in the startTime text,
                        // and an empty result is still passed on.
                        List<HashMap<String, Object>> tempMapList = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < allExamMapList.size(); i++) {
                            String startTimeString = (String) allExamMapList.get(i).get("startTime");
                            if (startTimeString.contains("" + year)) {
                                tempMapList.add(allExamMapList.get(i));
                            }
                        }
                        // The filtered list goes to the exam adapter through its own list-taking
                        // notifyDataSetChanged, not BaseAdapter's no-argument one.
                        examListAdapter.notifyDataSetChanged(tempMapList);
                    }
                });
                break;
            case 1:
                text.setText((year - 1) + "-" + year);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (morePopupWindow != null) {
                            morePopupWindow.dismiss();
                        }
                        List<HashMap<String, Object>> tempMapList = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < allExamMapList.size(); i++) {
                            String startTimeString = (String) allExamMapList.get(i).get("startTime");
                            if (startTimeString.contains("" + (year - 1))) {
                                tempMapList.add(allExamMapList.get(i));
                            }
                        }
                        examListAdapter.notifyDataSetChanged(tempMapList);
                    }
                });
                break;
            case 2:
                text.setText((year - 2) + "-" + (year - 1));
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (morePopupWindow != null) {
                            morePopupWindow.dismiss();
                        }
                        List<HashMap<String, Object>> tempMapList = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < allExamMapList.size(); i++) {
                            String startTimeString = (String) allExamMapList.get(i).get("startTime");
                            if (startTimeString.contains("" + (year - 2))) {
                                tempMapList.add(allExamMapList.get(i));
                            }
                        }
                        examListAdapter.notifyDataSetChanged(tempMapList);
                    }
                });
                break;
            case 3:
                text.setText((year - 3) + "-" + (year - 2));
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (morePopupWindow != null) {
                            morePopupWindow.dismiss();
                        }
                        List<HashMap<String, Object>> tempMapList = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < allExamMapList.size(); i++) {
                            String startTimeString = (String) allExamMapList.get(i).get("startTime");
                            if (startTimeString.contains("" + (year - 3))) {
                                tempMapList.add(allExamMapList.get(i));
                            }
                        }
                        examListAdapter.notifyDataSetChanged(tempMapList);
                    }
                });
                break;
            // This is the oldest range, four years back. Any other position would get no label or
            // listener, but getCount never produces one.
            case 4:
                text.setText((year - 4) + "-" + (year - 3));
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (morePopupWindow != null) {
                            morePopupWindow.dismiss();
                        }
                        List<HashMap<String, Object>> tempMapList = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < allExamMapList.size(); i++) {
                            String startTimeString = (String) allExamMapList.get(i).get("startTime");
                            if (startTimeString.contains("" + (year - 4))) {
                                tempMapList.add(allExamMapList.get(i));
                            }
                        }
                        examListAdapter.notifyDataSetChanged(tempMapList);
                    }
                });
                break;
        }

        return view;
    }
}
