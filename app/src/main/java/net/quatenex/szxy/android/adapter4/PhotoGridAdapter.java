/*
 * Shows the photo picked for a message in a grid as a single cell. While the path list is empty
 * the cell is an add-photo button; otherwise it shows the first photo with a delete button.
 * Tapping the add button hides the soft keyboard and opens the shared photo dialog, and tapping a
 * photo opens the image viewer on all paths. Deleting removes the path from the caller's list and
 * refreshes, which brings the add button back. Each bind also switches the grid between one and
 * three columns.
 */
package net.quatenex.szxy.android.adapter4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.album.ViewImageActivity;
import net.quatenex.szxy.android.dialog.PhotoSelectDialog;
import net.quatenex.szxy.android.util.ImageLoaderUtils;

/**
 * 消息照片适配器
 */
public class PhotoGridAdapter extends BaseAdapter {
    /**
     * The delete button changes the caller's list in place, so the owner sees removals directly.
     */
    private final List<String> photoPaths;
    private final Activity activity;
    private final PhotoSelectDialog photoDialog;
    private final GridView gridView;
    private final int screenWidth;

    public PhotoGridAdapter(final Activity activity, final GridView gridView, final PhotoSelectDialog photoDialog, final List<String> photoPaths,
            final int screenWidth) { // 选中的照片路径列表
        this.activity = activity;
        this.gridView = gridView;
        this.photoDialog = photoDialog;
        this.photoPaths = photoPaths;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        // Never returns more than one. With 0 paths, count + 1 gives 1 for the add cell; with 2
        // paths, the first branch caps the result at 1. Only position 0 is ever bound.
        final int count = photoPaths.size();

        if (count >= 1) {
            return 1;
        }

        return count + 1;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        PhotoViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.listview_msg_picture_item, null);
            holder = new PhotoViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.album_item_photo);
            holder.deleteButton = (Button) convertView.findViewById(R.id.album_item_delete);
            holder.hintText = (TextView) convertView.findViewById(R.id.album_item_text);

            // Square cell side taken from the screen width: a width of 1080 gives (1080 - 240) / 3
            // = 280 pixels. It is set only when the row is first inflated, and the same size
            // bounds the decoded bitmap below.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((screenWidth - 240) / 3, (screenWidth - 240) / 3);
            holder.photo.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        holder.hintText.setText("最多1张");

        final int count = photoPaths.size();

        // True only when the list is empty and position is 0, because count must be 0 for both
        // tests to pass.
        if (count < 1 && position == count) // 最后一个添加照片图标
        {
            if (count == 0) { // 无选中照片
                gridView.setNumColumns(1);
                holder.hintText.setVisibility(View.VISIBLE);
            } else {
                holder.hintText.setVisibility(View.GONE);
            }
            holder.deleteButton.setVisibility(View.GONE);
            // Clears any photo left from the view's earlier use so that the add-photo background
            // shows.
            holder.photo.setImageDrawable(null);
            holder.photo.setBackgroundResource(R.drawable.btn_add_photo);
            holder.photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) { // 软键盘显示的情况下，隐藏它
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    photoDialog.show();
                }
            });
        } else { // 图片展现处理
            gridView.setNumColumns(3);
            holder.hintText.setVisibility(View.GONE);
            holder.photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent();
                    intent.setClass(activity, ViewImageActivity.class);
                    intent.putExtra("image_urls", photoPaths.toArray(new String[photoPaths.size()]));
                    // The viewer gets every path plus the tapped index. position is captured per
                    // bind, since the listeners are reattached each time a view is reused.
                    intent.putExtra("image_index", position);
                    intent.putExtra("param.loadtype", 1);
                    activity.startActivity(intent);
                }
            });

            final BitmapDisplayConfig config = new BitmapDisplayConfig();
            config.setBitmapMaxHeight((screenWidth - 240) / 3);
            config.setBitmapMaxWidth((screenWidth - 240) / 3);
            ImageLoaderUtils.display(holder.photo, photoPaths.get(position), config);

            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Removes the path at the captured position. After notifyDataSetChanged, an
                    // empty list still gives a getCount of 1, and position 0 is bound as the add
                    // cell again.
                    photoPaths.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    class PhotoViewHolder {
        ImageView photo;
        Button deleteButton;
        TextView hintText;
    }

}
