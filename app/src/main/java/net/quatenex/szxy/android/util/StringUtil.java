/*
 * Static string helpers for the app. Charset conversion, truncation and display-length counting
 * are passed to the framework StringUtils, and the rest handle null text, inline image tags, left
 * padding, phone-number checks, comma joining and random digit strings. The tag built by getImgTag
 * is the marker that isContainsImgTag and filterImgTag look for, and the three carrier checks
 * share isRegexMatch.
 */
package net.quatenex.szxy.android.util;

import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

/**
 * String 的辅助 类
 * 
 */
public abstract class StringUtil {

    public static String newString(byte[] bytes, String charset) {
        return StringUtils.newString(bytes, charset);
    }

    public static byte[] getBytes(String string, String charsetName) {
        return StringUtils.getBytes(string, charsetName);
    }

    public static String cutOut(String str, int maxLength, String ellipsis) {
        return StringUtils.cutOut(str, maxLength, ellipsis);
    }

    /**
     * 返回实际字数，中文占两个空间，其它占一个字符
     * 
     * @param text
     * @return int
     */
    public static int getRealLength(String text) {
        return StringUtils.getRealLength(text);
    }

    /**
     * 过滤空字符串null
     * 
     * @param oldStr
     * @return
     */
    public static String filterNull(String oldStr) {
        // The literal text "null" is treated the same as a real null, so both come back as an
        // empty string.
        if (oldStr == null || "null".equals(oldStr)) {
            return "";
        }
        return oldStr;
    }

    /**
     * 判断是否包含"<img src='"，如果包含或为空则判定为表情
     * 
     * @param content
     * @return
     */
    public static boolean isContainsImgTag(String content) {
        // Null or empty content also counts as an emoticon, so filterImgTag replaces it with the
        // placeholder too.
        return Validators.isEmpty(content) ? true : content.contains("<img src='");
    }

    /**
     * 过滤<img src='key'>等格式
     * 
     * @param content
     * @return
     */
    public static String filterImgTag(String content) {
        return isContainsImgTag(content) ? "表情" : content;
    }

    /**
     * <img src='key'>
     * 
     * @param imgKey
     * @return
     */
    public static String getImgTag(String imgKey) {
        return "<img src='" + imgKey + "'>";
    }

    /**
     * @Description: 往str左方填充指定长度的字符串
     * @param str
     * @param addStr
     * @param length
     * @return
     */
    public static String addStringLeft(String str, String addStr, int length) {
        // The whole addStr is prepended on each pass until the length is reached, so a longer
        // addStr can overshoot. For example, str "x" with addStr "ab" and length 4 gives "abx" and
        // then "ababx". With addStr "0", "7" padded to 3 gives "007".
        StringBuilder strBuilder = new StringBuilder(str);
        while (strBuilder.length() < length) {
            strBuilder.insert(0, addStr);
        }
        return strBuilder.toString();
    }

    /**
     * Each pattern must match the whole string: a 1, a two-digit carrier prefix, then 8 digits, 11
     * digits in all. For example, "13812345678" matches the mobile pattern through 3[4-9].
     */
    private static final String REGEX_CHINA_UNICOM = "1(3[0-2]|5[56]|4[5]|8[56])\\d{8}";
    private static final String REGEX_CHINA_MOBILE = "1(3[4-9]|4[7]|5[012789]|8[23478])\\d{8}";
    private static final String REGEX_CHINA_TELECOM = "1(3[3]|5[3]|8[019])\\d{8}";

    /**
     * 判断是否有效的手机号码
     * 
     * @param cont 移动电话，联通电话,电信号码
     * @return
     */
    public static boolean isPhoneNumber(String cont) {
        return isChinaMobile(cont) || isChinaUnicom(cont) || isChinaTelecom(cont);
    }

    /**
     * 判断是不是有效的移动的号码
     * 
     * @param cont
     * @return
     */
    public static boolean isChinaMobile(String cont) {
        return isRegexMatch(cont, REGEX_CHINA_MOBILE);
    }

    /**
     * 判断是不是有效的联通号码
     * 
     * @param cont
     * @return
     */
    public static boolean isChinaUnicom(String cont) {
        return isRegexMatch(cont, REGEX_CHINA_UNICOM);
    }

    /**
     * 判断是不是有效的电信号码
     * 
     * @param cont
     * @return
     */
    public static boolean isChinaTelecom(String cont) {
        return isRegexMatch(cont, REGEX_CHINA_TELECOM);
    }

    public static boolean isRegexMatch(String cont, String regex) {
        // Null never matches, and String.matches anchors the regex to the entire input.
        return cont != null && cont.matches(regex);
    }

    public static String listToString(List<String> idList) {
        StringBuilder str = new StringBuilder();
        // A null or empty list gives "", and ["a","b"] gives "a,b".
        if (idList != null && idList.size() > 0) {
            for (int i = 0; i < idList.size(); i++) {
                if (i < idList.size() - 1) {
                    str.append(idList.get(i) + ",");
                }
                else {
                    str.append(idList.get(i));
                }
            }
        }
        return str.toString();
    }

    /**
     * 获取随机数
     * @param n
     * @return
     */
    public static String getRandomNum(int n) {
        // Skips the leading "0." of Math.random()'s text and keeps the next n characters, so n
        // must fit within that text or substring throws.
        return Double.toString(Math.random()).substring(2, 2 + n);
    }

}
