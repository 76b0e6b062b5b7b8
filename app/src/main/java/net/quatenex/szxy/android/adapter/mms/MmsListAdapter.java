/*
 * Binds MMS messages to list rows showing a name, send time and content, where the name is the
 * receivers when sendOrReceive equals MmsDetailActivity.SEND_BOX and the sender otherwise. Tapping
 * a row opens MmsDetailActivity with the message and the same box flag. notifyDataSetChanged(List)
 * swaps in a new list before refreshing.
 */
package net.quatenex.szxy.android.adapter.mms;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.mms.MmsDetailActivity;
import net.quatenex.szxy.android.entity.sx.SxMmsMessage;

/**
 * 多彩信息列表适配器：发件箱显示收件人，收件箱显示发件人；点击进入彩信详情
 */
public class MmsListAdapter extends BaseAdapter {
	private final Activity context;
	/**
	 * Must not be null, since getCount reads its size.
	 */
	private List<SxMmsMessage> mmsList;
	private final int sendOrReceive;

	public MmsListAdapter(Activity context, List<SxMmsMessage> mmsList, int sendOrReceive) {
		this.context = context;
		this.mmsList = mmsList;
		this.sendOrReceive = sendOrReceive;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and assigns it before the refresh so the rebind
	 * reads it.
	 */
	public void notifyDataSetChanged(List<SxMmsMessage> mmsList) {
		this.mmsList = mmsList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mmsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mmsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is rebound in full below, including a fresh click listener.
			convertView = LayoutInflater.from(context).inflate(R.layout.inbox_item, null);
		}
		final SxMmsMessage mms = mmsList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView content = (TextView) convertView.findViewById(R.id.msgContent);
		name.setText(sendOrReceive == MmsDetailActivity.SEND_BOX ? mms.getReceivers() : mms.getSender());
		time.setText(mms.getSendTime());
		content.setText(mms.getContent());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MmsDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// mms is final per call, so each row's click carries its own message.
				intent.putExtra("sxMmsMsg", mms);
				intent.putExtra("sendOrReceive", sendOrReceive);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
