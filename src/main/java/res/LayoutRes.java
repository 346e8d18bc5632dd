package res;

/** Names of the app's layout resources that the code reads as LayoutRes.NAME, in the one resource table res.R. */
public final class LayoutRes {
    public static final int activity_deeplink_web = R.layout.activity_deeplink_web;
    public static final int custom_permission_view = R.layout.custom_permission_view;
    public static final int dialog_loading = R.layout.dialog_loading;
}
