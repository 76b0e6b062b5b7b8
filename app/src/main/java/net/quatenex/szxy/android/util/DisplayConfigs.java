/*
 * Builds the shared image display settings used when loading pictures into views and keeps them in
 * static fields, so any screen can pass them to the image loader. initConfigs must run once with a
 * Context before any field is read. Until then every config and the placeholder are null, and
 * ImageLoader2.displayWithDefaults relies on mediumConfig being set. Each config turns off showing
 * the original and caps width and height to the same square bound, given either in raw pixels or
 * as a dimension resource.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;

import net.quatenex.szxy.android.R;

public abstract class DisplayConfigs {
    public static BitmapDisplayConfig smallIconConfig;
    public static BitmapDisplayConfig thumbnailConfig;//缩略图显示配置
    public static BitmapDisplayConfig mediumConfig; //缺省图片显示配置
    public static BitmapDisplayConfig largeConfig; //大图显示配置
    public static BitmapDisplayConfig xlargeConfig; //较大图显示配置
    public static BitmapDisplayConfig hugeConfig; //超大图显示配置
    public static BitmapDisplayConfig roundConfig; //缺省图片显示配置，变圆角

    /**
     * Decoded once in initConfigs and shared by smallIconConfig as both its loading image and its
     * load-failed image.
     */
    public static Bitmap placeholderBitmap;

    public static void initConfigs(Context context) {
        thumbnailConfig = new BitmapDisplayConfig();
        thumbnailConfig.setShowOriginal(false);
        thumbnailConfig.setBitmapMaxHeight(80);
        thumbnailConfig.setBitmapMaxWidth(80);

        mediumConfig = new BitmapDisplayConfig();
        mediumConfig.setShowOriginal(false);
        // getDimension returns pixels for the current screen density as a float, and the cast
        // truncates it: for 100dp this gives 150 at density 1.5 and 133 at density 1.33.
        mediumConfig.setBitmapMaxHeight((int) context.getResources().getDimension(R.dimen.bitmapShowSize100dp));
        mediumConfig.setBitmapMaxWidth((int) context.getResources().getDimension(R.dimen.bitmapShowSize100dp));

        roundConfig = new BitmapDisplayConfig();
        roundConfig.setShowOriginal(false);
        roundConfig.setBitmapMaxHeight((int) context.getResources().getDimension(
                R.dimen.bitmapShowSize100dp));
        roundConfig.setBitmapMaxWidth((int) context.getResources().getDimension(
                R.dimen.bitmapShowSize100dp));
        // Uses the same 100dp bound as mediumConfig, plus a corner radius of 300.
        roundConfig.setRoundPx(300);


        largeConfig = new BitmapDisplayConfig();
        largeConfig.setShowOriginal(false);
        largeConfig.setBitmapMaxHeight((int) context.getResources().getDimension(R.dimen.bitmapShowSize200dp));
        largeConfig.setBitmapMaxWidth((int) context.getResources().getDimension(R.dimen.bitmapShowSize200dp));

        xlargeConfig = new BitmapDisplayConfig();
        xlargeConfig.setShowOriginal(false);
        xlargeConfig.setBitmapMaxHeight((int) context.getResources().getDimension(R.dimen.bitmapShowSize400dp));
        xlargeConfig.setBitmapMaxWidth((int) context.getResources().getDimension(R.dimen.bitmapShowSize400dp));

        hugeConfig = new BitmapDisplayConfig();
        hugeConfig.setShowOriginal(false);
        // Unlike the medium, large and xlarge bounds, 900 here and the thumbnail's 80 are raw
        // pixels, so they do not scale with screen density.
        hugeConfig.setBitmapMaxHeight(900);
        hugeConfig.setBitmapMaxWidth(900);

        // The bitmap must be decoded before smallIconConfig is filled, because that config stores
        // it.
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_add_photo);

        smallIconConfig = new BitmapDisplayConfig();
        smallIconConfig.setShowOriginal(false);
        smallIconConfig.setLoadFailedBitmap(placeholderBitmap);
        smallIconConfig.setLoadingBitmap(placeholderBitmap);
        smallIconConfig.setBitmapMaxWidth(30);
        smallIconConfig.setBitmapMaxHeight(30);
    }
}
