package app.res2;

import com.torrerex.storyline.biz_mainpage.R;

/**
 * Layouts of the app's one resource table, under the names that the code reads.
 */
public abstract class LayoutRes {
    /**
     * Set from R.layout when LayoutRes loads; non-final, so a reassignment is seen by every later
     * reader.
     */
    public static int activity_setting = R.layout.activity_setting;
    public static int controller = R.layout.controller;
    public static int item_preference = R.layout.item_preference;
    public static int item_video = R.layout.item_video;
    public static int report_layout = R.layout.report_layout;
    public static int view_expandable_description = R.layout.view_expandable_description;
}
