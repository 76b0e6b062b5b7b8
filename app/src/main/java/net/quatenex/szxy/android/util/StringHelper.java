/*
 * Static string helpers. Charset conversion and real-length counting delegate to the framework's
 * StringUtils, while toImgTag and padLeft build their strings locally.
 */
package net.quatenex.szxy.android.util;

import com.selmelia.andframe.bigapple.utils.StringUtils;

public abstract class StringHelper {
  /**
   * 字节转换成字符串
   *
   */
  public static String decodeBytes(byte[] bytes, String charsetName) {
    return StringUtils.newString(bytes, charsetName);
  }

  /**
   * 字符串转换成字节
   *
   */
  public static byte[] encodeToBytes(String string, String charsetName) {
    return StringUtils.getBytes(string, charsetName);
  }

  /**
   * 计算字符串的实际长度
   */
  public static int getRealLength(String string) {
    return StringUtils.getRealLength(string);
  }

  public static String toImgTag(String imgUrl){
    return "<img src='"+imgUrl+"'>";
  }

  /**
   * 左补齐
   */
  public static String padLeft(String targetStr, String padStr, int fullLength) {
    StringBuilder sb = new StringBuilder(targetStr);
    // Each pass prepends the whole padStr, so a multi-character pad can overshoot: padLeft("7",
    // "ab", 4) goes "ab7", then "abab7". A target already at fullLength or longer comes back
    // unchanged.
    while (sb.length() < fullLength) {
      sb.insert(0, padStr);
    }
    return sb.toString();
  }

}
