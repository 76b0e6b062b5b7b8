/*
 * Lists SxCPMessage entries as rows with a title, a weekday, a formatted date and a coloured date
 * strip, and opens CpDetailActivity with the message and the adapter's message type when a row is
 * tapped. The list can be swapped later through the overloaded notifyDataSetChanged, which
 * replaces the reference before asking the list view to redraw.
 */
package net.quatenex.szxy.android.adapter.sx;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.detail.CpDetailActivity;
import net.quatenex.szxy.android.entity.sx.SxCPMessage;
import net.quatenex.szxy.android.util.DateUtils2;

public class CPListAdapter extends BaseAdapter {
	private final Activity context;
	private List<SxCPMessage> sxCPMessageList;
	/**
	 * Set once at construction and forwarded unchanged to every detail screen opened from this
	 * adapter.
	 */
	private int cpmmsType;

	public CPListAdapter(final Activity context, int cpmmsType, final List<SxCPMessage> sxCPMessageList) {
		this.cpmmsType = cpmmsType;
		this.context = context;
		this.sxCPMessageList = sxCPMessageList;
	}

	@Override
	public int getCount() {
		return sxCPMessageList.size();
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		// A new row is inflated on every call, and the recycled view argument is not used.
		View convertView = LayoutInflater.from(context).inflate(R.layout.listview_parentbook_item, null);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.cpItemLayout = (RelativeLayout) convertView.findViewById(R.id.cpItemLayout);
		viewHolder.timeLayoutColor = (LinearLayout) convertView.findViewById(R.id.timeLayoutColor);
		viewHolder.title = (TextView) convertView.findViewById(R.id.title);
		viewHolder.week = (TextView) convertView.findViewById(R.id.week);
		viewHolder.date = (TextView) convertView.findViewById(R.id.date);

		RelativeLayout cpItemLayout = viewHolder.cpItemLayout;
		LinearLayout timeLayoutColor = viewHolder.timeLayoutColor;
		TextView title = viewHolder.title;
		TextView week = viewHolder.week;
		TextView date = viewHolder.date;

		// Strip colours cycle every five rows by position. For example, position 7 gives 7 % 5 = 2
		// and a red strip, and position 10 gives 0 and green. The default branch is reached only
		// by a negative position.
		switch (position % 5) {
		case 0:
			timeLayoutColor.setBackgroundResource(R.color.color_green3);
			break;
		case 1:
			timeLayoutColor.setBackgroundResource(R.color.color_orange);
			break;
		case 2:
			timeLayoutColor.setBackgroundResource(R.color.color_red1);
			break;
		case 3:
			timeLayoutColor.setBackgroundResource(R.color.color_purple);
			break;
		case 4:
			timeLayoutColor.setBackgroundResource(R.color.color_blue1);
			break;
		default:
			break;
		}

		final SxCPMessage sxCPMessage = sxCPMessageList.get(position);
		title.setText(sxCPMessage.getTitle());
		// Both labels rely on DateUtils2.parseDate accepting the format of the message's time
		// string.
		week.setText(DateUtils2.weekdayName(DateUtils2.parseDate(sxCPMessage.getTime())));
		date.setText(DateUtils2.formatDate(DateUtils2.parseDate(sxCPMessage.getTime())));

		cpItemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CpDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra(CpDetailActivity.CPMMS, sxCPMessage);
				intent.putExtra(CpDetailActivity.CPMMSTYPE, cpmmsType);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});

		return convertView;
	}

	/**
	 * Replaces the backing list before the base notify, because getCount and getView read this
	 * field when the view redraws. The inherited no-argument notifyDataSetChanged would just
	 * redraw the old list.
	 */
	public void notifyDataSetChanged(List<SxCPMessage> sxCPMessageList) {
		this.sxCPMessageList = sxCPMessageList;
		super.notifyDataSetChanged();
	}

	private static class ViewHolder {
		RelativeLayout cpItemLayout;
		LinearLayout timeLayoutColor;
		TextView title;
		TextView week;
		TextView date;
	}

}
