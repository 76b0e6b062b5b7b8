/*
 * Renders HTML text into a TextView and resolves each embedded image through an emoji image getter
 * backed by the chat resources' code map.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import net.quatenex.szxy.android.changelog.ChatResources;
import net.quatenex.szxy.android.changelog.EmojiImageGetter;

/**
 * 
 * <p>Description: html文本设置帮助类<p>
 */
public abstract class HtmlTextHelper {
  /**
   * 支持表情的html文本设置到TextView里
   */
  public static void setHtmlText(Context ctx, TextView tv, String htmlText, int imgWidthInDp, int imgHeightInDp) {
    // The dp width and height are handed to the image getter together with the emoji code map, so
    // the getter decides each image's size from them.
    TextViewHtmlUtils.setTextByHtml(tv, htmlText, 
        new EmojiImageGetter(ctx, ChatResources.getEmojiCodeMap(), imgWidthInDp, imgHeightInDp));
  }
}
