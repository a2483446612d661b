/*
 * Wraps the default EventBus behind static methods and adds a delayed post that runs on the main
 * looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

/**
 * Static access to the process-wide event bus.
 */
public class EventPoster {

    /**
     * Bound to the main looper, so postDelayed events are posted from the UI thread after the
     * delay, whichever thread called it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Kept by the bus, so a subscriber that registers sticky later still receives it.
     */
    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    public static void postDelayed(final Object event, long delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Goes through the normal, non-sticky post, so a subscriber that registers after
                // the delay misses the event.
                post(event);
            }
        }, delayMillis);
    }

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void registerSticky(Object subscriber) {
        EventBus.getDefault().registerSticky(subscriber);
    }

    /**
     * The counterpart of both register and registerSticky; isRegistered lets callers check before
     * calling it.
     */
    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }
}
