/*
 * Shows up to six picked photos in a grid, plus a trailing add-photo cell while fewer than six are
 * picked. getCount adds room for that extra cell, and getView decides per position which kind of
 * cell to draw. The add cell hides the keyboard and opens the photo dialog. A photo cell shows a
 * thumbnail that opens a full-screen viewer, and its delete button removes that URL from the
 * caller's list in place and then redraws the grid.
 */
package net.quatenex.szxy.android.adapter.classShare;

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
import net.quatenex.szxy.android.album.ViewImageActivity;
import net.quatenex.szxy.android.adapter.MBaseAdapter;
import net.quatenex.szxy.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.android.util.ImageLoaderUtils;

public class AlbumAdapter extends MBaseAdapter {
    private final Activity context;
    private final GridView albumDisplayView;
    private final SelectPhotoDialog selectPhotoDialog;
    /**
     * The caller owns this list; the delete button changes it directly, so the caller sees
     * removals.
     */
    private final List<String> selectedImageUrlList;
    /**
     * Grid width in pixels. Each cell side is (width - 40) / 3; for example, width 1080 gives 346.
     */
    private final int width;

    public AlbumAdapter(Activity context, GridView albumDisplayView, SelectPhotoDialog selectPhotoDialog,
            List<String> selectedImageUrlList, int width) {
        this.context = context;
        this.albumDisplayView = albumDisplayView;
        this.selectPhotoDialog = selectPhotoDialog;
        this.selectedImageUrlList = selectedImageUrlList;
        this.width = width;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_picture_item, null);
            mHolder = new ViewHolder();
            mHolder.image = (ImageView) convertView.findViewById(R.id.album_item_photo);
            mHolder.delete = (Button) convertView.findViewById(R.id.album_item_delete);
            mHolder.text = (TextView) convertView.findViewById(R.id.album_item_text);

            // Cell size is applied only when a row is first inflated; recycled rows keep it.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((width - 40) / 3, (width - 40) / 3);
            mHolder.image.setLayoutParams(lp);
            convertView.setTag(mHolder);
        }
        else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        int selectedImageSize = selectedImageUrlList.size();
        // 最后一张图片显示图片添加
        if ((selectedImageSize < 6) && (position == selectedImageSize)) {
            // With no photos, the grid collapses to one column and shows the hint text next to the
            // add button.
            if (selectedImageSize == 0) {
                albumDisplayView.setNumColumns(1);
                mHolder.text.setVisibility(View.VISIBLE);
            }
            else {
                mHolder.text.setVisibility(View.GONE);
            }

            mHolder.delete.setVisibility(View.GONE);
            // Clears any thumbnail left over from a recycled photo cell before the add background
            // is set.
            mHolder.image.setImageDrawable(null);
            mHolder.image.setBackgroundResource(R.drawable.btn_add_photo);

            mHolder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    selectPhotoDialog.show();
                }

            });
        }
        else {
            // Goes back to three columns, undoing the single-column layout used while the list was
            // empty.
            albumDisplayView.setNumColumns(3);
            mHolder.text.setVisibility(View.GONE);

            mHolder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(context, ViewImageActivity.class);
                    // Passes every current URL plus the tapped index, so the viewer opens on this
                    // photo.
                    intent.putExtra("image_urls",
                            selectedImageUrlList.toArray(new String[selectedImageUrlList.size()]));
                    intent.putExtra("image_index", position);
                    intent.putExtra("param.loadtype", 1);
                    context.startActivity(intent);
                }
            });

            BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
            // Caps the decoded bitmap at the cell size.
            bitmapDisplayConfig.setBitmapMaxHeight((width - 40) / 3);
            bitmapDisplayConfig.setBitmapMaxWidth((width - 40) / 3);

            ImageLoaderUtils.display(mHolder.image, selectedImageUrlList.get(position), bitmapDisplayConfig);

            mHolder.delete.setVisibility(View.VISIBLE);
            mHolder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the position captured when the cell was bound. notifyDataSetChanged
                    // then rebinds every cell, so each listener captures its new index.
                    selectedImageUrlList.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    @Override
    public int getCount() {
        int selectedImageSize = selectedImageUrlList.size();
        // Size 3 gives 4 cells (3 photos plus the add cell). Size 6 or more gives 6 cells, so only
        // the first six photos are ever shown.
        return selectedImageSize < 6 ? selectedImageSize + 1 : 6;
    }

    class ViewHolder {
        ImageView image;
        Button delete;
        TextView text;
    }

}
