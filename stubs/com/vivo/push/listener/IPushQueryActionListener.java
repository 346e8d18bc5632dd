// Stand-in for vivo Push's IPushQueryActionListener: the answer to a reg id query.
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String regId);

    void onFail(Integer errorCode);
}
