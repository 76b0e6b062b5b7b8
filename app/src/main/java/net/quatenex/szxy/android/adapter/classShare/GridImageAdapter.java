/*
 * Shows an array of image paths as grid cells, each inflated fresh on every getView call. With
 * exactly one image, the cell uses image mode 1 and the 200dp display limit; with several, each
 * uses the 100dp limit. Tapping a cell opens ViewImageActivity with the whole array and the tapped
 * index. The islocal flag set at construction changes only the loadtype extra sent to the viewer.
 * Data comes only from the constructors, and the one-argument constructor leaves the array unset.
 */
package net.quatenex.szxy.android.adapter.classShare;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.album.ViewImageActivity;
import net.quatenex.szxy.android.adapter.MBaseAdapter;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.view.imageview.AdaptImageView;

public class GridImageAdapter extends MBaseAdapter {
    private final Context context;
    /**
     * Read by getCount and getView and passed whole to the viewer intent; never replaced after
     * construction.
     */
    private String[] imagePaths;
    private boolean islocal;

    /**
     * With this constructor imagePaths stays unset and getCount reports 0.
     */
    public GridImageAdapter(Context context) {
        this.context = context;
    }

    public GridImageAdapter(Context context, String[] imagePath, boolean islocal) {
        this.context = context;
        this.imagePaths = imagePath;
        this.islocal = islocal;
    }

    /**
     * Since getCount reports 0 for an empty array, getView only runs when imagePaths has at least
     * one entry.
     */
    @Override
    public int getCount() {
        // The count is 0 whenever Validators.isEmpty reports the array empty.
        return !Validators.isEmpty(imagePaths) ? imagePaths.length : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {

        // The recycled view is ignored and a new cell is inflated each time, so image mode and
        // listeners need no reset between positions.
        View v = LayoutInflater.from(context).inflate(R.layout.gridview_share_item, null);
        AdaptImageView image = (AdaptImageView) v.findViewById(R.id.shareImage);
        // A single image uses image mode 1 and a 200dp limit. Several images are each capped at
        // 100dp.
        int count = imagePaths.length;
        // 只有一张图是，最大不超过Screen.px(200)
        if (count == 1) {
            // Mode 1 is set only for the single-image case. Fresh inflation means cells in a
            // multi-image grid start without it.
            image.setImageMode(1);
            AnBitmapUtilsFace.displayLimit200dp(image, imagePaths[position]);
        }
        else {
            AnBitmapUtilsFace.displayLimit100dp(image, imagePaths[position]);
        }

        // Local paths open the viewer with loadtype 1, others with 3. Either way the viewer gets
        // the whole array and the tapped index.
        if (islocal) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // REORDER_TO_FRONT brings an existing viewer activity forward instead of
                    // stacking another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setClass(context, ViewImageActivity.class);
                    intent.putExtra("image_urls", imagePaths);
                    intent.putExtra("image_index", position);
                    intent.putExtra("param.loadtype", 1);
                    context.startActivity(intent);
                }
            });
        }
        else {
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setClass(context, ViewImageActivity.class);
                    intent.putExtra("image_urls", imagePaths);
                    intent.putExtra("image_index", position);
                    // Loadtype 3 is the non-local counterpart of the value 1 used in the islocal
                    // branch.
                    intent.putExtra("param.loadtype", 3);

                    context.startActivity(intent);
                }
            });
        }
        return v;
    }

}
