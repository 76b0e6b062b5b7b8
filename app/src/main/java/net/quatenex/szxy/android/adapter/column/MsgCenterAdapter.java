/*
 * Builds message-center rows for two categories, featured activities and system messages. Each
 * category has its own logo and title and uses one of two content blocks while hiding the other.
 * Both the check text and the visible content block open WebViewActivity with the column URL, the
 * category title and the current login state. Each row shows its publish time. A history marker
 * appears on the row where the publish times cross baseDate. setColumns replaces the list and
 * baseDate together, since the marker depends on both.
 */
package net.quatenex.szxy.android.adapter.column;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.util.DateUtils2;

public class MsgCenterAdapter extends BaseAdapter {

    private final Activity activity;
    private List<Column> columns;
    /**
     * Boundary date compared with each column's publish time to place the history marker.
     */
    private Date baseDate;

    public MsgCenterAdapter(final Activity activity, final List<Column> columns, final Date baseDate) {
        this.activity = activity;
        this.columns = columns;
        this.baseDate = baseDate;
    }
    
    public void setColumns(List<Column> columns, final Date baseDate) {
        this.columns = columns;
        this.baseDate = baseDate;
        //通知adapter数据改变了
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (Validators.isEmpty(columns)) {
            return 0;
        }
        return columns.size();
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
        // Views are recycled, so each category branch sets the visibility of both content blocks
        // and replaces both click listeners instead of relying on what the view held.
        View view = obtainView(convertView, R.layout.msg_center_item);
        final ImageView logoImg = (ImageView) view.findViewById(R.id.msgLogo);
        final TextView titleTv = (TextView) view.findViewById(R.id.msgTitle);
        final TextView timeTv = (TextView) view.findViewById(R.id.msgTime);
        final LinearLayout contentLayout1 = (LinearLayout) view.findViewById(R.id.contentLayout1);
        final TextView contentTv1 = (TextView) view.findViewById(R.id.contentText1);
        final TextView contentTv2 = (TextView) view.findViewById(R.id.contentText2);
        final RelativeLayout contentLayout2 = (RelativeLayout) view.findViewById(R.id.contentLayout2);
        final ImageView jchdLogoImg = (ImageView) view.findViewById(R.id.jchdLogo);
        final TextView jchdTitleTv = (TextView) view.findViewById(R.id.jchdTitle);
        final TextView jchdContentTv = (TextView) view.findViewById(R.id.jchdContent);
        final TextView checkMsg = (TextView) view.findViewById(R.id.checkTextView);
        final LinearLayout historyLayout = (LinearLayout) view.findViewById(R.id.historyLayout);
        
        // Only these two category strings are handled; for any other value this method sets only
        // the time text and the history marker.
        final Column column = columns.get(position);
        if ("精彩活动".equals(column.getCategory())) {
            logoImg.setImageResource(R.drawable.icon_jchd);
            titleTv.setText("精彩活动");
            contentLayout1.setVisibility(View.GONE);
            contentLayout2.setVisibility(View.VISIBLE);

            // ImageLoader loads the image from the column's URL into the activity logo view.
            ImageLoader.getInstance().displayImage(column.getImageUrl(), jchdLogoImg);
            jchdTitleTv.setText(column.getTitle());
            jchdContentTv.setText(column.getContent());
            
            checkMsg.setText("立即查看");
            checkMsg.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from getting
                    // onUserLeaveHint when the web page opens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(activity, WebViewActivity.class);
                    // WebViewActivity can find these values only under these exact extra keys,
                    // including "titileName" as written.
                    intent.putExtra("titileName", "精彩活动");
                    intent.putExtra("webUrl", column.getUrl());
                    // Login state is read at tap time and passed under isNeedToken.
                    intent.putExtra("isNeedToken", LoginUserStore.isLoggedIn(activity));
                    activity.startActivity(intent);
                    // 左右左右出入动画效果
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
            // The whole activity content block opens the same page as the check text.
            contentLayout2.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("titileName", "精彩活动");
                    intent.putExtra("webUrl", column.getUrl());
                    intent.putExtra("isNeedToken", LoginUserStore.isLoggedIn(activity));
                    activity.startActivity(intent);
                    // 左右左右出入动画效果
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        } else if ("系统消息".equals(column.getCategory())) {
            logoImg.setImageResource(R.drawable.icon_xtxx);
            titleTv.setText("系统消息");
            contentLayout2.setVisibility(View.GONE);
            contentLayout1.setVisibility(View.VISIBLE);
            
            contentTv1.setText(column.getTitle());
            contentTv2.setText(column.getContent());
            
            // System messages get a different check-text label from featured activities but open
            // the page the same way.
            checkMsg.setText("查看更多");
            checkMsg.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("titileName", "系统消息");
                    intent.putExtra("webUrl", column.getUrl());
                    intent.putExtra("isNeedToken", LoginUserStore.isLoggedIn(activity));
                    activity.startActivity(intent);
                    // 左右左右出入动画效果
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
            // The whole system-message content block opens the same page as the check text.
            contentLayout1.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("titileName", "系统消息");
                    intent.putExtra("webUrl", column.getUrl());
                    intent.putExtra("isNeedToken", LoginUserStore.isLoggedIn(activity));
                    activity.startActivity(intent);
                    // 左右左右出入动画效果
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }
        timeTv.setText(DateUtils2.formatMinute(column.getPublishTime()));
        // The marker shows only when compareDates gives a positive result for this row against
        // baseDate and a negative one for the next row. Example: for rows A, B, C with
        // compareDates(A, base) > 0 and compareDates(B, base) < 0, only A shows it. A result of 0
        // on either side hides it. The last row never shows it, because the position check stops
        // get(position + 1) from reading past the end.
        if (position < columns.size()-1 && DateUtils2.compareDates(columns.get(position).getPublishTime(), baseDate) > 0 
                && DateUtils2.compareDates(columns.get(position+1).getPublishTime(), baseDate) < 0) {
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
        
        return view;
    }

    /**
     * Returns convertView when the list offers one, otherwise inflates resId with no parent.
     */
    private View obtainView(final View convertView, final int resId) {
        if (convertView != null) {
            return convertView;
        }

        return LayoutInflater.from(activity).inflate(resId, null);
    }

}
