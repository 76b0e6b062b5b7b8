/*
 * Supplies one row per meal to a list view, showing the meal's name, its price with a yuan suffix
 * and its ordered count. getView builds a new row from the meal at that position on every call.
 * setMeals replaces the backing list and tells the attached view to redraw, so getCount and
 * getView then read the new list.
 */
package net.quatenex.szxy.android.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.sx.SxMealInfo;

public class MealAdapter extends BaseAdapter {
    private List<SxMealInfo> meals;
    private final Context context;

    public MealAdapter(final Context context, final List<SxMealInfo> meals) {
        this.context = context;
        this.meals = meals;
    }

    @Override
    public int getCount() {

        // The count comes straight from the current list, so after setMeals it reflects the new
        // list, and an empty list yields no rows.
        return meals.size();
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    /*
     * 1：套餐名称 2：套餐费用 3：订餐份数
     */
    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.listview_querymeal_item, null);
        MealViewHolder mealViewHolder = new MealViewHolder();
        mealViewHolder.nameText = (TextView) view.findViewById(R.id.mealName);
        mealViewHolder.priceText = (TextView) view.findViewById(R.id.mealPrice);
        mealViewHolder.orderNumText = (TextView) view.findViewById(R.id.orderNum);
        TextView nameText = mealViewHolder.nameText;
        TextView priceText = mealViewHolder.priceText;
        TextView orderNumText = mealViewHolder.orderNumText;
        SxMealInfo meal = meals.get(position);
        nameText.setText(meal.getName());
        // The price is joined with the yuan character, so a price of 12 displays as 12元.
        priceText.setText(meal.getPrice() + "元");
        orderNumText.setText(meal.getOrderNum());
        return view;
    }

    public void setMeals(final List<SxMealInfo> meals) {
        this.meals = meals;
        // Notifying after the assignment makes the list call getCount and getView again against
        // the replaced list.
        super.notifyDataSetChanged();
    }

    private static class MealViewHolder {
        TextView nameText;
        TextView priceText;
        TextView orderNumText;
    }
}
