/*
 * Spacing tokens for containers, with every margin and padding a multiple of a base value of 4.
 */
package miuix.theme.token;

public class ContainerToken {
    public static int MARGIN_BASE_DP = 4;
    /**
     * Derived values are computed once at class initialization, for example 4 * 3 = 12;
     * reassigning the base later does not update them.
     */
    public static int MARGIN_HORIZONTAL_COMMON = MARGIN_BASE_DP * 3;

    public static int CONTENT_MARGIN_HORIZONTAL_COMMON = MARGIN_BASE_DP * 4;
    public static int MARGIN_TOP_COMMON = MARGIN_BASE_DP;
    public static int MARGIN_BOTTOM_COMMON = MARGIN_BASE_DP * 7;

    public static int PADDING_BASE_DP = 4;
    public static int PADDING_HORIZONTAL_COMMON = PADDING_BASE_DP * 3;
    public static int CONTENT_PADDING_HORIZONTAL_COMMON = PADDING_BASE_DP * 4;
    public static int PADDING_TOP_COMMON = PADDING_BASE_DP;
    public static int PADDING_BOTTOM_COMMON = PADDING_BASE_DP * 7;
}
