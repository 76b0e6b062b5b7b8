/*
 * Renders four fixed service tiers. The first three expand in place to show plans taken from
 * AppMealResource, and the fourth opens GxtActivity on a web page. Each tier row is built anew in
 * getView, and setTariffItemList fills its hidden plan container and installs a click that opens
 * or closes it. Tapping a plan opens MealInfoDetailActivity with that plan and the login flag. The
 * login flag and the user are fixed at construction.
 */
package net.quatenex.szxy.android.adapter.sx;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.detail.MealInfoDetailActivity;
import net.quatenex.szxy.android.activity.sx.GxtActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.sx.MealInfo;
import net.quatenex.szxy.android.resourse.AppMealResource;

/*
 * 资费信息
 */
public class TariffListViewAdapter extends BaseAdapter {
    private final Activity context;
    /**
     * When this is true, loginedUser must be non-null, because the fourth tier's click reads its
     * phone number.
     */
    private final boolean isLogined;
    private final LoginedUser loginedUser;

    public TariffListViewAdapter(Activity context, boolean isLogined, LoginedUser loginedUser) {
        this.context = context;
        this.isLogined = isLogined;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        // Matches the four cases in getView; a larger count would produce rows with no icon, text
        // or click.
        return 4;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        convertView = LayoutInflater.from(context).inflate(R.layout.listview_kind_item, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tariffLayout = (RelativeLayout) convertView.findViewById(R.id.tariffLayout);
        viewHolder.iconMeal = (ImageView) convertView.findViewById(R.id.iconMeal);
        viewHolder.mealName = (TextView) convertView.findViewById(R.id.mealName);
        viewHolder.mealIntroduce = (TextView) convertView.findViewById(R.id.mealIntroduce);

        RelativeLayout tariffLayout = viewHolder.tariffLayout;
        ImageView iconMeal = viewHolder.iconMeal;
        TextView mealName = viewHolder.mealName;
        TextView mealIntroduce = viewHolder.mealIntroduce;

        final LinearLayout mealListLayout = (LinearLayout) convertView.findViewById(R.id.mealLinearLayout);
        // Every freshly bound tier starts collapsed, so an expanded tier closes again whenever
        // getView rebuilds its row.
        mealListLayout.setVisibility(View.GONE);

        // For tiers 0 to 2 the position doubles as the plan type; for example, position 1 loads
        // the type-1 plans.
        switch (position) {
        case 0:
            iconMeal.setBackgroundResource(R.drawable.icon_service1_preschool);
            mealName.setText("校讯通幼教版");
            mealIntroduce.setText("宝宝的安全卫士，家长的贴心顾问");
            setTariffItemList(0, tariffLayout, mealListLayout);
            break;
        case 1:
            iconMeal.setBackgroundResource(R.drawable.icon_service2_primary);
            mealName.setText("校讯通小学版");
            mealIntroduce.setText("孩子的成长摇篮，家长的智慧宝");
            setTariffItemList(1, tariffLayout, mealListLayout);
            break;
        case 2:
            iconMeal.setBackgroundResource(R.drawable.icon_service3_middle);
            mealName.setText("校讯通中学版");
            mealIntroduce.setText("孩子的成长摇篮，家长的智慧宝");
            setTariffItemList(2, tariffLayout, mealListLayout);
            break;
        case 3:
            iconMeal.setBackgroundResource(R.drawable.icon_service5_gxt);
            mealName.setText("校讯通高校版");
            mealIntroduce.setText("高校生活沟通就业社交尽在其中");
            // Tier 3 gets no plan list, so its container stays empty and hidden, and a row click
            // navigates instead of toggling.
            tariffLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String gxtUrl;
                    // When logged in, the user's phone is appended raw as the userPhone query
                    // parameter; otherwise the same page loads without it.
                    if (isLogined) {
                        gxtUrl = "http://www.campus-portal.example/society/html5/productnologin/products.html?url=gxcpHTML5_list/query.json&userPhone=" + loginedUser.getPhone();
                    } else {
                        gxtUrl = "http://www.campus-portal.example/society/html5/productnologin/products.html?url=gxcpHTML5_list/query.json";
                    }

                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, GxtActivity.class);
                    intent.putExtra("gxtUrl", gxtUrl);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

            break;
        default:
            break;
        }

        return convertView;
    }

    /**
     * Call this once per freshly inflated row. Each call appends one child per plan to
     * mealLinearLayout, so a second call on the same row would duplicate the plans. It also sets
     * tariffLayout's click listener to the expand toggle.
     */
    private void setTariffItemList(final int mealType, RelativeLayout tariffLayout, final LinearLayout mealLinearLayout) {

        ArrayList<MealInfo> mealInfoList = AppMealResource.getMealInfoBytype(mealType);
        // An empty plan list adds no children, but the toggle below is still installed, so the
        // tier expands to an empty container.
        for (int i = 0; i < mealInfoList.size(); i++) {
            RelativeLayout mealItemLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.listview_meal_item, null);

            RelativeLayout mealItem = (RelativeLayout) mealItemLayout.findViewById(R.id.mealItem);

            TextView feeDetail = (TextView) mealItemLayout.findViewById(R.id.feeDetail);
            TextView serviceDetail = (TextView) mealItemLayout.findViewById(R.id.serviceDetail);

            // Declared inside the loop so that each plan's click handler opens its own plan rather
            // than the last one.
            final MealInfo mealInfo = mealInfoList.get(i);
            feeDetail.setText(mealInfo.getFee());
            serviceDetail.setText(mealInfo.getFunction());

            mealItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, MealInfoDetailActivity.class);
                    // The detail screen receives under feeShowKey the login state captured at
                    // construction, not the state at click time.
                    intent.putExtra(MealInfoDetailActivity.feeShowKey, isLogined);
                    intent.putExtra(MealInfoDetailActivity.mealInfoKey, mealInfo);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                }
            });

            mealLinearLayout.addView(mealItemLayout);
        }

        tariffLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches between VISIBLE and GONE; a container that is INVISIBLE counts as
                // hidden and is opened.
                if (mealLinearLayout.getVisibility() == View.VISIBLE) {
                    mealLinearLayout.setVisibility(View.GONE);
                } else {
                    mealLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private static class ViewHolder {
        RelativeLayout tariffLayout;
        ImageView iconMeal;
        TextView mealName;
        TextView mealIntroduce;
    }

}
