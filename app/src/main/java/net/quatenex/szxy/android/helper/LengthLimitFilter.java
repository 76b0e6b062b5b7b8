/*
 * Trims each inserted text so that the field's total length after the edit stays within the limit.
 */
package net.quatenex.szxy.android.helper;

import android.text.InputFilter;
import android.text.Spanned;

import net.quatenex.szxy.android.util.StringHelper;

/**
 * 输入长度限制，按 StringHelper.getRealLength 计算，最多 100
 */
public class LengthLimitFilter implements InputFilter {

    private static final int MAX_LENGTH = 100;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the text that survives the edit: dest with the replaced range from dstart to
        // dend cut out.
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
        int left = MAX_LENGTH - StringHelper.getRealLength(kept);
        if (left <= 0) {
            return "";
        }
        for (int i = start; i < end; i++) {
            // The inserted text is grown one char at a time; the prefix ending just before the
            // first char that pushes it over the budget is returned.
            if (StringHelper.getRealLength(source.subSequence(start, i + 1).toString()) > left) {
                return source.subSequence(start, i);
            }
        }
        // Null tells Android to keep the source as typed.
        return null;
    }
}
