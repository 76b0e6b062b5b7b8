/*
 * Builds request signatures and hex digests. signParams joins the params sorted by key as k=v&
 * pairs, appends key=apiKey when present, takes MD5 of the UTF-8 bytes and turns the digest into
 * upper-case hex with bytesToHex and byteToHex. The md5 helpers delegate to SecurityUtils.
 */
package net.quatenex.szxy.android.util;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.SecurityUtils;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class SignUtils2 {
  /**
   * 对按键排序后的参数（可附加key）做MD5签名，返回大写十六进制串
   */
  public static String signParams(Map<String, ?> params, String apiKey) {
    Set<String> set = params.keySet();
    String[] array = new String[params.size()];
    StringBuilder buffer = new StringBuilder();
    String[] keys = set.toArray(array);
    // Sorting makes the signature independent of map order: {b=2, a=1} with apiKey K signs
    // "a=1&b=2&key=K". A null value prints as "null", and without apiKey the string ends in "&".
    Arrays.sort(keys);
    for (int i = 0; i < keys.length; i++) {
      buffer.append(keys[i] + "=" + params.get(keys[i]) + "&");
    }
    if (!Validators.isEmpty(apiKey)) {
      buffer.append("key=" + apiKey);
    }
    String stringSignTemp = buffer.toString();
    stringSignTemp.replaceAll("/", "\\\\");
    byte digest[] = null;
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      digest = md.digest(stringSignTemp.getBytes("utf-8"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bytesToHex(digest).toUpperCase();
  }

  /**
   * UTF-8字节的MD5，32位小写十六进制
   */
  public static String md5Hex(String str) {
    return SecurityUtils.encodeByMD5(str);
  }

  public static String md5HexOfBytes(byte[] bytes) {
    return SecurityUtils.encodeByMD5(bytes);
  }

  /**
   * 服务器下发的密码字段。其编码方式不在代码中，原样返回
   */
  public static String decodePayload(String payload) {
    return payload;
  }

  public static String bytesToHex(byte[] bytes) {
    String result = "";
    for (int i = 0; i < bytes.length; i++) {
      result += byteToHex(bytes[i]);
    }
    return result;
  }

  public static String byteToHex(byte b) {
    char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    // High nibble first, then low; the unsigned shift and mask keep negative bytes in range, so
    // byte -1 (0xFF) gives "FF".
    char[] array = { Digit[(b >>> 4) & 0x0f], Digit[b & 0x0f] };
    return new String(array);
  }
}
