package app.res2;

import com.torrerex.storyline.biz_mainpage.R;

/**
 * View ids of the app's one resource table, under the names that the code reads.
 */
public abstract class IdRes {
    public static int btn_back = R.id.btn_back;
    public static int btn_right = R.id.btn_right;
    public static int custom_title_bar = R.id.custom_title_bar;
    public static int fragment_container = R.id.fragment_container;
    public static int tv_subtitle = R.id.tv_subtitle;
    public static int tv_title = R.id.tv_title;
}
