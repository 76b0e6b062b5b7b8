/*
 * Shows photos grouped by date, one outer row per group. Each row has a date header and a nested
 * ListView of that group's photos. The nested list is stretched to its full content height by
 * measuring every child, so all its photos show inside the outer row. When the inner adapter
 * reports a deletion, the photo goes to the outer listener first and is then removed from its
 * group. A group left empty is dropped, the outer adapter is refreshed and the inner list is
 * measured again.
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
import net.quatenex.szxy.android.adapter.ClassPhotoAdapter;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.entity.clazz.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.DateUtils2;

public class ClassPhotoGroupAdapter extends BaseAdapter {

    /**
     * UNSPECIFIED specs let each inner row report its natural size, and the zero size is ignored
     * in that mode; both specs are shared by every measurement.
     */
    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    private final Activity activity;
    /**
     * One inner list per outer row; the inner lists are changed in place when a photo is deleted.
     */
    private List<List<ClassPhoto>> groups;
    private LoginedUser user;
    private net.quatenex.szxy.android.callback.ActionCallback photoListener;

    public ClassPhotoGroupAdapter(final Activity activity, final List<List<ClassPhoto>> groups, final LoginedUser user, final ActionCallback photoListener) {
        this.activity = activity;
        this.groups = groups;
        this.user = user;
        this.photoListener = photoListener;
    }

    @Override
    public int getCount() {
        return groups.size();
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
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A new row and a new inner adapter are built on every call, so convertView is not reused
        // here.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.elec_photo_detail_list_item, null);
        final List<ClassPhoto> photos = groups.get(position);
        TextView timeText = (TextView) contentView.findViewById(R.id.timePhoto);
        final ListView detialContentList = (ListView) contentView.findViewById(R.id.detialContentList);
        // The header reads photos.get(0), so every group must hold at least one photo; the delete
        // callback removes a group before it can become empty on screen.
        timeText.setText(DateUtils2.formatDate(photos.get(0).getCreationTime()));
        detialContentList.setAdapter(new ClassPhotoAdapter(activity, photos, user, new net.quatenex.szxy.android.callback.ActionCallback() {

            @Override
            public void onAction(final Object... params) {
                // The inner adapter passes the index of the photo to delete as an Integer in
                // params[0]; the outer listener gets the photo before removal, since afterwards
                // the index points at a different photo or past the end.
                int deleteIndex = (Integer) params[0];
                photoListener.onAction(photos.get(deleteIndex));
                photos.remove(deleteIndex);
                // Example: a group of one photo loses index 0, its size drops to 0, and the whole
                // group at position is removed, so the rows below move up by one.
                if (photos.size() == 0) {
                    groups.remove(position);
                } else {
                    groups.set(position, photos);
                }
                // Handing back the same list still calls notifyDataSetChanged, which rebuilds the
                // visible outer rows.
                setGroups(groups);
                setListViewHeight(detialContentList);

            }
        }));
        setListViewHeight(detialContentList);
        return contentView;
    }

    /**
     * Adds the measured height of every row the adapter builds to the divider height times (count
     * - 1), sets that as the ListView height and returns it; e.g. 3 rows of 100px with 2px
     * dividers give 300 + 2 * 2 = 304. With no adapter, nothing changes and 0 is returned.
     */
    private int setListViewHeight(final ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(widthSpec, heightSpec); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
        return params.height;
    }

    /**
     * Replaces the outer list and notifies the adapter, so the ListView calls getCount and getView
     * again.
     */
    public void setGroups(final List<List<ClassPhoto>> groups) {
        this.groups = groups;
        super.notifyDataSetChanged();
    }

}
