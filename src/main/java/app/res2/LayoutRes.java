package app.res2;

import com.torrerex.storyline.biz_mainpage.R;

/**
 * Layouts of the app's one resource table, under the names that the code reads.
 */
public abstract class LayoutRes {
    public static int activity_setting = R.layout.activity_setting;
}
