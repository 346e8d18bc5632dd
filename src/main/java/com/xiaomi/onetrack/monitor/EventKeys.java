/*
 * Shared string constants for the monitor stats: keys prefixed ot_, short two-letter type and
 * sub-type codes, a count key, and keys for filter stats.
 */
package com.xiaomi.onetrack.monitor;

public class EventKeys {
    public static final String KEY_DATE = "ot_date";
    public static final String KEY_TYPE = "ot_type";
    public static final String KEY_ALL = "ot_all";
    public static final String KEY_EVENTS = "ot_events";

    /**
     * MonitorTask compares a record's type against BUSINESS and its sub-type against SUCCESS to
     * decide whether an event stats record is also written.
     */
    public static final String TRACK = "tr";
    public static final String CHANNEL = "ch";
    public static final String BUSINESS = "bu";
    public static final String SESSION = "se";

    /**
     * 采样
     */
    public static final String SAMPLE = "sa";

    /**
     * 上传
     */
    public static final String UPLOAD = "up";

    /**
     * 下载
     */
    public static final String DOWNLOAD = "do";

    /* event stats */
    public static final String SUCCESS = "su";
    public static final String RESERVED_1 = "r1";
    public static final String RESERVED_2 = "r2";
    public static final String RESERVED_3 = "r3";
    public static final String RESERVED_4 = "r4";
    public static final String RESERVED_5 = "r5";
    public static final String ENCRYPT = "en";

    public static final String COUNT = "cnt";


    /* filter stats */
    public static final String FILTER_EVENT = "ot_f_e";
    public static final String FILTER_TYPE = "ot_f_t";
    public static final String FILTER_SESSION = "ot_f_s";
    public static final String FILTER_RESULT = "ot_f_r";

}
