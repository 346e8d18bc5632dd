// Stand-in for JiGuang JVerification (one-key phone login): this machine has no operator network, so it reports one-key login unavailable and the app falls back to phone-number login.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    /** The codes the app reads: init succeeds with 8000 and pre-login with 7000; anything else is a failure. */
    static final int INIT_FAILED = 8004;
    static final int PRELOGIN_FAILED = 7001;
    static final int LOGIN_FAILED = 6001;
    static final String UNAVAILABLE = "one-key login unavailable";

    public static void init(Context context, RequestCallback<String> callback) {
        if (callback != null) callback.onResult(INIT_FAILED, UNAVAILABLE);
    }

    public static boolean isInitSuccess() {
        return false;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static boolean isValidePreloginCache(Context context) {
        return false;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (listener != null) listener.onResult(PRELOGIN_FAILED, UNAVAILABLE, null);
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        if (listener != null) listener.onResult(LOGIN_FAILED, UNAVAILABLE, null, null);
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void dismissLoginAuthActivity() {
    }

    public static void setDebugMode(boolean debug) {
    }
}
