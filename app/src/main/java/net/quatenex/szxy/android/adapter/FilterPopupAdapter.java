/*
 * Supplies the five rows of a popup that filters exam records by year span. Each row is labelled
 * with a span counted back from the current year. Tapping a row dismisses the popup and keeps
 * every record whose "startTime" text contains that span's first year. The new list goes to the
 * CheckExamActivity.ExamListAdapter callback through updateData. The records list itself is never
 * changed, so each tap filters from the full set again.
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

public class FilterPopupAdapter extends BaseAdapter {
	private final Activity activity;
	private final CheckExamActivity.ExamListAdapter callback;
	/**
	 * The empty list is replaced by the constructor argument; every click handler reads from this
	 * field.
	 */
	private List<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>();
	private PopupWindow popupWindow;
	
	
	
	
	public FilterPopupAdapter(Activity activity, List<HashMap<String, Object>> records, CheckExamActivity.ExamListAdapter callback, PopupWindow popupWindow) {
		this.activity = activity;
		this.records= records;
		this.callback = callback;
		this.popupWindow = popupWindow;
	}

	/**
	 * Fixed at five rows to match cases 0 to 4 below, so the default branch gets no position.
	 */
	public int getCount() {
		return 5;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(activity).inflate(R.layout.more_popwindow_item, null);
		ImageView imgIcon = (ImageView)view.findViewById(R.id.icon);
		imgIcon.setVisibility(View.GONE);
		TextView txtTitle = (TextView)view.findViewById(R.id.text);
		// Expects nowDate() to begin with a four-digit year; otherwise substring or parseInt
		// throws. The year is read anew for every row built.
		String date = DateUtils2.nowDate();
		String year = date.substring(0, 4);
		final int now=Integer.parseInt(year);
		
		// Row k (0 to 4) shows "(Y-k)-(Y-k+1)" for current year Y and matches records on Y-k. So
		// row 2 lists the records whose start time mentions Y-2.
		switch (position) {
		case 0:
			txtTitle.setText(now + "-" + (now + 1));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes before filtering, so it is already gone even if the loop or
					// updateData throws.
					popupWindow.dismiss();
					List<HashMap<String, Object>> newList = new ArrayList<HashMap<String,Object>>();
					for (int i = 0; i < records.size(); i++) {
						String start = (String) records.get(i).get("startTime");
						// This is a plain substring test, so the year may appear anywhere in the
						// start time text. A record without a "startTime" entry makes contains
						// throw NullPointerException.
						if(start.contains(now+"")){
							newList.add(records.get(i));
						}
					}
					callback.updateData(newList);
				}
			});
			break;
		case 1:
			txtTitle.setText((now - 1) + "-" + (now));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					List<HashMap<String, Object>> newList = new ArrayList<HashMap<String,Object>>();
					for (int i = 0; i < records.size(); i++) {
						String start = (String) records.get(i).get("startTime");
						if(start.contains((now-1)+"")){
							newList.add(records.get(i));
						}
					}
					callback.updateData(newList);
				}
			});
			break;
		case 2:
			txtTitle.setText((now - 2) + "-" + (now - 1));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					List<HashMap<String, Object>> newList = new ArrayList<HashMap<String,Object>>();
					for (int i = 0; i < records.size(); i++) {
						String start = (String) records.get(i).get("startTime");
						if(start.contains((now-2)+"")){
							newList.add(records.get(i));
						}
					}
					callback.updateData(newList);
				}
			});
			break;
		case 3:
			txtTitle.setText((now - 3) + "-" + (now -2));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					List<HashMap<String, Object>> newList = new ArrayList<HashMap<String,Object>>();
					for (int i = 0; i < records.size(); i++) {
						String start = (String) records.get(i).get("startTime");
						if(start.contains((now-3)+"")){
							newList.add(records.get(i));
						}
					}
					callback.updateData(newList);
				}
			});
			break;
		case 4:
			// The empty-string concatenations change nothing; the label has the same form as in
			// the other rows.
			txtTitle.setText((now - 4) +""+ "-" +(now - 3)+"");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					List<HashMap<String, Object>> newList = new ArrayList<HashMap<String,Object>>();
					for (int i = 0; i < records.size(); i++) {
						String start = (String) records.get(i).get("startTime");
						if(start.contains((now-4)+"")){
							newList.add(records.get(i));
						}
					}
					callback.updateData(newList);
				}
			});
			break;

		default:
			break;
		}
		return view;
	}
};
