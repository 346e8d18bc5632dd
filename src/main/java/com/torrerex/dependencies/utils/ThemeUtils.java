package com.torrerex.dependencies.utils;

import android.view.View;

/**
 * The skin layer. The app ships no skins, so pages inflate their own layouts and keep their ids.
 */
public class ThemeUtils {
    /**
     * An eager singleton that holds no state.
     */
    private static final ThemeUtils INSTANCE = new ThemeUtils();

    private ThemeUtils() {
    }

    public static ThemeUtils getInstance() {
        return INSTANCE;
    }

    /** A skin's view for the layout: none without a skin. */
    public View getLayout(int layoutResId) {
        // Callers take null to mean there is no skin view and inflate their own layout.
        return null;
    }

    /** A skin's id for a view id: the id itself without a skin. */
    public int getId(int id) {
        return id;
    }
}
