package res;

/** Names of the app's color resources that the code reads as ColorRes.NAME, in the one resource table res.R. */
public final class ColorRes {
    public static final int black_90_transparent = R.color.black_90_transparent;
    public static final int color_0x1AFFFFFF = R.color.color_0x1AFFFFFF;
    public static final int color_0x66FFFFFF = R.color.color_0x66FFFFFF;
    public static final int color_0xCCFFFFFF = R.color.color_0xCCFFFFFF;
    public static final int color_0xFFFFFFFF = R.color.color_0xFFFFFFFF;
    public static final int white_80_transparent = R.color.white_80_transparent;
    public static final int white_90_transparent = R.color.white_90_transparent;
}
