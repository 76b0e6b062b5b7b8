/*
 * Turns emoji codes found in HTML image tags into drawables for Html.fromHtml. It looks each
 * source up in the code map it was given and sizes the result to the width and height fixed at
 * construction.
 */
package net.quatenex.szxy.android.changelog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.Map;

/**
 * 内容表情转换
 */
public class EmojiImageGetter implements Html.ImageGetter {

    private final Context context;

    private final Map<String, Integer> emojiMap;

    private final int width;

    private final int height;

    public EmojiImageGetter(Context context, Map<String, Integer> emojiMap, int width, int height) {
        this.context = context;
        this.emojiMap = emojiMap;
        this.width = width;
        this.height = height;
    }

    @Override
    public Drawable getDrawable(String source) {
        int resId;
        if (emojiMap.containsKey(source)) {
            resId = emojiMap.get(source);
        } else {
            // Any unknown source falls back to the "00" entry; the map must contain "00", or
            // unboxing its missing value throws here.
            resId = emojiMap.get("00");
        }
        Drawable d = context.getResources().getDrawable(resId);
        // setBounds fixes the drawn size, so every emoji is shown at width by height whatever its
        // intrinsic size.
        d.setBounds(0, 0, width, height);
        return d;
    }
}
