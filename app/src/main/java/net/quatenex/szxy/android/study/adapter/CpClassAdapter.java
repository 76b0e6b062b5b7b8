/*
 * Renders one row per inner list of ExThirdPartCp entries. Each row takes its title from the type
 * name of the group's first entry. It fills a nested MyListView with a CpItemAdapter built from
 * the same activity, user and showOrder flag. Only the row at the last position makes the bottom
 * gray bar visible.
 */
package net.quatenex.szxy.android.study.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.cp.ExThirdPartCp;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.view.MyListView;

public class CpClassAdapter extends BaseAdapter {
    private final Activity activity;

    private LoginedUser user;
    private List<List<ExThirdPartCp>> cpLists;
    private boolean showOrder;

    public CpClassAdapter(Activity activity, LoginedUser user, List<List<ExThirdPartCp>> cpLists, boolean showOrder) {
        this.activity = activity;
        this.user = user;
        this.cpLists = cpLists;
        this.showOrder = showOrder;
    }

    /**
     * One row per group, so a list holding three inner lists yields three rows whatever their
     * sizes.
     */
    public int getCount() {
        return cpLists.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound here, and a fresh CpItemAdapter is attached to its nested list
        // on every bind.
        View v = obtainView(convertView, R.layout.study_listview_item);

        TextView cpClassTitle = (TextView) v.findViewById(R.id.cpClassTitle);
        MyListView cpListView = (MyListView) v.findViewById(R.id.cpListView);
        TextView bottomGrayBar = (TextView) v.findViewById(R.id.bottomGrayBar);

        List<ExThirdPartCp> thirdPartCpList = cpLists.get(position);

        // For a group that Validators judges empty, the title and nested adapter are not set at
        // all.
        if (!Validators.isEmpty(thirdPartCpList)) {
            cpClassTitle.setText(thirdPartCpList.get(0).getTypeName());
            cpListView.setAdapter(new CpItemAdapter(activity, user, thirdPartCpList, showOrder));
        }

        // The last index is size minus one, so with three groups only position 2 shows the bar.
        if (position == (cpLists.size() - 1)) {
            bottomGrayBar.setVisibility(View.VISIBLE);
        }

        return v;
    }

    private View obtainView(View convertView, int layoutId) {
        if (convertView != null) {
            return convertView;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating with a null parent means the root's layout params from XML are not applied by
        // the inflater.
        return inflater.inflate(layoutId, null);
    }
}
