// Stand-in for HeyTap (OPPO) Push's ICallBackResultService: the results of register and status calls.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String regId, String data, String extra);

    void onUnRegister(int code, String data, String extra);

    void onSetPushTime(int code, String result);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int code, String message, String data, String extra);
}
