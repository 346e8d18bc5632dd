package res;

/** Names of the app's drawable resources that the code reads as DrawableRes.NAME, in the one resource table res.R. */
public final class DrawableRes {
    public static final int ic_back_shadow = R.drawable.ic_back_shadow;
    public static final int ic_next_minepage = R.drawable.ic_next_minepage;
    public static final int ic_pip_pause = R.drawable.ic_pip_pause;
    public static final int ic_pip_play = R.drawable.ic_pip_play;
    public static final int ic_round_broken_image = R.drawable.ic_round_broken_image;
    public static final int ic_round_image = R.drawable.ic_round_image;
    public static final int ic_user_smile = R.drawable.ic_user_smile;
    public static final int ic_user_takephoto = R.drawable.ic_user_takephoto;
}
