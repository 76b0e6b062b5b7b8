/*
 * Builds a SpannableString whose text is drawn as a bitmap decoded from a resource.
 */
package com.selmelia.andframe.bigapple.utils.textviewhtml.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * 图片替换文本的工具
 */
public abstract class ImageSpanUtils {

    /**
     * 生成用资源图片 resId 显示整段 text 的 SpannableString（文本内容仍为 text）
     */
    public static SpannableString getSpannableStringByTextReplaceBitmap(Context context, String text, int resId) {
        // The original text stays in the span's characters, so copying or reading it still yields
        // the text.
        SpannableString spannableString = new SpannableString(text);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // If the resource cannot be decoded, the string is returned with no span and shows as
        // plain text.
        if (bitmap != null) {
            ImageSpan imageSpan = new ImageSpan(context, bitmap);
            // The single span covers every character, so one image replaces the whole text.
            spannableString.setSpan(imageSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
