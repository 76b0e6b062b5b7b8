/*
 * Shows one row per Column in the supplied list with an icon, a title and an optional remark, and
 * opens ContentActivity for the tapped column. The icon is loaded from the column's picture URL
 * through BitmapUtils when one is present, and img_hd is used otherwise. Each click handler
 * captures its own row's column and passes it on as a serializable extra.
 */
package net.quatenex.szxy.android.adapter.sx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.ContentActivity;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.util.BitmapUtils;

// 活动资讯
public class ActionInfoListViewAdapter extends BaseAdapter {
	private final Activity context;
	private final ArrayList<Column> itemList;

	public ActionInfoListViewAdapter(Activity context, ArrayList<Column> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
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
		// Each call inflates a new row, so the holder and click listener set up below belong to
		// that row alone and nothing from an earlier binding carries over.
		convertView = LayoutInflater.from(context).inflate(R.layout.listview_action_item, null);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.actionInfoLayout);
		viewHolder.icon = (ImageView) convertView.findViewById(R.id.iconAction);
		viewHolder.title = (TextView) convertView.findViewById(R.id.actionName);
		viewHolder.introduce = (TextView) convertView.findViewById(R.id.actionIntroduce);

		RelativeLayout itemLayout = viewHolder.itemLayout;
		ImageView icon = viewHolder.icon;
		TextView title = viewHolder.title;
		TextView actionIntroduce = viewHolder.introduce;

		final Column column = itemList.get(position);
		// A picture URL that Validators.isEmpty judges empty skips the loader and shows img_hd
		// directly.
		if (!Validators.isEmpty(column.getPictureUrl())) {
			BitmapUtils.loadImg4Url(this.context, icon, column.getPictureUrl(), R.drawable.img_hd);
		} else {
			icon.setImageResource(R.drawable.img_hd);
		}

		title.setText(column.getTitle());
		if (Validators.isEmpty(column.getRemark())) {
			// GONE rather than INVISIBLE means a missing remark takes no space in the row.
			actionIntroduce.setVisibility(View.GONE);
		} else {
			actionIntroduce.setVisibility(View.VISIBLE);
			actionIntroduce.setText(column.getRemark());
		}

		itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(context, ContentActivity.class);
				Bundle bundle = new Bundle();
				// The receiving screen gets the column under the key "titleItem", so renaming the
				// key here changes what that screen receives.
				bundle.putSerializable("titleItem", column);
				intent.putExtras(bundle);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		RelativeLayout itemLayout;
		ImageView icon;
		TextView title;
		TextView introduce;
	}
}
