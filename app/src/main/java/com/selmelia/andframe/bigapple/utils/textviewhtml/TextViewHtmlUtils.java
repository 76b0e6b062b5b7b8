/*
 * Sets Html.fromHtml output on a TextView, with or without an image getter for img tags.
 */
package com.selmelia.andframe.bigapple.utils.textviewhtml;

import android.text.Html;
import android.widget.TextView;

/**
 * 在 TextView 中显示 html 文本
 */
public abstract class TextViewHtmlUtils {

    public static void setTextByHtml(TextView textView, String html) {
        // A null html is treated as empty text, so the view is cleared rather than failing.
        textView.setText(Html.fromHtml(html == null ? "" : html));
    }

    /**
     * imageGetter 负责提供 &lt;img&gt; 标签的图片
     */
    public static void setTextByHtml(TextView textView, String html, Html.ImageGetter imageGetter) {
        // The null tag handler leaves tags that Html does not know to its default handling.
        textView.setText(Html.fromHtml(html == null ? "" : html, imageGetter, null));
    }
}
