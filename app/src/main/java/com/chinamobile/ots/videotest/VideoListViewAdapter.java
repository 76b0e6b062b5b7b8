/*
 * Shows each string of a list as one row in a ListView, building a black, multi-line TextView for
 * each new row. The list is the same object the caller passed in, so edits the caller makes to it
 * appear after notifyDataSetChanged.
 */
package com.chinamobile.ots.videotest;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class VideoListViewAdapter extends BaseAdapter {
	final WebViewDetailResultActivity activity;

	private Context context = null;
	private ArrayList contain = null;

	public VideoListViewAdapter(WebViewDetailResultActivity activity,
			Context context, ArrayList arrayList) {
		super();
		this.activity = activity;

		this.context = context;
		contain = arrayList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return contain == null ? 0 : contain.size();
	}

	@Override
	public Object getItem(int position) {
		// Every element is cast to String, so the list must hold only strings.
		return contain == null ? null : (String) contain.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView resultText = null;

		if (convertView == null) {
			resultText = new TextView(context);
			resultText.setTextColor(Color.BLACK);
			resultText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			// The TextView is stored as its own tag, so a recycled convertView hands back the same
			// TextView through getTag without another lookup.
			resultText.setTag(resultText);
			convertView = resultText;
		} else {
			resultText = (TextView) convertView.getTag();
		}

		// Runs for both new and recycled rows, so a reused view always gets the text of its
		// current position.
		resultText.setText(((String) contain.get(position)).toString());
		return convertView;
	}
}
