/*
 * Shows one row per Column with its title. Tapping a row opens WebViewActivity with the column's
 * title, URL and cpId, the current login state and the fixed value "index".
 */
package net.quatenex.szxy.android.adapter.action;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.helper.LoginUserStore;

/**
 * 栏目列表：每行显示栏目标题，点击在应用内浏览器打开栏目地址
 */
public class ColumnAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Column> columns;

    public ColumnAdapter(Activity activity, List<Column> columns) {
        this.activity = activity;
        this.columns = columns;
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Column itself, while getItemId uses the row position.
        return columns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, so it must come from this same layout for the jrgzText
        // lookup to succeed.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.layout_jrgz_item, null);
        final Column column = columns.get(position);
        ((TextView) view.findViewById(R.id.jrgzText)).setText(column.getTitle());
        // The listener is set again on every bind, so a recycled row opens the column it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read when the row is tapped, not when it is bound.
                WebViewActivity.start(activity, column.getTitle(), column.getUrl(), LoginUserStore.isLoggedIn(activity), column.getCpId(), "index");
            }
        });
        return view;
    }
}
