/*
 * Shows one album's images in a three-column grid and lets the user pick from them, either one
 * image that returns at once or several that are toggled on and off. In multi-choice mode each tap
 * records or drops the image in SelectionStore.selectedMap, keyed by image id, and
 * updateDoneButton redraws the title's right button from that map's size. Pressing that button
 * copies the map's values into SelectionStore.selectedImages and finishes with RESULT_OK, while
 * the left button finishes without setting a result.
 */
package net.quatenex.szxy.android.album;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.EmptyListAdapter;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.entity.item.ImageItem;
import net.quatenex.szxy.android.util.ImageLoaderUtils;
import net.quatenex.szxy.android.util.LogUtils;

public class AlbumActivity extends TitleBaseActivity {

    @InjectView(R.id.albumGridView)
    private GridView gridView;

    /**
     * Images of the album, read from the "imagelist" extra in onCreate; grid positions index
     * straight into this list.
     */
    private List<ImageItem> imageItems;

    private int screenWidth;

    /**
     * 2个item之间的间距
     */
    private int itemSpacing;

    /**
     * 默认选择照片总数
     */
    private final int maxSelectable = 6 - SelectionStore.selectedImages.size();

    /**
     * 是否多选
     */
    private boolean multipleChoice = true;

    @Override
    protected TitleConfig initTitle() {
        // The bucket name extra becomes the title; the left listener just finishes, and the right
        // "完成" listener confirms the selection.
        String bucketName = getIntent().getStringExtra("param.bucketname");

        TitleConfig titleConfig = new TitleConfig(bucketName, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, "完成", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirmed picks are appended, so images already in selectedImages stay and this
                // visit's map values are added after them.
                SelectionStore.selectedImages.addAll(SelectionStore.selectedMap.values());
                // Nothing is added to the returned intent; the picks themselves are left in
                // SelectionStore.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        return titleConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_list2);

        // 初始化是否多选
        multipleChoice = getIntent().getBooleanExtra("param.if.multiple.choice", true);
        // In single-choice mode a tap on a photo returns at once, so the confirm button is hidden.
        if (!multipleChoice) {
            rightButton.setVisibility(View.GONE);
        }

        // 获取屏宽
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width in pixels and a 40 dp gap converted to pixels together size every cell
        // in getView.
        screenWidth = dm.widthPixels;

        // 单位dp转为px
        itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        imageItems = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");

        // Runs before any tap so that entries already in selectedMap from an earlier visit show up
        // in the button's count.
        updateDoneButton();

        gridView.setAdapter(new AlbumGridAdapter());
    }

    /**
     * The label reads "完成 (selected/max)" and is enabled only with at least one pick.
     * maxSelectable is fixed when the activity is constructed as 6 minus the images already
     * confirmed, so with 2 confirmed and 3 picked here the label is "完成 (3/4)".
     */
    private void updateDoneButton() {
        int selected = SelectionStore.selectedMap.size();
        if (selected > 0) {
            rightButton.setText("完成 (" + selected + "/" + maxSelectable + ")");
            rightButton.setTextColor(Color.WHITE);
            rightButton.setEnabled(true);
            rightButton.setClickable(true);
        } else {
            rightButton.setText("完成");
            rightButton.setTextColor(0xFF999999);
            rightButton.setEnabled(false);
            rightButton.setClickable(false);
        }
    }

    private class AlbumGridAdapter extends EmptyListAdapter {

        /**
         * Builds one square cell, reusing a recycled view when one is given, and rebinds size,
         * image, selection mark and click listener each time because a recycled view still carries
         * the previous image's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.listview_album_item2, null);
            }

            final ImageView photo = (ImageView) convertView.findViewById(R.id.album_item_photo);
            final ImageView select = (ImageView) convertView.findViewById(R.id.album_item_select);

            RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Three columns share the width minus the gap: on a 1080 px screen at density 3 the 40
            // dp gap is 120 px, so each cell is (1080 - 120) / 3 = 320 px square. The overlay gets
            // the same params so the mark covers the whole photo.
            photoParams.width = (screenWidth - itemSpacing) / 3;
            photoParams.height = photoParams.width;
            photo.setLayoutParams(photoParams);
            select.setLayoutParams(photoParams);

            ImageItem item = imageItems.get(position);
            ImageLoaderUtils.displayWithFallback(photo, item.thumbnailPath, item.imagePath);

            // Visibility is taken from the map by image id rather than from the view, so a reused
            // cell does not keep the previous image's mark.
            boolean isSelected = SelectionStore.selectedMap.containsKey(item.imageId);
            if (isSelected) {
                select.setVisibility(View.VISIBLE);
            } else {
                select.setVisibility(View.GONE);
            }

            photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 1. 单选时，点击直接返回；
                    // 2. 多选时，切换选中状态
                    if (!multipleChoice) {
                        // Single choice skips selectedMap and adds the item straight to the
                        // confirmed list.
                        SelectionStore.selectedImages.add(item);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else {
                        // The overlay's visibility stands for this image's selected state, which
                        // was set from the map when the cell was bound.
                        if (select.getVisibility() == View.VISIBLE) {
                            select.setVisibility(View.GONE);
                            SelectionStore.selectedMap.remove(item.imageId);
                        } else if (SelectionStore.selectedMap.size() >= maxSelectable) {
                            ToastUtils.displayTextShort(AlbumActivity.this, "你最多只能选择" + maxSelectable + "张照片");
                        } else {
                            select.setVisibility(View.VISIBLE);
                            SelectionStore.selectedMap.put(item.imageId, item);
                        }
                        updateDoneButton();
                    }
                }
            });

            LogUtils.debug("sxzy", "缩略图路径:" + item.thumbnailPath + "原图路径:" + item.imagePath);
            return convertView;
        }

        @Override
        public int getCount() {
            // The grid shows exactly as many cells as the intent's list holds.
            return imageItems.size();
        }
    }
}
