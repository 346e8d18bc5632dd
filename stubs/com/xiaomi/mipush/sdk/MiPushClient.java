// Stand-in for Xiaomi MiPush's MiPushClient: registration gives a token and reports it to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.Collections;

import standin.push.PushDelivery;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = PushDelivery.token(context, "xiaomi");
        PushMessageReceiver.dispatch(context, new MiPushCommandMessage(COMMAND_REGISTER, 0,
                Collections.singletonList(regId)));
    }

    public static void subscribe(Context context, String topic, String category) {
        PushMessageReceiver.dispatch(context, new MiPushCommandMessage(COMMAND_SUBSCRIBE_TOPIC, 0,
                Collections.singletonList(topic)));
    }

    /** Hands a pushed message to the app's receivers, as the push service does when one arrives. */
    public static void deliver(Context context, MiPushMessage message) {
        PushMessageReceiver.dispatch(context, message);
    }
}
