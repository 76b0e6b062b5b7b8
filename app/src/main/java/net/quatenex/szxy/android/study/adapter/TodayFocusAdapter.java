/*
 * Shows up to four Column entries as a today-focus list, each as a button with a state tag, and
 * opens the column's URL in a web view on tap. getCount caps the rows at four, so positions stay
 * within 0–3, which is exactly the range the tag switch covers. Taps on columns with an empty URL
 * do nothing. Other taps open the page and record a JINRI_GUANZHU event.
 */
package net.quatenex.szxy.android.study.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.config.mining.ModuleMiningUploader;
import net.quatenex.szxy.android.helper.LoginUserStore;

public class TodayFocusAdapter extends BaseAdapter {

    private final Activity activity;

    private List<Column> columns;

    private LoginedUser user;

    public TodayFocusAdapter(Activity activity, List<Column> columns, LoginedUser user) {
        super();
        this.activity = activity;
        this.columns = columns;
        this.user = user;
    }

    @Override
    public int getCount() {
        // Caps the row count at four; six columns give 4 rows, three give 3, and an empty list
        // gives 0.
        if (columns.size() >= 4) {
            return 4;
        } else {
            return columns.size();
        }
    }

    @Override
    public Object getItem(int location) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = obtainView(convertView, R.layout.layout_etoh_jrgz_item);

        Button textBtn = (Button) view.findViewById(R.id.jrgzTextBtn);
        TextView stateText = (TextView) view.findViewById(R.id.jrgzStateText);

        // Even positions get 【最新】 and odd ones 【必读】. Every position from 0 to 3 sets the tag, so a
        // recycled row never keeps the previous row's tag.
        switch (position) {
            case 0:
            case 2:
                stateText.setText("【最新】 ");
                break;
            case 1:
            case 3:
                stateText.setText("【必读】 ");
                break;
        }
        final Column column = columns.get(position);

        textBtn.setText(column.getName());
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Validators.isEmpty(column.getUrl())) {
                    // The login flag is read at tap time, not at bind time, and the page title is
                    // always 今日关注, whatever the column's name.
                    WebViewActivity.start(activity, "今日关注", column.getUrl(), LoginUserStore.isLoggedIn(activity), column.getCpId(), "index");
                    ModuleMiningUploader.getInstance(activity).recordAndUpload(ModuleType.JINRI_GUANZHU, user);
                }
            }
        });

        return view;
    }

    /**
     * Reuses the recycled row when there is one; otherwise it inflates the given layout with no
     * parent.
     */
    private View obtainView(View convertView, int resource) {
        View resultView = null;
        if (convertView != null) {
            resultView = convertView;
        } else {
            resultView = LayoutInflater.from(activity).inflate(resource, null);
        }
        return resultView;
    }

}
