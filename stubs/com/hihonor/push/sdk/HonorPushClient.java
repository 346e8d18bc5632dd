// Stand-in for Honor Push's HonorPushClient: init, then the push token comes through the app's callback.
package com.hihonor.push.sdk;

import android.content.Context;

import standin.push.PushDelivery;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInitToken) {
        if (context != null) this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean checkSupportHonorPush(Context context) {
        return context != null;
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (context == null) {
            callback.onFailure(-1, "not initialized");
        } else {
            callback.onSuccess(PushDelivery.token(context, "honor"));
        }
    }

    /** Hands a pushed message to the app's message services, as the push service does when one arrives. */
    public void deliver(HonorPushDataMsg message) {
        for (HonorMessageService service : PushDelivery.components(context, HonorMessageService.ACTION,
                HonorMessageService.class, true)) {
            service.onMessageReceived(message);
        }
    }
}
