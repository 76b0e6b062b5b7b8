/*
 * Shows a list of Column news items, each row giving title, publish time and an optional source
 * line. A tap opens ContentActivity with the tapped Column. The item list is held by reference and
 * must not be null. Rows are built fresh on each getView call, with no view reuse.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.ContentActivity;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.util.DateUtils2;

/**
 * @description 大厅资讯列表适配器
 */
public class NewInfoListViewAdapter extends BaseAdapter {
    private final ArrayList<Column> itemList;
    private final Activity context;//启动的activity，用于获取上下文

    public NewInfoListViewAdapter(final Activity context, final ArrayList<Column> itemList) {
        super();
        // Rejects null at construction so getCount can call size() without a check.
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
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // convertView is ignored; each call inflates and looks up its views anew.
        final View view = LayoutInflater.from(context).inflate(R.layout.listview_information_item, null);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
        viewHolder.icon = (ImageView) view.findViewById(R.id.imformationPicture);
        viewHolder.t1 = (TextView) view.findViewById(R.id.informationTitle);
        viewHolder.t2 = (TextView) view.findViewById(R.id.informationTime);
        viewHolder.t3 = (TextView) view.findViewById(R.id.informationFrom);

        final LinearLayout itemLayout = viewHolder.itemLayout;
        final ImageView icon = viewHolder.icon;
        final TextView title = viewHolder.t1;
        final TextView time = viewHolder.t2;
        TextView source = viewHolder.t3;
        // The picture view is always hidden, so rows are text only.
        icon.setVisibility(View.GONE);

        final Column column = itemList.get(position);
        title.setText(column.getTitle());
        time.setText(DateUtils2.formatSecond(column.getPublishTime()));
        // An empty source leaves the line blank; otherwise it is prefixed, e.g. source "X" shows
        // "来自X".
        source.setText(Validators.isEmpty(column.getSource()) ? "" : "来自" + column.getSource());

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent();
                // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from getting
                // onUserLeaveHint for this launch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(context, ContentActivity.class);
                //创建Bundle对象
                Bundle bundle = new Bundle();
                //装入数据
                bundle.putSerializable("titleItem", column);
                // The whole Column is serialized into the extras under the key titleItem.
                intent.putExtras(bundle);
                context.startActivity(intent);
                // Called right after startActivity so the pull_in_right and push_out_left
                // animations replace the default transition.
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        return view;
    }

    /**
     * Created per call and never stored on the view, so it caches nothing across binds.
     */
    private static class ViewHolder {
        LinearLayout itemLayout;
        TextView t1;
        TextView t2;
        ImageView icon;
        TextView t3;

    }
}
