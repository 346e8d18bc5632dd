/*
 * Ties the event bus to the Android main thread by posting through a HandlerPoster on the main
 * Looper.
 */
package eventbus.android;

import android.os.Looper;

import eventbus.EventBus;
import eventbus.HandlerPoster;
import eventbus.MainThreadSupport;
import eventbus.Poster;

/** Posts events on the main {@link Looper}. */
public class AndroidMainThreadSupport implements MainThreadSupport {

    @Override
    public Poster createPoster(EventBus eventBus) {
        return new HandlerPoster(eventBus, Looper.getMainLooper(), 10);
    }

    @Override
    public boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, so it reports false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
