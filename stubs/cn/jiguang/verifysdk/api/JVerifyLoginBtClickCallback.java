// Stand-in for JiGuang JVerification's JVerifyLoginBtClickCallback: continues login after the app's own check.
package cn.jiguang.verifysdk.api;

public interface JVerifyLoginBtClickCallback {
    void login();
}
