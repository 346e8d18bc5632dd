// Stand-in for vivo Push's OpenClientPushMessageReceiver: the app's subclass, declared in its manifest, gets foreground messages.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "standin.push.vivo.MESSAGE";

    /**
     * Does nothing in this stub; vivo's receiver reads the intent and calls the matching
     * callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onForegroundMessageArrived(UPSNotificationMessage message) {
    }
}
