// Stand-in for Xiaomi MiPush's MiPushClient: registration gives a token and reports it to the app's PushMessageReceiver; a delivered message can be tapped (click).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.net.URISyntaxException;
import java.util.Collections;

import standin.push.PushDelivery;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";

    public static void registerPush(Context context, String appId, String appKey) {
        // Answers at once with result code 0, ignoring appId and appKey; MiPush registers through
        // its service and reports later.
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

    /**
     * Taps the message's notification, as the push service does: the app's receivers hear of it, then the link in the
     * message's "intent_uri" extra opens, or the app's launcher screen when it carries none.
     */
    public static void click(Context context, MiPushMessage message) throws URISyntaxException {
        PushMessageReceiver.dispatchClick(context, message);
        String uri = message.getExtra() == null ? null : message.getExtra().get("intent_uri");
        Intent intent = uri == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : Intent.parseUri(uri, Intent.URI_INTENT_SCHEME).setPackage(context.getPackageName());
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
