/*
 * Runnable that performs the startup steps in order: it marks the session inactive, initializes
 * the event store, prepares and then starts the API manager, and finally initializes EventManager
 * with the context.
 */
package com.xiaomi.onetrack.track;

import android.content.Context;

import com.xiaomi.onetrack.api.ApiManager;
import com.xiaomi.onetrack.core.EventManager;
import com.xiaomi.onetrack.core.EventStore;
import com.xiaomi.onetrack.util.SessionManager;

class InitTask implements Runnable {
    final Context context;
    final AnalyticsHelper owner;

    public InitTask(AnalyticsHelper owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        SessionManager.getInstance().setActive(Boolean.valueOf(false));
        EventStore.init();
        ApiManager.getInstance().prepare();
        ApiManager.getInstance().start();
        EventManager.init(context);
    }
}
