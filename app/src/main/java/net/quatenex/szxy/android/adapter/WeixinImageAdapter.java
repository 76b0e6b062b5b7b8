/*
 * Supplies a grid or list with one ImageView per drawable resource id. Each view is tagged with
 * its id, so a click handler can read back which image was chosen; the setter swaps in a different
 * id array.
 */
package net.quatenex.szxy.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 图片适配器
 */
public class WeixinImageAdapter extends BaseAdapter {

    private final Context context;
    private Integer[] currentImageIds = new Integer[0];

    public WeixinImageAdapter(Context context, Integer[] currentImageIds) {
        this.context = context;
        this.currentImageIds = currentImageIds;
    }

    @Override
    public int getCount() {
        return currentImageIds.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call; the recycled convertView is not reused.
        ImageView iv = new ImageView(context);

        iv.setImageResource(currentImageIds[position]);
        // Storing the resource id as the tag lets a listener recover which picture was tapped.
        iv.setTag(currentImageIds[position]);

        return iv;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Integer[] getCurrentImageIds() {
        return currentImageIds;
    }

    /**
     * Swapping the array does not refresh anything by itself; the caller still has to call
     * notifyDataSetChanged.
     */
    public void setCurrentImageIds(Integer[] currentImageIds) {
        this.currentImageIds = currentImageIds;
    }

}
