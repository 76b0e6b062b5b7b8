/*
 * Lists today's-focus columns. Each row shows a Column's title and, when tapped, opens that
 * Column's content as a URL in WebViewActivity. When the supplied list is empty, getCount reports
 * 3 and the first getView call appends TextsResource's default columns into that same list, so
 * later calls read the defaults. notifyDataSetChanged(List) swaps in a new list and redraws.
 */
package net.quatenex.szxy.android.adapter.frame;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.resourse.TextsResource;
import net.quatenex.szxy.android.util.BitmapUtils;

public class JRGZListAdapter extends BaseAdapter {
    private final Activity context;
    private List<Column> columnList;

    public JRGZListAdapter(Activity context, List<Column> columnList) {
        this.context = context;
        this.columnList = columnList;
    }

    @Override
    public int getCount() {
        // An empty list still reports 3 rows, so getView needs the default list to supply at least
        // that many entries.
        return columnList.size() != 0 ? columnList.size() : 3; // 防止为0，总关注功能写死为3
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
    public View getView(int position, View view, ViewGroup parent) {
        view = getViewMayCache(view, R.layout.layout_jrgz_item);
        TextView jrgzText = (TextView) view.findViewById(R.id.jrgzText);
        // Adds to the very list the caller passed in, not a copy, so the caller's list gains the
        // defaults too; once filled, this check fails and the defaults are not added again.
        if (columnList.size() == 0) { // 防止columnList为0，读取内置的url
            List<Column> JRGZcolumnList = TextsResource.getDefaultJRGZList();
            columnList.addAll(JRGZcolumnList);
        }
        jrgzText.setText(columnList.get(position).getTitle());
        // Copied into a final local so the click listener keeps the URL of the position bound
        // here.
        final String webUrl = columnList.get(position).getContent();
        // Runs on every row bind with that row's column type, not once for the whole list.
        BitmapUtils.initImageLoader(context, columnList.get(position).getColumnType());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("titileName", "今日关注");
                intent.putExtra("webUrl", webUrl);
                // Passes the module type as a String, made by appending an empty string to its
                // value.
                intent.putExtra("moduleType", ModuleType.JINRI_GUANZHU.getValue() + "");
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        return view;
    }

    private View getViewMayCache(View view, int layoutId) {
        if (view == null) {
            return view = LayoutInflater.from(context).inflate(layoutId, null);
        } else {
            return view;
        }
    }

    /*** 批量刷新当前界面的内容 */
    public void notifyDataSetChanged(List<Column> columnList) {
        // Only swaps the reference; an empty replacement list brings the default fill back on the
        // next getView.
        this.columnList = columnList;
        super.notifyDataSetChanged();
    }
}
