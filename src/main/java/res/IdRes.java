package res;

/** Names of the app's id resources that the code reads as IdRes.NAME, in the one resource table res.R. */
public final class IdRes {
    public static final int web_root = R.id.web_root;
    public static final int permission_message_text = R.id.permission_message_text;
}
