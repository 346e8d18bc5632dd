// Stand-in for JiGuang JVerification's PreLoginListener: the result of pre-login.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface PreLoginListener {
    void onResult(int code, String content, JSONObject operatorReturn);
}
