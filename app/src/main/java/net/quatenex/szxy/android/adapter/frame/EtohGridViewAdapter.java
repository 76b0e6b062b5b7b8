package net.quatenex.szxy.android.adapter.frame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;

/**
 * Grid of app entries. While isShowPoint is true, a red dot marks the class-group-chat entry.
 */
public class EtohGridViewAdapter extends BaseAdapter {
    private final Activity context;
    private final List<EtohShowModule> etohShowModules;
    private boolean isShowPoint;

    public EtohGridViewAdapter(Activity context, List<EtohShowModule> etohShowModules, boolean isShowPoint) {
        this.context = context;
        this.etohShowModules = etohShowModules;
        this.isShowPoint = isShowPoint;
    }

    @Override
    public int getCount() {
        return etohShowModules.size();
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
        // Recycled views are reused here, so every field below is set again on each bind.
        view = getViewMayCache(view, R.layout.gridview_hjyapp_item);
        // The tag is rewritten on each bind so a reused view never keeps the previous position's
        // module type.
        view.setTag(etohShowModules.get(position).getAppItemModuleType());
        TextView appName = (TextView) view.findViewById(R.id.appName);
        ImageView appLogo = (ImageView) view.findViewById(R.id.appLogo);
        ImageView redPoint = (ImageView) view.findViewById(R.id.redPoint);

        appLogo.setImageResource(etohShowModules.get(position).getAppItemImageRes());
        appName.setText(etohShowModules.get(position).getAppItemText());
        redPoint.setVisibility(View.GONE);
        if (isShowPoint) {
            // The match is on the displayed label text, so changing that label's wording also
            // stops the dot from appearing.
            if ("班级群聊".equals(etohShowModules.get(position).getAppItemText())) {
                redPoint.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private View getViewMayCache(View view, int layoutId) {
        if (view == null) {
            return view = LayoutInflater.from(context).inflate(layoutId, null);
        } else {
            return view;
        }
    }

    /**
     * Setting the flag after the notify call still works, because rows are rebound on the later
     * layout pass, not inside notifyDataSetChanged().
     */
    public void notifyDataSetChanged(boolean isShowPoint) {
        super.notifyDataSetChanged();
        this.isShowPoint = isShowPoint;
    }
}
