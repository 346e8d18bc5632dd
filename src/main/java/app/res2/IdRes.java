package app.res2;

import com.torrerex.storyline.biz_mainpage.R;

/**
 * View ids of the app's one resource table, under the names that the code reads.
 */
public abstract class IdRes {
    /**
     * Static and non-final: each field is set from R.id when IdRes loads, and any reassignment is
     * seen by every later reader.
     */
    public static int btn_back = R.id.btn_back;
    public static int btn_right = R.id.btn_right;
    public static int content_view = R.id.content_view;
    public static int custom_title_bar = R.id.custom_title_bar;
    public static int fragment_container = R.id.fragment_container;
    public static int tv_desc = R.id.tv_desc;
    public static int tv_desc_measure = R.id.tv_desc_measure;
    public static int tv_expand = R.id.tv_expand;
    public static int tv_subtitle = R.id.tv_subtitle;
    public static int tv_title = R.id.tv_title;
    public static int video_view = R.id.video_view;
}
