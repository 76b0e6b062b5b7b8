/*
 * Binds a list of news Column entries to edu_news_item rows, one row per list element, and opens
 * NewsContentActivity with the tapped Column. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag. It then fills the picture, publish time, title, modify date and remark
 * from the Column at that position. The list reference passed in is kept, not copied, so rows
 * follow whatever the caller later puts in it once the list is refreshed.
 */
package net.quatenex.szxy.android.adapter;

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
import net.quatenex.szxy.android.activity.NewsContentActivity;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.util.BitmapUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.TimeFormatUtil;

public class EduNewsListViewAdapter extends BaseAdapter {

    private final Activity context;

    private final ArrayList<Column> itemList;

    /**
     * A null list is rejected here so getCount and getView can index itemList without checks. The
     * context must be an Activity because the click handler starts an activity and sets its
     * transition on it.
     */
    public EduNewsListViewAdapter(Activity context, ArrayList<Column> itemList) {
        if (itemList == null) {
            throw new NullPointerException("itemList is null");
        }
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

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // No recycled row is available, so one is inflated and its child views are looked up once.
        // They are cached in a ViewHolder on the tag so later reuses skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.edu_news_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.news_content);
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.pictureContent);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            viewHolder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
            viewHolder.dayTime = (TextView) convertView.findViewById(R.id.dayTime);
            viewHolder.partContent = (TextView) convertView.findViewById(R.id.Partcontent);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RelativeLayout itemLayout = viewHolder.itemLayout;
        ImageView picture = viewHolder.picture;
        TextView timeText = viewHolder.timeText;
        TextView newsTitle = viewHolder.newsTitle;
        TextView dayTime = viewHolder.dayTime;
        TextView partContent = viewHolder.partContent;

        final Column column = itemList.get(position);

        // With no picture URL the placeholder is set as the background. loadImg4Url is still
        // called and receives the same placeholder resource as its last argument.
        if (Validators.isEmpty(column.getPictureUrl())) {
            picture.setBackgroundResource(R.drawable.img_photo00);
        }

        BitmapUtils.loadImg4Url(context, picture, column.getPictureUrl(), R.drawable.img_photo00);

        // A missing publish time falls back to the device's current time as hours and minutes,
        // e.g. "09:30", so a recycled row never keeps the previous item's time.
        if (column.getPublishTime() == null) {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式
            timeText.setText(df.format(new Date()));// new Date()为获取当前系统时间
        }
        else {
            timeText.setText(TimeFormatUtil.formatDate(column.getPublishTime()));
        }

        newsTitle.setText(column.getTitle());
        dayTime.setText(DateUtils2.formatDate(column.getModifyTime()));
        partContent.setText(column.getRemark());

        // A new listener is set on every bind because a recycled row may now show a different
        // Column. The listener captures this call's column and replaces the one from the row's
        // earlier position.
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(context, NewsContentActivity.class);
                Bundle bundle = new Bundle();

                // The whole Column travels as a Serializable extra under the key "eduNews", so the
                // receiving activity must read it with that same key.
                bundle.putSerializable("eduNews", column);
                intent.putExtras(bundle);
                context.startActivity(intent);
                // This is called right after startActivity so that the right-in/left-out animation
                // pair replaces the default transition for this launch.
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        return convertView;
    }

    /**
     * Holds the six child views of one row, found once at inflation and fetched back from the tag
     * on reuse.
     */
    private static class ViewHolder {

        RelativeLayout itemLayout;

        ImageView picture;

        TextView timeText;

        TextView newsTitle;

        TextView dayTime;

        TextView partContent;
    }

}
