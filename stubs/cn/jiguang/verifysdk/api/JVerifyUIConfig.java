// Stand-in for JiGuang JVerification's JVerifyUIConfig: the login page's look, which this stand-in never shows.
package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;

public class JVerifyUIConfig {

    public interface LoginActionListener {
        void onClicked(Context context, Activity activity, List<PrivacyBean> privacy, JVerifyLoginBtClickCallback callback);
    }

    public static class Builder {
        public Builder setStatusBarColorWithNav(boolean value) { return this; }
        public Builder setStatusBarDarkMode(boolean value) { return this; }
        public Builder setNavColor(int color) { return this; }
        public Builder setLogoImgPath(String path) { return this; }
        public Builder setLogoWidth(int value) { return this; }
        public Builder setLogoHeight(int value) { return this; }
        public Builder setLogBtnWidth(int value) { return this; }
        public Builder setLogBtnOffsetY(int value) { return this; }
        public Builder setLogBtnHeight(int value) { return this; }
        public Builder setLogBtnImgPath(String path) { return this; }
        public Builder setNumberSize(int value) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumberTextBold(boolean value) { return this; }
        public Builder setPrivacyTextCenterGravity(boolean value) { return this; }
        public Builder setPrivacyMarginL(int value) { return this; }
        public Builder setPrivacyMarginR(int value) { return this; }
        public Builder setPrivacyMarginT(int value) { return this; }
        public Builder setPrivacyTextSize(int value) { return this; }
        public Builder setPrivacyCheckboxSize(int value) { return this; }
        public Builder setCheckedImgPath(String path) { return this; }
        public Builder setUncheckedImgPath(String path) { return this; }
        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> list) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return this; }
        public Builder addCustomView(View view, boolean finish, JVerifyUIClickCallback callback) { return this; }
        public Builder setLoginActionListener(LoginActionListener listener) { return this; }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig();
        }
    }
}
