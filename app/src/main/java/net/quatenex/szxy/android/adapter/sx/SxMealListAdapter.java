/*
 * Binds SxMealInfo entries to rows showing name, price with a 元 suffix and order count. The list
 * can be swapped through notifyDataSetChanged(List), which replaces the reference before
 * triggering the redraw. Each getView inflates a new row.
 */
package net.quatenex.szxy.android.adapter.sx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.sx.SxMealInfo;

/**
 * @description 食讯餐单列表适配器
 */
public class SxMealListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Not final because notifyDataSetChanged(List) replaces it; a null list would fail in
     * getCount.
     */
    private List<SxMealInfo> mealInfoList;

    public SxMealListAdapter(final Context context, final List<SxMealInfo> mealInfoList) {
        super();
        this.context = context;
        this.mealInfoList = mealInfoList;
    }

    @Override
    public int getCount() {
        return mealInfoList.size();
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
    public View getView(final int position, final View view, final ViewGroup parent) {
        // The passed-in view is not reused; a new row is inflated each time.
        final View view1=LayoutInflater.from(context).inflate(R.layout.listview_querymeal_item, null);;
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.mealName = (TextView) view1.findViewById(R.id.mealName);
        viewHolder.mealPrice = (TextView) view1.findViewById(R.id.mealPrice);
        viewHolder.mealNum = (TextView) view1.findViewById(R.id.orderNum);

        final TextView mealName = viewHolder.mealName;
        final TextView mealPrice = viewHolder.mealPrice;
        final TextView mealNum = viewHolder.mealNum;

        //餐单数据
        final SxMealInfo sxMealInfo = mealInfoList.get(position);
        mealName.setText(sxMealInfo.getName());
        // Price is concatenated with the unit, e.g. 12 becomes "12元".
        mealPrice.setText(sxMealInfo.getPrice() + "元");
        mealNum.setText(sxMealInfo.getOrderNum());

        return view1;
    }

    /**
     * Assigns the new list before calling the base notify so the redraw already reads the new
     * entries; the old list is left as it was.
     */
    public void notifyDataSetChanged(final List<SxMealInfo> mealInfoList) {
        this.mealInfoList = mealInfoList;
        super.notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView mealName;
        TextView mealPrice;
        TextView mealNum;
    }
}
