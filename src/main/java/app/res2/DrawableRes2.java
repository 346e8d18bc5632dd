package app.res2;

/**
 * Drawables of the app's one resource table, under the names that the code reads.
 */
public abstract class DrawableRes2 {
    public static int ic_left_wing = app.res.DrawableRes2.ic_rank_decor_left;
    public static int ic_right_wing = app.res.DrawableRes2.ic_rank_decor_right;
}
