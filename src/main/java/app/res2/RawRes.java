/*
 * Holds integer identifiers for raw resources, one public static field per resource name. Names
 * are used as they stand.
 */
package app.res2;

/**
 * The identifiers run consecutively in the same order as the alphabetically sorted names. They are
 * non-final statics, so code reads the current field value rather than a value inlined when it was
 * built.
 */
public abstract class RawRes {
    public static int brand_follow = 2131820544;
    public static int bumanyi = 2131820545;
    public static int clear_screen_off = 2131820546;
    public static int clear_screen_on = 2131820547;
    public static int easter_eggs = 2131820548;
    public static int film_tuijian = 2131820549;
    public static int film_yiban = 2131820550;
    public static int guide_collect = 2131820551;
    public static int guide_double_tap_collect = 2131820552;
    public static int horizontal_bottom_loading = 2131820553;
    public static int horizontal_guide = 2131820554;
    public static int horizontal_loading = 2131820555;
    public static int manyi = 2131820556;
    public static int pip_anim = 2131820557;
    public static int play_detail_vertical_collected = 2131820558;
    public static int playing = 2131820559;
    public static int shixiao = 2131820560;
    public static int vertical_loading = 2131820561;
    public static int wechat_share = 2131820562;
    public static int yiban = 2131820563;
}
