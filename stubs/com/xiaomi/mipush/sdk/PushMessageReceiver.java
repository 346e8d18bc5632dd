// Stand-in for Xiaomi MiPush's PushMessageReceiver: the app's subclass, declared in its manifest, gets commands and messages.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import standin.push.PushDelivery;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION = "standin.push.xiaomi.MESSAGE";
    private static final String EXTRA = "message";

    static void dispatch(Context context, Serializable message) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA, message);
        for (PushMessageReceiver receiver : PushDelivery.components(context, ACTION, PushMessageReceiver.class, false)) {
            receiver.onReceive(context, intent);
        }
    }

    static void dispatchClick(Context context, MiPushMessage message) {
        for (PushMessageReceiver receiver : PushDelivery.components(context, ACTION, PushMessageReceiver.class, false)) {
            receiver.onNotificationMessageClicked(context, message);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(EXTRA);
        if (message instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) message);
        } else if (message instanceof MiPushMessage) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
