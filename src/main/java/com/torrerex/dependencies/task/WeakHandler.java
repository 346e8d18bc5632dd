package com.torrerex.dependencies.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its callback weakly, so a pending message does not keep the
 * page that owns the callback alive. Messages that arrive after the callback is gone are dropped.
 */
public class WeakHandler {
    private final Handler mHandler;

    public WeakHandler(Handler.Callback callback) {
        // Only the callback is held weakly. The owner must keep a strong reference to it, or it
        // can be collected and every pending message dropped.
        final WeakReference<Handler.Callback> ref = new WeakReference<>(callback);
        mHandler = new Handler(Looper.getMainLooper(), msg -> {
            Handler.Callback cb = ref.get();
            // Returning false once the callback is gone leaves the message to the Handler's own
            // handleMessage, which does nothing.
            return cb != null && cb.handleMessage(msg);
        });
    }

    /** The underlying handler, for obtaining messages. */
    public Handler getHandler() {
        return mHandler;
    }

    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        return mHandler.sendMessageDelayed(msg, delayMillis);
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * A null token removes every pending callback and message.
     */
    public void removeCallbacksAndMessages(Object token) {
        mHandler.removeCallbacksAndMessages(token);
    }
}
