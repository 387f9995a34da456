package com.melsaria.luckykoi.custom;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only what a person's name holds: Chinese characters, Latin letters and the middle dot
 * (·, U+00B7, as in 阿依古丽·买买提). Other characters are dropped from the typed or pasted text.
 */
public class NameInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((c >= '\u4e00' && c <= '\u9fa5') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\u00b7') {
                kept.append(c);
            }
        }
        // null keeps the source as it is.
        return kept.length() == end - start ? null : kept.toString();
    }
}
