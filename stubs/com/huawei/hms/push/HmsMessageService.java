// Stand-in for Huawei HMS Push's HmsMessageService: the app's subclass, declared in its manifest, gets messages.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import standin.push.PushDelivery;

public class HmsMessageService extends Service {
    public static final String ACTION = "standin.push.huawei.MESSAGE";

    /** Hands a pushed message to the app's message services, as the push service does when one arrives. */
    public static void deliver(Context context, RemoteMessage message) {
        for (HmsMessageService service : PushDelivery.components(context, ACTION, HmsMessageService.class, true)) {
            service.onMessageReceived(message);
        }
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
