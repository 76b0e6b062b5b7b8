/*
 * Shows a fixed list of four service tiers, each with an icon, title and tagline set by row index.
 * Rows 0 to 2 also get a collapsible list of plan entries loaded from AppMealResource using the
 * row index as the plan type. Tapping the header shows or hides that list, and tapping an entry
 * opens MealInfoDetailActivity with that plan and a flag telling whether a user is logged in. Row
 * 3 has no entries; its header opens GxtActivity with a web address that carries the user's phone
 * when one is logged in. Every getView inflates a fresh row, so plan entries are added to a new
 * container each time.
 */
package net.quatenex.szxy.android.adapter.ty;

import android.content.Context;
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

/**
 * 版本列表适配器
 */
public class BusinessListViewAdapter extends BaseAdapter {
    private final Context context;
    private final LoginedUser loginedUser;

    public BusinessListViewAdapter(Context context, LoginedUser loginedUser) {
        this.context = context;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        // The count is fixed at 4 and matches switch cases 0 to 3 in getView, so adding a tier
        // means changing both.
        return 4;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup arg2) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.listview_kind_item, null);
        ViewHolder viewholder = new ViewHolder();
        viewholder.tariffLayout = (RelativeLayout) contentView.findViewById(R.id.tariffLayout);
        viewholder.iconMeal = (ImageView) contentView.findViewById(R.id.iconMeal);
        viewholder.mealName = (TextView) contentView.findViewById(R.id.mealName);
        viewholder.mealIntroduce = (TextView) contentView.findViewById(R.id.mealIntroduce);
        RelativeLayout tariffLayout = viewholder.tariffLayout;
        ImageView iconMeal = viewholder.iconMeal;
        TextView mealName = viewholder.mealName;
        TextView mealIntroduce = viewholder.mealIntroduce;
        final LinearLayout mealListLayout = (LinearLayout) contentView.findViewById(R.id.mealLinearLayout);
        // Each freshly inflated row starts with its plan list collapsed until the header is
        // tapped.
        mealListLayout.setVisibility(View.GONE);

        switch (index) {
            case 0:
                iconMeal.setBackgroundResource(R.drawable.icon_service1_preschool);
                mealName.setText("和教育幼教版");
                mealIntroduce.setText("宝宝的安全卫士，家长的贴心顾问");
                // The row index doubles as the plan type passed to AppMealResource.
                setTariffItemList(0, tariffLayout, mealListLayout);
                break;

            case 1:
                iconMeal.setBackgroundResource(R.drawable.icon_service2_primary);
                mealName.setText("和教育小学版");
                mealIntroduce.setText("孩子的成长摇篮，家长的智慧宝");
                setTariffItemList(1, tariffLayout, mealListLayout);
                break;

            case 2:
                iconMeal.setBackgroundResource(R.drawable.icon_service3_middle);
                mealName.setText("和教育中学版");
                mealIntroduce.setText("孩子的成长摇篮，家长的智慧宝");
                setTariffItemList(2, tariffLayout, mealListLayout);
                break;

            case 3:
                iconMeal.setBackgroundResource(R.drawable.icon_service5_gxt);
                mealName.setText("和教育高校版");
                mealIntroduce.setText("高校生活沟通就业社交尽在其中");

                // Row 3 adds no plan entries, so its container stays hidden and the header click
                // opens a web page instead of toggling.
                tariffLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String gxtUrl;
                        // With a logged-in user the phone number is appended as the userPhone
                        // query parameter; otherwise the same address is used without it.
                        if (loginedUser != null) {
                            gxtUrl = "http://www.cmccgxt.com/society/html5/productnologin/products.html?url=gxcpHTML5_list/query.json&userPhone=" + loginedUser.getPhone();
                        } else {
                            gxtUrl = "http://www.cmccgxt.com/society/html5/productnologin/products.html?url=gxcpHTML5_list/query.json";
                        }
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, GxtActivity.class);
                        // GxtActivity reads the address from the "gxtUrl" extra.
                        intent.putExtra("gxtUrl", gxtUrl);
                        context.startActivity(intent);
                    }
                });

                break;

            default:
                break;
        }

        return contentView;
    }

    /**
     * For each MealInfo of the given type, inflates a meal row, fills the fee and function text,
     * wires its click, and appends it to the container. It then makes the header toggle the
     * container. With an empty plan list the header still toggles, but the container has no
     * entries to show.
     */
    private void setTariffItemList(final int mealType, RelativeLayout tariffLayout, final LinearLayout mealLinearLayout) {
        ArrayList<MealInfo> mealInfoList = AppMealResource.getMealInfoBytype(mealType);

        for (int i = 0; i < mealInfoList.size(); i++) {
            RelativeLayout mealItemLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.listview_meal_item, null);
            RelativeLayout mealItem = (RelativeLayout) mealItemLayout.findViewById(R.id.mealItem);
            TextView feeDetail = (TextView) mealItemLayout.findViewById(R.id.feeDetail);
            TextView serviceDetail = (TextView) mealItemLayout.findViewById(R.id.serviceDetail);

            // Declared final so each entry's listener captures its own plan rather than the loop's
            // last one.
            final MealInfo mealInfo = mealInfoList.get(i);
            feeDetail.setText(mealInfo.getFee());
            serviceDetail.setText(mealInfo.getFunction());

            mealItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, MealInfoDetailActivity.class);
                    // putExtra accepts the MealInfo object itself, so the detail screen gets the
                    // whole plan rather than an ID.
                    intent.putExtra(MealInfoDetailActivity.mealInfoKey, mealInfo);
                    // True only when a user is logged in; the detail screen receives this as the
                    // fee-display flag.
                    intent.putExtra(MealInfoDetailActivity.feeShowKey, loginedUser != null);
                    context.startActivity(intent);

                }
            });

            mealLinearLayout.addView(mealItemLayout);
        }


        tariffLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Visible becomes GONE; any other state, including INVISIBLE, becomes VISIBLE.
                if (mealLinearLayout.getVisibility() == View.VISIBLE) {
                    mealLinearLayout.setVisibility(View.GONE);
                } else {
                    mealLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Holds the four header views looked up in getView, which copies them into locals before
     * filling them.
     */
    private static class ViewHolder {
        RelativeLayout tariffLayout;
        ImageView iconMeal;
        TextView mealName;
        TextView mealIntroduce;
    }
}
