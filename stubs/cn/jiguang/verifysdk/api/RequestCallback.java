// Stand-in for JiGuang JVerification's RequestCallback: the result of init.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T message);
}
