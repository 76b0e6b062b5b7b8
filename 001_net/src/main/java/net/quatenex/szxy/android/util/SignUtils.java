package net.quatenex.szxy.android.util;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class SignUtils {
  /**
   * 对按键排序后的参数（可附加key）做MD5签名，返回大写十六进制串
   */
  public static String signParams(Map<String, Object> params, String apiKey) {
    Set<String> set = params.keySet();
    String[] array = new String[params.size()];
    StringBuilder buffer = new StringBuilder();
    String[] keys = set.toArray(array);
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

  public static String bytesToHex(byte[] bytes) {
    String result = "";
    for (int i = 0; i < bytes.length; i++) {
      result += byteToHex(bytes[i]);
    }
    return result;
  }

  public static String byteToHex(byte b) {
    char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    char[] array = { Digit[(b >>> 4) & 0x0f], Digit[b & 0x0f] };
    String s = new String(array);
    return s;
  }
}
