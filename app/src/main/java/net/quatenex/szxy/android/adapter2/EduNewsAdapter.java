/*
 * Binds news columns to rows that show a picture, publish time and day, title and a short intro.
 * Tapping a row opens NewsContentActivity with the tapped Column passed as a serializable extra.
 * Rows are recycled through a ViewHolder stored in the view's tag, so the child lookups run only
 * when a row is first inflated.
 */
package net.quatenex.szxy.android.adapter2;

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
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.TimeFormatUtil;

public class EduNewsAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Column> columns;

    public EduNewsAdapter(Activity activity, ArrayList<Column> columns) {
        // A null list is rejected here, so getCount and getView can use columns without further
        // checks.
        if (columns == null) {
            throw new NullPointerException("itemList is null");
        }

        this.activity = activity;
        this.columns = columns;
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // convertView is null only for a new row. A reused row carries the ViewHolder set as its
        // tag below, which is what makes the cast in the else branch valid.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.edu_news_item, null);
            holder = new ViewHolder();
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.news_content);
            holder.pictureView = (ImageView) convertView.findViewById(R.id.pictureContent);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.titleText = (TextView) convertView.findViewById(R.id.news_title);
            holder.dayText = (TextView) convertView.findViewById(R.id.dayTime);
            holder.partContentText = (TextView) convertView.findViewById(R.id.Partcontent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RelativeLayout contentLayout = holder.contentLayout;
        ImageView pictureView = holder.pictureView;
        TextView timeText = holder.timeText;
        TextView titleText = holder.titleText;
        TextView dayText = holder.dayText;
        TextView partContentText = holder.partContentText;

        final Column column = this.columns.get(position);

        // An empty picture URL also sets the default image as the view background, in addition to
        // the same image passed as the placeholder below.
        if (Validators.isEmpty(column.getPictureUrl())) {
            pictureView.setBackgroundResource(R.drawable.img_photo00);
        }

        ImageUtils.displayWithPlaceholder(activity, pictureView, column.getPictureUrl(), R.drawable.img_photo00);

        // With no publish time, the time field shows the current clock time in HH:mm. For example,
        // a column without a time that is bound at 14:05 shows 14:05.
        if (column.getPublishTime() == null) {
            timeText.setText(new SimpleDateFormat("HH:mm").format(new Date()));
        } else {
            timeText.setText(DateUtils2.formatTime(column.getPublishTime()));
        }

        titleText.setText(column.getTitle());
        // formatDate is called even when the publish time is null, so it must accept null.
        dayText.setText(DateUtils2.formatDate(column.getPublishTime()));
        partContentText.setText(column.getDetailIntro());
        // The listener goes on the content layout, not the whole row, and is replaced on every
        // bind, so it always opens the column for the current position.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                intent.setClass(activity, NewsContentActivity.class);
                Bundle bundle = new Bundle();
                // The column is stored under the key eduNews, which the receiving activity must
                // use to read it back; putSerializable requires Column to be Serializable.
                bundle.putSerializable("eduNews", column);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches a row's child views; it is created once per inflated row and kept in that row's tag.
     */
    private static class ViewHolder {
        RelativeLayout contentLayout;
        ImageView pictureView;
        TextView timeText;
        TextView titleText;
        TextView dayText;
        TextView partContentText;
    }
}
