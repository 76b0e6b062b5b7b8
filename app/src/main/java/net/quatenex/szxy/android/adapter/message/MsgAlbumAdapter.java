/*
 * Feeds a GridView with the single photo slot of a letter being written. getCount yields one cell.
 * getView draws that cell as an add-photo button while the caller's URL list is empty, and as that
 * photo with a delete button once the list holds an entry. Tapping the add button closes the
 * keyboard and shows the SelectPhotoDialog; tapping a photo opens ViewImageActivity on the list;
 * delete removes the URL from the shared list and refreshes, so the cell turns back into the add
 * button. The grid's column count is switched here too, between one and three.
 */
package net.quatenex.szxy.android.adapter.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.classShare.viewPage.ViewImageActivity;
import net.quatenex.szxy.android.adapter.MBaseAdapter;
import net.quatenex.szxy.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.android.util.ImageLoaderUtils;

/**
 * 写信添加的图片适配器.
 */
public class MsgAlbumAdapter extends MBaseAdapter {

    /**
     * Activity used both to inflate rows and to start the image viewer.
     */
    private final Activity context;
    /** 选中相册的图片url */
    private final List<String> selectedImageUrlList;
    /** 选择相册或照相机的dialog. */
    private final SelectPhotoDialog selectPhotoDialog;
    /** 相册图片显示控件 */
    private final GridView albumDisplayView;

    /**
     * Width from which each cell's square side in pixels is derived as (width - 240) / 3.
     */
    private final int width;

    /**
     * 构造方法.
     */
    public MsgAlbumAdapter(final Activity context, final GridView albumDisplayView, final SelectPhotoDialog selectPhotoDialog,
            final List<String> selectedImageUrlList, final int width) {
        super();
        this.context = context;
        this.albumDisplayView = albumDisplayView;
        this.selectPhotoDialog = selectPhotoDialog;
        this.selectedImageUrlList = selectedImageUrlList;
        this.width = width;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_msg_picture_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.album_item_photo);
            holder.delete = (Button) convertView.findViewById(R.id.album_item_delete);
            holder.text = (TextView) convertView.findViewById(R.id.album_item_text);
            // The square photo size is set only when a row is first inflated; for width 1080 it is
            // (1080 - 240) / 3 = 280 pixels per side.
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((width - 240) / 3, (width - 240) / 3);
            holder.image.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hint text is set on every bind but shown only for the empty add cell.
        holder.text.setText("最多1张");
        // Read on every bind because delete clicks change the caller's list between calls.
        final int selectedImageSize = selectedImageUrlList.size();
        // 显示为图片选择
        if ((selectedImageSize < 1) && (position == selectedImageSize)) {
            // With no photo the grid drops to one column so the lone add button is laid out alone.
            if (selectedImageSize == 0) {
                albumDisplayView.setNumColumns(1);
                holder.text.setVisibility(View.VISIBLE);
            } else {
                holder.text.setVisibility(View.GONE);
            }
            holder.delete.setVisibility(View.GONE);
            // Clears any photo left on a recycled view before the add-button background is
            // applied.
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundResource(R.drawable.btn_add_photo);
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Hides the soft keyboard, if an input method is active, before the photo
                    // source dialog appears.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    selectPhotoDialog.show();
                }

            });
        } else {
            // 显示为图片显示
            albumDisplayView.setNumColumns(3);
            // Photo mode uses three columns and no hint text.
            holder.text.setVisibility(View.GONE);
            // Listeners are reattached on each bind because they capture this call's position.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final android.view.View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(context, ViewImageActivity.class);
                    // 传入查看的图片url列表
                    intent.putExtra("image_urls", selectedImageUrlList.toArray(new String[selectedImageUrlList.size()]));
                    // 传入当前点击的图片的index
                    intent.putExtra("image_index", position);
                    // The viewer receives the whole URL array plus the tapped index, so with one
                    // URL the index is 0.
                    intent.putExtra("param.loadtype", 1);
                    context.startActivity(intent);
                }
            });
            // 显示相册图片
            final BitmapDisplayConfig config = new BitmapDisplayConfig();
            // Decoding is capped at the same side as the cell, e.g. 280 by 280 for width 1080.
            config.setBitmapMaxHeight((width - 240) / 3);
            config.setBitmapMaxWidth((width - 240) / 3);
            ImageLoaderUtils.display(holder.image, selectedImageUrlList.get(position), config);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Removes the URL from the caller's own list, then the refresh makes getCount
                    // and getView redraw the add button.
                    selectedImageUrlList.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    @Override
    public int getCount() {
        final int selectedImageSize = selectedImageUrlList.size();
        // Always one cell: size 0 gives 0 + 1 = 1 for the add button, and any non-empty list gives
        // 1, so only the first URL is shown.
        return selectedImageSize < 1 ? selectedImageSize + 1 : 1;
    }

    /**
     * 列表项控件缓存.
     */
    class ViewHolder {
        /**
         * Cached on the row tag when a row is inflated, so recycled rows skip findViewById.
         */
        ImageView image;
        Button delete;
        TextView text;
    }
}
