/*
 * Groups four int handles whose values rise by exactly one in declaration order.
 */
package app.res;

public abstract class Id {
    public static int danmaku_num = 2131230720;
    public static int douyu_font_subset = 2131230721;
    public static int misans_condensed_expanded = 2131230722;
    public static int misans_condensed_expanded_semmibold = 2131230723;
}
