/*
 * Lists education news columns, each with a picture, times, title and summary, and opens the full
 * article when a row is tapped. getView uses a holder. A new row is inflated, its six views are
 * found once and cached in a ViewHolder stored as the row's tag. A recycled row reads that holder
 * back instead of searching again. The constructor rejects a null list with NullPointerException,
 * so getCount can call size without a check.
 */
package net.quatenex.szxy.android.adapter.action;

import android.annotation.SuppressLint;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.NewsContentActivity;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.util.BitmapUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.TimeFormatUtil;

public class EduNewsListViewAdapter extends BaseAdapter {
    private final Activity context;
    private final ArrayList<Column> itemList;


    public EduNewsListViewAdapter(Activity context,
                                  ArrayList<Column> itemList) {
        if (itemList == null) {
            throw new NullPointerException("itemList is null");
        }
        this.context = context;
        this.itemList = itemList;
    }


    /**
     * Caches one row's views so a recycled row skips findViewById. t1 to t4 are bound to the
     * timeText, news_title, dayTime and Partcontent views.
     */
    private static class ViewHolder {
        RelativeLayout itemLayout;
        ImageView picture;
        TextView t1;
        TextView t2;
        TextView t3;
        TextView t4;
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


    @SuppressLint("SimpleDateFormat")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.edu_news_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.news_content);
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.pictureContent);
            viewHolder.t1 = (TextView) convertView.findViewById(R.id.timeText);
            viewHolder.t2 = (TextView) convertView.findViewById(R.id.news_title);
            viewHolder.t3 = (TextView) convertView.findViewById(R.id.dayTime);
            viewHolder.t4 = (TextView) convertView.findViewById(R.id.Partcontent);
            // The holder must be stored as the tag here, because the else branch casts getTag back
            // to ViewHolder for every recycled row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RelativeLayout itemLayout = viewHolder.itemLayout;
        ImageView picture = viewHolder.picture;
        TextView t1 = viewHolder.t1;
        TextView t2 = viewHolder.t2;
        TextView t3 = viewHolder.t3;
        TextView t4 = viewHolder.t4;

        final Column column = itemList.get(position);
        // The background is set only for an empty URL. loadImg4Url is still called below in both
        // cases with the same placeholder drawable.
        if (Validators.isEmpty(column.getPictureUrl())) {
            picture.setBackgroundResource(R.drawable.img_photo00);
        }
        BitmapUtils.loadImg4Url(context, picture, column.getPictureUrl(), R.drawable.img_photo00);

        // With no publish time the current clock time is shown as HH:mm, for example 09:05, in
        // place of a formatted publish time.
        if (column.getPublishTime() == null) {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            t1.setText(df.format(new Date()));
        } else {
            t1.setText(TimeFormatUtil.formatDate(column.getPublishTime()));
        }
        t2.setText(column.getTitle());
        // The date line uses the modify time, not the publish time shown in t1.
        t3.setText(DateUtils2.formatDate(column.getModifyTime()));
        t4.setText(column.getRemark());

        // The listener goes on the inner news_content layout, not the row root. It is replaced on
        // each bind so it always captures this position's column.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(context, NewsContentActivity.class);
                Bundle bundle = new Bundle();
                // The whole Column is passed as a Serializable extra under the key "eduNews" for
                // NewsContentActivity to read.
                bundle.putSerializable("eduNews", column);
                intent.putExtras(bundle);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        return convertView;
    }
}
