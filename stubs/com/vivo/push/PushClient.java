// Stand-in for vivo Push's PushClient: initialise with the privacy consent, switch push on, hand out the reg id.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import standin.push.PushDelivery;

public class PushClient {
    private static PushClient instance;
    private final Context context;
    private boolean initialized;
    private boolean turnedOn;

    private PushClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    /** Without the user's consent to the privacy statement the client does not start. */
    public void initialize(PushConfig config) throws VivoPushException {
        if (config == null || !config.agreePrivacyStatement) {
            throw new VivoPushException("privacy statement not agreed");
        }
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        turnedOn = initialized;
        if (listener != null) listener.onStateChanged(initialized ? 0 : 1);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (turnedOn) {
            listener.onSuccess(PushDelivery.token(context, "vivo"));
        } else {
            listener.onFail(1);
        }
    }

    /** Hands a pushed message to the app's receivers, as the push service does when one arrives. */
    public void deliver(UPSNotificationMessage message) {
        for (OpenClientPushMessageReceiver receiver : PushDelivery.components(context,
                OpenClientPushMessageReceiver.ACTION, OpenClientPushMessageReceiver.class, false)) {
            receiver.onForegroundMessageArrived(message);
        }
    }
}
