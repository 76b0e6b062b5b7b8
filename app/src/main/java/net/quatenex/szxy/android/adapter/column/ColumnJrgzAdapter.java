/*
 * Lists column titles for the "today's focus" section. Tapping a row opens WebViewActivity with
 * the column's content and cpId, then records and uploads a usage event for the JINRI_GUANZHU
 * module for the user. The list can be swapped through setColumns, which notifies the view, and
 * rows are recycled through obtainView.
 */
package net.quatenex.szxy.android.adapter.column;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.config.mining.ModuleMiningUploader;

public class ColumnJrgzAdapter extends BaseAdapter {

    private final Activity activity;
    private List<Column> columns;
    private LoginedUser user;

    public ColumnJrgzAdapter(final Activity activity, final List<Column> columns, final LoginedUser user) {
        this.activity = activity;
        this.columns = columns;
        this.user = user;
    }
    
    /**
     * Swapping the list and notifying makes the ListView call getCount and getView again.
     */
    public void setColumns(List<Column> columns) {
        this.columns = columns;
        //通知adapter数据改变了
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Gives zero rows whenever Validators.isEmpty reports the list empty, so the list view
        // shows nothing rather than reading from it.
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
        View view = obtainView(convertView, R.layout.layout_jrgz_item);
        TextView jrgzText = (TextView) view.findViewById(R.id.jrgzText);
        
        // The listener captures this row's column, and it is replaced on every bind, so a recycled
        // view opens the column it now shows.
        final Column column = columns.get(position);
        jrgzText.setText(column.getTitle());
        
        view.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // Login state is read at tap time, not when the row was bound.
                WebViewActivity.start(activity, "今日关注", column.getContent(), LoginUserStore.isLoggedIn(activity), column.getCpId(), "index");

                //埋点
                ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.JINRI_GUANZHU, user);
            }
        });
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
