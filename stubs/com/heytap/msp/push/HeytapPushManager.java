// Stand-in for HeyTap (OPPO) Push's HeytapPushManager: init, then register gives a token through the app's callback.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

import standin.push.PushDelivery;

public class HeytapPushManager {
    private static Context sContext;

    public static void init(Context context, boolean debug) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Push works here once init has run. */
    public static boolean isSupportPush(Context context) {
        return sContext != null;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (sContext == null) {
            callback.onError(-1, "not initialized", null, null);
            return;
        }
        callback.onRegister(0, PushDelivery.token(context, "oppo"), null, null);
    }

    /** Hands a pushed message to the app's message services, as the push service does when one arrives. */
    public static void deliver(Context context, DataMessage message) {
        for (DataMessageCallbackService service : PushDelivery.components(context, DataMessageCallbackService.ACTION,
                DataMessageCallbackService.class, true)) {
            service.processMessage(context, message);
        }
    }
}
