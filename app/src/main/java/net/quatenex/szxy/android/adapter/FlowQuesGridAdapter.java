/*
 * Fills a grid with EtohShowModule items in gridview_question_item cells, each showing the item's
 * image and text and tagged with its module type. getView passes the recycled cell to
 * getViewMayCache, which inflates only when none is available. Every field is then rebound, so a
 * reused cell shows nothing from its earlier position.
 */
package net.quatenex.szxy.android.adapter;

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

public class FlowQuesGridAdapter extends BaseAdapter {

    private final Activity context;

    private final List<EtohShowModule> etohShowModules;

    public FlowQuesGridAdapter(Activity context, List<EtohShowModule> etohShowModules) {
        this.context = context;
        this.etohShowModules = etohShowModules;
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
        view = getViewMayCache(view, R.layout.gridview_question_item);
        view.setTag(etohShowModules.get(position).getAppItemModuleType());
        TextView flowQesItemName = (TextView) view.findViewById(R.id.flowQesItemName);
        ImageView flowQesItemLogo = (ImageView) view.findViewById(R.id.flowQesItemLogo);
        flowQesItemLogo.setImageResource((etohShowModules.get(position).getAppItemImageRes()));
        flowQesItemName.setText(etohShowModules.get(position).getAppItemText());
        return view;
    }

    /**
     * Returns view unchanged when the grid offers one for reuse, and otherwise inflates layout
     * with no parent. Reuse is sound because every cell uses the same layout.
     */
    private View getViewMayCache(View view, int layout) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, null);
        }

        return view;
    }

}
