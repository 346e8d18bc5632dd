package com.torrerex.dependencies.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Number, count, size and date formatting for display. */
public class FormatUtils {
    /** Decimal patterns: at most one or three digits after the point. */
    public static final String NUMERIAL_1 = "0.#";
    public static final String NUMERIAL_3 = "0.###";
    /** Date pattern of list and message times. */
    public static final String DATE_12 = "yyyy-MM-dd HH:mm";

    /**
     * The units of formatToMyriad: 万 is 10,000 and 亿 is 100,000,000.
     */
    private static final long WAN = 10_000L;
    private static final long YI = 100_000_000L;

    private FormatUtils() {
    }

    /**
     * Surrounding whitespace is trimmed first. Null, empty or non-numeric text, or a value outside
     * the int range, gives defaultValue.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) return defaultValue;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A count in 万 or 亿 with the given decimal pattern, e.g. 12345 as "1.2万"; below 10000 as is. */
    public static String formatToMyriad(long count, String pattern) {
        // Negative counts are also below WAN, so they print as plain numbers.
        if (count < WAN) return String.valueOf(count);
        DecimalFormat df = decimal(pattern);
        // For example, 12345 with "0.#" is 1.2345, which prints as "1.2万".
        if (count < YI) return df.format(count / (double) WAN) + "万";
        return df.format(count / (double) YI) + "亿";
    }

    public static String formatToMyriad(int count, String pattern) {
        return formatToMyriad((long) count, pattern);
    }

    /** A count in 万 or 亿 with one decimal and no trailing unit word. */
    public static String formatToWanNoUnit(long count) {
        return formatToMyriad(count, NUMERIAL_1);
    }

    public static String formatToWanNoUnit(int count) {
        return formatToWanNoUnit((long) count);
    }

    /** A byte size in B, KB, MB or GB with the given decimal pattern. */
    public static String formatSize(long bytes, String pattern) {
        DecimalFormat df = decimal(pattern);
        // For example, 1536 bytes with "0.#" is 1.5, which prints as "1.5KB".
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024L * 1024) return df.format(bytes / 1024.0) + "KB";
        if (bytes < 1024L * 1024 * 1024) return df.format(bytes / (1024.0 * 1024)) + "MB";
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String formatDate(String pattern, long timeMillis) {
        // SimpleDateFormat keeps mutable state, so each call builds its own. It uses the default
        // locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    private static DecimalFormat decimal(String pattern) {
        DecimalFormat df = new DecimalFormat(pattern);
        // Rounds toward zero, so a shown value never exceeds the real one. 19999 with "0.#" gives
        // "1.9万", not "2万".
        df.setRoundingMode(RoundingMode.DOWN);
        return df;
    }
}
