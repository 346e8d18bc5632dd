package com.torrerex.dependencies.utils;

import android.text.TextUtils;

/** Null-safe text checks. */
public class TxtUtils {
    private TxtUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** The text, or the default when it is empty. */
    public static String isEmpty(String text, String defaultValue) {
        // Null or "" gives defaultValue. Whitespace-only text counts as non-empty and is returned.
        return isEmpty(text) ? defaultValue : text;
    }

    /** True when any of the texts is empty. */
    public static boolean isEmptyOR(CharSequence... texts) {
        // A null array counts as empty. An empty array has no empty member, so it gives false.
        if (texts == null) return true;
        for (CharSequence t : texts) {
            if (isEmpty(t)) return true;
        }
        return false;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        // Two nulls count as equal.
        return TextUtils.equals(a, b);
    }

    /** True when the text equals one of the candidates. */
    public static boolean equals(String text, String[] candidates) {
        if (candidates == null) return false;
        for (String c : candidates) {
            // A null text matches a null candidate.
            if (TextUtils.equals(text, c)) return true;
        }
        return false;
    }
}
