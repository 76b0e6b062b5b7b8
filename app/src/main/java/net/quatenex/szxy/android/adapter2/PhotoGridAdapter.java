/*
 * Shows photo paths in a grid with an optional trailing add cell, up to maxCount cells in total.
 * While photos are below the limit, getCount adds one cell, and getView renders that last cell as
 * an add button, or as a blank cell when read-only. The add button hides the soft keyboard, shows
 * the PhotoSelectDialog and notifies the callback. Every other cell loads a scaled thumbnail and
 * opens ViewImageActivity on tap. It also shows a delete button that removes the path from the
 * given list, or a success marker when read-only. updateData swaps in a new list, limit and mode,
 * then redraws.
 */
package net.quatenex.szxy.android.adapter2;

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
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.dialog.PhotoSelectDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.util.ImageLoaderUtils;

public class PhotoGridAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied: a delete removes the path from the caller's own list object.
     */
    private List<String> photoPaths;
    private int screenWidth;
    private PhotoSelectDialog photoSelectDialog;
    private Activity activity;
    private int maxCount;
    private ActionCallback listener;
    private GridView gridView;
    private boolean readOnly;// 是否只读

    public PhotoGridAdapter(Activity activity, GridView gridView, PhotoSelectDialog photoSelectDialog, List<String> photoPaths, int screenWidth, int maxCount, boolean readOnly, ActionCallback listener) {
        this.activity = activity;
        this.gridView = gridView;
        this.photoSelectDialog = photoSelectDialog;
        this.photoPaths = photoPaths;
        this.screenWidth = screenWidth;
        this.maxCount = maxCount;
        this.readOnly = readOnly;
        this.listener = listener;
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
        View contentView = inflateItemView(convertView, R.layout.gridview_picture_ep_item);

        final ImageView photo = (ImageView) contentView.findViewById(R.id.album_item_photo);
        Button delete = (Button) contentView.findViewById(R.id.album_item_delete);
        Button success = (Button) contentView.findViewById(R.id.album_item_success);
        TextView text = (TextView) contentView.findViewById(R.id.album_item_text);
        // Each thumbnail is a square of (screenWidth - 46) / 4 using integer division. For
        // example, a width of 1080 gives 1034 / 4 = 258.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((screenWidth - 46) / 4, (screenWidth - 46) / 4);
        photo.setLayoutParams(layoutParams);

        int size = photoPaths.size();
        // The add cell sits at index size and exists only while size < maxCount. With maxCount 9
        // and 3 photos, positions 0 to 2 are photos and position 3 is the add cell.
        if (size < maxCount && position == size) {
            // With no photos the grid drops to one column, so the add cell shows alongside its
            // hint with the limit. The photo branch sets four columns again.
            if (size == 0) {
                gridView.setNumColumns(1);
                text.setVisibility(View.VISIBLE);
                text.setHint("最多" + maxCount + "张");
            } else {
                text.setVisibility(View.GONE);
            }

            delete.setVisibility(View.GONE);
            success.setVisibility(View.GONE);
            // Clears any thumbnail left behind when a recycled photo cell is reused as the add
            // cell.
            photo.setImageDrawable(null);

            if (readOnly) {
                // 只读
                photo.setBackgroundResource(R.color.color_transparent);
                photo.setOnClickListener(null);
            } else {
                photo.setBackgroundResource(R.drawable.btn_add_photo);
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The soft keyboard is hidden before the dialog opens, and the callback
                        // receives an empty KeyValuePair as a signal only.
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        photoSelectDialog.show();
                        listener.onAction(new KeyValuePair());
                    }
                });
            }
        } else {
            gridView.setNumColumns(4);
            text.setVisibility(View.GONE);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ViewImageActivity.class);
                    // The full path list goes with the tapped index so the viewer can start at
                    // that photo. The load type value is passed through as is.
                    intent.putExtra("image_urls", photoPaths.toArray(new String[photoPaths.size()]));
                    intent.putExtra("image_index", position);
                    intent.putExtra("param.loadtype", 4);
                    activity.startActivity(intent);
                }
            });

            // Memory caching is turned off before loading, and the bitmap is limited to the cell
            // size computed above.
            ImageLoaderUtils.disableMemoryCache();
            BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
            bitmapDisplayConfig.setBitmapMaxHeight((screenWidth - 46) / 4);
            bitmapDisplayConfig.setBitmapMaxWidth((screenWidth - 46) / 4);
            ImageLoaderUtils.display(photo, photoPaths.get(position), bitmapDisplayConfig);

            if (readOnly) {
                delete.setVisibility(View.GONE);
                success.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.VISIBLE);
                success.setVisibility(View.GONE);
            }
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the path at the position captured when this cell was bound. It then
                    // redraws so cell positions and the add cell are recomputed, and signals the
                    // callback.
                    photoPaths.remove(position);
                    PhotoGridAdapter.this.notifyDataSetChanged();
                    listener.onAction(new KeyValuePair());
                }
            });
        }

        return contentView;
    }

    @Override
    public int getCount() {
        // Caps the count at maxCount. For example, maxCount 9 with 3 paths gives 4 cells (three
        // photos plus the add cell), and 9 or more paths give 9 with no add cell.
        int size = photoPaths.size();
        if (size >= maxCount) {
            return maxCount;
        }

        return size + 1;
    }

    private View inflateItemView(View convertView, int resId) {
        if (convertView != null) {
            return convertView;
        }
        return LayoutInflater.from(activity).inflate(resId, null);
    }

    /**
     * Replaces the list reference rather than copying it, so later deletes act on the newly given
     * list. notifyDataSetChanged makes the grid call getCount and getView again with the new limit
     * and mode.
     */
    public void updateData(List<String> photoPaths, int maxCount, boolean readOnly) {
        this.photoPaths = photoPaths;
        this.maxCount = maxCount;
        this.readOnly = readOnly;

        super.notifyDataSetChanged();
    }
}
