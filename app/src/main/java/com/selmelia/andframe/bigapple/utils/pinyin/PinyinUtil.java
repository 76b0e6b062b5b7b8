/*
 * Derives an uppercase initial for a name from its first code point: ASCII passes through, and
 * other characters go through ICU's Han-Latin transliteration when the API level allows it.
 */
package com.selmelia.andframe.bigapple.utils.pinyin;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * 拼音工具
 */
public abstract class PinyinUtil {

    /**
     * Created lazily on first non-ASCII use and then reused; only touched inside the synchronized
     * toLatin.
     */
    private static Transliterator transliterator;

    /**
     * 取名称首字的拼音首字母（大写）。英文字母返回其大写，其它字符原样返回；名称为空或无法转换时返回null
     */
    public static String toPinyinUpperF(Context context, String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        // offsetByCodePoints keeps a surrogate pair together, so the first character is never
        // split in half.
        String first = trimmed.substring(0, trimmed.offsetByCodePoints(0, 1));
        String latin = toLatin(first);
        if (latin == null || latin.length() == 0) {
            return null;
        }
        // Only the first letter of the Latin form is kept; for ASCII input "abc" the result is
        // "A", while "9abc" gives "9".
        return latin.substring(0, 1).toUpperCase(Locale.ENGLISH);
    }

    private static synchronized String toLatin(String text) {
        char c = text.charAt(0);
        // ASCII is returned as is, with no transliteration.
        if (c < 0x80) {
            return text;
        }
        // android.icu 自 API 29 起提供音译
        if (Build.VERSION.SDK_INT < 29) {
            // Below API 29 every non-ASCII initial yields null.
            return null;
        }
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            String latin = transliterator.transliterate(text).trim();
            // 无法转换的字符保持原样，视为没有拼音
            if (latin.length() == 0 || latin.equals(text)) {
                return null;
            }
            return latin;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
