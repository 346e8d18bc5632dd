package res;

/** Names of the app's string resources that the code reads as Strings.NAME, in the one resource table res.R. */
public final class Strings {
    public static final int community_convention = R.string.community_convention;
    public static final int hint_no_network = R.string.hint_no_network;
    public static final int text_account_login_failed = R.string.text_account_login_failed;
    public static final int text_login_wechat = R.string.text_login_wechat;
    public static final int text_login_with_other_mobile_phone_numbers = R.string.text_login_with_other_mobile_phone_numbers;
}
