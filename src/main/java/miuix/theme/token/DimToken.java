/*
 * Two dim amounts as fractions: 0.3 for light and 0.6 for dark.
 */
package miuix.theme.token;

public class DimToken {
    public static float DIM_LIGHT = 0.3f;
    public static float DIM_DARK = 0.6f;
}
