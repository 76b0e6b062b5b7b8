/*
 * In small-to-middle mode, replaces each bitmap drawable with a rounded-corner copy and resizes
 * its own layout to suit the bitmap's size. Other modes show drawables unchanged. Size bounds come
 * from two dimension resources read at construction. The resize path casts the layout params to
 * RelativeLayout.LayoutParams and converts units with activityContext, so in that mode the view
 * must sit in a RelativeLayout and have setActivityContext called before images arrive.
 */
package net.quatenex.szxy.android.view.imageview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.bitmap.extend.RoundedDrawable;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.util.DisplayUtils;

/**
 * 优化图片显示采用自适用图片
 */
public class AdaptImageView extends ImageView {
    public static final int IMAGE_MODE_NORMAL = 0;

    public static final int IMAGE_MODE_SMALL = 1;

    public static final int IMAGE_MODE_MIDDLE = 1;

    public static final int IMAGE_MODE_SMALL_TO_MIDDLE = 3;

    private int imageMode = IMAGE_MODE_NORMAL;// 正常

    private Activity activityContext;

    /**
     * Pixel length given to the longer side by fixImageModeMiddle; getDimension returns pixels.
     */
    public int maxImageWidthOrHeight;// 最大的图片的最长边

    /**
     * Pixel length given to each bitmap side judged small by fixImageSmallToNormal.
     */
    public int minImageWidthOrHeight;// 最小的图片的最短边

    public AdaptImageView(Context context) {
        super(context);
        init(context);
    }

    public AdaptImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdaptImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.maxImageWidthOrHeight = (int) context.getResources().getDimension(R.dimen.maxImageWidthOrHeight);
        this.minImageWidthOrHeight = (int) context.getResources().getDimension(R.dimen.minImageWidthOrHeight);
    }

    /**
     * 图片自适应，缩放比例截取
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // A null drawable is ignored, so the image already shown stays in place.
        if (drawable != null) {
            Bitmap b = null;
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                b = bd.getBitmap();
            }

            if (IMAGE_MODE_SMALL_TO_MIDDLE == this.imageMode) {
                // In this mode a drawable that is not a BitmapDrawable is not displayed at all.
                if (b == null) {
                    return;
                }
                drawable = fixImageSmallToNormal(b);
            }

            super.setImageDrawable(drawable);
        }
    }

    /**
     * Sets the longer side to maxImageWidthOrHeight and scales the other by the aspect ratio, with
     * the ratio capped at 3. For 600x400 the ratio is 1.5, giving width max and height max/1.5.
     * For 1200x300 the ratio is 4, over 3, so the height is clamped to max/3.
     */
    private void fixImageModeMiddle(float bitmapWidth, float bitmapHeight) {
        this.setScaleType(ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();

        if (bitmapWidth > bitmapHeight) {
            if ((bitmapWidth / bitmapHeight) > 3) {
                lp.width = maxImageWidthOrHeight;
                lp.height = maxImageWidthOrHeight / 3;
                this.setLayoutParams(lp);
            } else {
                float radio = bitmapWidth / bitmapHeight;
                lp.width = maxImageWidthOrHeight;
                lp.height = (int) (maxImageWidthOrHeight / radio);

                this.setLayoutParams(lp);
            }
        } else {
            if ((bitmapHeight / bitmapWidth) > 3) {
                lp.width = maxImageWidthOrHeight / 3;
                lp.height = maxImageWidthOrHeight;
                this.setLayoutParams(lp);
            } else {
                float radio = bitmapHeight / bitmapWidth;
                lp.width = (int) (maxImageWidthOrHeight / radio);
                lp.height = maxImageWidthOrHeight;

                this.setLayoutParams(lp);
            }
        }
    }

    /**
     * 按图片大小调整布局尺寸，并生成带圆角的图片
     */
    public RoundedDrawable fixImageSmallToNormal(Bitmap bm) {
        RoundedDrawable rd = new RoundedDrawable(bm);
        float bitmapWidth = bm.getWidth();
        float bitmapHeight = bm.getHeight();
        rd.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
        // Bitmap pixel sizes go through DisplayUtils.getDpByPx and are compared with 40. Each side
        // under 40 gets minImageWidthOrHeight, while a side at 40 or more keeps its current layout
        // size.
        float width = DisplayUtils.getDpByPx(activityContext, bitmapWidth);
        float high = DisplayUtils.getDpByPx(activityContext, bitmapHeight);

        // 小于40dp的图为小图片
        if (width < 40 && high < 40) {
            lp.width = minImageWidthOrHeight;
            lp.height = minImageWidthOrHeight;
            rd.setCornerRadius(DisplayUtils.getDpByPx(activityContext, 30));
            this.setLayoutParams(lp);
        } else if (width < 40) {
            lp.width = minImageWidthOrHeight;

            rd.setCornerRadius(DisplayUtils.getDpByPx(activityContext, 30));
            this.setLayoutParams(lp);
        } else if (high < 40) {
            lp.height = minImageWidthOrHeight;
            rd.setCornerRadius(DisplayUtils.getDpByPx(activityContext, 20));
            this.setLayoutParams(lp);
        } else {
            // The radius is a quarter of the shorter side, taken from raw bitmap pixels: a 200x100
            // bitmap gives 100/4 = 25 before conversion.
            if (width > high) {
                rd.setCornerRadius(DisplayUtils.getDpByPx(activityContext, bitmapHeight / 4));
            } else {
                rd.setCornerRadius(DisplayUtils.getDpByPx(activityContext, bitmapWidth / 4));
            }

            this.setLayoutParams(lp);
        }

        return rd;
    }

    public int getImageMode() {
        return imageMode;
    }

    public void setImageMode(int imageMode) {
        this.imageMode = imageMode;
    }

    public Activity getActivityContext() {
        return activityContext;
    }

    public void setActivityContext(Activity activityContext) {
        this.activityContext = activityContext;
    }
}
