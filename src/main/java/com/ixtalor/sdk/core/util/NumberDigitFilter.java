/*
 * An input filter that accepts an edit only if the resulting text is plain digits, optionally
 * followed by a point and a limited number of decimal digits.
 */
package com.ixtalor.sdk.core.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 数字输入过滤：小数点后最多 decimalDigits 位，0 时只允许整数。
 */
public class NumberDigitFilter implements InputFilter {
    private final int decimalDigits;

    public NumberDigitFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would look after the edit: the part before the replaced range, the
        // new input, then the part after. Pastes and deletions are therefore checked too.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // With 2 decimal digits, '12.', '12.3' and '.5' match, but '12.345' and '1.2.3' do not. An
        // empty result also matches, so the field can be cleared.
        String pattern = decimalDigits > 0 ? "\\d*(\\.\\d{0," + decimalDigits + "})?" : "\\d*";
        // 拒绝本次输入（返回空串），保留原文本
        return result.matches(pattern) ? null : "";
    }
}
