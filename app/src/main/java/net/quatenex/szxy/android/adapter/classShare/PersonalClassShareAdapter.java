/*
 * Backs a personal share timeline in which position 0 is a header row and every later position
 * shows one day's shares. A position p greater than zero reads day p-1, which is why the count is
 * one more than the list size. The header shows the avatar and name from the ClassShare passed in
 * when it is non-null, otherwise those of the logged-in user. Each day row binds a nested
 * MyListView to its own DayMsgListAdapter. Callers replace the day list through
 * notifyDataSetChanged(List).
 */
package net.quatenex.szxy.android.adapter.classShare;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.android.entity.classCircle.MyDayClassShare;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.view.MyListView;

/**
 * 个人分享列表adapter：首项为头部，其余按天分组
 */
public class PersonalClassShareAdapter extends BaseAdapter {

    private final Activity context;
    private final LoginedUser loginedUser;
    private List<MyDayClassShare> allPersonalClassShareList;
    /**
     * When null, the header describes loginedUser instead of this share's author.
     */
    private final ClassShare share;

    public PersonalClassShareAdapter(Activity context, LoginedUser loginedUser, List<MyDayClassShare> allPersonalClassShareList, ClassShare share) {
        this.context = context;
        this.loginedUser = loginedUser;
        this.share = share;
        this.allPersonalClassShareList = allPersonalClassShareList;
    }

    public int getCount() {
        // Adds the header row; for example, three days of shares give four rows.
        return allPersonalClassShareList.size() + 1;
    }

    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        if (type == 0) {
            // Header rows are only ever recycled into header rows, because getItemViewType gives
            // position 0 its own type.
            view = getViewMayCache(view, R.layout.class_circle_top);
            final ImageView profilePhoto = (ImageView) view.findViewById(R.id.profilePhoto);
            final TextView usernameTextView = (TextView) view.findViewById(R.id.usernameTextView);
            final TextView newsNumText = (TextView) view.findViewById(R.id.newsNumText);
            String headIcon;
            if (null != share) {
                headIcon = share.getHeadIconUrl();
                setHeadIcon(headIcon, profilePhoto);
            } else {
                headIcon = loginedUser.getHeadIcon();
                setHeadIcon(headIcon, profilePhoto);
            }
            usernameTextView.setText(null == share ? loginedUser.getName() : share.getRealName());
            // The count view in the shared top layout is always hidden in this header.
            newsNumText.setVisibility(View.GONE);
        } else {
            view = getViewMayCache(view, R.layout.my_day_classmsg_list);
            final TextView timeText = (TextView) view.findViewById(R.id.timeText);
            final TextView regionText = (TextView) view.findViewById(R.id.regionText);
            final MyListView dayMsgList = (MyListView) view.findViewById(R.id.dayMsgList);
            // Shifts past the header: position 1 shows day index 0, and position 3 shows day index
            // 2.
            MyDayClassShare myDayClassShare = allPersonalClassShareList.get(position - 1);
            String dateStr = myDayClassShare.getDateStr();
            timeText.setText(dateStr);

            // A new inner adapter is built on every bind, so the nested list always reflects the
            // current day's share list.
            DayMsgListAdapter dayMsgListAdapter = new DayMsgListAdapter(context, myDayClassShare.getClassShareList());
            dayMsgList.setAdapter(dayMsgListAdapter);
        }
        return view;
    }
    /**
     * Loads the header avatar round, using icon_touxiang_default both when the URL is empty and as
     * the loader's placeholder bitmaps.
     */
    private void setHeadIcon(String headIcon, final ImageView profilePhoto) {
        if (Validators.isEmpty(headIcon)) {
            profilePhoto.setImageResource(R.drawable.icon_touxiang_default);
        } else {
            final String realIcon;
            // Same size-suffix swap as for row avatars: "h/9_60.jpg" becomes "h/9_160.jpg".
            if (headIcon.endsWith("_60.jpg")) {
                realIcon = headIcon.replace("_60.jpg", "_160.jpg");
            } else {
                realIcon = headIcon;
            }
            profilePhoto.setTag(Integer.valueOf(1000));
            Resources res = context.getResources();
            // The default avatar is decoded on every call and passed as both fallback bitmaps to
            // displayRound.
            final Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.icon_touxiang_default);
            // The round display is deferred into the listener, so it runs only after clearCache
            // for this URL reports back rather than reading from the cache being cleared.
            AnBitmapUtilsFace.clearCache(realIcon, new AfterClearCacheListener() {

                @Override
                public void afterClearCache(int position) {
                    AnBitmapUtilsFace.displayRound(profilePhoto, realIcon, bmp, bmp, true);
                }
            });
        }
    }

    private View getViewMayCache(View view, int resourse) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resourse, null);
        }
        return view;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns, 0 and 1, so the ListView
     * keeps separate recycle pools for header and day rows.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * Swaps in the new list before notifying, so the following getCount and getView calls read the
     * replacement data.
     */
    public void notifyDataSetChanged(List<MyDayClassShare> allPersonalClassShareList) {
        this.allPersonalClassShareList = allPersonalClassShareList;
        super.notifyDataSetChanged();
    }
}
