/*
 * Shows a fixed grid of two activity tiles with no backing data list, each with its own image and
 * tap target. Position 0 opens WebViewActivity with a title and page URL. Position 1 opens
 * ClientAcListActivity. Tiles come from getViewMayCache, so a recycled view is reused and its
 * image and click listener are overwritten for the new position.
 */
package net.quatenex.szxy.android.adapter.frame;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.action.ClientAcListActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;

public class JCHDListAdapter extends BaseAdapter {
    private final Activity context;

    public JCHDListAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Hard-coded to 2, which keeps every position getView receives within the two switch
        // cases.
        return 2; // 总活动功能写死为2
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
    public View getView(final int position, View view, ViewGroup parent) {
        // Reuses the recycled view when given; this works because every tile uses the same layout
        // and both cases reset the image and listener.
        view = getViewMayCache(view, R.layout.gridview_jchd_item);
        ImageView huodongImage = (ImageView) view.findViewById(R.id.huodongImage);
        switch (position) {
        case 0:
            huodongImage.setImageResource(R.drawable.img_jchd_1);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Both tiles use the same flag and slide-in animation, so they open with the
                    // same transition.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("titileName", "篮球赛");
                    intent.putExtra("webUrl", "http://203.0.113.2:8081/sx_activity/u005/wap/init.action");
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
            break;
        case 1:
            huodongImage.setImageResource(R.drawable.img_jchd_2);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // This tile passes no extras; the target screen opens with nothing from this
                    // adapter.
                    intent.setClass(context, ClientAcListActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
            break;
        default:
            break;
        }

        return view;
    }

    /**
     * Inflates layoutId only when no view is passed in; a non-null view comes back unchanged,
     * whatever layout it was built from.
     */
    private View getViewMayCache(View view, int layoutId) {
        if (view == null) {
            return view = LayoutInflater.from(context).inflate(layoutId, null);
        } else {
            return view;
        }
    }
    
}
