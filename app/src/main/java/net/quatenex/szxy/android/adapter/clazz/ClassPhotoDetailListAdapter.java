/*
 * Shows class photos grouped by day. Each outer row has a date heading and a nested ListView of
 * that day's photos, built by DetailContentListAdapter. getView measures every inner item and sets
 * the nested list's height to their total plus dividers, so its height comes from its contents.
 * When the inner adapter reports a photo position through its callback, that photo is passed to
 * the outer callback and removed from its day. The day is dropped once it is empty, and the outer
 * list is refreshed.
 */
package net.quatenex.szxy.android.adapter.clazz;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.DetailContentListAdapter;
import net.quatenex.szxy.android.entity.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.interfaces.Callback2;
import net.quatenex.szxy.android.util.DateUtils2;

/**
 * 班级成长记录 照片预览通过时间 大图
 */
public class ClassPhotoDetailListAdapter extends BaseAdapter {

    private final Activity context;
    private List<List<ClassPhoto>> classPhotoListByDay;
    private LoginedUser loginedUser; //登录用户
    private Callback2 callback;

    /**
     * A measure spec with mode UNSPECIFIED and size 0, which lets each inner item report its own
     * natural width and height when measured.
     */
    int viewWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int viewHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    public ClassPhotoDetailListAdapter(Activity context, List<List<ClassPhoto>> classPhotoListByDay, LoginedUser loginedUser, Callback2 callback) {
        super();
        this.context = context;
        this.classPhotoListByDay = classPhotoListByDay;
        this.loginedUser = loginedUser;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return classPhotoListByDay.size();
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

        // convertView is not reused, so each call inflates a new row and builds a new inner
        // adapter.
        View view = LayoutInflater.from(context).inflate(R.layout.elec_photo_detail_list_item, null);

        final List<ClassPhoto> creatimeByDay = classPhotoListByDay.get(position);

        TextView timePhoto = (TextView) view.findViewById(R.id.timePhoto);
        ListView detialContentList = (ListView) view.findViewById(R.id.detialContentList);

        // The heading takes the first photo's creation time, so each day's list must hold at least
        // one photo. The callback below removes a day as soon as it becomes empty.
        timePhoto.setText(DateUtils2.formatDate(creatimeByDay.get(0).getCreationTime()));

        final DetailContentListAdapter detailContentListAdapter = new DetailContentListAdapter(context, creatimeByDay, loginedUser, new Callback2() {

            @Override
            public void callback(Object... params) {
                // params[0] is the photo's index within this day's list. The photo is handed to
                // the outer callback before it is removed from the list.
                int photoPosition = (Integer) params[0];
                callback.callback(creatimeByDay.get(photoPosition));
                creatimeByDay.remove(photoPosition);
                if (creatimeByDay.size() == 0) {
                    // Removing this day shifts later days up by one. The refresh below rebinds
                    // every row, so each listener captures its new position.
                    classPhotoListByDay.remove(position);
                } else {
                    classPhotoListByDay.set(position, creatimeByDay);
                }
                // Passes the same outer list it has just changed; the reference stays the same and
                // the base adapter is told to redraw.
                notifyDataSetChanged(classPhotoListByDay);

            }

        });
        detialContentList.setAdapter(detailContentListAdapter);
        setListViewHeightBasedOnChildren(detialContentList);

        return view;
    }

    /**
     * Returns 0 and leaves the layout unchanged when the list has no adapter. For example, three
     * items measuring 200, 150 and 200 px with a 2 px divider give 550 + 2 × 2 = 554 px.
     */
    private int setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 0;

        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(viewWidth, viewHeight); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        // ListView的总高度 = Item总高度+每个分割线高度*（总数-1）
        return params.height;
    }

    /**
     * Replaces the stored list reference, then calls the base notifyDataSetChanged so the ListView
     * rebinds every row.
     */
    public void notifyDataSetChanged(List<List<ClassPhoto>> classPhotoListByDay) {
        this.classPhotoListByDay = classPhotoListByDay;
        super.notifyDataSetChanged();
    }
}
